/*
 * Records per-message download failures as JSON {"failCount": n} in the "download_retry"
 * preferences, keyed by fbid, and schedules the next attempt. addRetryTask reads the count and, at
 * 20 or more, ends the message's task through DisplayManager. Otherwise it saves the count plus
 * one and retries the download intent. On a first failure with notifications enabled and no
 * "_pre_download" in the title, it does this through a failure notification whose tap resends the
 * intent; in every other case it uses an alarm 30 to 60 minutes ahead. removeDownloadRetry deletes
 * the record.
 */
package com.lenovo.lsf.push.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.service.AppInstallService;
import com.lenovo.lsf.push.service.PackageIntentHelper;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadWorker {
    private static  DownloadWorker instance = null;
    private Context context = null;
    private DownloadWorker(Context ctx) {
        context = ctx.getApplicationContext();
    }
    
    /**
     * Synchronized, so concurrent first calls share one instance built on the application context.
     */
    public static synchronized  DownloadWorker getInstance(Context ctx) {
        if(instance == null) {
            instance = new DownloadWorker(ctx);
        }
        return instance;
    }
    

    /**
     * Read-modify-write of the stored JSON that keeps any other keys. A missing or empty record
     * starts from "{}", and a JSON error is logged without writing.
     */
    private void saveFailCount(String fbid, int count) {
        String rjson = readDownloadRetry(fbid);
        if (TextUtils.isEmpty(rjson)) {
            rjson = "{}";
        }
        try {
            JSONObject jRetry = new JSONObject(rjson);
            jRetry.put("failCount", count);
            saveDownloadRetry(fbid, jRetry.toString());
        } catch (JSONException e) {
            PushLogger.error(context, "DownloadWorker.setFailCount", "json e="
                    + e);
        }
    }

    private void saveDownloadRetry(String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("download_retry",
                Context.MODE_PRIVATE);
        // commit() writes synchronously, so the next read sees the new count.
        pref.edit().putString(key, value).commit();
        PushLogger.info(context, "DownloadWorker.saveDownloadRetry",
                "Save download =" + value + ", fbid=" + key);
    }

    private int getFailCount(String fbid) {
        // Returns 0 when no record exists, the JSON is unparsable, or the key is absent (optInt's
        // default).
        int count = 0;
        String jsonData = readDownloadRetry(fbid);
        if (jsonData != null) {
            try {
                JSONObject data = new JSONObject(jsonData);
                count = data.optInt("failCount");
            } catch (JSONException e) {
                PushLogger.error(context, "DownloadWorker.getFailCount", "json e="
                        + e);
            }
        }
        return count;
    }

    private String readDownloadRetry(String key) {
        SharedPreferences pref = context.getSharedPreferences("download_retry",
                Context.MODE_PRIVATE);
        String value = pref.getString(key, null);
        PushLogger.info(context, "DownloadWorker.readDownloadTry",
                "Read download =" + value + ", fbid=" + key);
        return value;
    }
    
    public synchronized void removeDownloadRetry(String key) {
        SharedPreferences pref = context.getSharedPreferences("download_retry",
                Context.MODE_PRIVATE);
        pref.edit().remove(key).commit();
        PushLogger.info(context, "DownloadWorker.removeDownloadRetry",
                "Remove download, fbid=" + key);
    }

    /**
     * Incremented for every PendingIntent and notification id. Since each is distinct,
     * FLAG_UPDATE_CURRENT never rewrites an earlier retry's extras.
     */
    private int requestCode = 0;
    private final int downloadTimes = 20;
    public void addRetryTask(String title, String url, String fbid) {
        synchronized (this) {
            PushLogger.info(context, "DownloadWorker.addRetryTask",
                    "Add retry task, fbid=" + fbid);
            int failCount = getFailCount(fbid);
            PushLogger.info(context, "DownloadWorker.addRetryTask", "failCount="
                    + failCount + ", downloadTimes=" + downloadTimes);
            // Example: a stored count of 0 through 19 schedules a retry and saves 1 through 20; a
            // stored 20 ends the task, allowing 20 retries in all.
            if (failCount >= (downloadTimes)) {
                DisplayManager.getInstance(context).endTask(fbid);
            } else {
                saveFailCount(fbid, failCount + 1);
                Intent retry = DisplayService.createDownloadIntent(context,
                        url, title, fbid);
                PendingIntent pi = PendingIntent.getService(context,
                        requestCode++, retry, PendingIntent.FLAG_UPDATE_CURRENT);
                SysMessage msg = DisplayManager.getInstance(context).getMessage(fbid);
                boolean showNotify = msg.notifyEnabled;
                // With ALLOWED_FAILURE_TIMES at 1, only a stored count of 0 notifies. Titles
                // containing "_pre_download" always take the alarm branch.
                if (showNotify && (failCount < ALLOWED_FAILURE_TIMES)
                        && !title.contains("_pre_download")) {
                    NotificationManager manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = new Notification(
                            android.R.drawable.stat_notify_error, null,
                            System.currentTimeMillis());
                    title = title.replace("_wifi_only", "");
                    Intent intent = AppInstallService.createIntent(context,
                            "com.lenovo.lsf.intent.internal.CLEAR_NOTIF");
                    intent.putExtra("fbid", fbid);
                    PackageIntentHelper.addPackageName(context, intent);
                    PendingIntent clearIntent = PendingIntent.getService(
                            context, requestCode++, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // Dismissing the notification sends a clear-notification intent carrying the
                    // fbid to AppInstallService.
                    notification.deleteIntent = clearIntent;
                    int contentResId = DisplayManager.getResourceId(context,
                            context.getPackageName(), "string",
                            "download_falied");
                    // Tapping the notification fires pi, which restarts the download.
                    notification.setLatestEventInfo(context, title,
                            context.getString(contentResId), pi);
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    manager.notify(requestCode++, notification);
                } else {
                    AlarmManager am = (AlarmManager) context
                            .getSystemService(Context.ALARM_SERVICE);
                    // nextInt gives 0 to 1799999 ms, so the delay runs from 30 minutes to just
                    // under 60. A positive "debug_delay" in seconds replaces it, for example 5
                    // becomes 5000 ms.
                    int retryDelay = new Random().nextInt(1800000) + 1800000;
                    int debug_retry_delay = context.getSharedPreferences(
                            "download_retry", Context.MODE_PRIVATE).getInt(
                            "debug_delay", 0);
                    if (debug_retry_delay > 0) {
                        retryDelay = debug_retry_delay * 1000;
                    }
                    PushLogger.info(context, "DownloadWorker.addRetryTask",
                            "Download retryDelay = " + retryDelay);
                    // ELAPSED_REALTIME does not wake the device; the retry fires at the next
                    // wake-up after the delay.
                    am.set(AlarmManager.ELAPSED_REALTIME,
                            retryDelay + SystemClock.elapsedRealtime(), pi);
                }
            }

        }
    }

    private final static int ALLOWED_FAILURE_TIMES = 1;
}
