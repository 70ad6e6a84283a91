/*
 * Drives the update checks for the store itself and for installed apps, then either downloads the
 * updates in one batch or posts a notification. runCheckUpdate runs the self-check on the business
 * handler with retries; when auto update or update notification is enabled it calls
 * runCheckAppUpdate, which refreshes local management data. runAutoUpdate takes the updatable app
 * list and chooses between a batch download, a notification or neither. The three public run
 * methods raise a named business count when they start and lower it when their work ends, and
 * several paths then call LeApp.destroyApplication. The last update info is also saved to and
 * restored from Setting under UpdateInfo# keys.
 */
package com.lenovo.leos.appstore.update;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.ams.CheckUpdateRequest;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.utils.DownloadStatusTool;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadHelpers;

import java.util.ArrayList;
import java.util.List;

public class UpdateUtil {

    
    private static final String TAG = "UpdateUtil";
    
    /**
     * Setting key that runAutoUpdate stamps with the current time in milliseconds every time it
     * starts.
     */
    public static final String KEY_CHECK_BY_NETWORK_CONNECTIVITY_TIME = "com.lenovo.leos.appstore.check.connectivity";
    
    /**
     * Asks the server through AppDataProvidor whether a newer store build exists, sending the
     * package name and the installed version code. The last argument is the stored lastUpdateTime
     * when needVersionCode is true, otherwise 0, which is also what runCheckUpdate sends.
     */
    public static CheckUpdateRequest.CheckUpdateResponse checkUpdate(Context context, boolean needVersionCode) {
        long versionCode = 0;
        if (needVersionCode) {
            versionCode = Setting.getLong("lastUpdateTime", 0);
        }
        String packageName = context.getPackageName();
        int nativeVersionCode = Tool.getAppStoreVersionCode(context);
        AppDataProvidor providor = new AppDataProvidor(); 
        CheckUpdateRequest.CheckUpdateResponse checkUpdateResponse = providor.getUpdateInfo(context, packageName, String.valueOf(nativeVersionCode), versionCode);
        return checkUpdateResponse;
    }
    
    /**
     * Works on the can-update list without ignored apps, after filterAppstoreSelf and
     * filterAutoPausedApps. A dialog click forces the batch download whatever the network or
     * settings. Otherwise a download needs auto update, auto install and Wi-Fi together, and
     * failing that the notify setting picks a notification. Example: auto update on over mobile
     * data with notify on gives a notification.
     */
    public static void runAutoUpdate(final Context context, final String cpn, final boolean dialogClick) {
        LogHelper.i(TAG, "runAutoUpdate, cpn:" + cpn);
        Setting.putLong(KEY_CHECK_BY_NETWORK_CONNECTIVITY_TIME, System.currentTimeMillis());
        Setting.commit();
        // Each branch below lowers this count again before returning.
        Util.increaseBusinessCount("runAutoUpdate");
        List<Application> appList = LocalManageTools.filterAppstoreSelf(context, AbstractLocalManager.getCanUpdateListWithoutIgnoreApps());
        appList = LocalManageTools.filterAutoPausedApps(appList);
        final int count = appList.size();
        NotificationUtil.getInstance(context).sendDebugInfoNotify("智能更新", "检查可更新应用结束，可更新应用："+ count, 4);
        if (count > 0) {
            boolean isAutoUpdate = LeAppStoreUtil.isAutoUpdate() && InstallHelper.isEnableAutoInstall();
            boolean isNotification = LeAppStoreUtil.isNotifyUpdate();
            if ((isAutoUpdate && Tool.isWifi(context)) || dialogClick) {
                doAutoUpdate(context, appList, cpn);
                Util.decreaseBusinessCount("runAutoUpdate");
            } else if (isNotification) {
                doNotifyUpdate(context, appList, cpn);
                Util.decreaseBusinessCount("runAutoUpdate");
                // Outside the download branch, the application is destroyed when
                // LeApp.isLeStoreRunning() is false; the download branch leaves it alive.
                if(!LeApp.isLeStoreRunning()) {
                    LeApp.destroyApplication();
                }
            } else {
                // Clears any earlier update notification so it does not outlive the decision to
                // neither download nor notify.
                LogHelper.e(TAG, "neither auto update nor notification, cpn:" + cpn);
                NotificationUtil.getInstance(context).clearUpdateNotify();
                Util.decreaseBusinessCount("runAutoUpdate");
                if(!LeApp.isLeStoreRunning()) {
                    LeApp.destroyApplication();
                }
            }
        } else {
            LogHelper.e(TAG, "no app need update, cpn:" + cpn);
            // With no updatable apps left after filtering, any earlier update notification is
            // cleared as well.
            NotificationUtil.getInstance(context).clearUpdateNotify();
            Util.decreaseBusinessCount("runAutoUpdate");
            if(!LeApp.isLeStoreRunning()) {
                LeApp.destroyApplication();
            }
        }
    }

