/*
 * Pauses the download of one app version. The DownloadInfo for the package and version pair is
 * fetched so that its current wifistatus can be passed to pauseDownload, along with the package
 * name and version code, in the outer object's context.
 */
package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

class AppStoreJsInterfaceVersion1$3 implements Runnable{
    final AppStoreJsInterfaceVersion1 outer;
    final String packageName;
    final String versionCode;

    AppStoreJsInterfaceVersion1$3(AppStoreJsInterfaceVersion1 appStoreJsInterfaceVersion1,String s,String s1) {
        outer = appStoreJsInterfaceVersion1;
        packageName = s;
        versionCode = s1;
    }

    public void run() {
        DownloadInfo downloadinfo = DownloadInfo.getInstance(packageName, versionCode);
        downloadinfo.setPackageName(packageName);
        downloadinfo.setVersionCode(versionCode);
        DownloadHelpers.pauseDownload(outer.mContext, packageName, versionCode, downloadinfo.getWifistatus());
    }
}
