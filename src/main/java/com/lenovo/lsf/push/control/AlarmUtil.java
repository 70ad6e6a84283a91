package com.lenovo.lsf.push.control;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.service.PackageIntentHelper;
import com.lenovo.lsf.push.service.PushService;

/** The daily statistics report: an alarm that sends DAY_DATA_REPORT to PushService once a day. */
public class AlarmUtil {
    public static void scheduleAlarm(Context context) {
        Intent intent = PackageIntentHelper.addPackageName(context,
                PushService.createIntent(context, "com.lenovo.lsf.intent.internal.DAY_DATA_REPORT"));
        PendingIntent pending = PendingIntent.getService(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_DAY, pending);
    }
}
