/*
 * Turns a pushed Application into a DownloadInfo and queues it through DownloadHelpers.addDownload
 * when run on some executor or handler.
 */
package com.lenovo.leos.appstore.entry;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

class DownloadPushAppRunnable implements Runnable {
    final AppStoreReceiver receiver;
    final Application app;
    final Context context;
    DownloadPushAppRunnable(AppStoreReceiver receiver, Application app, Context context) {
        this.receiver = receiver;
        this.app = app;
        this.context = context;
    }

    @Override
    public void run() {
        // The download record is fetched by package name and version code, so the same pair yields
        // the record that the setters below fill in.
        DownloadInfo info = DownloadInfo.getInstance(app.getPackageName(), app.getVersioncode());
        info.setAppName(app.getName());
        info.setVersionCode(app.getVersioncode());
        // TextUtils.isEmpty treats both null and "" as empty here.
        if (TextUtils.isEmpty(app.getFileDownloadUrl())) {
            // 下载地址为空时使用占位地址
            info.setDownloadUrl("http://norequest/");
        } else {
            info.setDownloadUrl(app.getFileDownloadUrl());
        }
        // The size comes as a value that ToolKit.convertLong turns into the long byte total.
        info.setTotalBytes(ToolKit.convertLong(app.getSize()));
        DownloadHelpers.addDownload(context, info, true);
    }
}
