/*
 * Declares what the download and install code needs from the application object. That covers four
 * business Handlers, a hook to refresh the download-manage list adapter, and a debug notification
 * sender. It also fetches download URLs through two lookups, a plain one and a "smart" one that
 * also takes two MD5 strings.
 */
package com.lenovo.leos.appstore.application;

import android.content.Context;
import android.os.Handler;

import com.lenovo.leos.appstore.download.model.IGetAppDownLoadUrlResponse;
import com.lenovo.leos.appstore.download.model.IGetAppDownLoadUrlSmartResponse;

public interface IDownloadInstallApplication {
    public Handler getBusiness1Handler();
    public Handler getBusiness3Handler();
    public Handler getBusiness4Handler();
    public Handler getBusiness0Handler();
    
    public void notifyDownloadManageAdapterDataSetChanged();
    
    public void sendDebugInfoNotify(Context context, String title, String msg, int code);

    /**
     * Takes package name and version code as strings, plus activity id, free-download flag,
     * failure count and referer.
     */
    IGetAppDownLoadUrlResponse getAppDownLoadUrlResponse(Context context, String packageName,
                                                         String versionCode, int activityId, int forceFreeDownFlag, int failNo, String referer);

    /**
     * Unlike the plain lookup, this takes lmd5 and tmd5 and has no free-download flag.
     */
    IGetAppDownLoadUrlSmartResponse getAppDownLoadUrlSmartResponse(Context context, String packageName,
                                                                   String versionCode, String lmd5, String tmd5,
                                                                   int activityId, int failNo, String referer);
}
