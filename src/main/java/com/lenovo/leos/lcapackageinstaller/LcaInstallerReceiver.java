/*
 * Keeps the app store's in-memory local-management lists, download records and status maps in step
 * with package added and removed broadcasts. registReceiver creates one static instance and stamps
 * it with a clock-based serial. onReceive drops any instance whose own serial no longer matches
 * the static one. On removal it clears status, broadcasts an uninstall intent and prunes the lists
 * through changeLocalManageIfRemoved. On addition changeLocalManageIfAdded builds an Application
 * from PackageInfo, and onReceive then posts MD5 recording and downloaded-file cleanup to the
 * business handler.
 */
package com.lenovo.leos.lcapackageinstaller;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.localmanage.LocalManagerImpl;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.DownloadStatusTool;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.MD5Util;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.util.List;
import java.util.Set;

public class LcaInstallerReceiver extends BroadcastReceiver {
    private static final String TAG = "LcaInstallerReceiver";
    /**
     * The single dynamically registered instance; registReceiver replaces it and unregistReceiver
     * clears it.
     */
    static LcaInstallerReceiver mReceiver = null;
    private String mReceiverName = "DefaultLcaInstallerReceiver";
    /**
     * Static stamp of the latest registration, where 1 means none is active. tSerial is each
     * instance's own copy, and onReceive compares the two.
     */
    static long serial = 1;
    long tSerial = 1;

    private LocalManagerImpl localManager = new LocalManagerImpl();

    /**
     * The constructor leaves tSerial at 1, so an instance built this way acts only while serial is
     * also 1, that is, while no dynamic registration is active.
     */
    public LcaInstallerReceiver() {
        LogHelper.i(TAG, "new LcaInstallerReceiver()=" + serial + ",this=" + this);
    }

    /**
     * Sets the static serial from the clock and copies it into tSerial, so this instance becomes
     * the only one whose serial matches; registReceiver calls it right after construction.
     */
    public void setRecevierName(String receiverName) {
        mReceiverName = receiverName;
        serial = System.currentTimeMillis();
        tSerial = serial;
        LogHelper.i(TAG, "RegistReceiver.serial=" + serial);
    }

    /**
     * Unregistering first keeps at most one dynamic instance. The "package" data scheme is needed
     * because package broadcasts carry a package: URI, and a filter without it would not match
     * them.
     */
    static public void registReceiver(Context context) {
        unregistReceiver(context);

        mReceiver = new LcaInstallerReceiver();
        mReceiver.setRecevierName("ApplicationLcaInstallerReceiver");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction("com.lenovo.leos.appstore.PACKAGE_ADDED");
        filter.addDataScheme("package");

        context.registerReceiver(mReceiver, filter);
    }