    /**
     * Refreshes local management data only when the network allows. Wi-Fi always passes, and any
     * other connection passes only when dialogClick is false, so a check started from a dialog
     * needs Wi-Fi.
     */
    public static void runCheckAppUpdate(final Context context,
    		final String cpn, boolean dialogClick, boolean isChecking) {
        LogHelper.i(TAG, "runCheckAppUpdate..." + cpn);
        NotificationUtil.getInstance(context).sendDebugInfoNotify("智能更新", "检查可更新应用...", 3);
        Util.increaseBusinessCount("runCheckAppUpdate");
        if (Tool.isWifi(context) || (Tool.isConnection(context) && !dialogClick)) {
            LocalManageDataLoad.refresh(context, cpn, isChecking);
            Util.decreaseBusinessCount("runCheckAppUpdate");
        } else {
            NotificationUtil.getInstance(context).sendDebugInfoNotify("智能更新", "检查可更新应用..网络问题而中止", 3);
            Util.decreaseBusinessCount("runCheckAppUpdate");
            LeApp.destroyApplication();
        }
    }
    
    /**
     * Schedules the self-update check on the business handler after delay milliseconds. The count
     * is raised now and lowered only when the runnable gives up or finishes.
     */
    public static void runCheckUpdate(final Context context, final long delay, final String cpn) {
        Util.increaseBusinessCount("runCheckUpdate");
        LeApp.getBusiness0Handler().postDelayed(new Runnable() {
            
            // Retry budget held by this one runnable. Because run uses a post-decrement, it allows
            // 10 re-posts, so at most 11 requests go out, 5 seconds apart, before giving up.
            private int retryNum = 10;
            
            @Override
            public void run() {
                NotificationUtil.getInstance(context).sendDebugInfoNotify("智能更新", "检查自升级...",2);
                String packageName = context.getPackageName();
                int nativeVersionCode = Tool.getAppStoreVersionCode(context);
                
                AppDataProvidor providor = new AppDataProvidor(); 
                CheckUpdateRequest.CheckUpdateResponse checkUpdateResponse = providor.getUpdateInfo(context, packageName, String.valueOf(nativeVersionCode), 0L);
                if(checkUpdateResponse == null || !checkUpdateResponse.getIsSuccess()) {
                    if(retryNum-- > 0) {
                        // Re-posts this same runnable object so that retryNum carries over between
                        // attempts.
                        LeApp.getBusiness0Handler().postDelayed(this, 5 * 1000);
                    } else {
                        NotificationUtil.getInstance(context).sendDebugInfoNotify("智能更新", "检查自升级...失败",2);
                        Util.decreaseBusinessCount("runCheckUpdate");
                        LeApp.destroyApplication();
                    }
                    return;
                }
                UpdateInfo item = checkUpdateResponse.getUpdateInfo();
                boolean isSelfNeedUpdate = item.needUpdate();
                // A self-update notification is sent only when the response says the store needs
                // an update; the app check below runs either way.
                if(isSelfNeedUpdate) {
                    NotificationUtil.getInstance(context).sendSelfUpdateNotify(item, true); 
                }
                LogHelper.i("UpdateUtil", "check self update over");
                boolean autoUpdate = false;
                if(LeAppStoreUtil.isAutoUpdate() && InstallHelper.isEnableAutoInstall()) {
                    autoUpdate = true;
                }
                boolean notifyUpdate = LeAppStoreUtil.isNotifyUpdate();
                // The app-update check runs inline on this handler thread and only if either
                // update mode is on; the application is destroyed afterwards in both cases.
                if (autoUpdate || notifyUpdate) {
                    runCheckAppUpdate(context, cpn, false, false);
                } else {
                    LogHelper.i(TAG, "runCheckUpdate: autoUpdate="+autoUpdate+", notifyUpdate="+notifyUpdate);
                }
                Util.decreaseBusinessCount("runCheckUpdate");
                LeApp.destroyApplication();
            }
        }, delay);
    }

    /**
     * Posts one notification whose order follows the usage list from CategoryDataProvidor5. Apps
     * found there come first in that list's order, and the rest keep their original order.
     * Example: usage [b, a] with updates [a, c, b] gives [b, a, c]. Matched apps are removed from
     * the caller's appList in place.
     */
    private static void doNotifyUpdate(final Context context, List<Application> appList, String cpn) {
        LogHelper.i(TAG, "doNotifyUpdate..." + cpn);
        final int count = appList.size();
        Tracer.autoUpdate(count, false, cpn);
        
        CategoryDataProvidor5 categoryDataProvidor = new CategoryDataProvidor5();
        List<String> useAgeAppList = categoryDataProvidor.getAppUseAgeListFromDB(context);
        
        // 按使用记录的顺序排在前面，其余应用排在后面
        List<Application> orderedAppList = new ArrayList<Application>();
        for(String packageName : useAgeAppList) {
            for(int i = 0; i < appList.size(); i++) {
                Application application = appList.get(i);
                if(packageName.equals(application.getPackageName())) {
                    orderedAppList.add(application);
                    // Removing the match leaves only the unmatched apps for the final addAll, so
                    // none is added twice; the break ends the scan because the index is stale
                    // after removal.
                    appList.remove(i);
                    break;
                }
            }
        }
        orderedAppList.addAll(appList);
        
        NotificationUtil.getInstance(context).sendUpdateNotify(orderedAppList, true);
    }

