package com.lenovo.lsf.sdac;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

public class AlarmScheduler implements SdacHandler {

    private static AlarmScheduler instance = null;
    private SdacHandler handler = null;
    private Context context;
    private Intent alarmIntent;

    private AlarmScheduler(Context context) {
        this.context = context;
    }

    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }
        return instance;
    }

    @Override
    public void trigger() {
        long time = Settings.System.getLong(context.getContentResolver(), "sdac_time",
                120L);
        // sdac_time is in minutes, with a default of 120, which is 7,200,000 ms.
        long delay = time * 60 * 1000;

        // Compared with time since boot. Once the device has been up that long, the call check
        // runs at once.
        if (SystemClock.elapsedRealtime() >= delay) {
            PhoneCheckHandler handler = PhoneCheckHandler.getInstance(context);
            handler.setNextHandler(RegisterManager.getInstance(context));
            handler.trigger();
            return;

        }

        // Set at most once per instance. The trigger value is an absolute elapsed-since-boot time,
        // not an offset from now.
        if (alarmIntent == null) {
            // setting alarm
            PushLogger.log(context, LogLevel.INFO, "sdac", "set time alarm " + delay + "ms.");
            alarmIntent = new Intent("com.lenovo.lsf.sdac.ALARM");
            alarmIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delay, pendingIntent);
        }
    }

}
