/*
 * Shows the slokha's name, a time picker, a Weekly box and seven day boxes built in code; an edit
 * preloads them from the stored reminder. save builds today's date at the picked time, moves it a
 * day on if already past, records the boxes as a string, deletes the old reminder and its alarm
 * when editing, then inserts a new reminder with a random id and asks ReminderService for a
 * one-time or repeating alarm under that id.
 */
package com.pelnomex.devotionalv2;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.pelnomex.devotionalv2.db.Reminder;
import com.pelnomex.devotionalv2.db.ReminderDao;
import com.pelnomex.devotionalv2.db.Slokha;
import com.pelnomex.devotionalv2.reminder.ReminderService;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Sets a reminder for "slokhaObj" at a chosen time, once or weekly on chosen days. With
 * "reminderID" the screen shows that stored reminder, and the saved one replaces it.
 */
public class ReminderActivity extends FragmentActivity {

    Slokha slokha;
    TimePicker timePicker;
    CheckBox weekly;
    LinearLayout weekDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        // "slokhaObj" must be present; the name shown and the reminder saved both come from it.
        slokha = (Slokha) getIntent().getSerializableExtra("slokhaObj");
        ((TextView) findViewById(R.id.slokhaName)).setText(slokha.slokhaName);
        timePicker = findViewById(R.id.timePicker);
        weekly = findViewById(R.id.weekly);
        weekDays = findViewById(R.id.weekDays);
        // One box a day, Sunday first, as ReminderService reads recurringDay.
        String[] dayNames = new DateFormatSymbols(Locale.US).getShortWeekdays();
        // Calendar.SUNDAY to SATURDAY run 1 to 7, so dayNames is indexed directly and child views
        // 0 to 6 are Sunday to Saturday.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            CheckBox dayBox = new CheckBox(this);
            dayBox.setText(dayNames[day]);
            weekDays.addView(dayBox);
        }
        // -1 means a new reminder rather than an edit.
        long reminderID = getIntent().getLongExtra("reminderID", -1);
        if (reminderID != -1) {
            // An edit starts from the stored reminder: its time, Weekly and its days.
            Reminder stored = MyApp.getContext().getDaoSession().getReminderDao().load(reminderID);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(stored.getDateTime());
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            weekly.setChecked(stored.getIsRecurring());
            // Each entry is compared with "true", the text Arrays.toString writes for a checked
            // box in save; entries map to boxes in order.
            String[] days = ReminderService.recurringDays(stored);
            for (int i = 0; i < days.length; i++) {
                ((CheckBox) weekDays.getChildAt(i)).setChecked(days[i].equals("true"));
            }
        }
    }

    public void save(View v) {
        // Today's date with the picked hour and minute, seconds and milliseconds zeroed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already past today is for tomorrow.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            // At 18:00, picking 07:30 gives tomorrow 07:30; picking exactly 18:00 is already past
            // by some milliseconds, so it also moves to tomorrow.
            calendar.add(Calendar.DATE, 1);
        }
        // With only Sunday and Monday checked this stores "[true, true, false, false, false,
        // false, false]".
        boolean[] days = new boolean[weekDays.getChildCount()];
        for (int i = 0; i < days.length; i++) {
            days[i] = ((CheckBox) weekDays.getChildAt(i)).isChecked();
        }

        ReminderDao reminderDao = MyApp.getContext().getDaoSession().getReminderDao();
        ReminderService reminderService = new ReminderService();
        long reminderID = getIntent().getLongExtra("reminderID", -1);
        if (reminderID != -1) {
            // The old alarm is cancelled by its id as an int, then its row deleted; the saved
            // reminder gets a new id.
            reminderService.cancelAlarm(this, (int) reminderID);
            reminderDao.deleteByKey(reminderID);
        }
        // An int-sized id, as ReminderListFragment.setReminder makes: it is the alarm's request code.
        Reminder reminder = new Reminder(slokha.slokhaName, slokha.slokhaNameEn, weekly.isChecked(),
                Arrays.toString(days), calendar.getTime(), false, (long) new Random().nextInt(Integer.MAX_VALUE - 1));
        reminderDao.insert(reminder);
        // Weekly checked asks for a repeating alarm, otherwise a single one, both starting at
        // calendar.
        if (reminder.getIsRecurring()) {
            // The random id is at most Integer.MAX_VALUE - 2, so intValue keeps it unchanged and
            // it matches the code cancelAlarm uses on a later edit.
            reminderService.setRepeatAlarm(getApplicationContext(), calendar, reminder.getId().intValue(), slokha.slokhaNameEn);
        } else {
            reminderService.setAlarm(getApplicationContext(), calendar, reminder.getId().intValue(), slokha.slokhaNameEn);
        }
        // RESULT_OK tells the opening screen a reminder was saved.
        setResult(RESULT_OK);
        finish();
    }
}
