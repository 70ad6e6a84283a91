package com.lenovo.anyshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for the sharing tests: the bound sharing service, and waiting for tasks. */
public class ShareHost {

    /** Lets bindService reach the app's ShareService, as the phone would. */
    public static void serveShareService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShareService.class),
                Robolectric.buildService(ShareService.class).create().get().onBind(null));
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
