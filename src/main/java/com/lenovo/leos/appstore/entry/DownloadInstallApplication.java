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
    private static DownloadInstallApplication instance = new DownloadInstallApplication();

    private DownloadInstallApplication() {
    }

    public static DownloadInstallApplication getInstance() {
        return instance;
    }

    @Override
    public IGetAppDownLoadUrlResponse getAppDownLoadUrlResponse(Context context, String appId, String packageName, int versionCode, int updateMode,
            int type, String appName) {
        return DownloadUrlDataProvidor.getAppDownLoadUrlResponse(context, appId, packageName, versionCode, updateMode, type, appName);
    }
    
    @Override
    public IGetAppDownLoadUrlSmartResponse getAppDownLoadUrlSmartResponse(Context context, String appId, String packageName, String sign,
            String crc, int updateMode, int type, String appName) {
        return DownloadUrlDataProvidor.getAppDownLoadUrlSmartResponse(context, appId, packageName, sign, crc, updateMode, type, appName);
    }
    
    @Override
    public void  notifyDownloadManageAdapterDataSetChanged(){
        BaseAdapter adapter = LocalManageData.getDownloadManageAdapter();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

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
        NotificationUtil.sendDebugInfoNotify(context, sInfo, fileName, level);
    }
}
