package com.lenovo.leos.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The store as its screen tests run it: behind the store gate, as the store runs once it is on (config:store, then
 * LeApplication set up again), pointed at the store server stand-in through the address server, checked in as the
 * store's start does, on Wi-Fi, with a mounted SD card.
 */
public class StoreHost implements AutoCloseable {
    public final AmsServer ams;
    public final AddressServer lds;

    public StoreHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a phone's mounted card with room (Robolectric's StatFs reports none; the store asks under the lower-case path)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        ShadowStatFs.registerStats(card.getCanonicalPath().toLowerCase(), 1 << 20, 1 << 20, 1 << 20);
        // a new process: the store loads the phone's apps afresh
        LocalManageDataLoad.setLoadLocalDate(false);
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        ((LeApplication) app).onCreate();
        ams = new AmsServer();
        lds = new AddressServer().put("rapp002", ams.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        AmsSession.initAms(app);
    }

    @Override
    public void close() {
        ams.close();
        lds.close();
    }

    /** Runs the main looper until done holds, for at most about six seconds of the host's time. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether the view is shown, has a size and lies whole inside its window. */
    public static boolean inWindow(android.view.View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        android.view.View window = v.getRootView();
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight();
    }

    public static void assertInWindow(android.view.View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        org.junit.Assert.assertTrue(v + " " + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1], inWindow(v));
    }

    /** The text's colour has a contrast of 4.5 or more to the colour behind it (its nearest plain background). */
    public static boolean readable(android.widget.TextView text) {
        return readable(text, text.getCurrentTextColor());
    }

    /** Text of that colour in the view reads against its nearest plain background (contrast 4.5 or more). */
    public static boolean readable(android.view.View text, int colour) {
        android.view.View v = text;
        while (!(v.getBackground() instanceof android.graphics.drawable.ColorDrawable)) {
            if (!(v.getParent() instanceof android.view.View)) {
                return false; // no plain colour behind it
            }
            v = (android.view.View) v.getParent();
        }
        float a = android.graphics.Color.luminance(colour) + 0.05f;
        float b = android.graphics.Color.luminance(((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor()) + 0.05f;
        return Math.max(a, b) / Math.min(a, b) >= 4.5;
    }
}
