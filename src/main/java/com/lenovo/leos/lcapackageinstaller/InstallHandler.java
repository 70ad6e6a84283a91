package com.lenovo.leos.lcapackageinstaller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;

import java.util.ArrayList;

/**
 * Keeps the installed apps' sizes as the app manager shows and sorts them: after a package change the sizes are read
 * again from the phone's package manager.
 */
public class InstallHandler {
    private static InstallHandler sInstance;
    private final Context mContext;

    private InstallHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized InstallHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstallHandler(context);
        }
        return sInstance;
    }

    /** Reads each installed app's size (and total bytes) again; apps no longer installed keep theirs. */
    public void refreshAppUseSizeInfo() {
        PackageManager pm = mContext.getPackageManager();
        for (Application app : new ArrayList<Application>(AbstractLocalManager.getHasInstalledList())) {
            try {
                PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
                app.setSize(LocalManageTools.getLocalAppSize(info));
                app.setTotalBytes(LocalManageTools.getLocalAppTotalBytes(info));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }
}
