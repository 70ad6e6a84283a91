package com.lenovo.lsf.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

import java.util.Calendar;

/** Daily alarm that sends DAY_POLL_FLAG_CLEAN to PushService, at the start of the next day plus the given offsets. */
public class DayPollFlagCleanAlarm {
    public static void setDayPollFlagCleanAlarm(Context context, long offsetMillis, long delayMillis) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.DAY_OF_MONTH, 1);
        long triggerTime = next.getTimeInMillis() + offsetMillis + delayMillis;
        Intent intent = PushService.createIntent(context, "com.lenovo.lsf.intent.internal.DAY_POLL_FLAG_CLEAN");
        intent = PackageIntentHelper.addPackageName(context, intent);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, triggerTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        PushLogger.log(context, LogLevel.INFO, "DayPollFlagCleanAlarm", "next clean at " + triggerTime);
    }
}
