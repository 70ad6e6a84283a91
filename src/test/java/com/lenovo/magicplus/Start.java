package com.lenovo.magicplus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start: runs the app as the phone's launcher would, and plays the host's part.
 * mvn test -Dtest=Start [-Dstart.seconds=N]
 * It resolves the manifest's MAIN/LAUNCHER activity and starts it, starts each activity and service
 * the app starts, idles the main looper, writes a screenshot of each screen to target/, and with
 * start.seconds stays up that long so that what the app serves on 127.0.0.1 can be used.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final Map<String, Service> services = new LinkedHashMap<>();
    private int screens;

    @Test
    public void start() throws Exception {
        // the host binds the manifest's services as a phone does; the device service stays on this machine
        System.setProperty("robolectric.bindRealServices", "true");
        System.setProperty("meplus.host", "127.0.0.1");
        // the phone's player plays its sounds (the ring the PC asks for): the host's player takes each as 4 s long
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // the phone is on Wi-Fi (the host's default network has no type name, which a phone always gives)
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        // the phone's mounted card with room (Robolectric's has none; the store asks under the lower-case path), and its own storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File card = android.os.Environment.getExternalStorageDirectory();
        card.mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(card, 1 << 20, 1 << 20, 1 << 20);
        org.robolectric.shadows.ShadowStatFs.registerStats(card.getCanonicalPath().toLowerCase(), 1 << 20, 1 << 20, 1 << 20);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // the card is the phone's primary storage volume, and the phone's media store files what its scanner is asked to scan
        shadowOf((android.os.storage.StorageManager) app.getSystemService(android.content.Context.STORAGE_SERVICE)).addStorageVolume(
                new org.robolectric.shadows.StorageVolumeBuilder("primary", card, "card", android.os.Process.myUserHandle(),
                        android.os.Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        Robolectric.setupContentProvider(com.lenovo.magicplus.host.HostMediaStore.class, "media");
        com.lenovo.magicplus.host.HostMediaStore.Scanner.register(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo main = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("the manifest has no MAIN/LAUNCHER activity", main);
        show(main.activityInfo, launcher);
        // two seconds at least: the welcome page starts the device service after one
        long last = System.currentTimeMillis();
        long end = last + 1000L * Long.getLong("start.seconds", 2L);
        do {
            host();
            Thread.sleep(50);
            // the phone's clock runs on with the host's, so delayed messages come due
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
        } while (last < end);
        System.out.println("start: " + screens + " screen(s), services " + services.keySet());
    }

    /** The host's part: what the app asked for since the last round. */
    private void host() throws Exception {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadow.getNextStartedService();
            if (intent != null) {
                startService(intent);
                continue;
            }
            intent = shadow.getNextStartedActivity();
            if (intent == null) {
                return;
            }
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                show(info.activityInfo, intent);
            } else {
                System.out.println("start: no activity here for " + intent);
            }
        }
    }

    private void startService(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (info == null) {
            System.out.println("start: no service here for " + intent);
            return;
        }
        ServiceInfo si = info.serviceInfo;
        // one instance per service, as a phone has: a bind already created it (and a bind is no start)
        Object bound = boundServices().get(new android.content.ComponentName(si.packageName, si.name));
        if (bound != null) {
            Map<?, ?> binds = org.robolectric.util.ReflectionHelpers.getField(bound, "binders");
            if (binds.containsKey(new Intent.FilterComparison(intent))) {
                return;
            }
            services.putIfAbsent(si.name, org.robolectric.util.ReflectionHelpers.getField(bound, "service"));
        }
        Service service = services.get(si.name);
        if (service == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(si.name);
            service = Robolectric.buildService(type, intent).create().get();
            services.put(si.name, service);
        }
        service.onStartCommand(intent, 0, services.size());
    }

    /** The services Robolectric's real binding created, by component. */
    private static Map<?, ?> boundServices() {
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
                org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
        Object real = org.robolectric.util.ReflectionHelpers.getField(instrumentation, "realBoundServices");
        return org.robolectric.util.ReflectionHelpers.getField(real, "records");
    }

    private void show(ActivityInfo info, Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File file = new File("target", "screen-" + (++screens) + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("start: " + type.getName() + " -> " + file);
        }
    }
}
