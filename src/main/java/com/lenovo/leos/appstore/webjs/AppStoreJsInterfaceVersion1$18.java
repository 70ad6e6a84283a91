/*
 * Queues a download for an app version tied to an activity id and a force-free-download flag. It
 * makes no Wi-Fi check and shows no mobile-data dialog.
 */
package com.lenovo.leos.appstore.webjs;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

class AppStoreJsInterfaceVersion1$18 implements Runnable{
    final AppStoreJsInterfaceVersion1 outer;
    final String packageName;
    final String versionCode;
    final int activityId;
    final int forceFreeDownFlag;
    final Context context;

    AppStoreJsInterfaceVersion1$18(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1,String s,String s1,int i,int j,Context context1) {
    	outer = appStoreJsInterfaceVersion1;
        packageName = s;
        versionCode = s1;
        activityId = i;
        forceFreeDownFlag = j;
        context = context1;
    }

    /**
     * The DownloadInfo is fetched for the package and version, filled in, given a fixed URL string
     * and a referer of the form "current;saved", and reported to the click tracer. wifistatus is
     * then set to 0 before the download is added. Any exception is printed and the download is
     * skipped.
     */
    public void run() {
        try {
            DownloadInfo downloadinfo = DownloadInfo.getInstance(packageName, versionCode);
            downloadinfo.setPackageName(packageName);
            downloadinfo.setVersionCode(versionCode);
            downloadinfo.setDownloadUrl("http://norequest/");
            downloadinfo.setActivityId(activityId);
            downloadinfo.setForceFreeDownFlag(forceFreeDownFlag);
            downloadinfo.setReferer((new StringBuilder())
                .append(outer.getCurReferer()).append(";")
                .append(LeApp.getSavedReferer()).toString());
            outer.tracerClickDownload(downloadinfo);
            downloadinfo.setWifistatus(0);
            DownloadHelpers.addDownload(context, downloadinfo, true);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }
}
