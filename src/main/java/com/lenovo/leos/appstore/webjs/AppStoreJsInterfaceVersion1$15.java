/*
 * Launches the installed app with the given package name, using the application context from LeApp
 * rather than the outer object's context.
 */
package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.appstore.utils.DownloadInstallUtil;
import com.lenovo.leos.appstore.utils.LeApp;

class AppStoreJsInterfaceVersion1$15 implements Runnable {
    final AppStoreJsInterfaceVersion1 outer;

    final String packageName;

    AppStoreJsInterfaceVersion1$15(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1, String s) {
        outer = appStoreJsInterfaceVersion1;
        packageName = s;
    }

    public void run() {
        DownloadInstallUtil.runApp(LeApp.getApplicationContext(),packageName);
    }
}
