/*
 * Handles install-result broadcasts for the store once an instance is registered as
 * InstallHelper's action listener. A failed install is retried through a different installer,
 * chosen by error type, but only while the store is running. Whether or not a retry starts, the
 * notifications are refreshed and a run time is recorded. A completed install refreshes the
 * success notification. For an auto-update it also drains the shared auto-update map and posts a
 * summary once the map is empty; any other completion gets an app-run notification.
 */
package com.lenovo.leos.appstore.install;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.DownloadStatusTool;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.download.DownloadInfo;

public class InstallActionReceiver implements InstallHelper.InstallActionListener {
    private static final String TAG = "InstallActionReceiver";
    
    /**
     * Shows the toast only for non-empty text. It runs inline on the main thread and is otherwise
     * posted to the main handler, because a toast needs a thread with a looper.
     */
    private void makeToast(final Context c, final String toastContent) {
        if (!TextUtils.isEmpty(toastContent)) {
            Runnable toastRunner = new Runnable() {
                public void run() {
                    Toast.makeText(c, toastContent, Toast.LENGTH_SHORT).show();
                }
            };
            
            if (AppUtil.isInMainThread()) {
                toastRunner.run();
            } 
            else  {
                LeApp.getMainHandler().post(toastRunner);
            }
        }
    }
    
    /**
     * The context argument is unused; each call hands a new receiver instance to InstallHelper.
     */
    public static void registInstallActionListener(Context context) {
        InstallHelper.setInstallActionListener(new InstallActionReceiver());
    }

    @Override
    public void onAction(Context context, Intent intent) {
        String action = intent.getAction();
        LogHelper.d(TAG, "Receiver action:" + action);
        // Failure branch: file, package and version code come from string extras. errorType falls
        // back to INSTALL_FAILED_TYPE_DEFAULT when absent and is then matched against the two
        // special types.
        if ("com.lenovo.leos.install.FAILED".equals(action)) {
            int type = intent.getIntExtra("errorType", InstallHelper.INSTALL_FAILED_TYPE_DEFAULT);
            String filePath = intent.getStringExtra("filePath");
            String pkgName = intent.getStringExtra("packageName");
            String versionCode = intent.getStringExtra("versionCode");
            if (LeApp.isLeStoreRunning()) {
                // A certificate failure retries with the internal installer. A missing
                // silent-install permission shows the install_fail toast and then uses the
                // external installer, as does every other type; the external installer is keyed by
                // "package#versionCode".
                if (type == InstallHelper.INSTALL_FAILED_TYPE_CERTIFICATE) {
                    InstallHelper.installByInteralInstaller(context, filePath, pkgName, versionCode, false);
                }else if (type == InstallHelper.INSTALL_FAILED_TYPE_NO_SILENT_PERMISSION) {
                	makeToast(context, context.getString(R.string.install_fail));
                    InstallHelper.installByExteralInstaller(context, filePath, pkgName+"#"+versionCode);
                }else {
                	InstallHelper.installByExteralInstaller(context, filePath, pkgName+"#"+versionCode);
                }
            }
            // These steps run even when the store is not running, so the success notification is
            // sent for the failed file's path too.
            NotificationUtil.getInstance(context).sendDownloadPauseNotify(false, false);
            NotificationUtil.getInstance(context).checkInstallTime();
            InstallHelper.setPreAppRunTime(System.currentTimeMillis());
            DownloadInfo downloadInfo = DownloadInfo.getInstance(pkgName, versionCode);
            downloadInfo.setInstallPath(filePath);
            NotificationUtil.getInstance(context).sendSuccessNotify(downloadInfo);
        }else if ("com.lenovo.leos.install.COMPLETED".equals(action)) {
            // The completion branch reads one DownloadInfo parcelable instead of separate extras.
            DownloadInfo downloadInfo = intent.getParcelableExtra("DownloadInfo");
            NotificationUtil.getInstance(context).refreshSuccessNotify();
            String pkgName = downloadInfo.getPackageName();
            // The package is removed from the shared map before the isEmpty check, so the check
            // tells whether this was the last pending update. With two pending, the first
            // completion leaves one entry and posts nothing; the second empties the map and posts
            // the completed notification naming that app.
            if (DownloadStatusTool.isAutoUpdate(pkgName)) {
                AbstractLocalManager.getAutoUpdateMap().remove(pkgName);
                NotificationUtil.getInstance(context).checkInstallTime();
                InstallHelper.setPreAppRunTime(System.currentTimeMillis());
                
                NotificationUtil.getInstance(context).editWaitForAutoUpdatePreferences();
                if (AbstractLocalManager.getAutoUpdateMap().isEmpty()) {
                    String appName = downloadInfo.getAppName();
                    if(!TextUtils.isEmpty(pkgName)){
                    	NotificationUtil.getInstance(context).sendAutoUpdateCompletedNotify(pkgName, appName);
                    }
                }
                // The last auto-updated package and name are recorded whether or not the map
                // became empty.
                DownloadStatusTool.setLastAutoUpdateInfo(pkgName,
                        downloadInfo.getAppName(), context);
            } else {
                NotificationUtil.getInstance(context).sendAppRunNotify(pkgName, downloadInfo.getAppName(), false);
            }
        }
    }
}
