package com.lenovo.lsf.push.ui;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

/**
 * The system messages' service: CHECK_SYSTEM_MSG shows the messages now due and resumes paused
 * downloads, CANCEL_NOTIFICATION takes a message's notification away, DOWNLOAD starts a
 * message's APK download.
 */
public class DisplayService extends IntentService {
    static final String ACTION_DOWNLOAD = "com.lenovo.lsf.intent.internal.DOWNLOAD";

    public DisplayService() {
        super("DisplayService");
    }

    public static Intent createIntent(Context context, String action) {
        return new Intent(action, null, context, DisplayService.class);
    }

    public static Intent createDownloadIntent(Context context, String url, String name, String fbid) {
        Intent intent = createIntent(context, ACTION_DOWNLOAD);
        intent.putExtra("url", url);
        intent.putExtra("title", name);
        intent.putExtra("messagefbid", fbid);
        return intent;
    }

    /** An intent for the service of another app that takes its system messages. */
    public static Intent createComponentIntent(String packageName, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        String fbid = intent.getStringExtra("messagefbid");
        PushLogger.log(this, LogLevel.INFO, "DisplayService.onHandleIntent", "action=" + action + ", fbid=" + fbid);
        if (action.equals("com.lenovo.lsf.intent.internal.CHECK_SYSTEM_MSG")) {
            DisplayTrigger.getInstance(this).triggerDisplay();
            DownloadController.getInstance(this).checkPausedTasks();
        } else if (action.equals("com.lenovo.lsf.intent.internal.CANCEL_NOTIFICATION")) {
            Integer id = DisplayManager.notifIdByFbid.remove(fbid);
            if (id != null) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
            }
        } else if (action.equals(ACTION_DOWNLOAD)) {
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            if (ResourcesManager.getInstance(this).addDownload(url, title, null, fbid) != 0) {
                DownloadWorker.getInstance(this).addRetryTask(title, url, fbid);
            }
        }
    }
}
