/*
 * A single shared implementation of IDownloadInstallApplication through which download code
 * reaches app-level services. It forwards download-URL lookups to DownloadUrlDataProvidor, hands
 * out LeApp's business handlers, refreshes the download-manage list adapter, and sends debug
 * notifications through NotificationUtil.
 */
package com.lenovo.leos.appstore.entry;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.lenovo.leos.appstore.application.IDownloadInstallApplication;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.datacenter.provider.DownloadUrlDataProvidor;
import com.lenovo.leos.appstore.download.model.IGetAppDownLoadUrlResponse;
import com.lenovo.leos.appstore.download.model.IGetAppDownLoadUrlSmartResponse;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.NotificationUtil;

public final class DownloadInstallApplication implements IDownloadInstallApplication{
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static DownloadInstallApplication instance = new DownloadInstallApplication();

    private DownloadInstallApplication() {
    }

    public static DownloadInstallApplication getInstance() {
        return instance;
    }

    /**
     * Delegates with every argument unchanged.
     */
    @Override
    public IGetAppDownLoadUrlResponse getAppDownLoadUrlResponse(Context context, String packageName, String versionCode, int activityId,
            int forceFreeDownFlag, int failNo, String referer) {
        return DownloadUrlDataProvidor.getAppDownLoadUrlResponse(context, packageName, versionCode, activityId, forceFreeDownFlag, failNo, referer);
    }
    
    @Override
    public IGetAppDownLoadUrlSmartResponse getAppDownLoadUrlSmartResponse(Context context, String packageName, String versionCode,
            String lmd5, String tmd5, int activityId, int failNo, String referer) {
        return DownloadUrlDataProvidor.getAppDownLoadUrlSmartResponse(context, packageName, versionCode, lmd5, tmd5, failNo, referer);
    }
    
    @Override
    public void  notifyDownloadManageAdapterDataSetChanged(){
        // When no adapter is held, the refresh is skipped.
        BaseAdapter adapter = LocalManageData.getDownloadManageAdapter();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each getter returns the matching LeApp handler, so work posted through this interface shares
     * those handlers' queues with the rest of the app.
     */
    @Override
    public Handler getBusiness0Handler() {
        return LeApp.getBusiness0Handler();
    }

    @Override
    public Handler getBusiness1Handler() {
        return LeApp.getBusiness1Handler();
    }

    @Override
    public Handler getBusiness3Handler() {
        return LeApp.getBusiness3Handler();
    }

    @Override
    public Handler getBusiness4Handler() {
        return LeApp.getBusiness4Handler();
    }

    @Override
    public void sendDebugInfoNotify(Context context, String sInfo, String fileName, int level) {
        // The level is passed through unchanged, as are the text and file name.
        NotificationUtil.sendDebugInfoNotify(context, sInfo, fileName, level);
    }
}
