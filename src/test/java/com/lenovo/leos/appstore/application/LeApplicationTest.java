package com.lenovo.leos.appstore.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.utils.LeApp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * The app starts as the manifest's LeApplication in the store's main process: before the store gate opens it stops
 * at once; behind the gate (config:store true) it sets up the store.
 */
@RunWith(RobolectricTestRunner.class)
public class LeApplicationTest {

    @Test
    public void stopsBeforeTheGateAndSetsUpTheStoreBehindIt() {
        LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
        // the start ran with the gate closed: no store setup
        assertFalse(Setting.isInited());
        assertFalse(app.getApplicationInfo().processName == null);

        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        app.onCreate();

        assertTrue(Setting.isInited());
        assertSame(app, LeApp.getContext());
        assertNotNull(LeApp.getMainHandler());
        // the services the setup starts (the CPS check, the launch monitor by its action) are the manifest's
        java.util.Set<String> started = new java.util.HashSet<String>();
        for (android.content.Intent next; (next = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null;) {
            android.content.pm.ResolveInfo service = app.getPackageManager().resolveService(next, 0);
            assertNotNull(next.toString(), service);
            started.add(service.serviceInfo.name);
        }
        assertTrue(started.toString(), started.contains(com.lenovo.leos.appstore.services.CpsService.class.getName()));
        assertTrue(started.toString(), started.contains(com.lenovo.leos.appstore.services.AppLaunchMonitorService.class.getName()));
    }

    @Test
    public void aBusinessHandlerStillRunsLaterTasksAfterOneThrows() throws Exception {
        // as on a phone: an exception that ends a background looper is not kept for the test
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        try {
            android.os.Handler business = LeApp.getBusiness4Handler();
            business.post(new Runnable() {
                public void run() {
                    throw new IllegalStateException("a task fails");
                }
            });
            final CountDownLatch ran = new CountDownLatch(1);
            business.post(new Runnable() {
                public void run() {
                    ran.countDown();
                }
            });
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        } finally {
            ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
        }
    }
}
