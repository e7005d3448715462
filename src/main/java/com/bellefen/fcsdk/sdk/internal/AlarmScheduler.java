package com.bellefen.fcsdk.sdk.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.internal.core.extras.notification.receiver.AlarmReceiver;
import com.bellefen.fcsdk.sdk.internal.repository.entities.notification.LocalNotificationEntity;

import java.util.Calendar;

/**
 * Schedules the alarms of local notifications. Each alarm is a broadcast to AlarmReceiver with the
 * notification's id as request code, so FCSDK.removeLocalNotification can cancel it with an equal
 * PendingIntent. Times are in GMT+8.
 */
public final class AlarmScheduler {
    public static final String ACTION = "com.bellefen.fcsdk.notification.alarm.ACTION";

    public final Context context;
    public final AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * First fires "delay" days after the day it was added, at its hour and minute (the next day if
     * that time has passed); a repeating one then fires every day.
     */
    public void scheduleDaily(LocalNotificationEntity entity) {
        Calendar calendar = AndroidUtils.getGmt8Calendar(entity.getHour(), entity.getMinute());
        calendar.add(Calendar.DAY_OF_MONTH, entity.getDelay());
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        schedule(entity, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY);
    }

    /**
     * Fires on the next given day of the week (Calendar's numbering, Sunday is 1) at its hour and
     * minute; a repeating one then fires every week.
     */
    public void scheduleWeekly(LocalNotificationEntity entity) {
        Calendar calendar = AndroidUtils.getGmt8Calendar(entity.getHour(), entity.getMinute());
        calendar.set(Calendar.DAY_OF_WEEK, entity.getDayOfWeek());
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
        }
        schedule(entity, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7);
    }

    public void cancelAlarm(int id) {
        FCLog.d("cancel alarm, id: " + id);
        alarmManager.cancel(pendingIntent(id));
    }

    private void schedule(LocalNotificationEntity entity, long triggerAt, long interval) {
        FCLog.d("schedule alarm, id: " + entity.getId() + " at " + triggerAt);
        PendingIntent intent = pendingIntent(entity.getId());
        if (entity.getRepeat() == 1) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, intent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, intent);
        }
    }

    private PendingIntent pendingIntent(int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION);
        intent.putExtra("id", id);
        return PendingIntent.getBroadcast(context, id, intent, AndroidUtils.getPendingIntentFlags());
    }
}
