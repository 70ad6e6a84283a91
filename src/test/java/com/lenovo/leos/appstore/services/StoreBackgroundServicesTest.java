package com.lenovo.leos.appstore.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The store's background services behind the gate: update checks at their intervals, app usage, the launch poll. */
@RunWith(RobolectricTestRunner.class)
public class StoreBackgroundServicesTest {
    private static final String CHECKED = "com.lenovo.leos.appstore.check.connectivity";
    private final LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
    private AmsServer ams;
    private AddressServer lds;

    @Before
    public void openTheStore() throws Exception {
        ams = new AmsServer();
        lds = new AddressServer().put("rapp002", ams.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.onCreate();
        AmsSession.initAms(app);
    }

    @After
    public void stop() {
        ams.close();
        lds.close();
    }

    @Test
    public void onWifiTheSelfUpdateCheckWaitsHalfAnHourAfterTheLastOne() {
        // the store's screens are closed
        com.lenovo.leos.appstore.utils.LeApp.setLeStoreRunning(false);
        AutoUpdateIntentService service = Robolectric.buildIntentService(AutoUpdateIntentService.class).create().get();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        long tenMinutesAgo = System.currentTimeMillis() - 10 * 60 * 1000L;
        Setting.putLong(CHECKED, tenMinutesAgo);
        Setting.commit();
        ams.requests.clear();
        service.onHandleIntent(connectivity);
        assertFalse(ams.requests.contains("/ams/api/checkupdate"));
        assertEquals(tenMinutesAgo, Setting.getLong(CHECKED, 0));

        Setting.putLong(CHECKED, System.currentTimeMillis() - 3600 * 1000L);
        Setting.commit();
        service.onHandleIntent(connectivity);
        assertTrue(ams.requests.toString(), ams.requests.contains("/ams/api/checkupdate"));
        assertTrue(System.currentTimeMillis() - Setting.getLong(CHECKED, 0) < 60 * 1000L);
    }

    @Test
    public void appUsageIsTracedOnceADayAndRefreshedEachTime() {
        AppUsageIntentService service = Robolectric.buildIntentService(AppUsageIntentService.class).create().get();
        service.onHandleIntent(new Intent());
        long traced = Setting.getLong("KEY_CHECK_APP_USAGE_TIME", 0);
        long refreshed = Setting.getLong("KEY_REFRESH_APP_USAGE_TIME", 0);
        assertTrue(traced > 0);

        service.onHandleIntent(new Intent());
        assertEquals(traced, Setting.getLong("KEY_CHECK_APP_USAGE_TIME", 0));
        assertTrue(Setting.getLong("KEY_REFRESH_APP_USAGE_TIME", 0) >= refreshed);
    }

    @Test
    public void theLaunchMonitorFetchesItsAppsAndPolls() throws Exception {
        AppLaunchMonitorService service = Robolectric.buildService(AppLaunchMonitorService.class,
                new Intent("action_magicplus_schedule_monit_app_lanuch")).create().startCommand(0, 1).get();
        java.util.List<String> started = new java.util.ArrayList<String>();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
            started.add(next.getAction());
        }
        assertTrue(started.toString(), started.contains("action_fetch_monit_lanuch_apps"));
        for (int i = 0; i < 100 && service.lastCheckTime == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(service.lastCheckTime > 0);
        service.timer.cancel();
    }

    @Test
    public void theLaunchPollEndsWithTheMonitor() {
        org.robolectric.android.controller.ServiceController<AppLaunchMonitorService> monitor = Robolectric.buildService(
                AppLaunchMonitorService.class, new Intent("action_magicplus_schedule_monit_app_lanuch")).create().startCommand(0, 1);
        java.util.Timer poll = monitor.get().timer;
        monitor.destroy();
        try {
            // a cancelled timer takes no more tasks
            poll.schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 0);
            org.junit.Assert.fail("the poll still runs after the monitor was destroyed");
        } catch (IllegalStateException cancelled) {
        } finally {
            poll.cancel();
        }
    }
}
