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

/**
 * Home-screen widget that shows how many apps have updates and opens the app manager on tap. The
 * count arrives only through the "com.lenovo.leos.appstore.Apps_Update" broadcast.
 */
public class AppUpdateWidget extends AppWidgetProvider {
    private static final String TAG = "AppUpdateWidget";

    /**
     * Points the icon at the update page when there are updates, and at the installed page
     * otherwise. Both PendingIntents use request code 0 but differ by data URI, so they are
     * distinct and do not overwrite each other.
     */
    private static void updateClickListener(Context paramContext, RemoteViews views, boolean hasNews) {
        if (!hasNews) {
            {
                Intent localIntent3 = new Intent("android.intent.action.VIEW");
                localIntent3.setData(Uri.parse("magicplus://ptn/appmanager.do?page=installed"));
                PendingIntent localPendingIntent1 = PendingIntent.getActivity(paramContext, 0, localIntent3,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.widget_icon, localPendingIntent1);
            }
        } else {
            Intent localIntent1 = new Intent("android.intent.action.VIEW");
            localIntent1.setData(Uri.parse("magicplus://ptn/appmanager.do?page=update"));
            PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, 0, localIntent1,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_icon, localPendingIntent);
        }
    }

    public void onReceive(Context paramContext, Intent paramIntent) {
        LogHelper.i(TAG, "onReceive action=" + paramIntent.getAction());
        if (paramIntent.getAction().equals("com.lenovo.leos.appstore.Apps_Update")) {
            int updateApps = paramIntent.getIntExtra("needUpdate", 0);
            LogHelper.i(TAG, "Apps Update num=" + updateApps);
            try {
                RemoteViews localRemoteViews = new RemoteViews(paramContext.getPackageName(),R.layout.app_update);
                // Counts above 99 are shown as "99+" to fit the badge. A missing extra reads as 0.
                if (updateApps > 99)
                    localRemoteViews.setTextViewText(R.id.update_num, "99+");
                else
                    localRemoteViews.setTextViewText(R.id.update_num, String.valueOf(updateApps));
                // Zero or negative counts hide the badge, and the tap then opens the installed
                // page.
                if (updateApps > 0)
                    localRemoteViews.setViewVisibility(R.id.update_num, View.VISIBLE);
                else
                    localRemoteViews.setViewVisibility(R.id.update_num, View.GONE);
                updateClickListener(paramContext, localRemoteViews, updateApps > 0);
                // Updating by ComponentName applies the same views to every placed instance of
                // this widget.
                AppWidgetManager.getInstance(paramContext).updateAppWidget(
                        new ComponentName(paramContext.getPackageName(), AppUpdateWidget.class.getName()),
                        localRemoteViews);
            } catch (Exception e) {
                LogHelper.e(TAG, "Update app number error:", e);
            }
        }
        // The base class still has to see every intent, so the standard widget actions reach
        // onUpdate.
        super.onReceive(paramContext, paramIntent);
    }

    public void onUpdate(Context paramContext, AppWidgetManager paramAppWidgetManager, int[] paramArrayOfInt) {
        RemoteViews localRemoteViews = new RemoteViews(paramContext.getPackageName(),
                R.layout.app_update);
        // A plain update does not know the count, so the tap target falls back to the installed
        // page until the next count broadcast.
        updateClickListener(paramContext, localRemoteViews,false);
        paramAppWidgetManager.updateAppWidget(paramArrayOfInt, localRemoteViews);
        super.onUpdate(paramContext, paramAppWidgetManager, paramArrayOfInt);
    }
}
