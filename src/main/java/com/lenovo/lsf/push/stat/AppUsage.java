package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lenovo.lsf.push.stat.vo.FeedBackData;
import com.lenovo.lsf.upgrade.ipc.vo.AppInstall;

import java.util.Map;

/**
 * Apps installed from system messages (prefs lsf_app_usage: package to message fbid); the report
 * counts each that is still installed as its message shown in use ("fbid_u").
 */
class AppUsage {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lsf_app_usage", Context.MODE_PRIVATE);
    }

    static void addAppEntry(Context context, FeedBackData fd) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (AppInstall app : fd.appInstalls) {
            if (app.getPackageName() != null && app.getMessageFBID() != null) {
                editor.putString(app.getPackageName(), app.getMessageFBID());
            }
        }
        editor.commit();
    }

    static void buildFeedbackMsgId(Context context) {
        PackageManager pm = context.getPackageManager();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            try {
                pm.getPackageInfo(entry.getKey(), 0);
                FeedBackDataImpl.getInstance(context).displayMessages(entry.getValue() + "_u");
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since: nothing to count
            }
        }
        prefs(context).edit().clear().commit();
    }
}
