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
 * The store's background jobs, one action each, run in turn off the main thread: hand the
 * monitored games to AppLaunchMonitorService, sum the MD5 of installed apks, clear leftover
 * downloads, and the cloud scans of all apps, of one new app, and after an app is removed.
 */
public class AppStoreIntentService extends IntentService {
    private static final String TAG = "AppStoreIntentService";

    public AppStoreIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        final String action = intent.getAction();
        final String packageName = intent.getStringExtra("packageName");
        final Context context = getApplicationContext();
        LogHelper.i(TAG, "onHandleIntent action=" + action + ", packageName=" + packageName);
        if ("action_fetch_monit_lanuch_apps".equals(action)) {
            List<MonitApp> apps = new CategoryDataProvidor5().queryNeedMonitLaunchAppsInDB(context);
            if (apps != null && !apps.isEmpty()) {
                Intent add = new Intent(context, AppLaunchMonitorService.class);
                add.setAction("action_magicplus_add_monit_lanuch_apps");
                add.putParcelableArrayListExtra("key_monit_lanuch_apps", new ArrayList<MonitApp>(apps));
                context.startService(add);
            }
        } else if ("action_sum_md5".equals(action)) {
            LocalManageDataLoad.sumMd5(context);
        } else if ("action_clear_download_file".equals(action)) {
            DownloadHelpers.clearDownloadFiles(context);
        } else if ("action_cloud_scan".equals(action)) {
            LocalManageDataLoad.doCloudScanAuto(context);
        } else if ("action_scan_app".equals(action)) {
            LocalManageDataLoad.doCloudScanPirateAuto(context, packageName);
        } else if ("action_scan_app_notification".equals(action)) {
            LocalManageDataLoad.refreshCloudScanNotifyAfterAppRemoved(context, packageName);
        }
    }
}
