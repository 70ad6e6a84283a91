/*
 * Receives install requests under the two actions below and ignores them when
 * LeAppStoreUtil.isAppStoreExist reports true. When all three extras are non-empty it hands them
 * to SilentInstallUtilEx.superInstall on a new thread, which installs and broadcasts the outcome.
 */
package com.lenovo.leos.appstore.silentinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.leos.appstore.silentinstaller.utils.SilentInstallUtilEx;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;

/**
 * Static receiver which handles install package broadcasts.
 * 
 */
public class SilentInstallerBroadcastReceiver extends BroadcastReceiver {

    private static final String LESYN_APP_INSTALL = "com.lenovo.leos.cloud.sync.intent.ACTION_APP_INSTALL";
    private static final String SILENT_INSTALLER = "com.lenovo.leos.appstore.SilentInstallerReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Returns before reading the intent, so no request is handled in that case.
        if (LeAppStoreUtil.isAppStoreExist(context)) {
            return;
        }
        if ((intent != null) && (intent.getAction() != null)) {
            final String action = intent.getAction();
            if (LESYN_APP_INSTALL.equals(action) || SILENT_INSTALLER.equals(action)) {
                final String filePath = intent.getStringExtra(SilentInstallUtilEx.EXTRA_FILEPATH);
                final String packageName = intent.getStringExtra(SilentInstallUtilEx.EXTRA_PACKAGENAME);
                final String versionCode = intent.getStringExtra(SilentInstallUtilEx.EXTRA_VERSIONCODE);
                // Any missing or empty extra drops the request after a warning; nothing is
                // broadcast.
                if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionCode)) {
                    LogHelper.w(SilentInstallUtilEx.TAG, "Illegal Paremeters!");
                    return;
                }

                LogHelper.i(SilentInstallUtilEx.TAG, "Paremeters: filePath:" + filePath + ",packageName:" + packageName
                    + ",versionCode:" + versionCode);
                
                // superInstall can block for up to about two minutes waiting for the installer,
                // and onReceive runs on the main thread, where blocking would also stall the
                // installer's result receiver.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        SilentInstallUtilEx.superInstall(context, filePath, packageName, versionCode);
                    }
                }).start();
            }
        }
    }
}
