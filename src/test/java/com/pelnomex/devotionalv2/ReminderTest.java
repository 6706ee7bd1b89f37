/*
 * Checks reminder saving, editing, listing, firing and reboot rescheduling against the greenDAO
 * ReminderDao and the alarms recorded by Robolectric's AlarmManager shadow. One slokha is stored
 * before each test, and reminders and alarms are tied to it through its English name. Helpers
 * build whole-hour times, insert reminders, and find a scheduled alarm by the slokhaNameEn extra
 * saved in its PendingIntent. Recurring days are stored as the Arrays.toString form of a
 * seven-element boolean array indexed by DAY_OF_WEEK - 1, so index 0 is Sunday. Expected trigger
 * times come from at(hour, true), the next occurrence of that hour.
 */
package com.pelnomex.devotionalv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelnomex.devotionalv2.db.Reminder;
import com.pelnomex.devotionalv2.db.ReminderDao;
import com.pelnomex.devotionalv2.db.Slokha;
import com.pelnomex.devotionalv2.reminder.BootReceiver;
import com.pelnomex.devotionalv2.reminder.ReminderService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ReminderTest extends AppTest {

    ReminderDao dao;
    /**
     * Its English name is the key that the saved reminders, the alarm extras and the firing
     * intents all carry.
     */
    Slokha slokha = new Slokha("1", "", "లింగాష్టకం", "Lingashtakam", false, false, "l");

    @Before
    public void store() {
        SingleTon.sharedInstance().screenName = "";
        dao = app.getDaoSession().getReminderDao();
        app.getDaoSession().getSlokhaDao().insert(slokha);
    }

    /** Today at hour:00; next also moves a past one to tomorrow. */
    private static Calendar at(int hour, boolean next) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The strict comparison keeps a time equal to now on today. For example, at 10:30, at(9,
        // true) gives tomorrow 09:00 and at(11, true) gives today 11:00.
        if (next && c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DATE, 1);
        return c;
    }

    private void add(String nameEn, boolean weekly, String days, int hour, boolean finished, long id) {
        // The stored time is always today's hour, even if it has passed, so moving it forward is
        // left to the code under test. The arguments are name, English name, recurring flag, day
        // list, time, finished flag and id.
        dao.insert(new Reminder("n", nameEn, weekly, days, at(hour, false).getTime(), finished, id));
    }

    /** The alarm scheduled for a slokha, or null. */
    private ScheduledAlarm alarm(String nameEn) {
        // Returns the first alarm whose saved intent names the slokha; when several match, the
        // rest are ignored.
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (nameEn.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("slokhaNameEn"))) return a;
        return null;
    }

    /**
     * An interval of 0 is a one-shot alarm, and AlarmManager.INTERVAL_DAY is a daily repeat.
     */
    private void assertAlarm(String nameEn, int hour, long interval) {
        ScheduledAlarm a = alarm(nameEn);
        assertEquals(at(hour, true).getTimeInMillis(), a.triggerAtTime);
        assertEquals(interval, a.interval);
    }

    private void save(boolean weekly, Intent intent) {
        ReminderActivity a = Robolectric.buildActivity(ReminderActivity.class, intent.putExtra("slokhaObj", slokha)).setup().get();
        a.timePicker.setHour(7);
        a.timePicker.setMinute(0);
        a.weekly.setChecked(weekly);
        ((CheckBox) a.weekDays.getChildAt(1)).setChecked(true);
        a.save(null);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void savingStoresAndSchedulesTheReminderReplacingTheOldOne() {
        // An alarm and a reminder with id 5 at 09:00 exist before saving with reminderID 5.
        new ReminderService().setAlarm(app, at(9, true), 5, "Lingashtakam");
        add("Lingashtakam", false, "[]", 9, false, 5);

        // Saving must replace both: one row in the database, one alarm, and the new time of 07:00.
        save(true, new Intent().putExtra("reminderID", 5L));

        Reminder r = dao.loadAll().get(0);
        assertEquals(1, dao.count());
        // Only Monday, index 1, is ticked.
        assertEquals("[false, true, false, false, false, false, false]", r.getRecurringDay());
        assertFalse(r.getIsFinished());
        assertEquals(at(7, true).getTime(), r.getDateTime());
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertAlarm("Lingashtakam", 7, AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void editingShowsTheStoredTimeAndDays() {
        // Days 1 and 6 are set, so the loop below expects exactly checkboxes 1 and 6 to be ticked.
        add("Lingashtakam", true, "[false, true, false, false, false, false, true]", 6, false, 5);
        ReminderActivity a = Robolectric.buildActivity(ReminderActivity.class,
                new Intent().putExtra("slokhaObj", slokha).putExtra("reminderID", 5L)).setup().get();
        assertEquals(6, (int) a.timePicker.getCurrentHour());
        assertTrue(a.weekly.isChecked());
        for (int day = 0; day < 7; day++)
            assertEquals(day == 1 || day == 6, ((CheckBox) a.weekDays.getChildAt(day)).isChecked());
    }

    @Test
    public void aOneTimeReminderGetsAOneShotAlarm() {
        save(false, new Intent());

        assertFalse(dao.loadAll().get(0).getIsRecurring());
        assertAlarm("Lingashtakam", 7, 0);
    }

    @Test
    public void theListSwitchesDeletesAndReopensReminders() {
        // A finished weekly reminder with id 1, dated 40 days back; only its hour matters for the
        // daily alarm expected later.
        Calendar earlierMonth = at(6, false);
        earlierMonth.add(Calendar.DATE, -40);
        dao.insert(new Reminder("n", "Shivashtakam", true, "[]", earlierMonth.getTime(), true, 1L));
        add("Lingashtakam", false, "[]", 8, false, 2);
        // Reminder 2 is unfinished, one-time and already scheduled, so switching it off below has
        // an alarm to cancel.
        new ReminderService().setAlarm(app, at(8, true), 2, "Lingashtakam");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class,
                new Intent(app, BaseActivity.class).putExtra("actionName", "ReminderList")).setup().get();
        ReminderListFragment fragment = activity.reminderListFragment;
        ListView list = fragment.reminderListView;
        assertEquals(2, list.getAdapter().getCount());
        row(list, 1).performClick();
        // Row 1 is reminder 2, so the editor opens with its id and its slokha.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(2L, edit.getLongExtra("reminderID", 0));
        assertEquals("Lingashtakam", ((Slokha) edit.getSerializableExtra("slokhaObj")).slokhaNameEn);
        // A third reminder is added while the editor is out; the RESULT_OK that follows must
        // reload the list so that it shows three rows.
        add("Other", false, "[]", 9, true, 3);
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(3, list.getAdapter().getCount());

        // Rows 0, 1 and 2 are Shivashtakam, Lingashtakam and Other, as the alarm checks that
        // follow confirm.
        toggle(list, 0, true);
        toggle(list, 1, false);
        toggle(list, 2, true);
        assertAlarm("Shivashtakam", 6, AlarmManager.INTERVAL_DAY);
        assertNull(alarm("Lingashtakam"));
        assertAlarm("Other", 9, 0);
        assertTrue(dao.load(2L).getIsFinished());
        // Exactly one reminder is left finished, reminder 2, so switching on rows 0 and 2 also
        // cleared their finished flag.
        assertEquals(1, dao.queryBuilder().where(ReminderDao.Properties.IsFinished.eq(true)).count());

        // Two clicks with nothing ticked must delete nothing.
        activity.editOrDelete.performClick();
        activity.editOrDelete.performClick();
        assertEquals(3, dao.count());
        row(list, 0).performLongClick();
        ((CheckBox) row(list, 0).findViewById(R.id.checkBox)).setChecked(true);
        // The reminder in row 0 is captured before deleting, so its id can be looked up
        // afterwards.
        Reminder gone = fragment.reminderList.get(0);
        activity.editOrDelete.performClick();
        assertEquals(2, dao.count());
        assertNull(dao.load(gone.getId()));
        assertEquals(2, list.getAdapter().getCount());
    }

    private static View row(ListView list, int i) {
        // Passing a null convertView inflates a new row that is not attached to the list, so rows
        // can be reached without a layout pass.
        return list.getAdapter().getView(i, null, list);
    }

    private static void toggle(ListView list, int i, boolean on) {
        ((CompoundButton) row(list, i).findViewById(R.id.reminderSwitch)).setChecked(on);
    }

    @Test
    public void aFiringReminderNotifiesOnItsDaysAndOpensTheLyrics() {
        // Registers the raw temple_bell resource with a 1000 ms duration, so a player given that
        // URI by the code under test has a known source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.temple_bell),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Lingashtakam repeats on today only, Shivashtakam is one-time, and Other is weekly with
        // every day false after today's flag is cleared again.
        boolean[] today = new boolean[7];
        today[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = true;
        add("Lingashtakam", true, Arrays.toString(today), 6, false, 1);
        add("Shivashtakam", false, "[]", 6, false, 2);
        today[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = false;
        add("Other", true, Arrays.toString(today), 6, false, 3);

        // Clears earlier notifications, so the count below covers only these three broadcasts.
        app.getSystemService(NotificationManager.class).cancelAll();
        for (String name : new String[]{"Other", "Shivashtakam", "Lingashtakam"})
            new ReminderService().onReceive(app, new Intent().putExtra("slokhaNameEn", name));

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Other is skipped because today is not one of its days, so only two notifications are
        // posted.
        assertEquals(2, posted.size());
        // Firing marks the one-time reminder finished, while the weekly one stays active.
        assertTrue(dao.load(2L).getIsFinished());
        assertFalse(dao.load(1L).getIsFinished());
        // Each notification keeps its own slokha.
        Map<String, Intent> opens = new HashMap<>();
        for (Notification n : posted) {
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            opens.put(open.getStringExtra("slokhaName"), open);
        }
        assertEquals(new HashSet<>(Arrays.asList("Lingashtakam", "Shivashtakam")), opens.keySet());
        Intent open = opens.get("Lingashtakam");
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // HomeActivity started with the notification's intent must go on to open the lyrics screen
        // for that slokha.
        Robolectric.buildActivity(HomeActivity.class, open).setup();
        Intent lyrics = shadowOf(app).getNextStartedActivity();
        assertEquals("DetailedLyrics", lyrics.getStringExtra("actionName"));
        assertEquals("Lingashtakam", ((Slokha) lyrics.getSerializableExtra("slokhaObj")).slokhaNameEn);
    }

    @Test
    public void bootReschedulesUnfinishedRemindersByKind() {
        // Weekly and Once are unfinished, Done is finished, and Old is an unfinished weekly
        // reminder whose 07:00 time lies 40 days back.
        add("Weekly", true, "[]", 6, false, 1);
        add("Once", false, "[]", 8, false, 2);
        add("Done", false, "[]", 9, true, 3);
        Calendar earlierMonth = at(7, false);
        earlierMonth.add(Calendar.DATE, -40);
        dao.insert(new Reminder("n", "Old", true, "[]", earlierMonth.getTime(), false, 4L));
        // Cancelling one reminder leaves the boot broadcast reaching the receiver for the others.
        new ReminderService().cancelAlarm(app, 3);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot.setPackage(app.getPackageName()), 0);
        // The manifest must route BOOT_COMPLETED for this package to BootReceiver, even after an
        // alarm was cancelled.
        assertEquals(BootReceiver.class.getName(), receivers.get(0).activityInfo.name);

        new BootReceiver().onReceive(app, boot);

        assertAlarm("Weekly", 6, AlarmManager.INTERVAL_DAY);
        assertAlarm("Once", 8, 0);
        // A finished reminder gets no alarm on boot.
        assertNull(alarm("Done"));
        Calendar tomorrow = at(7, false);
        tomorrow.add(Calendar.DATE, 1);
        // Old is compared with tomorrow 07:00 outright rather than with at(7, true). Before 7 a.m.
        // the two differ, and tomorrow is what the test expects.
        assertEquals(tomorrow.getTimeInMillis(), alarm("Old").triggerAtTime);
    }
}
