package com.lenovo.leos.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lenovo.leos.appstore.activities.view.FeaturedView;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.appstore.services.InitService;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The store home behind the gate: the tabs come from the server's menus, a deep link picks the tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
    private AmsServer ams;
    private AddressServer lds;

    @Before
    public void openTheStore() throws Exception {
        ams = new AmsServer();
        lds = new AddressServer().put("rapp002", ams.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        // on Wi-Fi (on 2G the store reads the home from its cache only)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.onCreate();
        // not the first start: the install-recommend screen's days are over, so the splash goes to the home
        com.lenovo.leos.appstore.common.Setting.setFirstLaunchTime(1);
    }

    @After
    public void stop() {
        ams.close();
        lds.close();
    }

    static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs InitService as the splash starts it, then opens Main with the intent launchMainPage sends. */
    private Main openHome(Uri deepLink) throws Exception {
        InitService service = Robolectric.buildIntentService(InitService.class).create().get();
        java.lang.reflect.Method handle = InitService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent(app, InitService.class));
        InitService.launchMainPage(app, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        intent.setData(deepLink);
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    @Test
    public void theHomeShowsTheServersMenusAsTabsWithTheirFeaturedLists() throws Exception {
        Main main = openHome(null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Featured", ((com.viewpagerindicator.TitleProvider) pager.getAdapter()).getTitle(0));
        FeaturedView featured = (FeaturedView) pager.getChildAt(pager.getChildCount() - 1);
        ListView list = (ListView) featured.findViewById(R.id.listView);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertTrue(list.getAdapter().getCount() > 1);
    }

    @Test
    public void aDeepLinkOpensTheTabItNames() throws Exception {
        Main main = openHome(Uri.parse("magicplus://ptn/page.do?cmmap_id=1"));
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theSideMenuOpensFromTheLinkAndItsEntriesStartTheirScreens() throws Exception {
        Main main = openHome(Uri.parse("magicplus://ptn/page.do?magicplus_connect=true"));
        SettingWindow menu = (SettingWindow) main.findViewById(R.id.setting_window);
        assertTrue(menu.isShowing());
        assertEquals(android.view.View.VISIBLE, menu.getVisibility());
        Object[][] entries = {
                { R.id.btnMyGifts, com.lenovo.leos.appstore.activities.GiftContainer.class },
                { R.id.btnSetting, LeApp.getSettingActivityClass() },
                { R.id.btnHelp, LeApp.getHelpActivityClass() },
                { R.id.btnAbout, com.lenovo.leos.appstore.activities.AboutMeActivity.class },
                { R.id.btnResponse, LeApp.getAppStoreFeedBackClass() },
                { R.id.btnManageImage, com.lenovo.leos.appstore.gallery.GalleryActivity.class },
                { R.id.btnManageApp, LocalManageContainer.class },
                { R.id.btnMoveApp, AppMoveManageContainer.class },
                { R.id.btnScan, com.lenovo.leos.appstore.activities.virus.CloudScanActivity.class },
                { R.id.btnNetworkCheck, com.lenovo.leos.appstore.activities.CheckNetworkActivity.class } };
        shadowOf(app).clearNextStartedActivities();
        for (Object[] entry : entries) {
            menu.findViewById((Integer) entry[0]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
        }
        menu.findViewById(R.id.btnRecFile).performClick();
        assertEquals("magicplus://pc-link.example/file.do", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
