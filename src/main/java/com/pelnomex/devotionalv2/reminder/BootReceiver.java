/*
 * After the device finishes booting, re-registers an alarm through ReminderService for every
 * stored reminder not marked finished. onReceive keeps the context in a field that
 * resetAllReminders reads, so that field must be set first. Past reminder times move to tomorrow
 * at the same time of day; recurring reminders get a daily repeating alarm, the rest a one-shot
 * alarm.
 */
package com.pelnomex.devotionalv2.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnomex.devotionalv2.MyApp;
import com.pelnomex.devotionalv2.db.Reminder;
import com.pelnomex.devotionalv2.db.ReminderDao;

import java.util.Calendar;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {

  private ReminderService mAlarmReceiver;
  private Context mContext;
  private Calendar mCalendar;

  @Override
  public void onReceive(Context context, Intent intent) {
    mContext = context;
    // Other broadcast actions leave all alarms untouched.
    if( intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
      resetAllReminders();
    }
  }

  private void resetAllReminders() {
    List<Reminder> reminders = ((MyApp) mContext.getApplicationContext()).getDaoSession().getReminderDao().queryBuilder().where(ReminderDao.Properties.IsFinished.eq(false)).list();
    ReminderService alarmService = new ReminderService();
    for( Reminder r: reminders ){
      Calendar todayCal = Calendar.getInstance();
      Calendar reminderCal = Calendar.getInstance();
      reminderCal.setTime(r.getDateTime());
      // past reminders are moved to the next day
      if( reminderCal.getTimeInMillis() < todayCal.getTimeInMillis()){
        // The date becomes tomorrow's and the time of day is kept. For example, on 10 December a
        // 07:30 reminder from 3 November becomes 07:30 on 11 December.
        reminderCal.set(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DAY_OF_MONTH)+1);
      }
      if( r.getIsRecurring() ){
        // The reminder id becomes the PendingIntent request code, so a later call for the same id
        // replaces this alarm.
        alarmService.setRepeatAlarm(mContext, reminderCal, r.getId().intValue(), r.getSlokhaNameEn());
      }else{
        alarmService.setAlarm(mContext, reminderCal, r.getId().intValue(), r.getSlokhaNameEn());
      }
    }
  }
}
