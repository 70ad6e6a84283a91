/*
 * Posts and cancels two status-bar notifications: one for a file at a given path and one for a
 * failed connection. getInstance stores the caller's Context in a static field and fetches the
 * NotificationManager if it has none yet. Both show methods read that static context, so
 * getInstance must be called first. Both show methods do nothing when
 * MagicAppUtil.isAppStoreInstalled returns true. Each notification uses one fixed number, 10001
 * for the file and 10002 for the connection failure, as both the PendingIntent request code and
 * the notify id, so a new post replaces the previous one of its kind.
 */
package com.lenovo.magicplus.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.magicplus.R;

public class NotificationHelper {
    /**
     * Shared by every caller through static fields, so the Context passed last to getInstance is
     * the one all later notifications use.
     */
    private static NotificationManager notificationManager = null;
    private static Context context = null;
    private static NotificationHelper instance = new NotificationHelper();

    /**
     * Overwrites the static context on every call but fetches the manager only once, so the
     * returned singleton never changes.
     */
    public static NotificationHelper getInstance(Context ctx) {
        context = ctx;
        if (notificationManager == null)
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        return instance;
    }

    public void showFileNotification(String filepath) {
        // Returns before any notification work when MagicAppUtil reports the app store as
        // installed.
        if (MagicAppUtil.isAppStoreInstalled(context)) return;
        // Fetches the manager again in case getInstance has not set it yet; this still needs the
        // static context to be non-null.
        if (notificationManager == null)
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = context.getResources().getString(R.string.app_name);

        String tickerText = context.getResources().getString(
                R.string.magic_file_notify);
        Notification notification = new Notification();
        // FLAG_AUTO_CANCEL makes the notification disappear when the user taps it.
        notification.flags = notification.flags
                | Notification.FLAG_AUTO_CANCEL;

        // the icon
        notification.icon = R.drawable.magicplus_ee_icon_online_mini;
        // the ticker at the top
        notification.tickerText = tickerText;
        notification.when = System.currentTimeMillis();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The tap resolves, through ACTION_VIEW, to whichever activity handles this magicplus URI.
        intent.setData(Uri.parse("magicplus://app.example/file.do"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The file path travels to the opened activity in the "savepath" extra.
        intent.putExtra("savepath", filepath);

        // With FLAG_UPDATE_CURRENT and the same request code, an existing PendingIntent gets the
        // new extras, so a tap opens the latest file path rather than an older one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 10001,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, appName, tickerText,
                pendingIntent);
        // Reusing id 10001 replaces any file notification already shown instead of adding a second
        // one.
        notificationManager.notify(10001, notification);
    }

    public void showConnectFailNotification(boolean bShow) {
        if (MagicAppUtil.isAppStoreInstalled(context)) return;
        if (notificationManager == null)
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        // With false, only the notification with id 10002 is cancelled; with true, it is built and
        // posted under that same id.
        if (!bShow) {
            notificationManager.cancel(10002);
        } else {
            String appName = context.getResources().getString(
                    R.string.magic_connect_fail_title);

            String tickerText = context.getResources().getString(
                    R.string.magic_connect_fail_summary);
            Notification notification = new Notification();
            notification.flags = notification.flags
                    | Notification.FLAG_AUTO_CANCEL;

            // the icon
            notification.icon = R.drawable.magicplus_ee_icon_online_mini;
            // the ticker at the top
            notification.tickerText = tickerText;
            notification.when = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("magicplus://app.example/connect_fail.do"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    10002, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, appName, tickerText,
                    pendingIntent);
            notificationManager.notify(10002, notification);
        }
    }
}