    /**
     * Runs the batch on the business-3 handler. It logs one batch event with cpn and the app
     * count, then one download event per app. Each package is marked in the auto-update map, and
     * the whole list is handed to DownloadUtil with the auto-update refer and Wi-Fi status
     * constants.
     */
    private static void doAutoUpdate(final Context context, final List<Application> appList, final String cpn) {
        LogHelper.i(TAG, "doAutoUpdate..." + cpn);
        Util.increaseBusinessCount("doAutoUpdate");
        Tracer.autoUpdate(appList.size(), true, cpn);

        LeApp.getBusiness3Handler().post(new Runnable() {
        	public void run() {
        		try {
        			ContentValues values = new ContentValues();
        			values.put("cpn", cpn);
        			values.put("apn", String.valueOf(appList.size()));
        			
        			Tracer.debugDownload("bU", values);
        			for (Application app : appList) {
        				ContentValues appValues = new ContentValues();
        				appValues.put("app", app.getPackageName() + "#" + app.getVersioncode());
        				appValues.put("cpn", cpn + "#0");
        				appValues.put("act", "a");
                        appValues.put("ref", "magicplus://ptn/other.do?param=autoupdate");
                        Tracer.debugDownload("cD", appValues);
                        
                        LogHelper.d("edison", "put AbstractLocalManager.getAutoUpdateMap():" + app.getPackageName() + ", " + app.getName());
                        // Each package is put in the map before addBatchDownload is called, so it
                        // is already there when its download is queued.
                        AbstractLocalManager.getAutoUpdateMap().put(app.getPackageName(), DownloadStatusTool.AUTO_UPDATE_INIT_VALUE);
        			}
        			
        			NotificationUtil.getInstance(context).sendDebugInfoNotify("智能更新", "批量更新应用："+ appList.size(), 5);
                    DownloadUtil.addBatchDownload(context, appList, DownloadUtil.REFER_AUTO_UPDATE, DownloadHelpers.WIFI_STATUS_AUTO_UPDATE, true);
                } finally{
                	LeApp.getBusiness3Handler().postDelayed(new Runnable() {
        				public void run() {
        					LogHelper.i(TAG,"AbstractLocalManager.getAutoUpdateMap().unlockForUpdating");
        				}
        			}, 20000);
                }
        	}
        });

    }

    /**
     * Rebuilds the info written by saveUpdateInfo. Returns null if the name, version, version code
     * or notes is missing or empty, while a missing level falls back to "1".
     */
    public static UpdateInfo getSavedUpdateInfo(){
        UpdateInfo updateInfo=null;
        String appName= Setting.getString("UpdateInfo#AppName", "");
        if(TextUtils.isEmpty(appName)){
            return updateInfo; 
        }
        
        String appVersion= Setting.getString("UpdateInfo#AppVersion", "");
        if(TextUtils.isEmpty(appVersion)){
            return updateInfo; 
        }
        
        String appVersionCode= Setting.getString("UpdateInfo#AppVersionCode", "");
        if(TextUtils.isEmpty(appVersionCode)){
            return updateInfo; 
        }
        
        String notes= Setting.getString("UpdateInfo#Notes", "");
        if(TextUtils.isEmpty(notes)){
            return updateInfo; 
        }
        
        String level= Setting.getString("UpdateInfo#Level", "1");
        updateInfo=new UpdateInfo();
        updateInfo.setAppName(appName);
        updateInfo.setAppVersion(appVersion);
        updateInfo.setAppVersionCode(appVersionCode);
        updateInfo.setNote(notes);
        updateInfo.setLevel(level);
        
        return updateInfo;
    }
    /**
     * Writes the five fields under the same keys getSavedUpdateInfo reads and commits once;
     * updateInfo must not be null, since its getters are called directly.
     */
    public static void saveUpdateInfo(UpdateInfo updateInfo){
        Setting.putString("UpdateInfo#AppName", updateInfo.getAppName());
        Setting.putString("UpdateInfo#AppVersion", updateInfo.getAppVersion());
        Setting.putString("UpdateInfo#AppVersionCode", updateInfo.getAppVersionCode());
        Setting.putString("UpdateInfo#Notes", updateInfo.getNote());
        Setting.putString("UpdateInfo#Level", updateInfo.getLevel());
        Setting.commit();
    }
}
