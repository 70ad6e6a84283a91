/*
 * Runs install-related jobs one intent at a time on the IntentService worker thread. It downloads
 * an app when a newer version is announced, clears notifications and day-old cache files, records
 * package installs, and on boot writes the installed-app list. A request is served only when its
 * "packageName" extra equals this app's package, so intents built elsewhere are logged and
 * dropped. Any exception inside one job is caught and logged, so it does not affect later intents.
 */
package com.lenovo.lsf.push.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.stat.AbstractData;
import com.lenovo.lsf.push.ui.DisplayManager;
import com.lenovo.lsf.push.ui.DisplayService;
import com.lenovo.lsf.push.util.AppChecker;

import java.io.File;

/*
 * 处理应用安装相关任务的服务：
 * 1、 收到系统安装广播后进行统计。
 * 2、 收到更新任务时更新应用程序，注意wifi_only应用。
 * 3、 收到清除广播取消通知并清除缓存文件。
 * 4、 开机后清除通知并记录已安装应用。
 */
public class AppInstallService extends IntentService {
    
    public AppInstallService() {
        super("AppInstallService");
    }

    /**
     * Retargets an existing intent at this service and keeps its action and extras; a null intent
     * is returned unchanged.
     */
    public static Intent prepareIntent(Context context, Intent intent) {
        if (intent != null) {
            intent.setClass(context, AppInstallService.class);
        }
        return intent;
    }

    /**
     * Always an explicit intent for this service, unlike PushService.createIntent, which can
     * return a bare action intent.
     */
    public static Intent createIntent(Context context, String action) {
        return new Intent(action, null, context, AppInstallService.class);
    } 
    
    /***
     * 清除超过一天的缓存文件
     */
    private void clearCacheFiles() {
        String directory = Environment.getExternalStorageDirectory()
                + "/LSF_PUSH/";
        PushLogger.log(this, LogLevel.INFO, "AppInstallService.clearCacheFiles", "Clear dir : " + directory);
        File deleteCouldFiles = new File(directory);
        File files[] = deleteCouldFiles.listFiles();
        if (files != null && files.length > 0) {   
            // The cutoff is 24*3600*1000 = 86,400,000 ms, which fits in an int. A file last
            // modified 25 hours ago is deleted and one from 23 hours ago is kept. When the
            // directory is missing, listFiles returns null and nothing happens.
            long time = System.currentTimeMillis() - 24 * 3600 * 1000;
            for (File file : files) {
                if (file.lastModified() < time) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushLogger.log(this, LogLevel.INFO, "AppInstallService.onCreate", "AppInstallService instance has been created !!!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushLogger.log(this, LogLevel.INFO, "AppInstallService.onDestroy", "AppInstallService instance has been destroyed !!!");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                // 获取Action和包名
                String action = intent.getAction();
                String invokerPkg = intent.getStringExtra("packageName");
                String currentPkg = getPackageName();
                PushLogger.log(this, LogLevel.INFO, "AppInstallService.onHandleIntent", "invokerPkg:" + invokerPkg + ",currentPkg:" + currentPkg + ",action:" + action);
                // 只处理本应用发起的请求
                if (!currentPkg.equals(invokerPkg) ) {
                    PushLogger.log(this, LogLevel.INFO, "AppInstallService.onHandleIntent", "CurrentPkg!=InvokerPkg, return.");                        
                } else {
                    if (action.equals("com.lenovo.lsf.intent.internal.APP_INSTALL")) {
                        Bundle data = intent.getExtras();
                        // 获取最新的版本信息
                        String lastVerStr = data.getString("lastver");
                        String packName = data.getString("packname");
                        String url = data.getString("url");
                        String fbid = data.getString("messagefbid");
    
                        // The net mode stored for this message decides the file name. "wifi", in
                        // any letter case, gives "<packname>_wifi_only", while the version lookup
                        // below still uses the plain package name.
                        String dataManagerKey = DisplayManager.getInstance(
                                this).getNetModes(fbid);
                        // 由于Wifi限定，packname的处理
                        String apkName = packName;
                        if (dataManagerKey.equalsIgnoreCase("wifi")) {
                            apkName = packName + "_wifi_only";
                        }
    
                        // The defaults set the outcome when a step fails. If the package is not
                        // installed, getPackageInfo throws before lastver is parsed, and -1 < 0
                        // starts the download. If it is installed as 5 with lastver "7", 5 < 7
                        // also downloads. A non-numeric lastver leaves lastVersion at 0, so
                        // nothing is downloaded.
                        int Version = -1;
                        int lastVersion = 0;
    
                        // 获取当前Version
                        try {
                            Version = this.getPackageManager().getPackageInfo(
                                    packName, 16384).versionCode;
                            lastVersion = Integer.valueOf(lastVerStr);
                        } catch (Exception e) {                    	
                            PushLogger.log(this, LogLevel.ERROR, "AppInstallService.onHandleIntent", "Exception:" + e.getMessage());
                        }
                        PushLogger.log(this, LogLevel.INFO, "AppInstallService.onHandleIntent", "Version:" + Version + " lastVersion:" + lastVersion);
                        // 由于最新版本号大于本地号或者无法获取本地版本号
                        if (Version < lastVersion) {
                            Intent newIntent = DisplayService.createDownloadIntent(this, url, apkName, fbid);
                            startService(newIntent);
                        }
                    } else if (action.equals("com.lenovo.lsf.intent.internal.CLEAR_NOTIF")) {
                        // 没有待显示的通知时取消所有通知
                        if (DisplayManager.notifIdByFbid == null
                                || DisplayManager.notifIdByFbid.isEmpty()) {
                            NotificationManager nm = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
                            nm.cancelAll();
                        }
                        // 清除缓存文件
                        clearCacheFiles();
                        DisplayManager.getInstance(this).endTask(intent.getStringExtra("fbid"));
                    } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                            || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                        // 由设备安装包
                        AbstractData.addAppSuccess(this, intent.getStringExtra("pkg"));
                    } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                        PushLogger.log(this, LogLevel.DEBUG, "AppInstallService.onHandleIntent", "Clear notifications and create vendorapks");
                        // Unlike CLEAR_NOTIF, boot cancels every notification unconditionally,
                        // after writing the installed-app list.
                        AppChecker.writeInstalledAppList(this);
                        NotificationManager nm = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
                        nm.cancelAll();	
                    }
                }
            } catch (Exception e) {
                PushLogger.log(this, LogLevel.ERROR, "AppInstallService.onHandleIntent", "Exception:" + e.getMessage());
            }
        }
    }
}
