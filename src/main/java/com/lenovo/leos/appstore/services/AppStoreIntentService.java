package com.lenovo.leos.appstore.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.appstore.data.MonitApp;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.download.DownloadHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's background jobs, one per action: local APK MD5s, download-file clean-up, the cloud
 * scans, and the list of games that AppLaunchMonitorService watches.
 */
public class AppStoreIntentService extends IntentService {
    private static final String TAG = "AppStoreIntentService";

    public AppStoreIntentService() {
        super("AppStoreIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        LogHelper.d(TAG, "onHandleIntent: " + action);
        if ("action_sum_md5".equals(action)) {
            LocalManageDataLoad.sumMd5(context);
        } else if ("action_clear_download_file".equals(action)) {
            DownloadHelpers.clearDownloadFiles(context);
        } else if ("action_cloud_scan".equals(action)) {
            LocalManageDataLoad.doCloudScanAuto(context);
        } else if ("action_scan_app".equals(action)) {
            LocalManageDataLoad.doCloudScanPirateAuto(context, intent.getStringExtra("packageName"));
        } else if ("action_scan_app_notification".equals(action)) {
            LocalManageDataLoad.refreshCloudScanNotifyAfterAppRemoved(context, intent.getStringExtra("packageName"));
        } else if ("action_fetch_monit_lanuch_apps".equals(action)) {
            List<MonitApp> apps = new CategoryDataProvidor5().queryNeedMonitLaunchAppsInDB(context);
            if (apps != null) {
                Intent refresh = new Intent(context, AppLaunchMonitorService.class);
                refresh.setAction("action_magicplus_refresh_monit_lanuch_apps");
                refresh.putParcelableArrayListExtra("key_monit_lanuch_apps", new ArrayList<MonitApp>(apps));
                context.startService(refresh);
            }
        }
    }
}
