package com.pelnomex.devotionalv2.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.pelnomex.devotionalv2.HomeActivity;
import com.pelnomex.devotionalv2.MyApp;
import com.pelnomex.devotionalv2.R;
import com.pelnomex.devotionalv2.db.Reminder;
import com.pelnomex.devotionalv2.db.ReminderDao;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ReminderService extends WakefulBroadcastReceiver {

  AlarmManager mAlarmManager;
  PendingIntent mPendingIntent;
  Context mContext;

  @Override
  public void onReceive(Context context, Intent intent) {
    this.mContext = context;
    // new alarm
    String slokhaNameEn = intent.getStringExtra("slokhaNameEn");
    // Broadcasts without the name extra are ignored.
    if(slokhaNameEn == null) return;
    //retrieve reminder
    ReminderDao reminderDao = ((MyApp)mContext.getApplicationContext()).getDaoSession().getReminderDao();
    // Reminders are matched by English name, and the first match is used.
    List<Reminder> reminders =  reminderDao.queryBuilder().where(ReminderDao.Properties.SlokhaNameEn.eq(slokhaNameEn)).list();
    if( reminders != null && reminders.size()>0) {
      Reminder r = reminders.get(0);
      if( r.getIsRecurring() ){
        // have to give it a recurring effect
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day-1 indexes seven per-day flags.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Stored as a bracketed list, e.g. "[false, true, false, false, false, false, false]". On
        // a Monday this gives index 1, which is "true". The list must hold seven entries.
        String recurringString =recurringDays(r)[day-1];
        if(recurringString.equals("true")) {
          notify(slokhaNameEn);
        }
      }
      else{
        // Marked finished so BootReceiver does not schedule it again.
        r.setIsFinished(true);
        reminderDao.update(r);
        notify(slokhaNameEn);
      }
    }
  }

  /** The per-day flags of a stored recurringDay, Sunday first, as "true" or "false". */
  public static String[] recurringDays(Reminder r){
    return r.getRecurringDay().replace("[", "").replace("]", "").replace(" ","").split(",");
  }

  private void notify( String slokhaNameEn){
    String ticker = String.format("'%s' Slokha Reminder",slokhaNameEn);
    String title = mContext.getString(R.string.app_name);
    String message = String.format("Now its time to remind you '%s'", slokhaNameEn);

    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    // The app name string doubles as the notification channel ID.
    NotificationCompat.Builder builder = new NotificationCompat.Builder( mContext,
        mContext.getResources().getString(R.string.app_name) )
        .setContentText(ticker)
        .setContentTitle(title)
      .setStyle(new NotificationCompat.BigTextStyle().bigText(message).setSummaryText(ticker))
        .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
        .setSmallIcon(R.drawable.white_icon);

    builder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.temple_bell));
    Intent notificationIntent = new Intent(mContext, HomeActivity.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    notificationIntent.putExtra("slokhaName", slokhaNameEn);
    // A random ID keeps each notification separate instead of replacing the previous one. As the
    // request code it gives each notification its own PendingIntent, so each keeps its slokhaName.
    int notificationID = new Random().nextInt();
    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pendingIntent);
    Notification notification = builder.build();
    // play bell sound
    MediaPlayer mp = MediaPlayer.create(mContext, R.raw.temple_bell);
    mp.setOnCompletionListener(MediaPlayer::release);
    mp.start();
    notificationManager.notify(notificationID, notification);
  }

  // give alarm id and alarm title so that we can identify in onreceive
  public void setAlarm(Context context, Calendar calendar, int alarmId, String slokhaNameEn)
  {
    mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, ReminderService.class);
    intent.putExtra("slokhaNameEn", slokhaNameEn);
    // alarmId gives each reminder its own PendingIntent. Reusing an ID replaces that reminder's
    // alarm and extras.
    mPendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // set alarm for tomorrow only
    if(calendar.getTimeInMillis() < System.currentTimeMillis()){
      calendar.add(Calendar.DAY_OF_MONTH, 1);
    }
    // A one-time alarm. RTC_WAKEUP wakes the device at that wall-clock time.
    mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);

    // Enable {@code BootReceiver} to automatically restart the alarm when the
    // device is rebooted.
    ComponentName receiver = new ComponentName(context, BootReceiver.class);
    PackageManager pm = context.getPackageManager();

    pm.setComponentEnabledSetting(receiver,
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        PackageManager.DONT_KILL_APP);
  }

  public void setRepeatAlarm(Context context, Calendar calendar, int alarmId, String slokhaNameEn )
  {
    mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

    // pending intent used to send the broadcast
    Intent intent = new Intent(context, ReminderService.class);
    intent.putExtra("slokhaNameEn", slokhaNameEn);
    mPendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    long notificationMillis = calendar.getTimeInMillis();
    // The first firing is at the calendar's time, then it repeats every day.
    mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, notificationMillis, AlarmManager.INTERVAL_DAY, mPendingIntent);
  }

  public void cancelAlarm(Context context, int alarmId)
  {
    mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

    // pending intent matching the one used when setting the alarm
    mPendingIntent = PendingIntent.getBroadcast(context, alarmId, new Intent(context, ReminderService.class), 0);
    mAlarmManager.cancel(mPendingIntent);
    // {@code BootReceiver} stays enabled for the other reminders; it skips finished ones.
  }

}
