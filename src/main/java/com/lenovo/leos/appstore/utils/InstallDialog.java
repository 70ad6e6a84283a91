/*
 * Runs package installs one at a time. pushInstallTask starts an install at once when none is
 * running and otherwise parks its InstallInfo, keyed by package name. notifyInstallPackage, called
 * when a package has been installed and by install itself when InstallHelper returns 1, takes the
 * next parked task and posts it to the business handler. All shared state is read and changed
 * under instLock.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class InstallDialog {
    private final static String TAG = " InstallDialog ";

    /**
     * A HashMap, so the next task taken is whichever key iteration yields first, not the oldest
     * push.
     */
    private static Map<String, InstallInfo> installInfoSet = new HashMap<String, InstallInfo>();
    /**
     * Null means no install is running.
     */
    private static String installingPackage = null;
    private static Lock instLock = new ReentrantLock();

    private static void install(Context context, String filePath,
            String packageName, String versionCode, boolean allowAuto) {
        LogHelper.i(TAG, "install(auto: " + allowAuto + ") filePath=" + filePath);
        // 安装
        int r = InstallHelper.install(context, filePath, packageName,
                versionCode, allowAuto);
        LogHelper.i(TAG, "install() after install byInteral=" + r);
        // Only result 1 advances the queue here; with any other result installingPackage stays set
        // until notifyInstallPackage is called for that package.
        if (r == 1) {
            notifyInstallPackage(context, packageName);
        }
    }

    // 通知安装
    public static void notifyInstallPackage(final Context context, String installedPackage) {
        LogHelper.i(TAG, "notifyInstallPackage installedPackage=" + installedPackage);
        if (!TextUtils.isEmpty(installedPackage)) {
            instLock.lock();
            try {
                // A notice for a package other than the running one only drops that package's
                // parked task.
                if (installedPackage.equals(installingPackage)) {
                    installingPackage = popInstallTask();
                    // When nothing is parked installingPackage becomes null, so the next push
                    // starts at once.
                    if (installingPackage != null) {
                        // The task is removed under the lock before posting, so it cannot be taken
                        // twice.
                        final InstallInfo info = removeInstallTask(installingPackage);
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                startInstall(context, info);
                            }
                        };
                        AppUtil.getBusiness0Handler().post(task);
                    }
                } else {
                    removeInstallTask(installedPackage);
                }
            } finally {
                instLock.unlock();
            }
        }
    }

    private static String popInstallTask() {
        Set<String> keySet = installInfoSet.keySet();
        return keySet.isEmpty() ? null : keySet.toArray(new String[1])[0];
    }

    // 将新的任务压入队列
    public static void pushInstallTask(final Context context,
            String packageName, String versionCode, String filePath,
            final boolean allowAuto) {
        instLock.lock();
        try {
            LogHelper.i(TAG, "pushInstallTask().installingPackage=" + installingPackage);
            final InstallInfo info = new InstallInfo();
            info.setPackageName(packageName);
            info.setVersionCode(versionCode);
            info.setInstallPath(filePath);
            info.setAllowAuto(allowAuto);
            // startInstall runs on the calling thread while the lock is held; if install then
            // calls notifyInstallPackage, the reentrant lock lets that same thread lock again.
            if (installingPackage == null) {
                installingPackage = packageName;
                startInstall(context, info);
            } else {
                LogHelper.i(TAG, "pushInstallTask() put in set installingPackage=" + installingPackage);
                // A second push for the same package replaces its earlier parked task.
                installInfoSet.put(packageName, info);
            }
        } finally {
            instLock.unlock();
        }
    }

    private static InstallInfo removeInstallTask(String tag) {
        return installInfoSet.remove(tag);
    }

    final static void startInstall(Context context, final InstallInfo info) {
        install(context, info.getInstallPath(),
                info.getPackageName(), info.getVersionCode(), info.getAllowAuto());
    }
}
