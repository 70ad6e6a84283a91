/*
 * Static helpers that hold the download steps shared across the app store: batch and single
 * enqueueing, a pay-then-download flow for priced apps, direct APK fetches that end in a silent
 * install, and pause, resume and delete with their status-bean and auto-update notification
 * bookkeeping, plus the mobile-data confirmation dialogs. A paid download checks login, then
 * fetches its URL on a worker thread, then either enqueues the task or starts a payment whose
 * success re-enters downloadPayApp. Status beans in DataModel are keyed as
 * packageName#versionCode. Toasts raised from background callbacks are posted to the main looper
 * through handler or LeApp's main handler.
 */
package com.lenovo.leos.appstore.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.ams.GetAppDownLoadUrlRequest;
import com.lenovo.leos.ams.RequestListener;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.common.activities.view.BaseCustomDialogView;
import com.lenovo.leos.appstore.datacenter.provider.DownloadUrlDataProvidor;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.silentinstaller.utils.SilentInstallUtilEx;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.DialogTool;
import com.lenovo.leos.appstore.utils.DownloadStatusTool;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL;
import com.lenovo.lsf.pay.LsfPayService;
import com.lenovo.lsf.payment.IAuthenCallback;
import com.lenovo.lsf.payment.IPayObserver;

import java.io.File;
import java.util.List;

/**
 * 用于维护所有对下载操作的复用逻辑
 *
 */
