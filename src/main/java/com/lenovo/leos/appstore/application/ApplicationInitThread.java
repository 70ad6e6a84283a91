/*
 * Starts the main process's deferred setup. The constructor prepares the silent-install helper,
 * sends the START_POINT broadcast and starts CpsService on the constructing thread. run() then
 * works on the new thread: hot-patch init, an optional local-data load, database checks and
 * download-table sync. It then reconciles install permissions and sends an app-configuration trace
 * at most once per day. Settings written here go through Setting and are committed explicitly.
 */
package com.lenovo.leos.appstore.application;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.syncdata.CheckDB;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.services.CpsService;
import com.lenovo.leos.appstore.utils.DownloadStatusTool;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LeStorePatchUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.SilentInstallAssistant;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;

public class ApplicationInitThread extends Thread {
    private static final String TAG = "ApplicationInitThread";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
     */
    private static final long DAY_TimeMillis = 1000 * 60 * 60 * 24;
    private final Context context;

    /**
     * initMainProcess0 runs here, on the thread that builds the object, before start() is ever
     * called.
     */
    ApplicationInitThread(Context context) {
        super("LestoreInit");
        this.context = context;

        initMainProcess0();
    }

    /**
     * The database upgrade and version checks run before the download table is trimmed and synced.
     * A failure in trim or sync is only logged, so the icon-animation and permission checks still
     * run.
     */
    private void initMainProcess() {
        // 检查数据库版本
        DBUtil.checkUpgrade(context);
        CheckDB.checkDBVersion(context);
        try {
            // 清理表空间
            DownloadHelpers.trimSelfDatabase(context);
            // 同步下载表
            DownloadStatusTool.syncDBToMap(context);
        } catch (Exception e) {
            LogHelper.e(TAG, "syncDBToMap", e);
        }
        LeAppStoreUtil.checkAllowIconAnimation();
        checkPermission();
    }

    private void startCpsService() {
        Intent cpsService = new Intent(context, CpsService.class);
        context.startService(cpsService);
    }

    /**
     * Sends the current settings only when more than a day has passed since the last send. The
     * timestamp is committed before the values are gathered, so a later failure waits another day.
     * With no stored date the default of 0 makes the first call send.
     */
    private void traceAppConfig() {
        long traceHistoryDate = Setting.getLong("traceConfigDate", 0);
        long traceNowDate = System.currentTimeMillis();
        if ((traceNowDate - traceHistoryDate) > DAY_TimeMillis) {
            Setting.putLong("traceConfigDate", traceNowDate);
            Setting.commit();
            ContentValues values = new ContentValues();
            //自动静默安装开关
            boolean isAutoInstall = InstallHelper.isEnableAutoInstall();
            values.put("autoInstall", isAutoInstall);
            //应用、游戏自动更新开关
            boolean isAutoUpdate = LeAppStoreUtil.isAutoUpdate();
            values.put("autoUpdate", isAutoUpdate);
            //更新提醒
            boolean isNotifyUpdate = LeAppStoreUtil.isNotifyUpdate();
            values.put("notifyUpdate", isNotifyUpdate);
            //推送开关
            boolean isPushNotify = LeAppStoreUtil.isPushNotify();
            values.put("pushNotify", isPushNotify);
            //静默安装下是否删除安装包
            boolean isDeleteApk = InstallHelper.isAutoDeleteInstalledApk();
            values.put("isDeleteApk", isDeleteApk);
            //应用云扫描
            boolean isCloudScanLocal = LeAppStoreUtil.isAutoCloudScanLocalApps();
            values.put("autoCloudScanLocalApps", isCloudScanLocal);
            //已安装应用云扫描
            boolean isCloudScan = LeAppStoreUtil.isAutoCloudScanInstalledApp();
            values.put("autoCloudScanInstalledApp", isCloudScan);
            //浏览模式
            boolean noImageMode = Setting.getBoolean("browsemode_common", false);
            boolean wifiImageMode = Setting.getBoolean("browsemode_onlywlan", false);
            boolean noPicMode = Setting.getBoolean("browsemode_noimage", false);
            // fast_Setting defaults to true, so an unset value reports "T" for 2Gmode.
            boolean lowFlowMode = Setting.getBoolean("fast_Setting", true);
            if (noImageMode) {
                values.put("userViewMode", "n");
            } else if (wifiImageMode) {
                values.put("userViewMode", "s");
            } else if (noPicMode) {
                values.put("userViewMode", "p");
            } else {
                values.put("userViewMode", "n");
            }
            //下载限制
            long downloadLimit = LeAppStoreUtil.getDownloadLimitSize();
            // 0 gives "W", exactly 52,428,800 bytes (50 MB) gives "50", -1 gives "I", and any
            // other size gives "10".
            if (0L == downloadLimit) {
                values.put("downloadLimit", "W");
            } else if (50 * 1024 * 1024L == downloadLimit) {
                values.put("downloadLimit", "50");
            } else if (-1L == downloadLimit) {
                values.put("downloadLimit", "I");
            } else {
                values.put("downloadLimit", "10");
            }
            values.put("2Gmode", lowFlowMode ? "T" : "F");
            //存储空间默认个先级
            boolean firstIsSdcard = Setting.isFirstInstLocationSD();
            values.put("firstSD", firstIsSdcard);

            Tracer.appConfig(values);
        }
    }

