package com.lenovo.leos.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import com.lenovo.leos.appstore.activities.localmanage.CanUpdateAcitivity;
import com.lenovo.leos.appstore.activities.localmanage.CollectionAcitivity;
import com.lenovo.leos.appstore.activities.localmanage.DownloadManageAcitivity;
import com.lenovo.leos.appstore.activities.localmanage.HasInstalledAcitivity;
import com.lenovo.leos.appstore.adapter.LeMultiCanUpdateAppAdapter;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoadTest;
import com.lenovo.leos.appstore.widget.AppUpdateWidget;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app manager opened on its own through the update widget's link, in a new process (the store's start never ran):
 * it opens on the update page of its four pages, asks the server for updates and lists them, and the widget counts them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalManageContainerTest {

    @Test
    public void opensAloneOnTheUpdatePageAndListsTheUpdates() throws Exception {
        // the server holds notes 3 and weather 20, racer in the version installed
        LocalManageDataLoadTest.install("com.example.notes", 2, "Notes");
        LocalManageDataLoadTest.install("com.example.weather", 10, "Weather");
        LocalManageDataLoadTest.install("com.example.racer", 1, "Racer");
        try (StoreHost store = new StoreHost()) {
            android.app.Application app = RuntimeEnvironment.getApplication();
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            int widget = widgets.createWidget(AppUpdateWidget.class, R.layout.app_update);

            LocalManageContainer container = Robolectric.buildActivity(LocalManageContainer.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appmanager.do?page=update"))).setup().get();
            LocalManageDataLoadTest.settle(() -> LocalManageData.getCanUpdateAdapter() != null
                    && ((LeMultiCanUpdateAppAdapter) LocalManageData.getCanUpdateAdapter()).getCount() == 2);

            Class<?>[] pages = { DownloadManageAcitivity.class, CanUpdateAcitivity.class, HasInstalledAcitivity.class, CollectionAcitivity.class };
            int i = 0;
            for (String id : new String[] { app.getString(R.string.download_manage), app.getString(R.string.can_update),
                    app.getString(R.string.is_installed), app.getString(R.string.app_collection) }) {
                Activity page = container.getLocalActivityManager().getActivity(id);
                assertNotNull(id, page);
                assertEquals(pages[i++], page.getClass());
            }
            assertEquals(1, ((com.lenovo.leos.appstore.activities.view.LeViewPager) container.findViewById(R.id.viewpager)).getCurrentItem());

            assertTrue(store.ams.requests.toString(), store.ams.requests.contains("/ams/api/queryupgradeSmartv2.do"));
            LeMultiCanUpdateAppAdapter updates = (LeMultiCanUpdateAppAdapter) LocalManageData.getCanUpdateAdapter();
            List<String> rows = LocalManageDataLoadTest.rows(updates, updates.getListView());
            assertEquals(rows.toString(), 2, rows.size());
            assertTrue(rows.toString(), String.join("|", rows).matches(".*Notes.*2\\.0.*1\\.2.*"));
            assertTrue(rows.toString(), String.join("|", rows).matches(".*Weather.*10\\.0.*2\\.0.*"));
            // the header sums the two updates' sizes (1.1M and 2.4M)
            LocalManageDataLoadTest.settle(() -> LocalManageDataLoadTest.texts(container.getWindow().getDecorView(), new StringBuilder()).toString().contains("3.50M"));
            assertTrue(LocalManageDataLoadTest.texts(container.getWindow().getDecorView(), new StringBuilder()).toString().contains("3.50M"));
            View list = updates.getListView();
            assertTrue(list.getHeight() > 0 && list.isShown());
            // the first row's update button (its word set by the code) lies inside the window, clear of its edge, on its own background
            android.view.ViewGroup button = (android.view.ViewGroup) ((android.view.ViewGroup) list).getChildAt(0).findViewById(R.id.app_btn);
            View word = button.getChildAt(1);
            assertTrue(StoreHost.inWindow(word) && button.getLeft() + word.getRight() < list.getWidth() && button.getBackground() != null);

            TextView badge = (TextView) widgets.getViewFor(widget).findViewById(R.id.update_num);
            LocalManageDataLoadTest.settle(() -> "2".contentEquals(badge.getText()));
            assertEquals("2", badge.getText().toString());
        }
    }
}
