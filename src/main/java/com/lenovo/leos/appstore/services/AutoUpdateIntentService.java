/*
 * Reacts to connectivity changes and screen unlocks by deciding, from the network type and the
 * time since the last recorded check, whether to run a self-update check for the store and an
 * update check for installed apps, or to tear the application down instead. The last check time
 * lives in Setting under the connectivity key and is refreshed when a self-update check succeeds.
 * A connectivity event with no usable network is retried one second later through the business
 * handler while a static counter lasts.
 */
package com.lenovo.leos.appstore.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lenovo.leos.ams.CheckUpdateRequest;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.GhostDownloadIntentService;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.update.UpdateUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadInfo;

public class AutoUpdateIntentService extends IntentService {
    private static final String TAG = "AutoUpdateIntentService";
    /**
     * 30 minutes; Wi-Fi events closer together than this do nothing.
     */
    private static final int AUTO_UPDATE_INTERVAL = 3600 / 2  * 1000;
    /**
     * 4 hours on Wi-Fi and 8 hours on mobile; past these gaps the full update checks run.
     */
    private static final int CHECK_WIFI_INTERVAL = 3600 * 4  *1000; 
    private static final int CHECK_MOBILE_INTERVAL = 3600 * 8  *1000;

    
    /**
     * Static, so it is shared by every connectivity event; a non-retry event resets it to 15.
     */
    private static int retryNum = 15;

    public AutoUpdateIntentService() {
        super("AutoUpdateIntentService");
    }
    /*
     *判断触发机制，大于门槛
     *检测更新
     */
    private boolean doAutoUpdate(Context ctx) {
    	// Returns false only when neither Wi-Fi nor mobile is active; every other branch,
    	// including those that destroy the app, returns true so no retry is scheduled.
    	LogHelper.d(TAG, "Begin to check auto update...");
    	boolean netOK = true;
        long currentTime = System.currentTimeMillis();
        long oldtime = Setting.getLong("com.lenovo.leos.appstore.check.connectivity",0);
        long checkDistance = currentTime - oldtime;
        LogHelper.i(TAG, "onReceive check distance : " + checkDistance / 1000 + " s");
        NotificationUtil.getInstance(ctx).sendDebugInfoNotify("智能更新", "事件间隔时间为：" + checkDistance / 1000 + "秒", 2);
        // A gap of zero or less means the stored time is not behind the clock; it is reset to now
        // and the app is torn down.
        if (checkDistance <= 0) {
        	Setting.putLong("com.lenovo.leos.appstore.check.connectivity", currentTime);
            LogHelper.i(TAG, "onReceive distance <= 0");
            LeApp.destroyApplication();
           
        } else if (Tool.isWifi(ctx)) {
            if (checkDistance < AUTO_UPDATE_INTERVAL) {
                NotificationUtil.getInstance(ctx).sendDebugInfoNotify("智能更新", "Wifi事件间隔时间小于10分钟，不做操作", 2);
                LogHelper.i(TAG, "onReceive distance < AUTO_UPDATE_INTERVAL");
                LeApp.destroyApplication();
            }else if (checkDistance < CHECK_WIFI_INTERVAL){
                // Between 30 minutes and 4 hours on Wi-Fi, the self-update check runs only while
                // LeApp.isLeStoreRunning is false, and app updates also need both auto-update and
                // auto-install enabled.
                if (!LeApp.isLeStoreRunning()) {
                    NotificationUtil.getInstance(ctx).sendDebugInfoNotify("后台检查自更新", "收到网络切换事件", 3);
                    tryGhostCheckSelfUpdate(ctx);
                }
                boolean isAutoWantUpdate = LeAppStoreUtil.isAutoUpdate() && InstallHelper.isEnableAutoInstall();
                if (!LeApp.isLeStoreRunning() && isAutoWantUpdate) {
                    UpdateUtil.runCheckAppUpdate(ctx, "Network", true, true);
                } else {
                    NotificationUtil.getInstance(ctx).sendDebugInfoNotify("智能更新", "商店正在运行或未开智能更新，不做操作", 2);
                    LogHelper.i(TAG, "onReceive distance < CHECK_WIFI_INTERVAL");
                    LeApp.destroyApplication();
                }
            } else {// wifi check
                // Past 4 hours on Wi-Fi the app update check runs whatever the auto-update
                // settings, with both flags false; a stored time of 0 on first run gives a huge
                // gap and lands here on Wi-Fi.
                if (!LeApp.isLeStoreRunning()) {
                    tryGhostCheckSelfUpdate(ctx);
                }
                UpdateUtil.runCheckAppUpdate(ctx, "Network", false, false);
            }
        } else if (Tool.isMobile(ctx)) {
            // Mobile data uses only the 8-hour limit and never runs the self-update check.
            if (checkDistance < CHECK_MOBILE_INTERVAL) {
                NotificationUtil.getInstance(ctx).sendDebugInfoNotify("智能更新", "Mobile事件间隔时间小于"+CHECK_MOBILE_INTERVAL/3600000+"小时，不做操作", 2);
                LogHelper.i(TAG, "onReceive distance < CHECK_MOBILE_INTERVAL");
                LeApp.destroyApplication();
            }else{
                UpdateUtil.runCheckUpdate(ctx, 10, "Network");
            }
        } else {
            netOK = false;
        }
        return netOK;
    }
    
