package com.lenovo.lsf.push.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/** Apps the push engine disabled or stopped (lists kept in prefs lsf_nac), and putting them back. */
public class NacUtil {
    public static ArrayList<String> getStoredAppList(Context context, String key) {
        String stored = context.getSharedPreferences("lsf_nac", Context.MODE_PRIVATE).getString(key, "");
        ArrayList<String> apps = new ArrayList<String>();
        if (!TextUtils.isEmpty(stored)) {
            apps.addAll(Arrays.asList(stored.split(",")));
        }
        return apps;
    }

    public static void removeStoredAppList(Context context, String key) {
        context.getSharedPreferences("lsf_nac", Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /** False when an app could not be changed (the platform allows it to system apps only). */
    public static boolean setAppsEnabled(Context context, ArrayList<String> apps, boolean enabled) {
        try {
            for (String pkg : apps) {
                context.getPackageManager().setApplicationEnabledSetting(pkg, enabled
                        ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean restartApps(Context context, ArrayList<String> apps) {
        boolean all = true;
        for (String pkg : apps) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch == null) {
                all = false;
                continue;
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
        return all;
    }
}
