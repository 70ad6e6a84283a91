/*
 * Checks a server for CPS upgrade packages for the installed apps, downloads them in the
 * background over Wi-Fi, and later installs them silently one by one. refreshCpsUpgrade runs the
 * check and download on its own thread, and each successful download is stored through
 * CpsDataHelper by the shared download listener. startInstallCpsFiles reads those stored entries
 * and installs them on a single-thread executor, retrying and reporting each result through
 * Tracer. The busy flags, the install run counter and the two executors are shared static state,
 * guarded by the class lock where the public entry points are synchronized.
 */
package com.lenovo.leos.appstore.cps;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.MD5Util;
import com.lenovo.leos.appstore.utils.SilentInstallAssistant;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.FileDownloadRunnable;
import com.lenovo.lsf.payment.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CpsHelper {
    public static final String TAG = "CPS_LOGS";

    //静默安装时需要传入的installerPackageName
    private static final String INSTALLER_PACKAGE_NAME = "com.lenovo.appstore";

    /**
     * Replaced by a new cached pool on every refresh that has something to download;
     * cancelCpsUpgrade shuts the previous pool down first.
     */
    private static ExecutorService sCpsFileDownloadExecutor = null;
    //CPS安装只需要单线程
    private static ExecutorService sCpsInstallExecutor = Executors.newSingleThreadExecutor();

    /**
     * Only successful results become CpsData records, so a failed download leaves no record and
     * the package can be fetched again on a later refresh.
     */
    private static FileDownloadRunnable.DownloadListener sDownloadListener =
            new FileDownloadRunnable.DownloadListener() {
                @Override
                public void downloadCompleted(FileDownloadRunnable.DownloadResult downloadApp) {
                    Log.d(TAG, "downloadCompleted " + downloadApp.toString());
                    if (downloadApp.isSuccess) {
                        // 下载后处理
                        CpsData cpsData = new CpsData(downloadApp);
                        CpsDataHelper.addCpsData(cpsData);
                    }
                }
            };

    /**
     * shutdownNow interrupts the running tasks and returns those that never started; each returned
     * FileDownloadRunnable is also told to cancel.
     */
    public static void cancelCpsUpgrade() {
        if (sCpsFileDownloadExecutor != null && !sCpsFileDownloadExecutor.isShutdown()) {
            List<Runnable> runnables = sCpsFileDownloadExecutor.shutdownNow();
            if (runnables != null && runnables.size() > 0) {
                for (Runnable runnable : runnables) {
                    if (runnable instanceof FileDownloadRunnable) {
                        ((FileDownloadRunnable) runnable).cancel();
                    }
                }
            }
        }
    }

    /**
     * Ordinals feed the reported status (1000 + ordinal), so reordering these constants changes
     * the codes sent to Tracer: EXTRACT_ERROR gives 1002, LOCAL_APK_NOT_EXIST 1004, OTHER_ERROR
     * 1005.
     */
    public enum CpsInstallResult {
        INSTALL_SUCCESS, //安装成功
        ALREADY_INSTALLED, //本地包md5与目标md5一致
        EXTRACT_ERROR, //提取lca包失败
        INSTALL_ERROR, //安装失败，安装器返回安装失败
        LOCAL_APK_NOT_EXIST, //安装失败，本地包不存在
        OTHER_ERROR, //安装失败，其它原因
    }

    /**
     * 执行安装CPS下载文件的动作，后台静默安装
     *
     * @return 返回安装结果与返回码
     */
    static Pair<CpsInstallResult, Integer> doCpsInstall(CpsData cpsData) {
        if (cpsData == null) {
            return new Pair<>(CpsInstallResult.OTHER_ERROR, 0);
        }
        int result = 0;
        try {
            // The package must already be installed, because a CPS package is applied on top of an
            // installed app; when it is absent the result is LOCAL_APK_NOT_EXIST.
            Map<String, App> localAppMap = AbstractLocalManager.getAllLocalAppMap();
            App installedApp = localAppMap.get(cpsData.packageName);
            if (installedApp == null) {
                return new Pair<>(CpsInstallResult.LOCAL_APK_NOT_EXIST, 0);
            }

            //安装前对本地已安装的包再次验证md5是否一致
            String lmd5 = getLocalMd5(installedApp);
            Log.d(TAG, "doCpsInstall lmd5 for app: " + installedApp.getPackageName() + " " +
                    installedApp.getVersionCode() + " lmd5:" + lmd5);
            // A matching md5 means the target build is already on the device, so the package is
            // neither extracted nor installed. A null tmd5 throws inside the try and ends as
            // OTHER_ERROR.
            if (cpsData.tmd5.equals(lmd5)) {
                return new Pair<>(CpsInstallResult.ALREADY_INSTALLED, 0);
            }

            File cpsApkFile = CpsAppUtil.extractLcaPackage(LeApp.getApplicationContext(),
                    cpsData.packageName, cpsData.versionCode, cpsData.lcaFilePath);
            if (cpsApkFile == null) {
                return new Pair<>(CpsInstallResult.EXTRACT_ERROR, 0);
            } else {
                result = SilentInstallAssistant.getInstance(LeApp.getApplicationContext())
                        .installPackage(cpsApkFile.getAbsolutePath(),
                                2,
                                INSTALLER_PACKAGE_NAME, cpsData.packageName, cpsData.versionCode);
                Log.d(TAG, "doCpsInstall result: " + result);
                // Only a return value of 1 counts as success; any other code is kept in the pair
                // so the caller can report the installer's own status.
                CpsInstallResult installResult = (1 == result)
                        ? CpsInstallResult.INSTALL_SUCCESS : CpsInstallResult.INSTALL_ERROR;
                return new Pair<>(installResult, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new Pair<>(CpsInstallResult.OTHER_ERROR, 0);
        }
    }

    /**
     * Hashes the APK at its path when there is one and otherwise falls back to the md5 stored on
     * the App; a null app yields the empty string.
     */
    private static String getLocalMd5(App localApp) {
        String lmd5 = "";
        if (localApp == null) {
            return lmd5;
        }
        if (!TextUtils.isEmpty(localApp.getApkPath())) {
            lmd5 = MD5Util.md5sum(localApp.getApkPath());
        } else {
            lmd5 = localApp.getMd5();
        }
        return lmd5;
    }

    /**
     * Set under the class lock by refreshCpsUpgrade and cleared by the worker thread when a run
     * ends, so overlapping refresh requests are dropped rather than queued.
     */
    static volatile boolean cpsRefreshStartFlag = false; //防并发判断

    /**
     * Returns at once; the network check and any downloads run on a new thread.
     */
    public static synchronized void refreshCpsUpgrade(final Context context, final long lastCheckTime,
                                         final String cpn) {
        if (cpsRefreshStartFlag) {
            return;
        }

        cpsRefreshStartFlag = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "refreshCpsUpgrade start");
                refreshCpsUpgradeInternal(context, lastCheckTime, cpn);
                Log.d(TAG, "refreshCpsUpgrade end");
                cpsRefreshStartFlag = false;
            }
        }).start();
    }

    static void refreshCpsUpgradeInternal(Context context, long lastCheckTime, String cpn) {
        Log.d(TAG, "refreshCpsUpgradeInternal");
        AppDataProvidor apd = new AppDataProvidor();

        // The same page string goes to both the upgrade-list request and every download-URL
        // request, so cpn reaches both calls.
        String pagename = "magicplus://ptn/other.do?param=queryupgrade&cpn=" + cpn;
        List<Application> installedApps = AbstractLocalManager.getAllInstalledAppList();
        Log.d(TAG, "getAllInstalledAppList: " + "\n" + installedApps.toString());
        List<Application> cpsApps = apd.getUpgradeCpsListFromHttp(context, installedApps, lastCheckTime, pagename);
        Map<String, App> localAppMap = AbstractLocalManager.getAllLocalAppMap();
        if (cpsApps == null || cpsApps.size() == 0) {
            return;
        }

        Log.d(TAG, "getUpgradeCpsListFromHttp: " + "\n" + cpsApps.toString());
        //为每个已安装的应用设置本地md5
        for (Application appCps : cpsApps) {
            App installedApp = localAppMap.get(appCps.getPackageName());
            if (installedApp != null) {
                String lmd5 = getLocalMd5(installedApp);
                Log.d(TAG, "cpsUpgrade lmd5 for app: " + installedApp.getPackageName() + " " +
                        installedApp.getVersionCode() + " lmd5:" + lmd5);
                appCps.setLmd5(lmd5);
            }
        }

        //Wifi下才执行后台下载
        if (!Tool.isWifi(LeApp.getApplicationContext())) {
            return;
        }

        //获取已经下载但未安装的列表
        List<CpsData> hadDownload = CpsDataHelper.getCpsDatas();

        List<Pair<Application, String>> needDownloadList = new ArrayList<Pair<Application, String>>();
        Pair<Application, String> downloadPair = null;
        for (Application appCps : cpsApps) {// 取得应用的下载地址
            if (appCps.getLmd5().equals(appCps.getTmd5())) {
                continue; // 此处同一应用，md5相同，表明升级包md5与安装包md5相同，不需要下载CPS
            }
            //已经下载过此文件，不再下载
            if(hadDownload.contains(new CpsData(appCps.getPackageName(), appCps.getVersioncode(),
                        null, null))){
                continue;
            }

            String durl = AppUtil.getAppDownLoadUrlSmartResponse(context,
                    appCps.getPackageName(), appCps.getVersioncode(), appCps.getLmd5(), appCps.getTmd5(), 0, 0, pagename)
                    .getDownLoadUrl();
            if (!TextUtils.isEmpty(durl)) {
                downloadPair = new Pair<Application, String>(appCps, durl);
                needDownloadList.add(downloadPair);
            }
        }

        // 下载文件
        if (needDownloadList.size() > 0) {
            // Any downloads still running from an earlier refresh are cancelled before a new pool
            // takes their place.
            cancelCpsUpgrade();

            sCpsFileDownloadExecutor = Executors.newCachedThreadPool();
            // Each FileDownloadRunnable gets this latch, and await blocks the refresh thread until
            // the count reaches zero. Example: three packages give a count of 3. While it waits,
            // cpsRefreshStartFlag stays true and new refreshes are ignored.
            final CountDownLatch latch = new CountDownLatch(needDownloadList.size());
            for (Pair<Application, String> appDurlPair : needDownloadList) {
                FileDownloadRunnable downloadRunnable = new FileDownloadRunnable(latch,
                        context, appDurlPair.second, appDurlPair.first, sDownloadListener);
                sCpsFileDownloadExecutor.execute(downloadRunnable);
            }

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set when a run is queued, cleared by stopInstallCpsProgress and at the end of a run. A call
     * while it is true is ignored.
     */
    static volatile boolean isInstallStart = false;//防并发判断
    /**
     * Generation counter: each start and each stop increments it, and a queued run compares its
     * captured value to spot that it was stopped or superseded. Example: start gives run 1; stop
     * raises it to 2; run 1 then quits after its current attempt.
     */
    private static volatile int sInstallRunId = 0;

    public static synchronized void startInstallCpsFiles() {
        if (isInstallStart) {
            return;
        }

        // The list is read once here, so entries added after this call wait for the next run.
        final List<CpsData> cpsDatas = CpsDataHelper.getCpsDatas();
        if (cpsDatas == null || cpsDatas.size() == 0) {
            Log.w(TAG, "quit startInstallCpsFiles: no app need to cps");
            return;
        }

        Log.d(TAG, "startInstallCpsFiles counts: " + cpsDatas.size());
        isInstallStart = true;
        final int runId = ++sInstallRunId;
        sCpsInstallExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A run superseded while it sat in the single-thread queue exits without
                // installing anything.
                if (runId != sInstallRunId) {
                    return;
                }
                for (CpsData cpsData : cpsDatas) {
                    Pair<CpsInstallResult, Integer> ret =
                            new Pair<CpsInstallResult, Integer>(CpsInstallResult.OTHER_ERROR, 0);
                    //安装失败多尝试几次
                    for (int i = 0; i < 3; i++) {
                        ret = doCpsInstall(cpsData);
                        Log.d(TAG, "installCps: ret:" + ret.toString() + "|" + cpsData.packageName + "|" + cpsData.versionCode);
                        //安装成功或已安装的都不需要循环
                        if (ret.first == CpsInstallResult.INSTALL_SUCCESS ||
                                ret.first == CpsInstallResult.ALREADY_INSTALLED) {
                            CpsDataHelper.removeCpsData(cpsData);
                            File file = new File(cpsData.lcaFilePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            break;
                        }
                        //取消安装了，跳出循环
                        if (runId != sInstallRunId) {
                            break;
                        }
                    }

                    // Example: INSTALL_ERROR with installer code -3 reports -3, while
                    // EXTRACT_ERROR reports 1002.
                    int resultStatus = -1;
                    if (ret.first == CpsInstallResult.INSTALL_SUCCESS) {
                        resultStatus = 1; //成功
                    } else if (ret.first == CpsInstallResult.INSTALL_ERROR) {
                        resultStatus = ret.second; //失败根据返回状态判断
                    } else {
                        resultStatus = 1000 + ret.first.ordinal(); //自定义的错误原因
                    }
                    if (ret.first != CpsInstallResult.ALREADY_INSTALLED) {
                        Tracer.tracerCps(cpsData.packageName, cpsData.versionCode, resultStatus);
                    }

                    //取消安装了，跳出循环
                    if (runId != sInstallRunId) {
                        break;
                    }
                }
                // Only the current run clears the flag, so an old run finishing after stop and a
                // new start cannot reopen the door while the new run is active.
                synchronized (CpsHelper.class) {
                    if (runId == sInstallRunId) {
                        isInstallStart = false;
                    }
                }
                Log.d(TAG, "end of installCpsFiles");
            }
        });
    }

    /**
     * Does not interrupt an install already in progress; the running task notices the changed
     * counter after its current attempt and stops.
     */
    public static synchronized void stopInstallCpsProgress() {
        isInstallStart = false;
        sInstallRunId++;
    }
}
