package com.lenovo.leos.appstore.activities.localmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.LocalManageContainer;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.LeMultiHasInstalledAppAdapter;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The installed page lists the phone's apps; its uninstall button hands the app to the phone's uninstaller (no root here). */
@RunWith(RobolectricTestRunner.class)
public class HasInstalledAcitivityTest {

    @Test
    public void listsTheInstalledAppsAndUninstallsOne() throws Exception {
        LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        app.onCreate();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.notes";
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon; // the list leaves out apps without an icon
        shadowOf(app.getPackageManager()).installPackage(info);

        Robolectric.buildActivity(LocalManageContainer.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appmanager.do?page=2"))).setup();
        LeMultiHasInstalledAppAdapter adapter = null;
        for (int i = 0; i < 300 && (adapter == null || adapter.findApp("com.example.notes") == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            adapter = (LeMultiHasInstalledAppAdapter) LocalManageData.getHasInstalledAdapter();
        }
        Application notes = adapter.findApp("com.example.notes");
        assertNotNull(notes);

        // on screen the row's uninstall button has its own background, clear of the window's right edge
        android.view.ViewGroup list = (android.view.ViewGroup) adapter.getListView();
        View shown = list.getChildAt(adapter.getAppResult().indexOf(notes)).findViewById(R.id.app_btn);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        assertTrue(shown.isShown() && shown.getWidth() > 0 && at[0] + shown.getWidth() < shown.getRootView().getWidth() && shown.getBackground() != null);
        View row = adapter.getView(adapter.getAppResult().indexOf(notes), null, adapter.getListView());
        row.findViewById(R.id.app_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        while (uninstall != null && !Intent.ACTION_DELETE.equals(uninstall.getAction())) {
            uninstall = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(uninstall);
        assertEquals("package:com.example.notes", uninstall.getDataString());
    }

    @Test
    public void theDateOrderListsTheNewestInstallFirstAndCountsTheYears() {
        LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        app.onCreate();
        long day = 24 * 3600 * 1000L;
        String[] packages = { "com.example.older", "com.example.recent", "com.example.old" };
        long[] ages = { 800 * day, 2 * day, 10 * day };
        java.util.List<Application> apps = new java.util.ArrayList<Application>();
        for (int i = 0; i < 3; i++) {
            Application installed = new Application();
            installed.setPackageName(packages[i]);
            installed.setAppLocalDate(System.currentTimeMillis() - ages[i]);
            apps.add(installed);
        }
        // what the installed page's date order (its default) does with the list
        LocalManageTools.sortListAsAppTime(apps);
        assertEquals("com.example.recent", apps.get(0).getPackageName());
        assertEquals("com.example.old", apps.get(1).getPackageName());
        assertEquals("com.example.older", apps.get(2).getPackageName());
        assertEquals(app.getString(R.string.localmanage_hasinstalled_years_ago, 2),
                AbstractLocalManager.getInstalledTimeMap().get("com.example.older"));
    }

    @Test
    public void theSortButtonDropsDownTheNamedOrders() throws Exception {
        LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        app.onCreate();
        LocalManageContainer manager = Robolectric.buildActivity(LocalManageContainer.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appmanager.do?page=2"))).setup().get();
        String installed = app.getString(R.string.is_installed);
        for (int i = 0; i < 300 && manager.getLocalActivityManager().getActivity(installed) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View page = manager.getLocalActivityManager().getActivity(installed).getWindow().getDecorView();
        page.findViewById(R.id.btn_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View orders = shadowOf(app).getLatestPopupWindow().getContentView();
        int[] names = { R.string.localmanage_hasinstalled_dialog_order_name, R.string.localmanage_hasinstalled_dialog_order_date,
                R.string.localmanage_hasinstalled_dialog_order_space };
        int[] ids = { R.id.btnSortName, R.id.btnSortDate, R.id.btnSortSpace };
        for (int i = 0; i < 3; i++) {
            android.widget.Button order = (android.widget.Button) orders.findViewById(ids[i]);
            assertEquals(app.getString(names[i]), order.getText().toString());
            assertTrue(order.getWidth() > 0 && order.getHeight() > 0);
        }
        orders.findViewById(R.id.btnSortSpace).performClick();
        assertEquals(app.getString(R.string.localmanage_hasinstalled_dialog_order_space),
                ((android.widget.TextView) page.findViewById(R.id.topSortTextView)).getText().toString());
    }
}
