package com.lenovo.lsf.push.util;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.service.PackageIntentHelper;

public class AppInfoUtil {
    /** An intent for this package's service that handles the action, with the caller's package name. */
    public static Intent getServiceIntent(Context context, String action) {
        Intent intent = new Intent(action);
        return PackageIntentHelper.addPackageName(context, intent);
    }

    public static Intent createIntent(Context context, String action) {
        return getServiceIntent(context, action);
    }

    /** With push switched off, no app data is reported either. */
    public static boolean isAppReportDisabled(Context context) {
        return !DataLimitChecker.isSwitchOn(context);
    }

    public static int getVersionCode(Context context, String pkg) {
        return AppUtil2.getVersionCode(context, pkg);
    }

    public static String getVersionName(Context context, String pkg) {
        return AppUtil2.getVersionName(context, pkg);
    }
}
