package com.lenovo.lsf.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.lsf.push.PushApplication;

/** Network type, the push switch and the background-data limits the engines check before they use the network. */
public class DataLimitChecker {

    /** "wifi", "mobile", or "" with no connected network. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean canBackgroundData(Context context) {
        return PushApplication.isBackgroundDataEnable(context);
    }

    /** On a mobile network with background data off, push uses no data. */
    public static boolean isReachLimit(Context context) {
        return "mobile".equals(getNetworkType(context)) && !canBackgroundData(context);
    }

    public static boolean isLimited(Context context) {
        return isReachLimit(context);
    }

    public static boolean isSwitchOn(Context context) {
        return context.getSharedPreferences("push_switch", Context.MODE_PRIVATE).getBoolean("switch_on", true);
    }

    public static void setSwitch(Context context, boolean on) {
        context.getSharedPreferences("push_switch", Context.MODE_PRIVATE).edit().putBoolean("switch_on", on).commit();
    }

    /** Single-poll mode: once the day's one poll is done (day_poll_count above 0), the next is a day later. */
    public static long getSinglePollInterval(Context context) {
        long count = context.getSharedPreferences("day_poll_count_share_preferences", Context.MODE_PRIVATE)
                .getLong("day_poll_count", 0);
        return count > 0 ? 24 * 3600 * 1000L : 0L;
    }
}
