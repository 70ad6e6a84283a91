package com.lenovo.lsf.install;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.msg.PushMessage;
import com.lenovo.lsf.push.stat.AbstractData;
import com.lenovo.lsf.push.ui.SysMessage;
import com.lenovo.lsf.upgrade.ipc.vo.AppInstall;

import java.io.File;
import java.util.Map;

/** Hands a downloaded APK to the package installer; one that could not be handed over is tried again later. */
public class InstallManager {
    private final Context context;

    public InstallManager(Context context) {
        this.context = context;
    }

    /** Records the install for its message (AbstractData: PACKAGE_ADDED then counts it) and starts the installer. */
    public boolean installApp(String path, PushMessage msg) {
        PackageInfo apk = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (apk != null && msg instanceof SysMessage) {
            AppInstall app = new AppInstall();
            app.setPackageName(apk.packageName);
            app.setTargetVersion(String.valueOf(apk.versionCode));
            app.setMessageFBID(((SysMessage) msg).fbid);
            AbstractData.addAppData(context, app);
        }
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
            pending(context).edit().remove(path).commit();
            return true;
        } catch (RuntimeException e) {
            PushLogger.log(context, LogLevel.ERROR, "InstallManager.installApp", "path=" + path + ", e=" + e);
            pending(context).edit().putString(path, msg == null ? "" : String.valueOf(msg.title)).commit();
            return false;
        }
    }

    /** Installs that could not start before, whose files are still there. */
    public static void retryPending(Context context) {
        InstallManager manager = new InstallManager(context);
        for (Map.Entry<String, ?> entry : pending(context).getAll().entrySet()) {
            if (new File(entry.getKey()).exists()) {
                manager.installApp(entry.getKey(), null);
            } else {
                pending(context).edit().remove(entry.getKey()).commit();
            }
        }
    }

    private static SharedPreferences pending(Context context) {
        return context.getSharedPreferences("push_install_pending", Context.MODE_PRIVATE);
    }
}