    /**
     * On a later launch, when InstallHelper.shouldDirectInstallLca is true and INSTALL_PACKAGES is
     * granted, auto-install is switched off. The flag is recorded only when granted, so an
     * ungranted check repeats on each launch. On first launch, granted normal install or uninstall
     * permission turns the matching auto mode on.
     */
    void checkPermission() {//检查权限
        boolean isFirstLogin = Setting.getBoolean("is_first_login", true);
        // 检查自动安装是否失效, 从而取消静默安装的设置
        if (!isFirstLogin && InstallHelper.shouldDirectInstallLca(context)) {
            if (!Setting.getBoolean("has_checked_old_normal_permission", false)) {
                int permission = context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES");
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    InstallHelper.setAutoInstallEnable(false);
                    InstallHelper.setInstallModeChecked(false);
                    Setting.putBoolean("has_checked_old_normal_permission", true);
                }
            }
        }
        if (isFirstLogin) {
            SilentInstallAssistant siAssistant = SilentInstallAssistant.getInstance(context);
            boolean installPermission = siAssistant.checkNormalInstallPermission();
            if (installPermission) {
                InstallHelper.setAutoInstallEnable(true);
                InstallHelper.setInstallModeChecked(true);
            }
            boolean uninstallPermission = siAssistant.checkNormalUninstallPermission();
            if (uninstallPermission) {
                InstallHelper.setAutoUninstallEnable(true);
                InstallHelper.setUninstallModeChecked(true);
            }
        }
        LogHelper.d(TAG, "isFirstLogin:" + isFirstLogin);
        // Every call clears is_first_login, so the first-launch branch runs only once.
        Setting.putBoolean("is_first_login", false);
        Setting.commit();
    }

    public static final String BADBOY_ACTION_START_POINT = "com.lenovo.leos.appstore.badboy.action.START_POINT";

    /**
     * Called from the constructor; the instance is prepared before anything later asks
     * SilentInstallAssistant.getInstance.
     */
    void initMainProcess0() {
        SilentInstallAssistant.prepareInstance(context);
        Intent badboyService = new Intent(BADBOY_ACTION_START_POINT);
        context.sendBroadcast(badboyService);

        startCpsService();
    }

    @Override
    public void run() {
        LeStorePatchUtil.checkInit(context);// 热修复功能
        // Local data is loaded only if more than 120,000 ms (two minutes) have passed since boot
        // or external storage is mounted.
        if (SystemClock.elapsedRealtime() > 120000 || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LocalManageDataLoad.postInitData(context);
        }
        initMainProcess();
        traceAppConfig();
    }
}
