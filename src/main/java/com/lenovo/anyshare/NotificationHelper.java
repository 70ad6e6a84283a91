/*
 * Posts and clears the app's status-bar notifications through NotificationManager, using custom
 * RemoteViews layouts found by name. The common notification and the transfer-progress
 * notification use separate ids. Both posting methods first cancel the common id. Tapping either
 * notification launches the runtime class of the passed context, with FLAG_ACTIVITY_SINGLE_TOP so
 * that an instance already on top is reused. cancelNotifications clears every id this class
 * defines.
 */
package com.lenovo.anyshare;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

public class NotificationHelper {

    /**
     * Base id; the other two ids are the next consecutive integers, so all three stay distinct.
     */
    private static final int NOTIFICATION_ID1 = 345626543;

    private static final int NOTIFICATION_ID2 = NOTIFICATION_ID1 + 1;

    private static final int NOTIFICATION_ID3 = NOTIFICATION_ID1 + 2;

    /**
     * Passing null for both title and ticket leaves the layout's own text unchanged.
     */
    public static void showDefaultNotification(Context context){
        NotificationHelper.showCommonNotification(context, null, null);
    }

    /**
     * percent is expected in 0..100 for the progress bar; a negative value hides the whole
     * transfer row, so -1 shows only the file-count line. The notification is ongoing, so the user
     * cannot swipe it away.
     */
    public static void showTransferProgress(Context context, long percent, int totalFileCount, int installFileCount) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(ResourceHelper.getResourceId(context, "drawable", "anyshare_ic_header"))
                .setOngoing(true);

        Intent intent = new Intent(context, context.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 here and -1 in showCommonNotification keep the two PendingIntents
        // distinct. FLAG_UPDATE_CURRENT refreshes an existing one instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // Create a RemoteViews
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), ResourceHelper.getResourceId(context, "layout", "anyshare_notify_progress"));
        if (percent < 0) {
            remoteViews.setViewVisibility(ResourceHelper.getResourceId(context, "id", "notify_transfer"), View.GONE);
        } else {
            remoteViews.setViewVisibility(ResourceHelper.getResourceId(context, "id", "notify_transfer"), View.VISIBLE);
            // The long is cast to int against a max of 100; for example, 42 fills 42 of 100 steps,
            // and the text below shows "42%".
            remoteViews.setProgressBar(ResourceHelper.getResourceId(context, "id", "notify_progress"), 100, (int)percent, false);
            remoteViews.setTextViewText(ResourceHelper.getResourceId(context, "id", "notify_info2"), percent + "%");
        }
        // Shown only when there is at least one file. The format string receives totalFileCount
        // and the sum, so 3 and 2 give the arguments 3 and 5.
        remoteViews.setViewVisibility(ResourceHelper.getResourceId(context, "id", "notify_info3"), (totalFileCount + installFileCount) > 0 ? View.VISIBLE : View.GONE);
        remoteViews.setTextViewText(ResourceHelper.getResourceId(context, "id", "notify_info3"), context.getString(ResourceHelper.getResourceId(context, "string", "anyshare_notify_install_ticket1"), totalFileCount, totalFileCount + installFileCount));

        builder.setContent(remoteViews);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the common notification so that it doesn't stay next to the progress one.
        notificationManager.cancel(NOTIFICATION_ID1);
        notificationManager.notify(NOTIFICATION_ID2, builder.build());
    }

    public static void showCommonNotification(Context context, String title, String ticket) {
        Notification notification = new Notification();
        notification.icon = ResourceHelper.getResourceId(context, "drawable", "anyshare_ic_header");
        notification.contentView = new RemoteViews(context.getPackageName(), ResourceHelper.getResourceId(context, "layout", "anyshare_notify_common"));
        if (title != null) {
            notification.contentView.setTextViewText(ResourceHelper.getResourceId(context, "id", "title2"), title);
        }
        if (ticket != null) {
            notification.contentView.setTextViewText(ResourceHelper.getResourceId(context, "id", "ticket"), ticket);
        }
        // Auto-cancel removes this notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, context.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        // A when of 0 sets the timestamp to the epoch instead of the posting time.
        notification.when = 0;
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling the same id before notifying makes this a fresh post rather than an in-place
        // update.
        manager.cancel(NOTIFICATION_ID1);
        manager.notify(NOTIFICATION_ID1, notification);
    }

    /**
     * Clears the progress and common notifications, plus NOTIFICATION_ID3, which nothing in this
     * class posts.
     */
    public static void cancelNotifications(Context context) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID1);
        manager.cancel(NOTIFICATION_ID2);
        manager.cancel(NOTIFICATION_ID2);
        manager.cancel(NOTIFICATION_ID3);
    }
}
