package com.lenovo.magicplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.magicplus.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The launcher screen: the shortcut request, the welcome page that starts the device service, and the store's splash. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();

    @Test
    public void aShortcutRequestReturnsTheShortcutAndFinishes() {
        // a launcher asks the apps that answer CREATE_SHORTCUT
        Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        ActivityInfo answering = app.getPackageManager().resolveActivity(request, 0).activityInfo;
        assertEquals(Main.class.getName(), answering.name);
        Main main = Robolectric.buildActivity(Main.class, request.setClassName(app, answering.name)).create().get();
        ShadowActivity shadow = shadowOf(main);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent target = shadow.getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Main.class.getName(), target.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theWelcomePageStartsTheDeviceServiceASecondLater() {
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // the test tag shows only for a test channel
        assertEquals(View.GONE, main.findViewById(R.id.test_tag).getVisibility());
        shadowOf(app).clearStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("com.lenovo.magicplus.device.DeviceService.StartByWelcome",
                shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void behindTheStoreGateTheSplashOpensTheStoreHome() {
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        app.onCreate();
        Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next;
        String opened = null;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            opened = next.getComponent() == null ? opened : next.getComponent().getClassName();
        }
        assertEquals(com.lenovo.leos.appstore.Main.class.getName(), opened);
    }
}