    /**
     * Any exception from unregisterReceiver is logged and ignored. Resetting serial to 1 lets
     * instances whose tSerial is still 1 act again.
     */
    static public void unregistReceiver(Context context) {
        if (context != null && mReceiver != null) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                LogHelper.w(TAG, "", e);
            }
            serial = 1;
            mReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When isAppStoreExist reports true, the broadcast is ignored entirely.
        if (LeAppStoreUtil.isAppStoreExist(context)) {
            return;
        }
        String actionEvent = intent.getAction();
        LogHelper.i(TAG, "onReceive:" + actionEvent + ", pid:" + Process.myPid() + ",receiver:" + mReceiverName
                + ",serial=" + serial + ",tSerial=" + tSerial + ",this=" + this);
        // Stale-instance guard: after a registration at clock value T sets serial to T, any
        // instance holding a different tSerial (including 1) returns here.
        if (serial != tSerial) {
            return;
        }
        long start = System.currentTimeMillis();
        // The scheme-specific part of "package:com.example" is "com.example", which is then
        // trimmed.
        String packageName = intent.getData().getEncodedSchemeSpecificPart().trim();
        ContentValues c = new ContentValues();
        c.put("act", actionEvent);
        // The package is traced with "#0" as its version part, since no version is known at this
        // point.
        c.put("app", packageName + "#0");
        Tracer.debugInstall("rI", c);
        if (!TextUtils.isEmpty(packageName)) {
            LogHelper.i(TAG, "packageName:" + packageName);
            // 应用卸载
            if (actionEvent.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // Removal of this app's own package is not processed.
                if (packageName.equals(context.getPackageName())) {
                    return;
                }
                // EXTRA_REPLACING true means the removal is one step of an update, so the list
                // cleanup below is skipped.
                boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (isUpdate) {
                    return;
                }
                // 清理安装文件path map
                DataModel.clearInstalledAppStatus(packageName);
                NotificationUtil.getInstance(context).sendDebugInfoNotify("安装消息", "成功卸载[" + packageName + "]", (int) start);
                
                Intent i = new Intent("com.lenovo.leos.appstore.intent.action.APP_UNINSTALLED");
                i.putExtra("packageName", packageName);
                i.putExtra("actionEvent", Intent.ACTION_PACKAGE_REMOVED);
                context.sendBroadcast(i);
                LeApp.getAppInterface().onPackageInstalledOrUninstalled(context, i);
                
                final String pkg = packageName;
                Application found = null;
                // This lookup must come before changeLocalManageIfRemoved, which removes the
                // package from the all-installed list; afterwards it would never be found.
                for (Application app : AbstractLocalManager.getAllInstalledAppList()) {
                    if (app.getPackageName().equals(pkg)) {
                        found = app;
                        break;
                    }
                }
                final Application ignoreApp = found;
                // Runs at least 500 ms later on the main handler. It reports the ignore flag only
                // if pkg was in the all-installed list when the removal was received.
                if (ignoreApp != null) {
                    LeApp.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IgnoreFileHtttpHelper ifhh = new IgnoreFileHtttpHelper(context, false);
                            ifhh.sendIgnoreHttpTaskNoFile(pkg, ignoreApp.getIgnorable());
                            LogHelper.i(TAG, "send ignore uninstall ok");
                        }
                    }, 500);
                }
                
                // Prunes the download data, update lists, local app maps and MD5 cache for the
                // removed package; see changeLocalManageIfRemoved.
                changeLocalManageIfRemoved(context, packageName);
                LeApp.getBusiness3Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        InstallHandler.getInstance(context).refreshAppUseSizeInfo();
                    }
                });
                if (!isUpdate) {
                    try {
                        // Each status key for the package is removed and put back again; any
                        // exception here is only printed.
                        Set<String> set = DataModel.getAppStatusBeanKeySet(packageName);
                        if (set != null) {
                            for (String key : set) {
                                DataModel.removeAppStatusBean(key);
                                DataModel.putAppStatusBean(key,DataModel.getAppStatusBean(key));
                            }
                            set.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (actionEvent.equals(Intent.ACTION_PACKAGE_ADDED)) {
                NotificationUtil.getInstance(context).sendDebugInfoNotify("安装消息", "成功安装[" + packageName + "]", (int) start);
                // Returns null when the package info cannot be read or the update fails, and in
                // that case the MD5 and file-cleanup steps below are skipped.
                final Application app = changeLocalManageIfAdded(context, packageName);

                
                Intent i = new Intent("com.lenovo.leos.appstore.intent.action.APP_INSTALLED");
                i.putExtra("packageName", packageName);
                i.putExtra("actionEvent", Intent.ACTION_PACKAGE_ADDED);
                context.sendBroadcast(i);
                LeApp.getAppInterface().onPackageInstalledOrUninstalled(context, i);
                
                NotificationUtil.getInstance(context).checkInstallTime();
                InstallHelper.setPreAppRunTime(System.currentTimeMillis());

                if (app != null) {
                    // The version code is stored as a string on Application, so it is converted
                    // back; for example "120" becomes 120.
                    final int verCode = Util.convertInteger(app.getVersioncode());
                    AppUtil.getBusiness3Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Hashing the installed APK is slow, so it runs on the business
                            // handler. When the hash comes back empty, an empty string is still
                            // written to the database for this package and version.
                            try {
                                String apkfile = app.getApkFilePath();
                                String md5 = MD5Util.md5sum(apkfile);
                                if(!TextUtils.isEmpty(md5)){
                                    app.setLmd5(md5);
                                    App a = AbstractLocalManager.getLocalApp(packageName);
                                    if(a != null) {
                                        a.setMd5(md5);
                                    }
                                    CategoryDataProvidor5 cdp = new CategoryDataProvidor5();
                                    cdp.addLmd5ToDB(context, packageName, verCode, md5);
                                }else{
                                    CategoryDataProvidor5 cdp = new CategoryDataProvidor5();
                                    cdp.addLmd5ToDB(context, packageName, verCode, "");
                                }
                            } catch (Exception e) {
                                LogHelper.w(TAG, "", e);
                            }
                        }
                    });
                    // The downloaded file path is looked up first under the real version code and
                    // then under "0". If both are empty, there is no file to clean up and the
                    // method returns.
                    String fpath = DataModel.removeInstallFilePath(packageName, String.valueOf(verCode));
                    if (TextUtils.isEmpty(fpath)) {
                        fpath = DataModel.removeInstallFilePath(packageName, "0"); // 尝试获取文件路径
                        if (TextUtils.isEmpty(fpath)) {
                            LogHelper.i(TAG, "removeInstallFilePath again, return");
                            return;
                        }
                    }
                    LogHelper.i(TAG, "removeInstallFilePath:" + fpath);
                    // Tracing and file deletion happen off the receiver thread.
                    AppUtil.getBusiness3Handler().post(new AddedAppThread(context, packageName, verCode, fpath));
                }
            }
        }
    }

    /**
     * Records an install-end trace with the MD5 of the downloaded file, then deletes that file
     * unless AppUtil treats its path as public.
     */
    private class AddedAppThread implements Runnable {
        private Context context;
        private String pkgName;
        private int verCode;
        private String filePath;

        public AddedAppThread(Context context, String pkgName, int verCode, String filePath) {
            this.context = context;
            this.pkgName = pkgName;
            this.verCode = verCode;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            LogHelper.d(TAG, "AddedAppThread run");

            // add debug log
            ContentValues c = new ContentValues();
            c.put("app", pkgName + "#" + verCode);
            try {
                // A hashing failure is still traced, with an empty md5 value.
                String md5 = MD5Util.md5sum(filePath);
                c.put("md5", md5);
            } catch (Exception e) {
                c.put("md5", "");
            }
            Tracer.debugInstall("eI", c);

            // delete file
            if (!AppUtil.isPublicPath(filePath)) {
                AppUtil.deleteDownloadFile(context, filePath);
            }
        }
    }

    /**
     * Undoes everything changeLocalManageIfAdded sets up for a package. It returns early on a null
     * context or empty name, and any exception is logged and swallowed, which can leave later
     * steps undone.
     */
    public void changeLocalManageIfRemoved(Context context, String packageName) {

        LogHelper.i(TAG, "changeLocalManageIfRemoved");

        if (context == null || TextUtils.isEmpty(packageName))
            return;

        try {
            localManager.dismissPopDialog(packageName);
            localManager.removeDownloadManageData(context, packageName);
            // Posts deletion of the package's download records; delDownloadInfo also deletes the
            // "0" and "-1" versions.
            delDownloadInfo(context, packageName, "-1");

            AbstractLocalManager.getCanUpdateApp().remove(packageName);
            AbstractLocalManager.getCanBestUpdateApp().remove(packageName);

            // len is read once, which is safe only because the loop breaks right after the single
            // remove.
            for (int i = 0, len = AbstractLocalManager.getCanUpdateList().size(); i < len; i++) {
                if (AbstractLocalManager.getCanUpdateList().get(i)
                        .getPackageName().equals(packageName)) {
                    Application removedApp = AbstractLocalManager.getCanUpdateList().remove(i);
                    LogHelper.i(TAG, "removeCanUpDateIfExist(removedApp:" + removedApp.getPackageName());
                    // The update-count notification is refreshed only when the removed update was
                    // not set to auto-update.
                    if (!DownloadInfo.getInstance(removedApp.getPackageName(),
                            removedApp.getVersioncode()).isAutoUpdate()) {
                        List<Application> ignoreList = AbstractLocalManager.getCanUpdateListWithoutIgnoreApps();
                        NotificationUtil.sendAppsUpdateMessage(LeApp.getContext(), ignoreList.size());
                    }
                    localManager.sendAppNumChangeBroadcastForCanUpdateCompleted(context);
                    break;
                }
            }
            localManager.removeAllInstallAppIfExist(packageName);
            localManager.removeLocalAppIfExist(packageName);

            localManager.sendAppNumChangeBroadcastForHasInstalled(context);
            
            AbstractLocalManager.removeLocalApp(packageName);
            AbstractLocalManager.getUnExistAppMap().remove(packageName);

            AbstractLocalManager.getPinyinMap().remove(packageName);
            AbstractLocalManager.removeLocalMD5ByPkgName(packageName);

            localManager.notifyDataSetChanged();
            localManager.updateAllItem();
            localManager.sendAppNumChangeBroadcastForCanUpdate(context);

        } catch (Exception e) {
            LogHelper.w(TAG, "changeLocalManageIfRemoved exception", e);
        }
        
    }

    // return changeLocalManage app
    public Application changeLocalManageIfAdded(Context context, String packageName) {
        Application result = null;

        if (context == null || TextUtils.isEmpty(packageName)) {
            LogHelper.i(TAG, "changeLocalManageIfAdded: pkgName is empty.");
            return result;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            pm = context.getPackageManager();
        }

        if (pm == null) {
            LogHelper.e(TAG, "changeLocalManageIfAdded(getPackageManager return null.");

            ContentValues c = new ContentValues();
            c.put("pkg", packageName);
            c.put("err", "context.getPackageManager() return null");

            Tracer.userAction("sysError", c);
            return result;
        }

        try {
            LogHelper.i(TAG, "changeLocalManageIfAdded(pkgName:" + packageName);
            localManager.dismissPopDialog(packageName);
            localManager.removeDownloadManageData(context, packageName);

            LogHelper.i(TAG, "changeLocalManageIfAdded(deleteDownloadInfo is pass.");

            // getPackageInfo throws NameNotFoundException if the package is already gone; the
            // outer catch turns that into a null result.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);// getPackageInfo（）需要防护。
            if (packageInfo == null) {
                packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (packageInfo == null) {

                    LogHelper.e(TAG, "changeLocalManageIfAdded(getPackageInfo return null.");

                    ContentValues c = new ContentValues();
                    c.put("pkg", packageName);
                    c.put("err", "pm.getPackageInfo() return null");

                    Tracer.userAction("sysError", c);
                    return result;

                }
            }

            result = packInfo2App(context, packageInfo);
            LogHelper.i(TAG, "changeLocalManageIfAdded(packInfo2App is pass " + (result != null));

            localManager.removeCanUpDateIfExist(context, result);

            LogHelper.i(TAG, "changeLocalManageIfAdded(removeCanUpDateIfExist is pass.");

            DownloadStatusTool.refreshAllStatus(result);
            // The package is removed from the all-installed list before being added, so a
            // reinstall leaves one entry, not two.
            AbstractLocalManager.addLocalApp(context, result);
            localManager.removeAllInstallAppIfExist(packageName);
            AbstractLocalManager.getAllInstalledAppList().add(result);// 移动已有到已安装
            // Posts deletion of this version's download records, plus the "0" and "-1" entries.
            delDownloadInfo(context, packageName, result.getVersioncode());

            // lastList is captured once. Each pass removes the package and re-adds it, so a pass
            // leaves a single entry. The loop stops once getHasInstalledList returns the same
            // object, or after AT_MOST_CNT is reached; with the limit at 5 that is at most 6
            // passes.
            List<Application> lastList = AbstractLocalManager.getHasInstalledList();
            int i = 0;
            // 重复处理，直到已安装列表对象未被替换，或达到次数上限
            while (true) {
                localManager.removeLocalAppIfExist(packageName);
                // Plain system apps are left out of the has-installed list; a third-party app or
                // an updated system app is added.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) { // 非系统应用
                    AbstractLocalManager.getHasInstalledList().add(result);
                }

                if (i++ >= AT_MOST_CNT || lastList == AbstractLocalManager.getHasInstalledList()) { // 避免死循环
                    break;
                }
            }
            AbstractLocalManager.getInstalledTimeMap().remove(packageName);
            // The pinyin map is edited only when it has already been built, that is, when it is
            // non-empty.
            if(AbstractLocalManager.getPinyinMap().size() > 0){
                localManager.editPYMap(context,result);
            }
            localManager.notifyHasInstalledAppChanged();
            localManager.sendAppNumChangeBroadcastForHasInstalled(context);
            localManager.updateAllItem();
            LocalManageTools.postRefreshTopRedPoint();
        } catch (Exception e) {
            // A null result tells onReceive to skip the MD5 and file-cleanup steps.
            result = null;
            LogHelper.e(TAG, "changeLocalManageIfAdded", e);
            ContentValues c = new ContentValues();
            c.put("pkg", packageName);
            c.put("err", "changeLocalManageIfAdded exception:" + e.getClass());
            c.put("msg", e.getMessage());

            Tracer.userAction("clma", c);
        }
        return result;
    }

    private final static int AT_MOST_CNT = 5;

    /**
     * Deletes download records for the given version and for "0" and "-1", then refreshes the
     * pause notification. If the business handler is null, nothing is deleted.
     */
    private void delDownloadInfo(final Context context, final String  pn, final String vc) {
        Handler h = LeApp.getBusiness3Handler();
        if (h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    DownloadHelpers.deleteDownload(context, pn, vc);
                    DownloadHelpers.deleteDownload(context, pn, "0");
                    DownloadHelpers.deleteDownload(context, pn, "-1");
                    NotificationUtil.getInstance(context).sendDownloadPauseNotify(false, true);
                }
            });
        }
    }

    /**
     * Builds an Application from the installed package: label, size, install time, storage
     * location and APK path (sourceDir), with the version code kept as a string.
     */
    private Application packInfo2App(Context context,PackageInfo info){

        Application result = new Application();
        result.setPackageName(info.packageName);
        result.setVersion(info.versionName);
        result.setVersioncode(String.valueOf(info.versionCode));
        result.setName(info.applicationInfo.loadLabel(context.getPackageManager()).toString());
        result.setSize(localManager.getLocalAppSize(info));
        result.setAppLocalDate(localManager.getHasInstalledAppTime(info));
        result.setAppLocation(localManager.isInstalledInSDcard(context, info.packageName));
        result.setApkFilePath(info.applicationInfo.sourceDir);
        return result;
    }

    public static boolean isSystemUpdateApp(PackageInfo pkgInfo){
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    public static boolean isSystemApp(PackageInfo pkgInfo){
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Reports true for a system app or an updated system app; an unknown package yields false.
     */
    public static boolean isSystemApp(String pkgName, Context context) {
        PackageInfo pkgInfo = null;
        boolean isSysApp = false;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(
                    pkgName, 0);
            isSysApp = isSystemApp(pkgInfo);
            if(isSysApp == false)
            	isSysApp = isSystemUpdateApp(pkgInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isSysApp;
    }


    /**
     * Delegates to DataModel, which decides whether this file is the one being installed for
     * pkgName.
     */
    public static boolean checkInstallingApk(String pkgName, String filePath) {
        return DataModel.checkInstallingApk(pkgName, filePath);
    }

}