    private void tryGhostCheckSelfUpdate(Context ctx){
        final boolean preDownload = true;
        CheckUpdateRequest.CheckUpdateResponse checkUpdateResponse = UpdateUtil.checkUpdate(ctx, preDownload);
        // A null or failed response leaves everything unchanged, including the stored check time.
        if(checkUpdateResponse != null && checkUpdateResponse.getIsSuccess()){
            UpdateInfo updateInfo = checkUpdateResponse.getUpdateInfo();
            long currentTime = System.currentTimeMillis();
            // Storing the time here is what restarts the interval windows in doAutoUpdate.
            Setting.putLong("com.lenovo.leos.appstore.check.connectivity", currentTime);
            Setting.commit();
            if(updateInfo.needUpdate()){
                //存在更新 核查是否已下载; 如无下载，再存储信息，考虑是否触发
                String packageName = getPackageName();
                String versionCode = updateInfo.getAppVersionCode();
                int downloadFileState = DataModel.getGhostDownloadFileState(packageName, versionCode);
                // 192: the ghost download is still running
                if(downloadFileState == DownloadInfo.DOWNLOAD_RUN){
                    // A running download for this version is left alone, so no second one is
                    // started.
                    return ;
                }
                
                // Only when no finished download exists for this version is the info saved and,
                // for a non-forced update, a download service started with the URL, package and
                // version code.
                if (!DownloadUtil.isGhostDownloadComplete(packageName, versionCode, -1)) {
                    UpdateUtil.saveUpdateInfo(updateInfo);      //强更不在这里触发下载
                    if(!updateInfo.forceUpdate()) {
                        Intent startIntent = new Intent(ctx, GhostDownloadIntentService.class);
                        startIntent.setAction("action_download_self");
                        startIntent.putExtra("downloadUrl", updateInfo.getFileUrl());
                        startIntent.putExtra("packageName", ctx.getPackageName());
                        startIntent.putExtra("versionCode", updateInfo.getAppVersionCode());
                        ctx.startService(startIntent);
                        Util.ensurePostBusinessLaunch("send " + startIntent.getAction() + " in AppStoreIntentService", 5000L);
                    }
                }
            }
        }
    }
    
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) 
            return;
        String action = intent.getAction();
        if (action == null)
            return;
        
        try {
            Util.increaseBusinessCount("autoUpdate");
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Retries are marked with the retry extra so they keep the shrinking count; any
                // fresh event starts again from 15.
                boolean isRetry = intent.getBooleanExtra("retry", false);
                if (!isRetry)
                    retryNum = 15;
                boolean netOK = doAutoUpdate(this);
                // 额外为网络环境加入一个重试机制
                if (!netOK) {
                    LogHelper.e(TAG, "onReceive unknown network. retryNum:" + retryNum);
                    NotificationUtil.getInstance(this).sendDebugInfoNotify("智能更新", "网络不通，重试，剩余次数："+retryNum, 2);
                    // From 15, failures count down through 14 to 1, each posting a retry one
                    // second later, and the failure that reaches 0 posts nothing; so if every
                    // retry carries the retry extra, a fresh event gets at most 14 retries.
                    retryNum--;
                    if (retryNum > 0) {
                        LeApp.getBusiness0Handler().postDelayed(new AutoUpdateRetryRunnable(this, intent), 1000);
                    }
                }
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                // Unlock events run the same decision but ignore its result, so no retry follows.
                doAutoUpdate(this);
            }
        } finally {
            // Released in finally so an exception in the checks cannot leave the count raised.
            Util.decreaseBusinessCount("autoUpdate");
        }
    	
    } 
}
