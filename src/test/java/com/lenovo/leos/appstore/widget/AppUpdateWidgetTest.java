package com.lenovo.leos.appstore.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.lenovo.leos.appstore.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The update count broadcast reaches the placed widget: the badge shows the count, "99+" above 99, hidden at 0. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpdateWidgetTest {

    @Test
    public void badgeFollowsTheUpdateCount() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AppUpdateWidget.class, R.layout.app_update);

        app.sendBroadcast(new Intent("com.lenovo.leos.appstore.Apps_Update").putExtra("needUpdate", 7));
        ShadowLooper.idleMainLooper();
        TextView badge = widgets.getViewFor(id).findViewById(R.id.update_num);
        assertEquals("7", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        widgets.getViewFor(id).findViewById(R.id.widget_icon).performClick();
        assertEquals("magicplus://ptn/appmanager.do?page=update",
                shadowOf(app).getNextStartedActivity().getDataString());

        app.sendBroadcast(new Intent("com.lenovo.leos.appstore.Apps_Update").putExtra("needUpdate", 120));
        ShadowLooper.idleMainLooper();
        assertEquals("99+", ((TextView) widgets.getViewFor(id).findViewById(R.id.update_num)).getText().toString());

        app.sendBroadcast(new Intent("com.lenovo.leos.appstore.Apps_Update"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.update_num).getVisibility());
    }
}
