package com.lenovo.lsf.sdac;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Entry point that either returns after logging or, while any registration is still outstanding,
 * starts the alarm-gated chain.
 */
public class SdacManager {

    public static void start(Context context) {
        if (!isDisabled(context)) {
            PushLogger.log(context, LogLevel.INFO, "sdac", "sdac disabled.");
            return;
        } else if (!isAllRegistered(context)) {
            AlarmScheduler scheduler = AlarmScheduler.getInstance(context);
            scheduler.trigger();
        }
    }

    public static void setLsfStartTime(Context context, int days) {
        if (days <= 0 || days >= (365 * 10)) {
            PushLogger.log(context, LogLevel.INFO, "SDACManager.setLsfStartTime", "it:" + days
                    + ", it is illegal discard setLsfStartTime !!!");
            return;
        }
        // The 24L makes the product long before it grows; 30 days is 2,592,000,000 ms, which would
        // overflow int. Accepted range is 1 to 3649 days.
        long lsfStartTime = System.currentTimeMillis() + days * 24L * 60L * 60L * 1000L;
        Settings.System.putLong(context.getContentResolver(),
                "lsf_start_time", lsfStartTime);
        PushLogger.log(context, LogLevel.INFO, "SDACManager.setLsfStartTime", "it:" + days
                + ", lsfStartTime has been set !!!");
    }

    public static boolean isAllRegistered(Context context) {
        // check first server
        boolean isOldReged = ServerRegistrar.isRegistered(context);
        // check new server
        boolean isNewReged = SdacRegistrar.isNewServerRegistered(context);
        //check push server
        boolean isPushReged = PushRegistrar.isPushRegistered(context);

        PushLogger.log(context, LogLevel.INFO, "sdac",
                "SDACManager.isAllRegister" + "old server registered:" + isOldReged
                + ", new server Reged:" + isNewReged + ", push server Reged:" + isPushReged);
        // The middle term's left side is constant false, so all three registrations are required.
        return isOldReged && ("true".equalsIgnoreCase("false") || isNewReged) && isPushReged;
    }

    public static boolean isDisabled(Context context) {
        return "true".equalsIgnoreCase("false");
    }

    /**
     * True while the clock is before the stored start time. Reading the time also initialises it
     * to 30 days ahead when unset.
     */
    public static boolean isStartTimeLimited(Context context) {
        long lsfStartTime = getLsfStartTime(context);
        Date dateRef = new Date(lsfStartTime);
        final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        final String format = sDateFormat.format(dateRef);
        PushLogger.log(context, LogLevel.INFO, "SDACManager.isStartTimeLimited", "LsfStartTime:"
                + format);
        return System.currentTimeMillis() < lsfStartTime;
    }

    public static boolean isLegacyRegistered(Context context) {
        return isDisabled(context) && ServerRegistrar.isRegistered(context);
    }

    /**
     * Stores the current highest call-log id as a baseline, so later call checks only count calls
     * made after it.
     */
    static void backupCallLogId(Context context) {
        // skip backup if old is registered
        if (!isLegacyRegistered(context)) {
            PhoneCheckHandler.saveLastCallLogMaxId(context);
        }
    }

    public static long getLsfStartTime(Context context) {
        long defaultLsfStartTime = Settings.System.getLong(context.getContentResolver(),
                "lsf_start_time", 0L);
        // Zero means never set. A default of 30 days from now is written before the real read.
        if (defaultLsfStartTime == 0L) {
            SdacManager.setLsfStartTime(context, 30);
        }
        long lsfStartTime = Settings.System.getLong(context.getContentResolver(),
                "lsf_start_time", System.currentTimeMillis());
        return lsfStartTime;
    }

    static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network this reports false rather than failing.
        return info != null ? info.isConnected() : false;
    }

    public static SdacManager getInstance() {
        return new SdacManager();
    }

    public Config getConfig(Context context) {
        return new Config(context);
    }

    /** The activation limit the UDP server is told: "1" while the start time limits push. */
    public static class Config {
        private final Context context;

        Config(Context context) {
            this.context = context;
        }

        public String getLimit() {
            return isDisabled(context) && isStartTimeLimited(context) ? "1" : "0";
        }
    }
}
