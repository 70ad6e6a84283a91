package com.lenovo.lsf.push.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lenovo.lsf.device.MainThread;
import com.lenovo.lsf.install.InstallManager;
import com.lenovo.lsf.device2.Reflect;
import com.lenovo.lsf.push.log.LevelLogger;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.LogUtil;
import com.lenovo.lsf.push.msg.PushMessage;
import com.lenovo.lsf.push.stat.AbstractData;
import com.lenovo.lsf.push.ui.download.DownloadIntents;
import com.lenovo.lsf.push.ui.download.DownloadListener2;
import com.lenovo.lsf.push.ui.download.DownloadTask;
import com.lenovo.lsf.push.ui.download.Downloader;
import com.lenovo.lsf.push.ui.download.DownloaderFactory;
import com.lenovo.lsf.push.ui.download.NotifStore;
import com.lenovo.lsf.push.util.DataLimitChecker;
import com.lenovo.lsf.push.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class DownloadController {

    private static volatile DownloadController instance = null;

    Context context = null;
    
    private Downloader appDownloader = null;

    private Downloader magicDownloader = null;

    NotifStore taskStore = null;
    
    private DownloadCallback callback = null;

    private HashMap<String, PendingIntent> alarmIntents = null;

    int requestCode = 98765;

    private DownloadController(Context context) {
    	this.context = context.getApplicationContext();

        callback = new DownloadCallback(this);

        alarmIntents = new HashMap<String, PendingIntent>();
        taskStore = NotifStore.getInstance(this.context);

        magicDownloader = (Downloader) Reflect.invokeStatic(
                "com.lenovo.lsf.eu.MagicDownloader", "instance", new Class[] {
                        Context.class, DownloadListener2.class }, new Object[] {
                        this.context, callback });

        appDownloader = DownloaderFactory.create(this.context, callback);
    }

    public static synchronized DownloadController getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadController(context);
        }
        return instance;
    }
    
    private String startDownload(String key, DownloadTask task) {
        String err = null;

        if (!task.isValid()) {
            logDebug(context, 
                    "tryToStartDownload failed: Request NOT legal. Request:" + task.describe());
            err = "ERROR_REQUEST";
        } else {
            logDebug(context, "tryToStartDownload: " + task.describe());

            err = exeStartDownloader(key, task);
            
            if (err != null) {
                removeDownload(task.fbid);

                // No retry for "insufficient space".
                // Only the "M" downloader falls back to the "A" downloader.
                if (!err.contains("ERROR_INSUFFICIENT_SPACE")
                        && "M".equals(key)) {
                    err = exeStartDownloader("A", task);
                    if (err != null) {
                        removeDownload(task.fbid);
                    }
                }
            }
        }
        return err;
    }

    static void logDebug(Context context, String msg) {
        LevelLogger.log(context, LogLevel.DEBUG, "DownloadController", msg);
    }

    /**
     * Schedules an alarm that restarts the download after retryDelay ms.
     * A negative retryDelay means a random delay of 30 to 60 minutes.
     */
    void scheduleRetry(DownloadTask task, int retryDelay) {
        if (isPredownloadExceeded(task)) {
            logDebug(context, "addRetryDownload. Unconfirmed predownload exceeds, return.");
            return;
        }

        Intent intent = DownloadIntents.createRetryIntent(context, 
                task.fbid, task.url, task.title, task.getExtras());
        PendingIntent pending = PendingIntent.getService(context, requestCode++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (retryDelay < 0) {
            // 0.5-1 hour.
            retryDelay = 30 * 60 * 1000 + new Random().nextInt(30 * 60 * 1000);
        }
        int faster = android.provider.Settings.System.getInt(
                context.getContentResolver(), "lsf_debug_delay", 0);
        if (faster > 0) {
            retryDelay = faster * 1000;
        }
        logDebug(context, "Download retryDelay = " + retryDelay / 60000.0 + "minitues");
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + retryDelay, pending);

        alarmIntents.put(task.fbid, pending);

    }

    void reportError(DownloadTask task, boolean force) {
        if (TextUtils.isEmpty(task.error)) {
            logDebug(context, "reportError : Empty error, return.");
            return;
        }

        String today = currentDate();

        if (!force && today.equals(task.lastReportDate)) {
            logDebug(context, 
                    "reportError: Not reported. fbid=" + task.fbid
                            + ",lastReport=" + task.lastReportDate + ",currentDate=" + today);
        } else {
            AbstractData.addAppDownload(context, "", "", task.fbid, task.error);

            logDebug(context, 
                    "reportError : reported. fbid=" + task.fbid
                            + ",lastReport=" + task.lastReportDate + ",currentDate=" + today);

            task.error = "";
            task.lastReportDate = today;
            taskStore.save();
        }
    }

    static boolean isPredownloadExceeded(DownloadTask task) {
        if (task.predownload && !task.confirmed
                && task.failCount >= 10) {
            return true;
        }
        return false;
    }

    // A wifi-only task (netMode 1) may run on wifi only.
    private static boolean isNetworkAllowed(String connectType, int setting) {
        if (!TextUtils.isEmpty(connectType)) {
            if (connectType.equals("wifi") || setting != 1) {
                return true;
            }
        }
        return false;
    }

    String exeStartDownloader(String key, DownloadTask task) {
        String err = null;

        Downloader downloader = getDownloader(key);

        if (downloader == null) {
            err = "ERROR_DOWNLOAD";
        } else if (isPredownloadExceeded(task)) {
            logDebug(context, "exeStartDownloader, predownload retry time exceeds, " +
            		"FBID:" + task.fbid + ", return.");
        } else if (!isNetworkAllowed(
                DataLimitChecker.getNetworkType(context), task.netMode)) {
            if (!"STATUS_PAUSED".equals(task.status)) {
                task.status = "STATUS_PAUSED";
                taskStore.save();
            }
            logDebug(context, "exeStartDownloader, network doesn't meet! " +
            		"FBID:" + task.fbid + ", PAUSED.");
        } else {
            try {
                if (!TextUtils.isEmpty(task.downloaderKey) && !key.equals(task.downloaderKey)) {
                    if (task != null && !TextUtils.isEmpty(task.downloaderKey)) {
                        Downloader old = getDownloader(task.downloaderKey);
                        if (old != null) {
                            old.remove(task.fbid);
                        }

                        if (!TextUtils.isEmpty(task.filePath)) {
                            new File(task.filePath).delete();
                        }
                    }
                }

                int res = downloader.start(task);
                if (res == 0) {
                    task.downloaderKey = key;
                    task.status = "STATUS_RUNNING";
                    taskStore.save();
                    logDebug(context, 
                            "exeStartDownloader: Downloader running is " + key);
                } else if (res == -2) {
                    err = "ERROR_INSUFFICIENT_SPACE";
                } else if (res == -3) {
                    err = "ERROR_NAC_FAILED";
                } else if (res == -4) {
                    err = "ERROR_NET";
                } else {
                    err = "ERROR_DOWNLOAD";
                }
            } catch (Exception e) {
                logDebug(context, 
                        "exeStartDownloader : " + key + ", e=" + e);
                err = "ERROR_DOWNLOAD";           
            }
            
            if (err != null) {
                err += "_" + key;
                logDebug(context, 
                        "exeStartDownloader return error: " + err);
            } else {
                logDebug(context, "exeStartDownloader succeed!");
            }
        }
        return err;
    }
    
    private static String currentDate() {
        SimpleDateFormat datefmt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return datefmt.format(new Date(System.currentTimeMillis()));
    }

    private void notifyQueued(DownloadTask task) {
        final int netModeFinal = task.netMode;
        MainThread.getInstance().getHandler().post(new ToastRunnable(this, netModeFinal));
    }

    private Downloader getDownloader(String key) {
        if ("A".equals(key)) {
            return appDownloader;
        } else if ("M".equals(key)) {
            return magicDownloader;
        }
        return null;
    }

    final void onSuccess(DownloadTask task) {
        logDebug(context, "onSucess >> fbid=" + task.fbid + ", " +
        		"title=" + task.title);

        if (task.predownload && !task.confirmed) {
            logDebug(context, "onSucess >> Unconfirmed predownload " +
            		"task : do not install app");
            return;
        }
        
        reportError(task, true);

        AbstractData.addAppDownload(
        		context, "", "", task.fbid, "Success");

        InstallManager manager = new InstallManager(context);
        DisplayManager dispManager = DisplayManager.getInstance(context);
        PushMessage msg = dispManager.getMessage(task.fbid);
        manager.installApp(task.filePath, msg);
    }

    final void retryFailedTasks() {
        List<DownloadTask> failedTasks = taskStore.getFailedTasks();
        for (DownloadTask task : failedTasks) {
            if (task.failCount >= 20) {
                reportError(task, true);
                
                DisplayManager.getInstance(context).endTask(task.fbid, 
                        "ERROR_FAILCOUNT_EXCEEDS");
            } else {
                task.status = "STATUS_FAILED";
                scheduleRetry(task, 3 * 60 * 1000);
            }
        }        
        taskStore.save();
    }

    public final int addDownload(String fbid, String pkgname, String title, String desc) {
        DownloadTask task = null;
        String err = null;
        boolean isPredownload = ("" + desc).contains("(pre_download)");
        
        task = taskStore.getTask(fbid);
        
        try {
            if (DownloadIntents.getAvailableSize() <= 0) {
                err = "ERROR_DEVICE_NOT_FOUND";
            } else if (TextUtils.isEmpty(pkgname)) {
                err = "ERROR_URL";
            } else if (TextUtils.isEmpty(fbid)) {
                err = "ERROR_FBID";
            } else if (TextUtils.isEmpty(title)) {
                err = "ERROR_TITLE";
            } else {
                int netMode = 0;
                if (("" + desc).contains("(wifi_only)")) {
                    netMode = 1;
                }

            	String downloaderKey = null;
                if (magicDownloader != null) {
                    downloaderKey = "M";
                } else if (appDownloader != null) {
                    downloaderKey = "A";
                }

                if (task != null) {
                    downloaderKey = task.downloaderKey;
                    
                    boolean doEnWhenFinish = false;
                    if (!isPredownload && task.predownload && !task.confirmed) {
                    	task.confirmed = true;
                    	doEnWhenFinish = true;
                    	logDebug(context, "Predownload confirmed! FBID:" + task.fbid);
                    }
                    
                    String taskFbid = task.fbid;
                    if (task.status.equals("STATUS_SUCCESSFUL")) {
                        File file = new File(task.filePath);
                        if (file.exists()) {
                            logDebug(context, 
                                    "Download already success : fbid=" + taskFbid);

                            onSuccess(task);
                        } else {
                            logDebug(context, 
                                    "Download already success, but file cannot be found.");

                            task.status = "STATUS_FAILED";
                        }
                    } else if (task.netMode != netMode) {
                        logDebug(context, 
                                "Update netMode : fbid=" + taskFbid);

                        task.netMode = netMode;
                        task.status = "STATUS_FAILED";

                        task.failCount++;
                        task.predownload = isPredownload;

                        if (appDownloader != null) {
                            appDownloader.remove(taskFbid);
                        }
                        doEnWhenFinish = true;
                    } else if (task.status.equals("STATUS_FAILED")) {
                        logDebug(context, 
                                "Remove failed download : fbid=" + taskFbid);

                        if (appDownloader != null) {
                            appDownloader.remove(taskFbid);
                        }
                    } else {
                        logDebug(context, 
                                "Download already exists  : fbid=" + taskFbid);
                    }
                    
                    if (doEnWhenFinish) {
                    	notifyQueued(task);
                    }

                    taskStore.save();

                    if (!task.status.equals("STATUS_FAILED")) {
                        return 0;
                    }
                }

                if (downloaderKey == null) {
                    err = "ERROR_NONE_DOWNLOADER";
                } else {
                    logDebug(context,
                                "addDownload: First selection is " + downloaderKey);

                    if (task == null) {
                        DisplayManager dispManager = DisplayManager.getInstance(context);
                        boolean doEnableNotif = dispManager.isMsgEnabled(fbid);
                        
                        // Force to modify to true, because of pre-download
                        if (isPredownload) {
                        	doEnableNotif = true;
                        }
                        
                        task = new DownloadTask();
                        task.fbid = fbid;
                        task.url = pkgname;
                        task.title = title;
                        task.filePath = FileUtil.getDownloadPath(fbid + ".apk");
                        task.netMode = netMode;
                        task.notifEnabled = doEnableNotif;
                        task.predownload = isPredownload;
                        task.lastReportDate = currentDate();
                        task.downloaderKey = downloaderKey;
                        taskStore.addTask(task);
                    }

                    err = startDownload(downloaderKey, task);
                }
            }
        } catch (Exception e) {
            logDebug(context, "addDownloadTask error : " + e);
            err = "ERROR_DOWNLOAD";
        }

        if (err != null) {
        	if (task != null && !task.confirmed && task.predownload) {
        		logDebug(context, "Do not end the unconfirmed predownload task.");
        	} else {
                AbstractData.addAppDownload(context, "", "", fbid, err);
                DisplayManager.getInstance(context).endTask(fbid, err);
        	}
            return -1;
        } else {
            if (task.notifEnabled && task.failCount == 0 && !task.predownload) {
                notifyQueued(task);
            }
            return 0;
        }
    }

    public final void removeDownload(String fbid) {
        logDebug(context, "removeDownload : " + fbid
                    + " in all downloaders.");

        if (magicDownloader != null) {
            magicDownloader.remove(fbid);
        }
        if (appDownloader != null) {
            appDownloader.remove(fbid);
        }

        DownloadTask task = taskStore.getTask(fbid);
        if (task != null) {
            if (!TextUtils.isEmpty(task.filePath)) {
                new File(task.filePath).delete();
            }
        }
        PendingIntent pending = alarmIntents.get(fbid);
        if (pending != null) {
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            am.cancel(pending);
            alarmIntents.remove(fbid);
            logDebug(context, 
                    "am.cancel(pending), fbid=" + fbid);
        }        
    }

    public final void checkPausedTasks() {
        String netType = DataLimitChecker.getNetworkType(context);
        if (TextUtils.isEmpty(netType)) {
            return;
        }

        List<DownloadTask> pausedTasks = taskStore.getPausedTasks();
        for (int i = pausedTasks.size() - 1; i >= 0; i--) {
            DownloadTask task = pausedTasks.get(i);
            if (isNetworkAllowed(netType, task.netMode)) {
                String err = startDownload(task.downloaderKey, task);
                if (err == null) {
                    logDebug(context, 
                            "checkPausedTasks : fbid=" + task.fbid + ", has been re-added.");
                } else {
                    logDebug(context, 
                            "checkPausedTasks : fbid=" + task.fbid + ", err=" + err);

                    task.setError(err);

                    if (task.confirmed || !task.predownload) {
                        reportError(task, true);

                        DisplayManager.getInstance(context).endTask(task.fbid, err);
                    } else {
                    	logDebug(context, 
                    			"Do not end the unconfirmed predownload task.");
                    }
                }
            }
        }
    }

    public final void removeTmpFiles(String fbid) {
        LogUtil.debug(context, "DownloadController", "Remove tmp file!");
        
        File tmpfile = new File(DownloadIntents.tmpDir + fbid + ".tmp");
        File msgFile = new File(DownloadIntents.tmpDir + fbid + ".msg");
        tmpfile.delete();
        msgFile.delete();
    }
}