public final class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private DownloadUtil(){}

    public static final String INSTALL_APP_ACTION = "com.lenovo.leos.appstore.Install_App";

    public static final String DOWNLOAD_APP_ACTION = "com.lenovo.leos.appstore.Download_App";

    public static final String ACTION_DOWNLOAD_PKVC = "com.lenovo.leos.download.PACKAGE_VERSION";

    /**
     * View ids that getRefererByViewId maps to referer strings. REFER_AUTO_UPDATE also changes
     * which toast onAddBatchDownloadResult shows.
     */
    public static final int REFER_UPDATE  = 1;

    public static final int REFER_FAVORITE = 3;

    public static final int REFER_SPECIALLIST = 4;

    public static final int REFER_AUTO_UPDATE  = 5;

    public static final int REFER_CLOUDSCAN  = 6;

    public static final int REFER_ESSENTIAL_APPS  = 10;

    /**
     * Builds the referer string from the numeric refer id, then hands the list to DownloadHelpers.
     * The outcome comes back through the listener and is turned into a toast by
     * onAddBatchDownloadResult.
     */
    public static final void addBatchDownload(final Context context, List<Application> appList, int refer,final int netstatus, boolean toastFlag) {
        String referS = getRefererByViewId(refer);
        LogHelper.d(TAG, "addBatchDownload refer: " + referS);
        DownloadHelpers.addBatchDownload(context, appList, refer, referS, netstatus, toastFlag, new DownloadHelpers.OnBatchDownloadResultListener() {
            @Override
            public void onBatchDownloadResult(Context context, int refer, int netStatus, int spaceStatus) {
                onAddBatchDownloadResult( context,   refer,   netStatus,   spaceStatus);
            }
        });
    }
    /**
     * Same as the form above, but the caller supplies the referer string instead of having it
     * derived from refer.
     */
    public static final void addBatchDownload(final Context context, List<Application> appList, int refer, String referS,
            final int netstatus, boolean toastFlag) {
        DownloadHelpers.addBatchDownload( context, appList,  refer,  referS, netstatus,  toastFlag, new DownloadHelpers.OnBatchDownloadResultListener() {
            @Override
            public void onBatchDownloadResult(Context context, int refer, int netStatus, int spaceStatus) {
                onAddBatchDownloadResult( context,   refer,   netStatus,   spaceStatus);
            }
        });
    }


    /**
     * Chooses at most one toast for a finished batch enqueue. With no network, only the
     * network-error toast is shown. When checkWifiStatus accepts the current network and
     * netStatus, an ordinary batch gets the queue toast with spaceStatus filled in. An auto-update
     * batch shows its toast only while the store is running and spaceStatus is above zero. Every
     * other case gets the wifi-queue toast. Any exception is logged and swallowed, so the caller
     * never sees a failure.
     */
    static void onAddBatchDownloadResult(Context context, int refer, int netStatus, int spaceStatus) {
        try {
            if (!Tool.isNetworkAvailable(context)) {
                makeToastOnMainThread(context, context.getString(R.string.download_network_error));
                return;
            }

            if (DownloadHelpers.checkWifiStatus(Tool.isWifi(context), netStatus)) {
                if (refer != REFER_AUTO_UPDATE) {
                    makeToastOnMainThread(context, context.getString(R.string.batch_download_queue, spaceStatus));
                } else if (LeApp.isLeStoreRunning()){
                            if (spaceStatus > 0) {
                                makeToastOnMainThread(context, context.getString(R.string.batch_update_download_queue,
                                        spaceStatus));
                            }
                }
            } else {
                makeToastOnMainThread(context, context.getString(R.string.batch_wifi_queue, spaceStatus));

            }
        } catch (Exception e) {
            LogHelper.e(TAG, "", e);
        }
    }

    /**
     * Empty or null messages are dropped. The toast is posted to the main handler because this
     * helper is called from the batch result callback, whose thread is not fixed.
     */
    private static void makeToastOnMainThread(final Context context, final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            LeApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Starts a payment with the application context, so the callbacks do not hold an activity. The
     * listener gets 1 when the result text equals "OK" ignoring case. Any other text, including
     * null, gives -1 with that text. An exception while starting the payment gives -1 with null.
     */
    static void paymentApp(Context context, String payBody, String packageName,final RequestListener listener) {
        LogHelper.d(TAG, "paymentApp(payBody =" + payBody + ", app=" + packageName);
        final Context applicationContext = context.getApplicationContext();
        try {
            LsfPayService.pay(applicationContext, payBody, new IPayObserver.Stub() {
                @Override
                public void payResult(String payResult) throws RemoteException {
                    if (payResult != null && ("OK".equalsIgnoreCase(payResult))) {
                        LogHelper.d(TAG, "The payment result is success!");
                        listener.onResult(1, payResult);
                    } else {
                        LogHelper.w(TAG, "The payment result is failure ! pay result =" + payResult);
                        listener.onResult(-1, payResult);
                    }
                }
            }, new IAuthenCallback.Stub() {
                // Supplies the payment service with an account token, fetched through
                // PsAuthenServiceL with the request and flush flag passed through.
                @Override
                public String getUstData(String request, boolean bFlush) {
                    return PsAuthenServiceL.getStData(applicationContext, request, bFlush);
                }

            });
        } catch (Exception e) {
            LogHelper.e(TAG, "The payment is exception !",e);
            listener.onResult(-1, null);
        }

    }

    /**
     * Preconditions: app must not be null and must carry a package name and version code,
     * otherwise IllegalStateException is thrown on the caller's thread. Listener codes: 0 with an
     * Application copy when a task was enqueued, 1 on any URL or payment failure, -1 when login
     * fails. The URL itself is fetched on a new thread, so this method returns before any result
     * arrives.
     */
    public static void downloadPayApp(final Context context,final Application app,final boolean isNeedPay,final boolean isFromDetail,final RequestListener listener, final String refer) {
        if (app == null) {
            LogHelper.e(TAG, "Fail to download for null application parameter!");
            throw new IllegalStateException("Download for null application parameter!");
        }
        final String packageName = app.getPackageName();
        final String versionCode = app.getVersioncode();

        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionCode)) {
            LogHelper.e(TAG, "Fail to download for invalid packageName parameter!");
            throw new IllegalStateException("Download for empty packageName or versionCode");
        }
        LogHelper.d(TAG, "downloadApp: packageName=" + packageName + ", versionCode=" + versionCode + ", price="
                + app.getPrice() + ", isPay=" + isNeedPay + ", isForce=" + isFromDetail);
        if (isNeedPay) {
            // If the user is not logged in, a dialog is shown and login starts. A successful login
            // calls this method again, so nothing further runs on this pass.
            if (!PsAuthenServiceL.checkLogin(context)) {
                DialogTool.showDialog(context, 1);
                loginForDownload( context,app, isNeedPay, listener,  refer);
                return;
            }else{
                 String bstUrl = "appstore.lps.lenovo.com";
                 // When already logged in, the token is fetched with flush set to true before the
                 // URL request goes out.
                 PsAuthenServiceL.getStData(context, bstUrl, true);
            }
        }

        // The download task is filled from the given app. The size text is converted to a long for
        // totalBytes.
        final DownloadInfo mFileTask = DownloadInfo.getInstance(packageName, versionCode);
        mFileTask.setPackageName(packageName);
        mFileTask.setVersionCode(versionCode);
        mFileTask.setAppName(app.getName());
        mFileTask.setIconAddr(app.getIconAddr());
        mFileTask.setTotalBytes(ToolKit.convertLong(app.getSize()));
        mFileTask.setReferer(refer);
        
        // app2 is a trimmed copy with progress reset to 0. It is what the listener receives on
        // success, and it is the app passed back into this method when a retry follows payment.
        final Application app2 = new Application();
        app2.setAppId(app.getAppId());
        app2.setPackageName(packageName);
        app2.setVersioncode(versionCode);
        app2.setName(app.getName());
        app2.setIconAddr(app.getIconAddr());
        app2.setProgress(0);
        app2.setPrice(app.getPrice());
        app2.setDescription(app.getDescription());
        // Runs on the worker thread started below, never on the caller's thread. result is a
        // two-element array: index 0 is the download URL and index 1 is the pay body.
        final RequestListener downloadUrlListener=new RequestListener() {
            @Override
            public void onResult(int resultCode, Object result) {
                // Only code 0 reaches this branch. The worker sends 0 exactly when the server
                // response reports success.
                if (resultCode == 0) {
                    // A null result ends the request with code 1 and no toast.
                    if (result == null) {
                        LogHelper.w(TAG, "Get url return data is null !");
                        listener.onResult(1, null);
                        return;
                    }
                    if (!(result instanceof String[])) {
                        // This is thrown on the worker thread, so it never reaches the caller of
                        // downloadPayApp.
                        throw new IllegalArgumentException("Obtain the type of data is error !");
                    }
                    String[] resultDatas = (String[]) result;

                    // A non-empty URL wins over any pay body. The task is enqueued, marked as
                    // paid, and reported to the listener with code 0.
                    if (!TextUtils.isEmpty(resultDatas[0])) {
                        String url = resultDatas[0];
                        LogHelper.d(TAG, "Download URL for App[" + packageName + "] is : " + url);
                        String downloadUrl = AmsSession.buildDownloadUrl(context, url);
                        LogHelper.d("zz", "needpay app download URL : " + downloadUrl);
                        mFileTask.setDownloadUrl(downloadUrl);
                        mFileTask.setNeedPay(true);
                        DownloadHelpers.addDownload(context, mFileTask, true);
                        // The task is still enqueued while offline; the user only gets told. A
                        // main-looper Handler is needed because this code runs on the worker
                        // thread.
                        if (Util.isNetworkAvailable(context) == false) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,
                                            context.getString(R.string.download_network_error), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                        
                        // app2 keeps the raw server URL, while the task holds the URL rebuilt by
                        // AmsSession.buildDownloadUrl.
                        app2.setFileDownloadUrl(url);
                        listener.onResult(0, app2);
                    } else if (!TextUtils.isEmpty(resultDatas[1])) {
                        // A pay body that contains "process" gives the already-paying toast. No
                        // new payment is started.
                        if (resultDatas[1].contains("process")) {
                            LogHelper.d(TAG, "Exception: App is paying, so not get Url!");
                            handler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.app_is_paying, Toast.LENGTH_LONG).show();                                    
                                }
                            });
                            listener.onResult(1, null);
                        } else {
                            // A payment is started only when the caller asked for one. If it
                            // succeeds, this method runs again with app2 so a fresh URL is
                            // requested now that the app is paid.
                            if (isNeedPay) {
                                LogHelper.d(TAG, "Exception: App has not paid, so not get Url, pay now...");
                                paymentApp(context, resultDatas[1], packageName, new RequestListener() {
                                    
                                    @Override
                                    public void onResult(int resultCode, Object result) {
                                        if (resultCode == 1) {
                                            downloadPayApp(context, app2, true, isFromDetail, listener,refer);
                                        } else {
                                            listener.onResult(1, null);
                                        }
                                    }
                                });                               
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, R.string.obtain_download_url_empty, Toast.LENGTH_LONG).show();
                                    }
                                });
                                listener.onResult(1, null);
                            }
                        }
                    } else {
                        // Both the URL and the pay body are empty. The toast text depends on
                        // isNeedPay, and the request ends with code 1.
                        LogHelper.d(TAG, "Download URL for app[" + packageName + "] is null");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isNeedPay) {
                                    Toast.makeText(context, R.string.obtain_download_url_not_exist, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context, R.string.obtain_download_url_empty, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        listener.onResult(1, null);
                    }
                } else {
                    // Any code other than 0, including the worker's failure code 1, ends here with
                    // the exception toast and code 1.
                    LogHelper.w(TAG, "Get download URL responseCode = " + resultCode);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.obtain_download_url_exception, Toast.LENGTH_LONG).show();
                        }
                    });
                    listener.onResult(1, null);
                }
            }
        };
        // The catch only covers creating and starting the thread. Failures inside run() are not
        // caught here.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GetAppDownLoadUrlRequest.GetAppDownLoadUrlResponse response = DownloadUrlDataProvidor.getAppDownLoadUrlResponse(context,
                            packageName, versionCode, 0, 1, 0, refer);
                    LogHelper.d(TAG, "download Url for[" + packageName + "] :" + response.getDownLoadUrl());                    
                    // Both paths pass the pay body. On failure the code is 1, and it alone decides
                    // the branch taken in downloadUrlListener.
                    if (response.getIsSuccess()) {
                        downloadUrlListener.onResult(0,new String[] {response.getDownLoadUrl(), response.getPayBody()} );
                    } else {
                        downloadUrlListener.onResult(1, new String[] {"http://norequest/",
                                response.getPayBody()});
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the short-link prefix from Tool followed by the package name when no URL is
     * given. Nothing happens if that is also empty.
     */
    public static void downloadApp(final Context context, final String packageName, final String downloadUrl) {
        String url = downloadUrl;
        if (TextUtils.isEmpty(downloadUrl)){
            url = Tool.getDownloadShortLink(context) + packageName;
        }
        if (!TextUtils.isEmpty(url)) {
            // The APK is stored in the app's private files directory under a name built from the
            // package. A leftover file is removed first, so the completion check can only see this
            // download.
            final String fileName= "downloadfile-" + packageName + ".apk";
            File file = context.getFileStreamPath(fileName);
            if (file.exists()) {
                file.delete();
            }
            (new DownloadThread(context, url, fileName, new DownloadThread.DownloadListener() {

                @Override
                public void downloadCompleted(int result) {
                    // A positive result installs the file silently. Any other result deletes what
                    // was written. A missing file is ignored.
                    File downloadFile = context.getFileStreamPath(fileName);
                    if (downloadFile.exists() ){
                        if (result > 0) {
                            SilentInstallUtilEx.superInstall(context, downloadFile.getAbsolutePath());
                        } else {
                            downloadFile.delete();
                        }
                    }
                }

            })).start();
        }
    }

    /**
     * When downloadUrl is empty, the URL is fetched synchronously on the calling thread, unlike
     * downloadPayApp, which fetches on a worker thread. A failed fetch leaves an empty URL, so
     * nothing is downloaded.
     */
    public static void downloadApp(final Context context, final String packageName, final String versionCode, String downloadUrl,String referer) {
        String url = downloadUrl;
        if (TextUtils.isEmpty(downloadUrl) ) {
            final GetAppDownLoadUrlRequest.GetAppDownLoadUrlResponse response = DownloadUrlDataProvidor.getAppDownLoadUrlResponse(context,
                    packageName, versionCode, 0, 0, 1, referer);
                if (response.getIsSuccess()) {
                    url = response.getDownLoadUrl();
                }else{
                    url = "";
                }
        }

        if (!TextUtils.isEmpty(url)) {
            // The file name is packageName-versionCode.apk. For example, package a.b with version
            // 12 gives a.b-12.apk. No stale file is removed beforehand, and a failed result leaves
            // any partial file in place.
            final String fileName= packageName + "-" + versionCode + ".apk";
            (new DownloadThread(context, url, fileName, new DownloadThread.DownloadListener() {

                @Override
                public void downloadCompleted(int result) {
                    if (result > 0) {
                        File desFile = context.getFileStreamPath(fileName);
                        if (desFile.exists()) {
                            SilentInstallUtilEx.superInstall(context,
                                    desFile.getAbsolutePath(), packageName, versionCode);
                        }
                    }
                }

            })).start();
        }
    }

    /**
     * Returns null when AppUtil finds no storage folder for the given size. Otherwise the path is
     * the storage folder plus a fixed hidden download subfolder plus packageName-versionCode.lca;
     * for example, a.b and 12 end in a.b-12.lca.
     */
    public static String generatetGhostDownloadFilePath(String packageName, String versionCode, long size) {
        String subFolder = ".Magicplus/download" + File.separator;
        String storageFolder = AppUtil.getStorageFullFolder(size);
        if (TextUtils.isEmpty(storageFolder)) {
            return null;
        }
        String folderPath = storageFolder + subFolder;
        File folder = new File(folderPath);
        // The folder is created if absent. If a plain file sits at that path, it is deleted and
        // replaced by a directory, so the returned path can be written.
        if (!folder.exists()) {
            folder.mkdirs();
        } else if (!folder.isDirectory()) {
            folder.delete();
            folder.mkdirs();
        }
        return folderPath + packageName + "-" + versionCode + ".lca";
    }

    /**
     * Same as the page form with no page, so the tracer events are sent without a page argument.
     */
    public static void showDownOn3GDialog(Context context, DownloadInfo task) {
        showDownOn3GDialog( context,  task, (String)null);
    }
    /**
     * Both buttons enqueue the task and refresh the local-manage data. Cancel sets
     * WIFI_STATUS_DEFAULT and confirm sets WIFI_STATUS_DOWNLOAD_NOW, so the choice only changes
     * the task's wifi status. The tracer gets the page only when it is non-empty.
     */
    public static void showDownOn3GDialog(final Context context, final DownloadInfo task, final String page) {
        BaseCustomDialogView.Builder builder = new BaseCustomDialogView.Builder(context,
                R.layout.download_dialog_3g);
        builder.setcancelButton(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                if (TextUtils.isEmpty(page)) {
                    Tracer.userAction("DownloadBy3GReject");
                }else{
                    Tracer.userAction("DownloadBy3GReject", page);
                }
                task.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
                DownloadHelpers.addDownload(context, task, true);
                LocalManageTools.updateDownloadManageData(context);
            }
        });
        builder.setconfirmButton(new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (TextUtils.isEmpty(page)) {
                    Tracer.userAction("DownloadBy3G");
                }else{
                    Tracer.userAction("DownloadBy3G",page);
                }
                task.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
                DownloadHelpers.addDownload(context, task, true);
                LocalManageTools.updateDownloadManageData(context);
            }
        });
        Dialog builds = builder.create();
        // On small screens the dialog is widened to 90% of the display width. For example, 720
        // pixels gives 648 after the int cast.
        if (Tool.isSmallScreenSize(context)) {
            Window window = builds.getWindow();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (Tool.getDisplayMetrics(context).widthPixels * 0.9);
            window.setAttributes(p);
        }
        builds.show();
    }
    /**
     * Unlike the other single-task dialogs, this one enqueues nothing. It only tracks the click
     * and reports the choice. A null callback is allowed.
     */
    public static void showDownOn3GDialog(Context context, DownloadInfo task, final OnDownOn3GCallback callback,final String page) {
        BaseCustomDialogView.Builder builder = new BaseCustomDialogView.Builder(context,
                R.layout.download_dialog_3g);
        builder.setcancelButton(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                if (TextUtils.isEmpty(page)) {
                    Tracer.userAction("DownloadBy3GReject");
                }else{
                    Tracer.userAction("DownloadBy3GReject", page);
                }
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        builder.setconfirmButton(new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (TextUtils.isEmpty(page)) {
                    Tracer.userAction("DownloadBy3G");
                }else{
                    Tracer.userAction("DownloadBy3G",page);
                }
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
        Dialog builds = builder.create();
        if (Tool.isSmallScreenSize(context)) {
            Window window = builds.getWindow();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (Tool.getDisplayMetrics(context).widthPixels * 0.9);
            window.setAttributes(p);
        }
        if (Tool.isSmallScreenSize(context)) {
            Window window = builds.getWindow();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (Tool.getDisplayMetrics(context).widthPixels * 0.9);
            window.setAttributes(p);
        }
        builds.show();
    }
    /**
     * isContinue is true when the user confirms and false when the user cancels.
     */
    public static interface OnDownOn3GCallback{
        public void onResult(boolean isContinue);
    }

    public static void showDownOn3GDialogCloseActivity(final Activity activity, final DownloadInfo task) {
        showDownOn3GDialogCloseActivity(activity,task,(String)null);
    }
    /**
     * Behaves like showDownOn3GDialog for one task, and then finishes the activity 500 ms after
     * either button. The delay lets the dismiss and the enqueue run before the activity goes away.
     */
    public static void showDownOn3GDialogCloseActivity(final Activity activity, final DownloadInfo task,final String page) {
        BaseCustomDialogView.Builder builder = new BaseCustomDialogView.Builder(activity,
                R.layout.download_dialog_3g);
        builder.setcancelButton(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                if (TextUtils.isEmpty(page)) {
                    Tracer.userAction("DownloadBy3GReject");
                }else{
                    Tracer.userAction("DownloadBy3GReject", page);
                }
                task.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
                DownloadHelpers.addDownload(activity, task, true);
                LocalManageTools.updateDownloadManageData(activity);
                LeHandler.getInstance().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.finish();
                    }
                }, 500);
            }
        });
        builder.setconfirmButton(new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (TextUtils.isEmpty(page)) {
                    Tracer.userAction("DownloadBy3G");
                }else{
                    Tracer.userAction("DownloadBy3G", page);
                }
                task.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
                DownloadHelpers.addDownload(activity, task, true);
                LocalManageTools.updateDownloadManageData(activity);
                LeHandler.getInstance().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.finish();
                    }
                }, 500);
            }
        });
        Dialog builds = builder.create();
        if (Tool.isSmallScreenSize(activity)) {
            Window window = builds.getWindow();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (Tool.getDisplayMetrics(activity).widthPixels * 0.9);
            window.setAttributes(p);
        }
        // A cancel through the dialog's own cancel path finishes the activity right away. No
        // enqueue happens on this listener.
        builds.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                activity.finish();
            }
        });
        builds.show();
    }

    /**
     * Resume variant with no page for tracing.
     */
    public static void showResumeOn3GDialog(final Context context, final DownloadInfo task) {
        showResumeOn3GDialog( context,  task, null);
    }

    /**
     * Both buttons resume the task. Cancel first sets the default wifi status and toasts that the
     * app joined the wifi queue; confirm resumes for immediate download. The toast is shown
     * directly because the button callbacks run on the UI thread.
     */
    public static void showResumeOn3GDialog(final Context context, final DownloadInfo task, final String page) {
        BaseCustomDialogView.Builder builder = new BaseCustomDialogView.Builder(context,
                R.layout.download_dialog_3g);
        builder.setcancelButton(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                if (TextUtils.isEmpty(page)) {
                    Tracer.userAction("ResumeBy3GReject");
                }else{
                    Tracer.userAction("ResumeBy3GReject", page);
                }
                Toast.makeText(context, context.getString(R.string.add_wifi_queue, task.getAppName()), Toast.LENGTH_SHORT).show();
                task.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
                resumeDownload(context,task);
            }
        });
        builder.setconfirmButton(new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (TextUtils.isEmpty(page)) {
                    Tracer.userAction("ResumeBy3G");
                }else{
                    Tracer.userAction("ResumeBy3G", page);
                }
                task.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
                resumeDownload(context,task);
            }
        });
        Dialog builds = builder.create();
        if (Tool.isSmallScreenSize(context)) {
            Window window = builds.getWindow();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (Tool.getDisplayMetrics(context).widthPixels * 0.9);
            window.setAttributes(p);
        }
        builds.show();
    }

    /**
     * Totals of 0 or 1 always ask, because the size is treated as unknown. Otherwise a negative
     * limit or a total at or below the limit skips the dialog. For example, 5000 bytes against a
     * limit of 10000 returns false, and 20000 against 10000 returns true.
     */
    public static boolean isNeedShow3GDialog(final long totalBytes){
        if (totalBytes > 1){
            long limitSize = DownloadHelpers.getDownloadLimitSize();
            if ( limitSize < 0 || totalBytes <= limitSize){
                return false;
            }
        }
        return true;
    }
    /**
     * No page and no close listener; the default batch tracer action names come from the overload
     * below.
     */
    public static void showDownOn3GDialog(Context context, List<Application> app, int refer) {
        showDownOn3GDialog( context,  app, refer, null, null);
    }

    /**
     * Batch form of the mobile-data dialog. Both buttons enqueue the whole list with the matching
     * wifi status. When referS is null, the referer is derived from refer; otherwise referS is
     * used as given. The close listener, if any, runs after the enqueue.
     */
    public static void showDownOn3GDialog(final Context context, final List<Application> apps, final int refer, final String referS, final String page, final String agreeAction, final String giveupAction, final OnDialogCloseListener l) {
        BaseCustomDialogView.Builder builder = new BaseCustomDialogView.Builder(context,
                R.layout.download_dialog_3g);
        builder.setcancelButton(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                if (TextUtils.isEmpty(page)) {
                    Tracer.userAction(giveupAction);
                }else{
                    Tracer.userAction(giveupAction, page);
                }
                if (referS == null) {
                    addBatchDownload(context, apps, refer, DownloadHelpers.WIFI_STATUS_DEFAULT, true);
                } else {
                    addBatchDownload(context, apps, refer, referS, DownloadHelpers.WIFI_STATUS_DEFAULT, true);
                }
                if (l != null)
                    l.onDialogCloseListener();
            }
        });
        builder.setconfirmButton(new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (TextUtils.isEmpty(page)) {
                    Tracer.userAction(agreeAction);
                }else{
                    Tracer.userAction(agreeAction, page);
                }
                if (referS == null) {
                    addBatchDownload(context, apps, refer, DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW, true);
                } else {
                    addBatchDownload(context, apps, refer, referS, DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW, true);
                }
                if (l != null)
                    l.onDialogCloseListener();
            }
        });
        Dialog builds = builder.create();
        if (Tool.isSmallScreenSize(context)) {
            Window window = builds.getWindow();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (Tool.getDisplayMetrics(context).widthPixels * 0.9);
            window.setAttributes(p);
        }
        builds.show();

    }
    /**
     * Supplies the fixed batch tracer action names and derives the referer from refer.
     */
    public static void showDownOn3GDialog(Context context, List<Application> app, int refer, String page, OnDialogCloseListener l) {
        showDownOn3GDialog(context, app, refer, null, page, "BatchDownloadBy3G", "BatchDownloadBy3GReject", l);
    }
    /**
     * Ids without a case keep the fallback string with the id appended after the # sign. For
     * example, id 7 yields the unknown-page form ending in #7.
     */
    public static String getRefererByViewId(int viewIndex) {
        String refer = "magicplus://ptn/other.do?page=unknown#" + viewIndex;
        switch(viewIndex) {
        case REFER_SPECIALLIST:
            refer = "magicplus://ptn/speciallist.do";
            break;
        case REFER_CLOUDSCAN:
            refer = "magicplus://ptn/other.do?param=cloudscan";
            break;
        case REFER_AUTO_UPDATE:
            refer = "magicplus://ptn/other.do?param=autoupdate";
            break;
        case REFER_FAVORITE:
            refer = "magicplus://ptn/applist.do?type=favorite";
            break;
        case REFER_UPDATE:
            refer = "magicplus://ptn/appmanager.do?page=update";
            break;
        case REFER_ESSENTIAL_APPS:
            refer = "magicplus://ptn/page.do?param=essentialApps#simple";
            break;
        }
        return refer;
    }
    /**
     * Status-bean and auto-update bookkeeping run only when DownloadHelpers reports the pause as
     * done. The notification refresh is scheduled after 1000 ms in every case.
     */
    public static void pauseDownload(final Context context, DownloadInfo task) {

        boolean isSuc = DownloadHelpers.pauseDownload(context, task.getPackageName(), task.getVersionCode(), task.getWifistatus());
        if (isSuc) {
            // Pausing an auto-update removes it from the auto-update map. When that empties the
            // map, the completed notice is sent for the last auto-updated app, but only if both
            // its package and app name are known.
            if (DownloadStatusTool.isAutoUpdate(task.getPackageName()) ) {
                AbstractLocalManager.getAutoUpdateMap().remove(task.getPackageName());
                if(AbstractLocalManager.getAutoUpdateMap().isEmpty()){
                    String pkgName = DownloadStatusTool.getLastAutoUpdatePkgName();
                    String appName = DownloadStatusTool.getLastAutoUpdateAppName();
                    if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(appName)) {
                        NotificationUtil.getInstance(context).checkInstallTime();
                        NotificationUtil.getInstance(context).sendAutoUpdateCompletedNotify(
                                pkgName, appName);
                    }
                }
            }
            // The bean is marked paused and flagged as a manual pause, then stored back under the
            // same packageName#versionCode key.
            String key = task.getPackageName() + "#" + task.getVersionCode();
            AppStatusBean downloadVesionCodeBean = DataModel.getAppStatusBean(key);
            LogHelper.d("zz", "DownloadHandler 状态是: " + key + " bean " + downloadVesionCodeBean.getStatus());
            downloadVesionCodeBean.setStatus(BtnStatus.STATE_PAUSE);
            downloadVesionCodeBean.setHandpause(DownloadHelpers.HANDPAUSE_STATUS_MANUAL);
            DataModel.putAppStatusBean(key, downloadVesionCodeBean);
        }
        LeApp.getBusiness3Handler().postDelayed(new Runnable(){

            @Override
            public void run()
            {
                NotificationUtil.getInstance(context).refreshDownloadingNotify();
            }
        }, 1000);
    }
    /**
     * Only schedules the work on the business-0 handler, and returns true before any task is
     * resumed. Each task that DownloadHelpers reports as stopped for lack of space goes through
     * resumeDownload.
     */
    public static boolean resumeNoSpaceDownload(final Context context){
        LeApp.getBusiness0Handler().post(new Runnable(){

            @Override
            public void run()
            {
                LogHelper.d("DownloadExtBroadcastReceiver", "resumeNoSpaceDownload methord");
                List<DownloadInfo> tasks = DownloadHelpers.getNoSpaceDownloadInfo(context);
                for (DownloadInfo task : tasks) {
                    LogHelper.d("DownloadExtBroadcastReceiver", "resumeNoSpaceDownload :" + task.getAppName());
                    resumeDownload(context, task);
                }                    
            } 
        });
        return true;
    }
    
    /**
     * On a successful resume, the app name is cleaned through Tool.replceTagToNull. The bean
     * becomes pending and takes the task's total bytes. As with pause, the notification refresh is
     * posted after 1000 ms whether or not the resume succeeded.
     */
    public static void resumeDownload(final Context context, final DownloadInfo task) {
        if (Boolean.valueOf(DownloadHelpers.resumeDownload(context, task))){
            task.setAppName(Tool.replceTagToNull(task.getAppName()));
            String key = task.getPackageName()+"#"+task.getVersionCode();
            AppStatusBean downloadVesionCodeBean = DataModel.getAppStatusBean(key);
            downloadVesionCodeBean.setStatus(BtnStatus.STATE_PENDING);
            downloadVesionCodeBean.setTotalBytes(task.getTotalBytes());
            DataModel.putAppStatusBean(key, downloadVesionCodeBean);
        }
        LeApp.getBusiness3Handler().postDelayed(new Runnable(){

            @Override
            public void run()
            {
                NotificationUtil.getInstance(context).refreshDownloadingNotify();
            }
        }, 1000);
    }

    /**
     * The auto-update bookkeeping runs before the delete and does not depend on its outcome, so an
     * auto-update app leaves the map even if the delete fails.
     */
    public static void deleteDownload(final Context context, DownloadInfo task) {
        if (DownloadStatusTool.isAutoUpdate(task.getPackageName()) ) {
            AbstractLocalManager.getAutoUpdateMap().remove(task.getPackageName());
            if(AbstractLocalManager.getAutoUpdateMap().isEmpty()){
                String pkgName = DownloadStatusTool.getLastAutoUpdatePkgName();
                String appName = DownloadStatusTool.getLastAutoUpdateAppName();
                if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(appName)) {
                    NotificationUtil.getInstance(context).checkInstallTime();
                    NotificationUtil.getInstance(context).sendAutoUpdateCompletedNotify(
                            pkgName, appName);
                }
            }
        }
        DownloadHelpers.deleteDownload(context, task.getPackageName(), task.getVersionCode());
    }
    /**
     * The path is stored under ghost#packageName#versionCode and committed at once.
     * getGhostDownloadFilePath reads the same key and returns an empty string when nothing is
     * stored.
     */
    public static void saveGhostDownloadFilePath(String packageName, String versionCode, String path){
        Setting.putString("ghost"+"#"+packageName+"#"+versionCode, path);
        Setting.commit();
    }
    public static String getGhostDownloadFilePath(String packageName, String versionCode){
        return Setting.getString("ghost"+"#"+packageName+"#"+versionCode, "");
    }
    /**
     * The expected size is stored under its own ghostSize#packageName#versionCode key and
     * committed at once.
     */
    public static void saveGhostDownloadFileTotalSize(String packageName, String versionCode, int size){
        Setting.putInt("ghostSize"+"#"+packageName+"#"+versionCode, size);
        Setting.commit();
    }
    public static int getGhostDownloadFileTotalSize(String packageName, String versionCode,int def){
        return Setting.getInt("ghostSize"+"#"+packageName+"#"+versionCode, def);
    }
    /**
     * A non-positive totalSize is replaced by the stored size, with the passed value as the
     * default. For example, passing 0 with a stored 2048 and a 2048-byte file returns true, while
     * a size of 1000 never passes the 1 KB floor. A missing path or file returns false before any
     * size check.
     */
    public static boolean isGhostDownloadComplete(String packageName, String versionCode, int totalSize) {
        String filePath = getGhostDownloadFilePath(packageName, versionCode);
        if (TextUtils.isEmpty(filePath)) {
            LogHelper.i(TAG, "filePath is empty in isGhostDownloadComplete for versionCode=" + versionCode);
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            LogHelper.i(TAG, "file does not exist in isGhostDownloadComplete for versionCode=" + versionCode);
            return false;
        }
        if (totalSize <= 0) {
            totalSize = getGhostDownloadFileTotalSize(packageName, versionCode, totalSize);
        }
        long fileSize = file.length();
        LogHelper.i(TAG, "real fileSize is" + fileSize + " for " + filePath
                + " in isGhostDownloadComplete expect fileSize is " + totalSize);
        // 期望大小需大于1KB且与实际文件大小一致
        return totalSize > 1024 && fileSize == totalSize;
    }
    /**
     * The list cached in AbstractLocalManager is loaded from LocalManageDataLoad and stored only
     * when it is empty. A load that comes back empty is repeated on the next call.
     */
    public static List<Application> getDownloadingAppList(Context context) {
        List<Application> downloadManageList = AbstractLocalManager.getDownloadManageList();
        if (downloadManageList.isEmpty()){
            downloadManageList = LocalManageDataLoad.getDownloadManageData(context);
            AbstractLocalManager.setDownloadManageList(downloadManageList);
        }
        return downloadManageList;
    }
    /**
     * Returns the same whole list as the one-argument form. getFourCellAppStatusBean and
     * doActionForExistDownloadingApp do the package matching themselves.
     */
    public static List<Application> getDownloadingAppList(Context context,String packageName) {
        List<Application> downloadManageList = AbstractLocalManager.getDownloadManageList();
        if (downloadManageList.isEmpty()){
            downloadManageList = LocalManageDataLoad.getDownloadManageData(context);
            AbstractLocalManager.setDownloadManageList(downloadManageList);
        }
        return downloadManageList;
    }
    /**
     * On success the user gets a toast and downloadPayApp runs again with isFromDetail false. A
     * failure whose text is "cancel" gets the cancel toast, and any other failure gets the error
     * toast. Both failure cases report -1 to the listener.
     */
    private static void loginForDownload(final Context context,final Application app, final boolean isNeedPay,final RequestListener listener, final String refer){
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.loginEx(context, "appstore.lps.lenovo.com",
                new PsAuthenServiceL.OnAuthenListener() {
            
            @Override
            public void onFinished(boolean success, String st) {
                if (success) {                    
                    // Toasts are posted to the main-looper handler because the thread that
                    // delivers this login callback is not fixed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.download_toast_login_ok, Toast.LENGTH_SHORT).show();
                        }
                    });
                    downloadPayApp(context,app, isNeedPay,false,listener,refer);
                } else {
                    if ("cancel".equals(st)){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.download_toast_login_cancel, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{                        
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.download_toast_login_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    listener.onResult(-1, null);
                }
            }
        });
    }
    /**
     * Main-looper handler shared by the static methods. It is created when the class loads and
     * used to post toasts from worker and callback threads.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Scans the whole list without stopping at the first match, so the bean for the last entry
     * with this package wins. Returns null when no entry matches.
     */
    public static AppStatusBean getFourCellAppStatusBean(Context context, String packageName){
        
        List<Application> appList = getDownloadingAppList(context,packageName);
        AppStatusBean returnB = null;
        if (appList != null) {
            for(Application app:appList){
                if (packageName.equals(app.getPackageName())) {
                    returnB = DataModel.getAppStatusBean(app.getPackageName(), app.getVersioncode());
                }
            }
        }
        return returnB;
    }
    /**
     * Resolves the string resource and delegates to the message form.
     */
    public static boolean doActionForExistDownloadingApp(Context context, String packageName, int stringID){
        return doActionForExistDownloadingApp(context, packageName, context.getString(stringID));
    }
    /**
     * 如果app在下载列表中且状态为安装则直接安装，非下载状态时提示msg，处理后返回true
     */
    public static boolean doActionForExistDownloadingApp(Context context, String packageName, String msg){
        
        // Only the first entry with a matching package that is in an install or a non-download
        // state decides the result.
        List<Application> appList = getDownloadingAppList(context,packageName);
        
        if (appList != null) {
            for(Application app:appList){
                if (packageName.equals(app.getPackageName())) {
                    
                    AppStatusBean downloadVersionCodeBean = DataModel.getAppStatusBean(app.getPackageName(), app.getVersioncode());
                    String status = downloadVersionCodeBean.getStatus();
                    // The status is compared with fixed display strings. The install status
                    // installs from the task's install path, with the last argument set to false,
                    // and returns true.
                    if ("安装".equals(status)) {
                        DownloadInfo task = DownloadInfo.getInstance(app.getPackageName(), app.getVersioncode());
                        InstallHelper.install(context, task.getInstallPath() , task.getPackageName(), task.getVersionCode(),false);
                        return true;
                    } else if (!status.equals("下载") && !status.equals("下载")){
                        // Any status other than the download one shows msg and returns true. The
                        // toast is shown directly, so this method is meant for the UI thread.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
            }
        }
        // False when no entry matches the package or every matching entry is still in the download
        // state.
        return false;
    }

    /**
     * Called after the batch mobile-data dialog has enqueued its apps, for either button.
     */
    public static interface OnDialogCloseListener {
        void onDialogCloseListener();
    }
}
