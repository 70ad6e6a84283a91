/*
 * Runs a batch download of a list of apps in two passes. The first pass records patch-update
 * savings into preferences for smart or best-update apps and then broadcasts a refresh of the
 * update size. The second pass fills in the shared DownloadInfo entry of each free app whose
 * status bean allows it, and sorts the entry into either a resume list or a start list. It then
 * resumes and starts those downloads, reports the count through a broadcast and the listener, and
 * finally clears the pending mark it set on each started entry.
 */
package com.lenovo.leos.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class BatchDownloadTask implements Runnable {
    /**
     * Iterated twice and cast element by element to Application, so every element must be an
     * Application; a ClassCastException is swallowed in the first pass but escapes run in the
     * second.
     */
    final List apps;
    final boolean filterIgnoredAppNotify;
    /**
     * Optional; when non-null it receives the final download count at the end of run.
     */
    final DownloadHelpers.OnBatchDownloadResultListener listener;
    private final Context context;
    private final String referer;
    private final int viewId;
    /**
     * Stored on each DownloadInfo; the value DownloadHelpers.WIFI_STATUS_AUTO_UPDATE also
     * suppresses the BATCH_DOWNLOADING broadcast.
     */
    private final int wifiStatus;

    BatchDownloadTask(Context context, List apps, boolean filterIgnoredAppNotify, int wifiStatus, String referer, DownloadHelpers.OnBatchDownloadResultListener listener, int viewId) {
        this.context = context;
        this.apps = apps;
        this.filterIgnoredAppNotify = filterIgnoredAppNotify;
        this.wifiStatus = wifiStatus;
        this.referer = referer;
        this.listener = listener;
        this.viewId = viewId;
    }

    public void run() {
        // Any exception in this first pass is logged and dropped so the download pass below still
        // runs.
        try {
            this.context.getSharedPreferences("setting_appstore5", Context.MODE_PRIVATE);
            Iterator it = this.apps.iterator();
            int updateCount = 0;
            while (true) {
                int newCount = updateCount;
                if (!it.hasNext()) {
                    // Sent only after the whole list has been walked; an exception part way
                    // through skips it.
                    Intent intent = new Intent("com.lenovo.leos.download.action.refreshUpdateSize");
                    this.context.sendBroadcast(intent);
                    break;
                }
                Application application = (Application) it.next();
                // Smart apps and apps with a best-update entry have their saved size written
                // through DownloadHelpers.addAppSavedSizeToPreferences.
                if (application.getIsSmart() == 1 || AbstractLocalManager.getCanBestUpdateApp().containsKey(application.getPackageName())) {
                    // Use the patch-update entry when the app itself is not marked as smart update
                    if (application.getIsSmart() != 1) {
                        application = AbstractLocalManager.getCanBestUpdateApp().get(application.getPackageName());
                    }
                    DownloadHelpers.addAppSavedSizeToPreferences(application);
                }
                if (!this.filterIgnoredAppNotify || !AbstractLocalManager.isIgnoredApp(application)) {
                    // Status beans are keyed by the same package#versionCode text that
                    // DownloadInfo.buildKey produces.
                    AppStatusBean appStatusBean = DataModel.getAppStatusBean(application.getPackageName() + "#" + application.getVersioncode());
                    if (appStatusBean != null) {
                        if (appStatusBean.getStatus().equals("下载") || appStatusBean.getStatus().equals("下载") || appStatusBean.getStatus().equals("更新") || appStatusBean.getStatus().equals("省流量更新") || appStatusBean.getStatus().equals("继续") || appStatusBean.getStatus().equals("安装") || appStatusBean.getStatus().equals("安装中")) {
                            if (this.wifiStatus == DownloadHelpers.WIFI_STATUS_AUTO_UPDATE) {
                                if (!appStatusBean.getStatus().equals("继续")) {
                                    newCount++;
                                }
                            } else {
                                newCount++;
                            }
                        }
                        if ((!TextUtils.isEmpty(application.getPrice()) && Double.valueOf(application.getPrice()).doubleValue() >= 0.01d && !appStatusBean.getStatus().equals("继续")) || appStatusBean.getStatus().equals("安装") || appStatusBean.getStatus().equals("安装中") || appStatusBean.getStatus().equals("准备中")) {
                            newCount--;
                        }
                    }
                }
                updateCount = newCount;
            }
        } catch (Exception e) {
            LogHelper.w("DownloadHelpers", "errMessage ", e);
        }
        // resumeList receives entries whose status is the resume label; startList receives fresh
        // starts that won the pending mark.
        ArrayList startList = new ArrayList();
        ArrayList resumeList = new ArrayList();
        for (Application app : (List<Application>) this.apps) {
            // Only free apps are downloaded in a batch
            if (TextUtils.isEmpty(app.getPrice()) || Double.valueOf(app.getPrice()).doubleValue() < 0.01d) {
                // getInstance returns the registered entry for this package and version, creating
                // it if it is absent, so the fields set below change the object that other code
                // holds.
                DownloadInfo instance = DownloadInfo.getInstance(app.getPackageName(), app.getVersioncode());
                instance.setReferer(this.referer);
                instance.setWifistatus(this.wifiStatus);
                instance.setAppName(app.getName());
                instance.setVersionCode(app.getVersioncode());
                instance.setIconAddr(app.getIconAddr());
                instance.setTotalBytes(ToolKit.convertLong(app.getSize()));
                AppStatusBean statusBean = DataModel.getAppStatusBean(app.getPackageName() + "#" + app.getVersioncode());
                // Only apps whose bean shows one of the listed labels are queued; any other
                // status, or no bean at all, skips the app.
                if (statusBean != null && (statusBean.getStatus().equals("下载") || statusBean.getStatus().equals("下载") || statusBean.getStatus().equals("更新") || statusBean.getStatus().equals("省流量更新") || statusBean.getStatus().equals("继续"))) {
                    LogHelper.i("DownloadHelpers", "batch Update run times!!" + statusBean.getStatus());
                    // Patch data is copied only when the best-update entry has the same version
                    // code; otherwise the entry keeps its earlier smart and md5 values.
                    if (AbstractLocalManager.getCanBestUpdateApp().containsKey(instance.getPackageName())) {
                        Application bestUpdateApp = AbstractLocalManager.getCanBestUpdateApp().get(instance.getPackageName());
                        if (instance.getVersionCode().equals(bestUpdateApp.getVersioncode())) {
                            instance.setSmart(1);
                            instance.setLmd5(bestUpdateApp.getLmd5());
                            instance.setTmd5(bestUpdateApp.getTmd5());
                            instance.setPatchBytes(bestUpdateApp.getPatchSize());
                        }
                    }
                    // Fresh starts always get the placeholder address; a resume keeps its stored
                    // address unless that address is empty.
                    if (!statusBean.getStatus().equals("继续") || TextUtils.isEmpty(instance.getDownloadUrl())) {
                        instance.setDownloadUrl("http://norequest/");
                    }
                    if (statusBean.getStatus().equals("继续")) {
                        resumeList.add(instance);
                    } else if (statusBean.checkAndSetTransientStatus(AppStatusBean.TRANSIENT_STATUS_NONE, AppStatusBean.TRANSIENT_STATUS_DOWNLOAD_INSERT_PENDING, 1000)) {
                        startList.add(instance);
                    }
                }
            }
        }
        try {
            // Paired with decreaseBusinessCount in the finally block, so the counter is lowered
            // even when a call below throws.
            Util.increaseBusinessCount("addBatchDownload");
            int count = 0;
            if (resumeList != null && resumeList.size() > 0) {
                // Every resume entry counts, whatever resumeDownload does; for example, 2 resumes
                // plus 3 returned by startBatchDownload report 5.
                count = 0 + resumeList.size();
                Iterator resumeIterator = resumeList.iterator();
                while (true) {
                    int resumed = count;
                    if (!resumeIterator.hasNext()) {
                        count = resumed;
                        break;
                    }
                    DownloadHelpers.resumeDownload(this.context, (DownloadInfo) resumeIterator.next());
                    count = resumed;
                }
            }
            if (startList.size() > 0) {
                // The return value of startBatchDownload is added to the resume count.
                count += DownloadHelpers.startBatchDownload(this.context, startList, true);
            }
            // Auto-update batches send no BATCH_DOWNLOADING intent, but the listener is still
            // called.
            if (DownloadHelpers.WIFI_STATUS_AUTO_UPDATE != this.wifiStatus) {
                Intent batchIntent = new Intent("com.lenovo.leos.download.BATCH_DOWNLOADING");
                batchIntent.putExtra("count", count);
                DownloadHelpers.downloadAction(this.context, batchIntent);
            }
            if (this.listener != null) {
                this.listener.onBatchDownloadResult(this.context, this.viewId, this.wifiStatus, count);
            }
        } finally {
            Util.decreaseBusinessCount("addBatchDownload");
            // Each queued start is moved back from INSERT_PENDING to NONE, also after an
            // exception, so the mark set while queuing does not stay behind.
            Iterator startIterator = startList.iterator();
            while (startIterator.hasNext()) {
                DownloadInfo downloadInfo = (DownloadInfo) startIterator.next();
                DataModel.getAppStatusBean(downloadInfo.getPackageName(), downloadInfo.getVersionCode()).checkAndSetTransientStatus(AppStatusBean.TRANSIENT_STATUS_DOWNLOAD_INSERT_PENDING, AppStatusBean.TRANSIENT_STATUS_NONE);
            }
        }
    }
}
