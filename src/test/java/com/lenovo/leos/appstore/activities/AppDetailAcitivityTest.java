package com.lenovo.leos.appstore.activities;

import static com.lenovo.leos.appstore.StoreHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.StoreHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** App detail (appinfo.do?packagename=&versioncode=) shows the app the store server holds. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailAcitivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreHost store;

    @Before
    public void servers() throws Exception {
        store = new StoreHost();
    }

    @After
    public void stop() {
        store.close();
    }

    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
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

    @Test
    public void showsTheAppFromTheServer() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appinfo.do?packagename=com.example.notes&versioncode=3"));
        assertEquals(AppDetailAcitivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        AppDetailAcitivity screen = Robolectric.buildActivity(AppDetailAcitivity.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> texts(root, new ArrayList<String>()).contains("Notes"));
        assertTrue(store.ams.requests.toString(), store.ams.requests.contains("/ams/api/appinfo"));
        List<String> shown = texts(root, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Notes"));
        assertTrue(shown.toString(), shown.contains("1.1M"));
    }

    @Test
    public void aGameShowsItsScreenshotsGiftsAndStrategiesInItsTabs() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appinfo.do?packagename=com.example.chess&versioncode=7"));
        AppDetailAcitivity screen = Robolectric.buildActivity(AppDetailAcitivity.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        // a tab loads 100 ms after it is shown
        settle(() -> root.findViewById(R.id.appdetail_gallery) != null
                && ((GridView) root.findViewById(R.id.appdetail_gallery)).getAdapter() != null);
        // the detail, gift, strategy and comment tabs
        ViewPager tabs = (ViewPager) root.findViewById(R.id.detail_viewpager);
        assertEquals(4, tabs.getAdapter().getCount());
        GridView shots = (GridView) root.findViewById(R.id.appdetail_gallery);
        assertEquals(2, shots.getAdapter().getCount());
        shots.performItemClick(shots.getAdapter().getView(1, null, shots), 1, 1);
        Intent full = shadowOf(screen).getNextStartedActivity();
        assertEquals(SnapShotFullScreenActivity.class.getName(), full.getComponent().getClassName());
        SnapShotFullScreenActivity shown = Robolectric.buildActivity(SnapShotFullScreenActivity.class, full).setup().get();
        ViewPager pictures = (ViewPager) ((ViewGroup) shown.findViewById(R.id.full_screen_gallery_root)).getChildAt(0);
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals(1, pictures.getCurrentItem());

        tabs.setCurrentItem(1);
        settle(() -> texts(root, new ArrayList<String>()).toString().contains("Ten free hints"));
        assertTrue(store.ams.requests.contains("/ams/api/gamekeycardinfo"));
        tabs.setCurrentItem(2);
        settle(() -> texts(root, new ArrayList<String>()).contains("Win with the Italian opening"));
        assertTrue(texts(root, new ArrayList<String>()).contains("Win with the Italian opening"));
    }
}
