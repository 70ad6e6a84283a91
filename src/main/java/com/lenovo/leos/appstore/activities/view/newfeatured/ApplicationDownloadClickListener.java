/*
 * Click handler for an app's download button. It builds a DownloadInfo from the package, version,
 * name and referer set beforehand, and refreshes the shared status bean held in DataModel under
 * the key "package#version". If a silent-install failure is recorded for that key, a storage or
 * parse-error dialog is shown instead of downloading. Otherwise a worker thread with its own
 * Looper creates a LeDownloadHandler and traces the action. Depending on status, price, network
 * and size it then asks before downloading off Wi-Fi, starts the pay flow, or posts a message
 * carrying spKey and info to the handler. setDownloadInfo and setRefer are expected to run before
 * a click, since onClick reads their fields.
 */
package com.lenovo.leos.appstore.activities.view.newfeatured;

import android.content.Context;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.leos.ams.RequestListener;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.activities.view.LeAlertDialog;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.LeDownloadHandler;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.install.InstallUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.DownloadInstallUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationDownloadClickListener implements View.OnClickListener {
    private static final String TAG = "ApplicationDownloadClickListener";
    /**
     * Together with versionCode, this forms the "package#version" key used for DataModel and for
     * the silent-install failure map.
     */
    private String packageName;
    private String versionCode;
    private String appName;
    /**
     * Starts empty so the regex in onClick always has input. A trailing "#digits" is stripped from
     * it there.
     */
    private String referer = "";
    private static final int DIALOG_BUTTON_COLOR = Color
            .parseColor("#46b34e");

    /**
     * Stores wifistatus on info and sends the handler a Message whose bundle carries the key under
     * "spKey" and the info under "info". The handler decides what follows.
     */
    final void doDownloadAction(final DownloadInfo info, final String spKey,
            final LeDownloadHandler handler, int wifistatus) {
        info.setWifistatus(wifistatus);
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("spKey", spKey);
        bundle.putParcelable("info", info);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Returns true only when the failure map has an entry for this package#version with code -4 or
     * 4, after showing the matching dialog, and onClick then stops. Code -104 is only traced. That
     * code, any other code, or no entry returns false, so the normal path runs.
     */
    private boolean handlerSilentInstallFailedApp(final Context context, final DownloadInfo info) {
        LogHelper.i(TAG, "处理静默安装失败记录 app");
        String key = info.getPackageName() + "#" + info.getVersionCode();
        Map<String, Integer> silentInstallFailedAppMap = AbstractLocalManager.getSilentInstallFailedAppMap();
        if (silentInstallFailedAppMap.containsKey(key)) {
            LogHelper.i(TAG, "app 已有静默安装失败记录");
            switch (silentInstallFailedAppMap.get(key)) {
                case -4:
                    Tracer.userAction("showLackSpace");
                    showInsufficientStorageDialog(context, info);
                    return true;
                case 4:
                    Tracer.userAction("showErrPackage");
                    showPackageParseErrorDialog(context, info);
                    return true;
                case -104:
                    Tracer.userAction("showSignError");
                    // 签名不一致无法覆盖安装
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * True for the statuses download, update, data-saving update and continue. For these, onClick
     * goes through the price and network checks instead of posting straight to the handler.
     */
    final boolean isNotDownloading(final AppStatusBean appStatusBean) {
        return appStatusBean.getStatus().equals("下载")
                || appStatusBean.getStatus().equals("更新")
                || appStatusBean.getStatus().equals("省流量更新")
                || appStatusBean.getStatus().equals("下载")
                || appStatusBean.getStatus().equals("继续");
    }

    /**
     * Queues info as a new download and refreshes the download-manager data. reDownloadApp calls
     * it with wifistatus 0 or 2.
     */
    static void reDownloadAction(Context context, DownloadInfo info, int wifistatus) {
        info.setWifistatus(wifistatus);
        DownloadHelpers.addDownloadForNew(context, info, true);
        LocalManageTools.updateDownloadManageData(context);
    }

    /**
     * Restarts an app's download. While the status is installing or preparing it only shows a busy
     * toast. Otherwise it resets size, URL and install path, drops the cached status bean and
     * clears the smart flag that onClick sets for patch updates.
     */
    static void reDownloadApp(Context context, DownloadInfo info) {
        String key = info.getPackageName() + "#" + info.getVersionCode();
        AppStatusBean appStatusBean = DataModel.getAppStatusBean(key);
        if ("安装中".equals(appStatusBean.getStatus())
                || "准备中".equals(appStatusBean.getStatus())) {
            // 正在安装或准备中，提示稍后再试
            Toast.makeText(context, R.string.application_is_busy,
                    0).show();
        } else {
            // For apps in the best-update list, onClick records the full package size in
            // OldTotalBytes, so the size check below uses that full size.
            info.setTotalBytes(appStatusBean.getOldTotalBytes());
            info.setDownloadUrl("http://norequest/");
            info.setInstallPath("");
            DataModel.removeAppStatusBean(key);
            info.setSmart(0);
            // Wifistatus is chosen as follows: no network gives 2; a size that needs no prompt
            // gives 0; a prompt on Wi-Fi gives 2; off Wi-Fi the dialog gives 0 on confirm and 2 on
            // decline.
            if (Tool.isNetworkAvailable(context)) {
                if (DownloadUtil.isNeedShow3GDialog(info.getTotalBytes())) {
                    if (!Tool.isWifi(context)) {
                        DownloadUtil.showDownOn3GDialog(
                                context, info, new DownloadUtil.OnDownOn3GCallback() {

                                    @Override
                                    public void onResult(boolean okFlag) {
                                        if (okFlag) {
                                            reDownloadAction(context, info, 0);
                                        } else {
                                            reDownloadAction(context, info, 2);
                                        }
                                    }
                                }, LeApp.getCurrPageName());
                    } else {
                        reDownloadAction(context, info, 2);
                    }
                } else {
                    reDownloadAction(context, info, 0);
                }
            } else {
                reDownloadAction(context, info, 2);
            }

        }
    }

    /**
     * Asks before downloading off Wi-Fi. The callback records wifistatus 0 on confirm or 2 on
     * decline, then runs the action for the current status: add for download or update, pause for
     * waiting or paused, resume for continue, manual install, or launching the app. Any other
     * status does nothing.
     */
    final void showDownOn3GDialog(final Context context, final DownloadInfo info) {
        DownloadUtil.showDownOn3GDialog(
                context, info, new DownloadUtil.OnDownOn3GCallback() {

                    @Override
                    public void onResult(boolean okFlag) {
                        // The status is read when the user answers, not when the dialog opened, so
                        // a change made in between is used.
                        String status = DataModel.getAppStatusBean(info.getPackageName() + "#" + info.getVersionCode()).getStatus();
                        if (okFlag) {
                            info.setWifistatus(0);
                        } else {
                            info.setWifistatus(2);
                        }
                        if (status.equals("下载")
                                || status.equals("下载")) {//下载
                            DownloadHelpers.addDownload(context, info, true);
                        } else if (status.equals("更新")
                                || status.equals("省流量更新")) {//更新
                            DownloadHelpers.addDownload(context, info, true);
                        } else if (status.equals("等待")) {//等待
                            DownloadUtil.pauseDownload(context, info);
                        } else if (status.equals("暂停")) {//暂停
                            DownloadUtil.pauseDownload(context, info);
                        } else if (status.equals("继续")) {//继续
                            DownloadHelpers.resumeDownload(context, info);
                        } else if (status.equals("安装")) {//安装
                            InstallUtil.installByManual(context, info);
                        } else if (status.equals("打开")) {//打开
                            DownloadInstallUtil.runApp(
                                    context, info.getPackageName());
                        } else if (status.equals("等待")) {//等待
                            DownloadUtil.pauseDownload(context, info);
                        }
                    }
                }, null);
    }

    /**
     * Given to downloadPayApp for paid apps. Only result code 0 leads to a post on LeHandler.
     */
    RequestListener onPayAppListener = new RequestListener() {

        @Override
        public void onResult(int resultCode, Object arg) {
            if (resultCode == 0) {
                LeHandler.getInstance().post(
                        new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
            }

        }
    };

    /**
     * Shown for failure code -4. The positive button opens a cleanup activity by class name, and
     * the neutral button pushes the install task again for the same info. The dialog is
     * cancelable, in which case neither runs.
     */
    private void showInsufficientStorageDialog(final Context context, final DownloadInfo downloadInfo) {
        LeAlertDialog.ButtonHolder positiveButton = null;
        LeAlertDialog.Builder builder = new LeAlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(
                R.string.local_manager_silent_install_fail_dialog_title_storage_insufficient);
        builder.setMessage(
                R.string.local_manager_silent_install_fail_dialog_message_storage_insufficient);

        String clear_apk = context
                .getResources()
                .getString(
                        R.string.local_manager_silent_install_fail_dialog_positive_button_storage_insufficient);
        positiveButton = new LeAlertDialog.ButtonHolder(clear_apk,
                DIALOG_BUTTON_COLOR, null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracer.userAction(
                                "clickOk_LackSpace");
                        Intent intent = new Intent();
                        // The class name is resolved inside the caller's package, and
                        // startActivity throws if no such activity is declared there.
                        intent.setClassName(
                                context,
                                "com.lenovo.cleanmanager.CleanMainActivity");
                        context.startActivity(intent);
                    }
                });
        builder.setPositiveButton(positiveButton);

        builder.setNeutralButton(
                R.string.local_manager_silent_install_fail_dialog_neutral_button_storage_insufficient,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InstallUtil.pushInstallTask(context, downloadInfo);
                    }
                });

        builder.create().show();
    }

    /**
     * Shown for failure code 4. The positive button first deletes the failure record, so the next
     * click is not intercepted again, then calls reDownloadApp. The neutral button only closes the
     * dialog.
     */
    private void showPackageParseErrorDialog(final Context context, final DownloadInfo info) {
        LeAlertDialog.ButtonHolder positiveButton = null;
        LeAlertDialog.Builder builder = new LeAlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(
                R.string.local_manager_silent_install_fail_dialog_title_parse_package_failed);
        builder.setMessage(
                R.string.local_manager_silent_install_fail_dialog_message_parse_package_failed);

        String clear_apk = context
                .getResources()
                .getString(
                        R.string.local_manager_silent_install_fail_dialog_positive_button_parse_package_failed);
        positiveButton = new LeAlertDialog.ButtonHolder(clear_apk,
                DIALOG_BUTTON_COLOR, null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracer.userAction(
                                "clickOk_ErrPackage");
                        AbstractLocalManager.deleteSilentInstallFailedApp(info.getPackageName() + "#" + info.getVersionCode());
                        reDownloadApp(context, info);
                    }
                });
        builder.setPositiveButton(positiveButton);

        builder.setNeutralButton(
                R.string.local_manager_silent_install_fail_dialog_neutral_button_parse_package_failed,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.create().show();
    }

    /**
     * Runs on the UI thread. The status bean is updated and the failure check made synchronously,
     * and all status-dependent download work runs on a new thread.
     */
    @Override
    public void onClick(final View view) {
        String cpn = null;
        // Strips a trailing "#digits" from referer: "home#12" yields "home". A referer without
        // that suffix, or one leaving an empty prefix such as "#5", falls back to the whole
        // referer.
        final Pattern cpnPattern = Pattern.compile("^(.*)(#\\d+)$");
        Matcher cpnMatcher = cpnPattern.matcher(referer);
        if (cpnMatcher.find()) {
            cpn = cpnMatcher.group(1);
        }
        cpn = TextUtils.isEmpty(cpn) ? referer : cpn;

        // For example, cpn "home" and saved referer "x" give "home#99999;x".
        String fullReferer = cpn + "#99999" + ";" + LeApp.getSavedReferer();
        final DownloadInfo info = DownloadInfo.getInstance(packageName, versionCode);
        info.setAppName(appName);
        info.setReferer(fullReferer);
        info.addApkFrom2Refer();
        final String key = info.getPackageName() + "#" + info.getVersionCode();
        final AppStatusBean appStatusBean = DataModel.getAppStatusBean(key);
        // The bean is shared by key, so its sizes are refreshed here and it is put back before any
        // other code reads it.
        appStatusBean.setTotalBytes(info.getTotalBytes());
        Application app = AbstractLocalManager.getCanBestUpdateApp().get(packageName);
        // Only apps in the best-update list that have a size get the full size, smart flag 1 and
        // patch size. Other apps keep the bean's previous smart value.
        if (app != null && app.getSize() != null) {
            appStatusBean.setOldTotalBytes(ToolKit.convertLong(app.getSize()));
            appStatusBean.setSmart(1);
            info.setPatchBytes(app.getPatchSize());
        }
        DataModel.put(key, appStatusBean);
        // A true return means a failure dialog is already showing, so no download work starts.
        if (!handlerSilentInstallFailedApp(view.getContext(), info)) {
            final Application newApp = new Application();
            newApp.setPackageName(packageName);
            newApp.setVersioncode(versionCode);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Gives this worker a message queue so LeDownloadHandler can be bound to it.
                    // Looper.loop at the end then processes the messages sent below on this
                    // thread.
                    Looper.prepare();
                    final LeDownloadHandler handler = new LeDownloadHandler(Looper.myLooper(), view.getContext());
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("cpn", LeApp.getCurrPageName() + "#" + 99999);
                        cv.put("app", info.getPackageName() + "#" + info.getVersionCode());
                        cv.put("ref", info.getReferer());
                        cv.put("appFrom", info.getSourceFrom());
                        // The status chooses the traced action and downloadType: "d" for download,
                        // "u" for update, "s" for data-saving update. The collected values are
                        // sent to Tracer.debugDownload under "cD".
                        if (appStatusBean.getStatus().equals("下载")
                                || appStatusBean.getStatus().equals("下载")) {
                            Tracer.userAction(
                                    "DOWNLOAD");
                            cv.put("act", "d");
                            info.setDownloadType("d");
                            Tracer.debugDownload("cD", cv);
                        } else if (appStatusBean.getStatus().equals("更新")) {
                            Tracer.userAction(
                                    "UPDATE");
                            cv.put("act", "u");
                            info.setDownloadType("u");
                            Tracer.debugDownload("cD", cv);
                        } else if (appStatusBean.getStatus().equals("省流量更新")) {
                            Tracer.userAction(
                                    "BESTUPDATE");
                            cv.put("act", "s");
                            info.setDownloadType("s");
                            Tracer.debugDownload("cD", cv);
                        }
                        // These branches only trace continue, install, open and pause; the work
                        // for each status is chosen below.
                        if (appStatusBean.getStatus().equals("继续")) {
                            Tracer.userAction(
                                    "CONTINUE");
                        } else if (appStatusBean.getStatus().equals("安装")) {
                            Tracer.userAction(
                                    "INSTALL");
                        } else if (appStatusBean.getStatus().equals("打开")) {
                            Tracer.userAction(
                                    "PERFORM");
                        } else if (appStatusBean.getStatus().equals("暂停")) {
                            Tracer.userAction(
                                    "PAUSE");
                        }
                        if (isNotDownloading(appStatusBean)) {
                            // An empty price or one below 0.01 counts as free, so "0.00" is free
                            // and "1.5" is paid. A price that is not a number throws and ends in
                            // the catch block.
                            if (TextUtils.isEmpty(newApp.getPrice())
                                    || !(Double.valueOf(newApp.getPrice()) >= 0.01)) {// free
                                // An empty download URL is given a fixed value before the download
                                // is queued.
                                if (TextUtils.isEmpty(info.getDownloadUrl())) {
                                    info.setDownloadUrl("http://norequest/");
                                }
                                if (Tool.isNetworkAvailable(view.getContext())) {
                                    // Bytes checked for the prompt: with smart 1 the patch size,
                                    // otherwise the total size, minus bytes already fetched when
                                    // continuing. For example, a total of 10,000,000 with
                                    // 4,000,000 current and status continue checks 6,000,000.
                                    if (DownloadUtil
                                            .isNeedShow3GDialog((appStatusBean
                                                    .getSmart() == 1) ?
                                                    ((appStatusBean
                                                            .getStatus()
                                                            .equals("继续")) ?
                                                            (info
                                                                    .getPatchBytes() - info.getCurrentBytes()) :
                                                            info.getPatchBytes())
                                                    : (appStatusBean
                                                            .getStatus()
                                                            .equals("继续") ?
                                                            (info
                                                                    .getTotalBytes() - info.getCurrentBytes()) : info.getTotalBytes()))) {
                                        // The prompt is skipped on Wi-Fi or for free-download
                                        // entries, which go to the handler with wifistatus 2.
                                        // Below the threshold wifistatus is 0, and with no network
                                        // it is 2.
                                        if (!Tool.isWifi(view.getContext())
                                                && !info.isFreeDownload()) {
                                            showDownOn3GDialog(view.getContext(), info);
                                        } else {
                                            doDownloadAction(info,
                                                    key, handler, 2);
                                        }
                                    } else {
                                        doDownloadAction(info,
                                                key, handler, 0);
                                    }
                                } else {
                                    doDownloadAction(info,
                                            key, handler, 2);
                                }
                            } else {
                                // A paid app being continued goes to the handler with wifistatus 2
                                // and skips the pay flow. Any other paid status starts
                                // downloadPayApp.
                                if (appStatusBean.getStatus().equals("继续")) {
                                    info.setWifistatus(2);
                                    Message message = Message
                                            .obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putString(
                                            "spKey",
                                            key);
                                    bundle.putParcelable(
                                            "info",
                                            info);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                } else {
                                    // paid app
                                    DownloadUtil.downloadPayApp(view.getContext(),
                                            newApp, true, false,
                                            onPayAppListener, null);
                                }
                            }
                        } else {
                            // Statuses outside isNotDownloading, such as install, open or pause,
                            // go to the handler as they are, and it acts on them.
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("spKey", key);
                            bundle.putParcelable("info", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // On any exception the handler gets a message with arg1 -1 and the app
                        // name in obj. A posted Runnable then quits this looper. The queue runs in
                        // order, so that message is handled before the quit.
                        info.setWifistatus(2);
                        Message message = Message.obtain();
                        message.arg1 = -1;
                        message.obj = appName;
                        handler.sendMessage(message);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Looper.myLooper().quit();
                            }
                        });
                    }
                    // Blocks this worker until its looper is quit, as the catch block does.
                    Looper.loop();
                }
            }).start();
        }
    }

    /**
     * Sets the values onClick uses to build the DownloadInfo and the "package#version" key.
     */
    public void setDownloadInfo(String packageName, String versionCode, String appName) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.appName = appName;
    }

    /**
     * Read only when a click happens, so a later call affects the next click.
     */
    public void setRefer(String referer) {
        this.referer = referer;
    }

}
