/*
 * Queues the download of one app version that the web page asks for, and asks for confirmation
 * through a mobile-data dialog when the device is not on Wi-Fi. The DownloadInfo for the package
 * and version pair is fetched, filled in, given a referer and reported to the click tracer before
 * either branch runs. Any exception is printed and the download is skipped.
 */
package com.lenovo.leos.appstore.webjs;

import android.content.Context;

import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

class AppStoreJsInterfaceVersion1$10 implements Runnable {
    final AppStoreJsInterfaceVersion1 outer;
    final String packageName;
    final String versionCode;
    final Context context;

    AppStoreJsInterfaceVersion1$10(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1,String s,String s1,Context context1) {
        outer = appStoreJsInterfaceVersion1;
        packageName = s;
        versionCode = s1;
        context = context1;
    }

    public void run() {
        try {
            DownloadInfo downloadinfo = DownloadInfo.getInstance(packageName, versionCode);
            downloadinfo.setPackageName(packageName);
            downloadinfo.setVersionCode(versionCode);
            downloadinfo.setDownloadUrl("http://norequest/");
            // The referer joins the page's current referer and the app-wide saved referer with a
            // semicolon, e.g. "pageA;home".
            downloadinfo.setReferer((new StringBuilder())
                .append(outer.getCurReferer()).append(";")
                .append(LeApp.getSavedReferer()).toString());
            outer.tracerClickDownload(downloadinfo);
            if(!Tool.isWifi(context)) {
                DownloadUtil.showDownOn3GDialog(context, downloadinfo, outer.getCurPageName());
            } else {
                downloadinfo.setWifistatus(2);
                DownloadHelpers.addDownload(context, downloadinfo, true);
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
}
