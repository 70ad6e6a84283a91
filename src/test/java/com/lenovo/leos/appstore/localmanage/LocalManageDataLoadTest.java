package com.lenovo.leos.appstore.localmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;
import com.lenovo.leos.appstore.LocalManageContainer;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.appstore.adapter.LeMultiCanUpdateAppAdapter;
import com.lenovo.leos.appstore.adapter.LeMultiHasInstalledAppAdapter;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.widget.AppUpdateWidget;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The store's start asks the store server for updates of the installed apps (queryupgradeSmartv2): the app manager's
 * update page lists the apps the server has newer, the update widget counts them, the installed page lists the apps.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalManageDataLoadTest {

    public static void install(String packageName, int versionCode, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon; // the lists leave out apps without an icon
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static List<String> rows(Adapter adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, parent), new StringBuilder()).toString().trim());
        }
        return rows;
    }

    public static StringBuilder texts(View v, StringBuilder out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Lets the phone's clock run (the start waits a second before it asks) until done holds. */
    public static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void theReportedAppListKeepsANameWithQuotes() throws Exception {
        com.lenovo.leos.appstore.Application notes = new com.lenovo.leos.appstore.Application();
        notes.setPackageName("com.example.notes");
        notes.setName("Notes \"Pro\"");
        notes.setVersion("1.2 \"beta\"");
        com.lenovo.leos.ams.AppListReportRequest report = new com.lenovo.leos.ams.AppListReportRequest(RuntimeEnvironment.getApplication());
        report.setData(java.util.Collections.singletonList(notes));
        byte[] gzip = android.util.Base64.decode(report.getPost().substring("GZIP:".length()), 0);
        String body = new String(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(gzip)).readAllBytes(), "UTF-8");
        org.json.JSONObject sent = new org.json.JSONObject(body).getJSONArray("appinfo").getJSONObject(0);
        assertEquals("Notes \"Pro\"", sent.getString("nn"));
        assertEquals("1.2 \"beta\"", sent.getString("vn"));
    }

    @Test
    public void theStartAsksForUpdatesAndTheAppManagerListsThem() throws Exception {
        // the phone's apps; the server holds chess 7 and weather 20, racer in the version installed
        install("com.example.chess", 5, "Chess");
        install("com.example.weather", 18, "Weather");
        install("com.example.racer", 1, "Racer");
        try (StoreHost store = new StoreHost()) {
            android.app.Application app = RuntimeEnvironment.getApplication();
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            int widget = widgets.createWidget(AppUpdateWidget.class, R.layout.app_update);

            LocalManageDataLoad.refresh(app, "Init", false); // as the store's start (InitService) calls it
            TextView badge = (TextView) widgets.getViewFor(widget).findViewById(R.id.update_num);
            settle(() -> badge.getText().length() > 0);
            assertTrue(store.ams.requests.toString(), store.ams.requests.contains("/ams/api/queryupgradeSmartv2.do"));
            assertEquals("2", badge.getText().toString());

            LocalManageContainer manager = Robolectric.buildActivity(LocalManageContainer.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appmanager.do?page=update"))).setup().get();
            settle(() -> LocalManageData.getCanUpdateAdapter() != null && LocalManageData.getHasInstalledAdapter() != null
                    && ((Adapter) LocalManageData.getHasInstalledAdapter()).getCount() == 3);
            LeMultiCanUpdateAppAdapter updates = (LeMultiCanUpdateAppAdapter) LocalManageData.getCanUpdateAdapter();
            List<String> updateRows = rows(updates, updates.getListView());
            assertEquals(updateRows.toString(), 2, updateRows.size());
            assertTrue(updateRows.toString(), String.join("|", updateRows).matches(".*Chess.*5\\.0.*5\\.1.*"));
            assertTrue(updateRows.toString(), String.join("|", updateRows).matches(".*Weather.*18\\.0.*2\\.0.*"));
            // the page's header sums the two updates' sizes (3.0M and 2.4M)
            settle(() -> texts(manager.getWindow().getDecorView(), new StringBuilder()).toString().contains("5.40M"));
            assertTrue(texts(manager.getWindow().getDecorView(), new StringBuilder()).toString().contains("5.40M"));

            LeMultiHasInstalledAppAdapter installed = (LeMultiHasInstalledAppAdapter) LocalManageData.getHasInstalledAdapter();
            String installedRows = String.join("|", rows(installed, installed.getListView()));
            for (String row : new String[] { "Chess.*5\\.0", "Weather.*18\\.0", "Racer.*1\\.0" }) {
                assertTrue(installedRows, installedRows.matches(".*" + row + ".*"));
            }
            // the apps carry no install time: each row says the date is unknown
            assertEquals(installedRows, 3, installedRows.split("Install date unknown", -1).length - 1);
        }
    }
}
