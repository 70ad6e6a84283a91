/*
 * Resumes a paused download, either at once or after asking before mobile data is used. With no
 * network, or on Wi-Fi when a dialog would be needed, it resumes with wifistatus 2. Records with
 * an activity id and forceFreeDownFlag 0 resume with wifistatus 0, and so do records whose
 * remaining bytes need no dialog.
 */
package com.lenovo.leos.appstore.webjs;

import android.content.Context;

import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

class AppStoreJsInterfaceVersion1$4 implements Runnable{
    final AppStoreJsInterfaceVersion1 outer;
    final String packageName;
    final String versionCode;
    final Context context;
    final long totalBytes;

    AppStoreJsInterfaceVersion1$4(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1,String s,
            String s1,Context context1,long totalBytes) {
        outer = appStoreJsInterfaceVersion1;
        this.packageName = s;
        this.versionCode = s1;
        this.context = context1;
        this.totalBytes = totalBytes;
    }

    public void run() {
        DownloadInfo downloadinfo = DownloadInfo.getInstance(packageName, versionCode);
        downloadinfo.setPackageName(packageName);
        downloadinfo.setVersionCode(versionCode);
        if(Tool.isNetworkAvailable(outer.mContext)) {
            // Downloads tied to an activity with forceFreeDownFlag 0 skip the size check and the
            // dialog entirely.
            if(downloadinfo.getActivityId() != 0 && downloadinfo.getForceFreeDownFlag() == 0) {
                downloadinfo.setWifistatus(0);
                DownloadHelpers.resumeDownload(context, downloadinfo);
            } else
            if(DownloadUtil.isNeedShow3GDialog(totalBytes - downloadinfo.getCurrentBytes())) {
                if(!Tool.isWifi(context)) {
                    // Off Wi-Fi the dialog is shown and nothing is resumed in this branch.
                    DownloadUtil.showResumeOn3GDialog(context, downloadinfo);
                } else {
                    downloadinfo.setWifistatus(2);
                    DownloadHelpers.resumeDownload(context, downloadinfo);
                }
            } else {
                downloadinfo.setWifistatus(0);
                DownloadHelpers.resumeDownload(context, downloadinfo);
            }
        } else {
            downloadinfo.setWifistatus(2);
            DownloadHelpers.resumeDownload(context, downloadinfo);
        }
    }
}
