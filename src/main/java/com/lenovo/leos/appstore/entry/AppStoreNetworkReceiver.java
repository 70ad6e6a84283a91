/*
 * Reacts to connectivity changes, screen unlock and boot completion. It schedules download network
 * handling, pauses downloads when connectivity is lost, and starts background services for usage,
 * checksums, cleanup, cloud scan and auto update. Connectivity and unlock events are dropped
 * during the first 60 seconds of uptime, without background data, or before Setting is
 * initialized. Timestamps kept in Setting limit the heavy work to once per five minutes, and
 * checksums and cleanup to once per 24 hours.
 */
package com.lenovo.leos.appstore.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.services.AppStoreIntentService;
import com.lenovo.leos.appstore.services.AppUsageIntentService;
import com.lenovo.leos.appstore.services.AutoUpdateIntentService;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.SysProp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadService;

public class AppStoreNetworkReceiver extends BroadcastReceiver {
    private static final String TAG = "AppStoreNetworkReceiver";
    /**
     * Setting keys holding wall-clock millisecond timestamps of the last checksum run and the last
     * accepted event; a missing key reads as 0, so the first event passes both checks.
     */
    private static final String KEY_CHECK_LMD5_TIME = "com.lenovo.leos.appstore.check.lmd5";
    private static final String KEY_ON_CONNECTIVITY_EVENT = "com.lenovo.leos.appstore.onConnectivity";
    private static final long CHECK_LMD5_INTERVAL = 24 * 3600 * 1000;// 24H
    /**
     * 300,000 ms, used both as the delay before download network handling and as the window in
     * which repeated events count as duplicates.
     */
    private static final int NETWORK_EVENT_INTERVL = 5 * 60 * 1000;
    /**
     * One instance shared by every receiver object, so removeCallbacks on it cancels a run posted
     * by an earlier broadcast.
     */
    private static final NetworkChangeRunnable RUNNABLE = new NetworkChangeRunnable();
    
    
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Does no work at all whenever LeAppStoreUtil.isAppStoreExist reports true for this
        // context.
        if(LeAppStoreUtil.isAppStoreExist(context)) {
            return;
        }

        final String action = intent.getAction();

        LogHelper.i(TAG, "onReceive action=" + action);

