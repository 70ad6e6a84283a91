/*
 * Stand-in for the host: a phone's widget host applies updateAppWidget(ComponentName, views) to every
 * placed widget of that provider; Robolectric's AppWidgetManager handles only the update by widget id.
 * This shadow gives the by-provider update the same effect.
 */
package com.lenovo.magicplus.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetUpdates extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
