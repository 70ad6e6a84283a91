package com.lenovo.leos.appstore.activities.virus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The cloud scan (from the side menu) sends the installed apps to the store server and lists the dangers it names. */
@RunWith(RobolectricTestRunner.class)
public class CloudScanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreHost store;

    @Before
    public void servers() throws Exception {
        // the phone's apps, there before the store starts
        install("com.example.racer", "Racer");
        install("com.example.notes", "Notes");
        store = new StoreHost();
    }

    @After
    public void stop() {
        store.close();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The view is shown, has a size and lies inside the window. */
    private void install(String packageName, String label) throws Exception {
        File apk = File.createTempFile(packageName, ".apk");
        Files.write(apk.toPath(), packageName.getBytes("UTF-8"));
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void scansTheInstalledAppsAndListsTheDangers() throws Exception {
        LocalManageDataLoad.postInitData(app); // as the store's start does
        idleUntil(() -> AbstractLocalManager.getHasInstalledList() != null && AbstractLocalManager.getHasInstalledList().size() == 2);

        CloudScanActivity screen = Robolectric.buildActivity(CloudScanActivity.class,
                new Intent(app, CloudScanActivity.class).putExtra("tag", "cloud_scan")).setup().get();
        ListView list = screen.findViewById(R.id.cloud_scan_result_listview);
        View scan = screen.findViewById(R.id.cloud_scan_btn);
        StoreHost.assertInWindow(scan);
        scan.performClick();
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2 && list.getChildCount() > 2);

        assertTrue(store.ams.requests.contains("/ams/api/aw/appwash"));
        // the score and the danger rows, drawn in the window
        TextView score = screen.findViewById(R.id.cloud_scan_result_score_text);
        StoreHost.assertInWindow(score);
        assertEquals(screen.getString(R.string.cloud_scan_score_text, 80), score.getText().toString());
        List<String> shown = new ArrayList<String>();
        for (int i = 1; i < list.getChildCount(); i++) {
            StoreHost.assertInWindow(list.getChildAt(i));
            texts(list.getChildAt(i), shown);
        }
        assertTrue(shown.toString(), shown.contains("Racer") && shown.contains("Sends paid messages"));
        assertTrue(shown.toString(), !shown.contains("Notes"));
    }

    /** Two danger groups of one type each keep their own apps. */
    @Test
    public void twoGroupsOfOneTypeListOnlyTheirOwnApps() {
        com.lenovo.leos.ams.CloudScanDangerAppRequest.CloudScanDangerAppResponse answer =
                new com.lenovo.leos.ams.CloudScanDangerAppRequest.CloudScanDangerAppResponse();
        answer.parseFrom(("{\"result\":[{\"type\":\"AD\",\"name\":\"Pop-ups\",\"apks\":[{\"pn\":\"com.example.racer\"}]},"
                + "{\"type\":\"AD\",\"name\":\"Banners\",\"apks\":[{\"pn\":\"com.example.notes\"}]}]}").getBytes());
        assertEquals(2, answer.getResultCollection().size());
        assertEquals(1, answer.getResultCollection().get(0).getCollection().size());
        assertEquals(1, answer.getResultCollection().get(1).getCollection().size());
    }
}
