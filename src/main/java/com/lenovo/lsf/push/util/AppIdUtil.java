package com.lenovo.lsf.push.util;

import android.content.Context;

import com.lenovo.lsf.push.base.RegistryDao;

public class AppIdUtil {
    /** No app has registered for push. */
    public static boolean isAppEmpty(Context context) {
        return new RegistryDao(context).isEmpty();
    }

    /** The push id (sid) the package registered with, or null. */
    public static String getAppId(Context context, String pkg) {
        RegistryDao dao = new RegistryDao(context);
        // every registration expires within a century
        for (String sid : dao.getOutdatedApps(100L * 365 * 24 * 3600 * 1000)) {
            if (pkg.equals(dao.getPackageBySid(sid))) {
                return sid;
            }
        }
        return null;
    }
}
