package com.lenovo.lsf.push.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.msg.PushMessage;
import com.lenovo.lsf.push.service.PackageIntentHelper;
import com.lenovo.lsf.push.service.SysMessageIntentService;
import com.lenovo.lsf.push.util.DataLimitChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Keeps the system messages on show: posts each one's notification, opens DisplayActivity when
 * it is clicked and ends it (notification gone) once done.
 */
public class DisplayManager {
    /** Notification id of each message on show. */
    public static HashMap<String, Integer> notifIdByFbid = new HashMap<String, Integer>();
    private static DisplayManager instance;
    private static int nextNotifId = 0x7050;
    private final Context context;
    private final LinkedHashMap<String, SysMessage> messages = new LinkedHashMap<String, SysMessage>();

    private DisplayManager(Context context) {
        this.context = context;
    }

    public static synchronized DisplayManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DisplayManager(context.getApplicationContext());
        }
        return instance;
    }

    /** A resource of the package by type and name (0 when missing). */
    public static int getResourceId(Context context, String pkg, String type, String name) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    public synchronized SysMessage getMessage(String fbid) {
        return fbid == null ? null : messages.get(fbid);
    }

    public synchronized ArrayList<SysMessage> getMessages() {
        return new ArrayList<SysMessage>(messages.values());
    }

    /** Messages show while push is switched on. */
    public boolean isMsgEnabled(String fbid) {
        SysMessage msg = getMessage(fbid);
        return DataLimitChecker.isSwitchOn(context) && (msg == null || msg.notifyEnabled);
    }

    public boolean shouldShowNotification(SysMessage msg) {
        return msg.notifyEnabled && DataLimitChecker.isSwitchOn(context);
    }

    public String getNetModes(String fbid) {
        SysMessage msg = getMessage(fbid);
        return msg == null || msg.netModes == null ? "" : msg.netModes;
    }

    public String getActiveIcon(String fbid) {
        SysMessage msg = getMessage(fbid);
        return msg == null ? null : msg.activeIcon;
    }

    /** Keeps the message and posts its notification; a click goes to SysMessageIntentService. */
    public void showMessage(SysMessage msg) {
        synchronized (this) {
            messages.put(msg.fbid, msg);
        }
        PushLogger.log(context, LogLevel.INFO, "DisplayManager.showMessage", "fbid=" + msg.fbid);
        if (!shouldShowNotification(msg)) {
            return;
        }
        Intent click = PackageIntentHelper.addPackageName(context,
                SysMessageIntentService.createIntent(context, "com.lenovo.leos.push.intent.SYS_NOTIFICATION"));
        click.putExtra("messagefbid", msg.fbid);
        notify(msg.fbid, msg.title, msg.content, click);
        Intent stat = PackageIntentHelper.addPackageName(context,
                SysMessageIntentService.createIntent(context, "com.lenovo.leos.push.intent.SYS_NOTIFICATION_STAT"));
        stat.putExtra("statType", "display");
        stat.putExtra("messagefbid", msg.fbid);
        context.startService(stat);
    }

    /** The notification was clicked: the message opens in DisplayActivity. */
    public void handleClick(SysMessage msg) {
        if (msg == null) {
            return;
        }
        Intent stat = PackageIntentHelper.addPackageName(context,
                SysMessageIntentService.createIntent(context, "com.lenovo.leos.push.intent.SYS_NOTIFICATION_STAT"));
        stat.putExtra("statType", "click");
        stat.putExtra("messagefbid", msg.fbid);
        context.startService(stat);
        Intent show = new Intent(context, DisplayActivity.class);
        show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        show.putExtra("showtype", msg.showType);
        show.putExtra("title", msg.title);
        show.putExtra("messagefbid", msg.fbid);
        show.putExtra("url", msg.download == null ? null : msg.download.url);
        show.putExtra("netmodes", getNetModes(msg.fbid));
        show.putExtra("dialogiconurl", msg.iconUrl);
        show.putExtra("dialogimages", msg.images);
        show.putExtra("dialogdesc", msg.content);
        show.putExtra("alertdesc", msg.content);
        show.putExtra("alertpositivebutton", context.getString(getResourceId(context, context.getPackageName(), "string", "push_download")));
        show.putExtra("alertnegativebutton", context.getString(getResourceId(context, context.getPackageName(), "string", "push_back")));
        context.startActivity(show);
    }

    public void endTask(String fbid) {
        endTask(fbid, null);
    }

    /** The message is done (installed, failed with err, or dismissed): its notification goes. */
    public void endTask(String fbid, String err) {
        PushLogger.log(context, LogLevel.INFO, "DisplayManager.endTask", "fbid=" + fbid + ", err=" + err);
        synchronized (this) {
            messages.remove(fbid);
        }
        Integer id = notifIdByFbid.remove(fbid);
        if (id != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
    }

    /** The app of a message is installed: a notification that opens it. */
    public void showInstallSuccessNotif(String pkg, String fbid, String activeIcon) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch != null) {
            SysMessage msg = getMessage(fbid);
            String title = msg == null ? pkg : msg.name;
            notify(fbid + "_ins", title, context.getString(getResourceId(context, context.getPackageName(), "string", "push_install_success")), launch);
        }
    }

    /** Posts a download's notification for the message (true: posted here). */
    public boolean checkIconPkg(PushMessage msg, String title, String text, Intent intent, Intent clearIntent,
            int flags, int defaults) {
        String key = msg instanceof SysMessage ? ((SysMessage) msg).fbid : title;
        notify(key, title, text, intent);
        return true;
    }

    private void notify(String key, String title, String text, Intent target) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "push");
        } else {
            builder = new Notification.Builder(context);
        }
        int id;
        synchronized (DisplayManager.class) {
            id = nextNotifId++;
        }
        PendingIntent pending = target.getComponent() != null
                && (target.getAction() == null || Intent.ACTION_MAIN.equals(target.getAction()))
                ? PendingIntent.getActivity(context, id, target, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(context, id, target, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(getResourceId(context, context.getPackageName(), "drawable", "push_sys_notify"))
                .setContentTitle(title).setContentText(text).setAutoCancel(true).setContentIntent(pending);
        notifIdByFbid.put(key, id);
        nm.notify(id, builder.build());
    }
}
