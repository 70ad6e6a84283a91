/*
 * Shows a home-screen widget with the count of apps that have updates and sets where a tap on its
 * icon leads. onReceive handles a custom broadcast carrying the count. It builds new RemoteViews,
 * sets the badge text and visibility, chooses the tap target, and pushes the views to every
 * instance of this provider. onUpdate runs on system-driven refreshes and resets the widget to the
 * no-updates tap target. Both paths go through updateClickListener, so the tap target always
 * follows whether the count is above zero.
 */
package com.lenovo.leos.appstore.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.LogHelper;

public class AppUpdateWidget extends AppWidgetProvider {
    private static final String TAG = "AppUpdateWidget";

    /**
     * Attaches a deep link to widget_icon: the update page when hasNews is true, the installed
     * page otherwise. FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent but refreshes
     * its extras.
     */
    private static void updateClickListener(Context context, RemoteViews views, boolean hasNews) {
        if (!hasNews) {
            {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("magicplus://ptn/appmanager.do?page=installed"));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.widget_icon, pendingIntent);
            }
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("magicplus://ptn/appmanager.do?page=update"));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_icon, pendingIntent);
        }
    }

    public void onReceive(Context context, Intent intent) {
        LogHelper.i(TAG, "onReceive action=" + intent.getAction());
        // Only this action is handled here. Every other action reaches super.onReceive, which
        // dispatches the standard widget callbacks such as onUpdate.
        if (intent.getAction().equals("com.lenovo.leos.appstore.Apps_Update")) {
            // A missing extra reads as 0, which hides the badge and sends taps to the installed
            // page.
            int updateApps = intent.getIntExtra("needUpdate", 0);
            LogHelper.i(TAG, "Apps Update num=" + updateApps);
            // Any failure while building or pushing the views is logged and swallowed, so
            // super.onReceive still runs.
            try {
                RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.app_update);
                // The badge text is capped, for example 150 becomes "99+" and 7 becomes "7". A
                // count of 0 is written as "0" but then hidden below.
                if (updateApps > 99)
                    views.setTextViewText(R.id.update_num, "99+");
                else
                    views.setTextViewText(R.id.update_num, String.valueOf(updateApps));
                if (updateApps > 0)
                    views.setViewVisibility(R.id.update_num, View.VISIBLE);
                else
                    views.setViewVisibility(R.id.update_num, View.GONE);
                updateClickListener(context, views, updateApps > 0);
                // Updating by ComponentName replaces the views of all instances of this provider
                // without needing their widget IDs.
                AppWidgetManager.getInstance(context).updateAppWidget(
                        new ComponentName(context.getPackageName(), AppUpdateWidget.class.getName()),
                        views);
            } catch (Exception e) {
                LogHelper.e(TAG, "Update app number error:", e);
            }
        }
        super.onReceive(context, intent);
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.app_update);
        // The badge's text and visibility are not set here, so they show whatever the layout
        // defines until the next count broadcast arrives.
        updateClickListener(context, views,false);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