        // 开机启动，即开机后60秒内，都是开机启动阶段，不处理网络事件
        long uptimeMills = SystemClock.elapsedRealtime();
        // Boot completion is let through so DownloadService is still started below; any other
        // action in the first minute tears down the application and stops.
        if (uptimeMills < 60 * 1000 && !action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            LeApp.destroyApplication();
            return;
        }

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || action.equals(Intent.ACTION_USER_PRESENT)) {
            //后台数据是否开启
            if (!SysProp.isBgDataEnable(context)) {
                LogHelper.d(TAG, "isBgDataEnable isnot true, return");
                LeApp.destroyApplication();
                return;
            }

            if (!Setting.isInited()) {
                LogHelper.e(TAG, "Setting is not initialized.");
                LeApp.destroyApplication();
                return;
            }

            boolean isConnection = Tool.isConnection(context);
            LogHelper.d(TAG, "isConnection:" + isConnection);
            // 网络连接5分钟后再处理下载的网络切换
            if (isConnection) {
                LogHelper.d(TAG, "checkNetworkAction removeCallbacks runnable!");
                // Removing before posting restarts the five-minute timer on each connected event:
                // events at 0 and 3 minutes give a single run at 8 minutes, using the later
                // broadcast's context.
                LeApp.getBusiness4Handler().removeCallbacks(RUNNABLE);
                RUNNABLE.setContext(context);
                LeApp.getBusiness4Handler().postDelayed(RUNNABLE, NETWORK_EVENT_INTERVL);
            }
            
            // Runs before the duplicate check, so the downloading notification is refreshed on
            // every event, throttled or not.
            NotificationUtil.getInstance(context).refreshDownloadingNotify();

            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - Setting.getLong(KEY_ON_CONNECTIVITY_EVENT, 0);
            // Example: last accepted event at T and now T+180,000 ms; 180,000 < 300,000, so the
            // event is dropped. A clock set back gives a negative difference, which is dropped
            // too. The timestamp is saved only for accepted events.
            if (diffTime < NETWORK_EVENT_INTERVL) {
                LogHelper.d(TAG, "duplication on connectivity!");
                LeApp.destroyApplication();
                return;
            }
            Setting.putLong(KEY_ON_CONNECTIVITY_EVENT, currentTime);
            Setting.commit();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NotificationUtil.getInstance(context)
                        .sendDebugInfoNotify("智能更新", "收到网络切换事件", 1);
                // A missing EXTRA_NO_CONNECTIVITY extra defaults to false, so downloads are paused
                // only when the broadcast says connectivity is lost.
                handleDownloadStatus(context, intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
            } else {
                NotificationUtil.getInstance(context)
                        .sendDebugInfoNotify("智能更新", "收到屏幕解锁事件", 1);
                context.startService(new Intent(context, DownloadService.class));
            }
            
            if(action.equals(Intent.ACTION_USER_PRESENT)){
                LeApp.setReferer("magicplus://ptn/other.do?param=userpresent");
            }else{
                LeApp.setReferer("magicplus://ptn/other.do?param=network");
            }
            
            
            context.startService(new Intent(context, AppUsageIntentService.class));
            
            // Checksums, cleanup and cloud scan run only while LeApp.isLeStoreRunning returns
            // false.
            if(!LeApp.isLeStoreRunning()){//商店没运行时才做
                long interval_time = currentTime - Setting.getLong(KEY_CHECK_LMD5_TIME, 0);
                // A negative interval, from a clock moved back, counts as due. Example: last run
                // at T and now T+90,000,000 ms, which is at least 86,400,000, so the new time is
                // stored before both service intents are sent.
                if (interval_time < 0 || interval_time >= CHECK_LMD5_INTERVAL) {// 24小时才触发一次计算本地apk的md5
                    Setting.putLong(KEY_CHECK_LMD5_TIME, currentTime);
                    Setting.commit();
                    Intent sumIntent = new Intent(context, AppStoreIntentService.class);
                    sumIntent.setAction("action_sum_md5");
                    context.startService(sumIntent);
                    // 清除多余的下载安装包
                    Intent cleanIntent = new Intent(context, AppStoreIntentService.class);
                    cleanIntent.setAction("action_clear_download_file");
                    context.startService(cleanIntent);
                }

                // Defaults to true when never written, so cloud scan runs on every accepted event
                // while the store is not running.
                if(Setting.getBoolean("auto_cloud_scan_setting",true)){
                    Intent scanIntent = new Intent(context, AppStoreIntentService.class);
                    scanIntent.setAction("action_cloud_scan");
                    context.startService(scanIntent);
                }
            }
            Intent intentAuto = new Intent(context, AutoUpdateIntentService.class);
            intentAuto.setAction(action);
            intentAuto.putExtra("retry", false);
            context.startService(intentAuto);

            // The unlock broadcast carries no network info, so the current network is read instead.
            NetworkInfo networkInfo = action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    ? (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO)
                    : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // The services above are already started; a null, disconnected or roaming network only
            // tears the application down afterwards.
            if (networkInfo == null || !networkInfo.isConnected() || networkInfo.isRoaming()) {
                LogHelper.i(TAG, "network is not connected.");
                LeApp.destroyApplication();
            }

        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Reached only for boot completion; any other action does nothing.
            context.startService(new Intent(context, DownloadService.class));
        }
    }

    /**
     * Acts only when at least one download is counted and the broadcast reports no connectivity.
     * The toast shows only while the store is running. Pausing all downloads and stopping
     * DownloadService is posted to the business0 handler.
     */
    private void handleDownloadStatus(final Context context,boolean isNoConnection) {
        boolean hasDownloading = (DownloadHelpers.getDownloadCountFast(context) != 0);
        if (hasDownloading) {
            LogHelper.d(TAG, "Setting is not initialized.");
            LogHelper.d(TAG, "isNoConnection:" + isNoConnection);
            if (isNoConnection) {
                if (LeApp.isLeStoreRunning()) {
                    Toast.makeText(context, R.string.download_network_error, Toast.LENGTH_LONG).show();
                }
                LeApp.getBusiness0Handler().post(new Runnable(){
                    public void run() {
                        DownloadHelpers.pauseAllDownload(context);
                        context.stopService(new Intent(context, DownloadService.class));
                    }});
            }
        }
    }

    /**
     * Uses the context from the latest setContext call; run switches download network handling
     * through DownloadHelpers.changeNetworkAction, then starts DownloadService.
     */
    private static class NetworkChangeRunnable implements Runnable {
        Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        public void run() {
            LogHelper.d(TAG, "DownloadReceiver changeNetworkAction");
            DownloadHelpers.changeNetworkAction(context);
            context.startService(new Intent(context, DownloadService.class));
        }
    }

}
