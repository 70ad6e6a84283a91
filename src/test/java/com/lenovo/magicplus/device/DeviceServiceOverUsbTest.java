package com.lenovo.magicplus.device;

import static com.lenovo.meplus.host.PcFrames.read;
import static com.lenovo.meplus.host.PcFrames.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.lenovo.meplus.deviceservice.socketserver.MeplusSocketServer;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLinkService;
import com.lenovo.meplus.deviceservice.webserver.IJettyService;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A PC client on 127.0.0.1 connects over the USB route: DeviceService reports it and takes its commands (services, ring). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceServiceOverUsbTest {
    private Application app;
    private SuperDeviceLinkService link;
    private MeplusSocketServer socketServer;
    private IJettyService web;
    private DeviceService service;

    @BeforeClass
    public static void loopback() {
        System.setProperty("meplus.host", "127.0.0.1");
    }

    @Before
    public void host() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        link = Robolectric.buildService(SuperDeviceLinkService.class).create().get();
        register("com.lenovo.superdevicelink.StartSuperDeviceLinkService", link, link.onBind(null));
        socketServer = Robolectric.buildService(MeplusSocketServer.class).create().get();
        register("com.lenovo.meplus.core.SOCKETSERVER_START", socketServer, socketServer.onBind(null));
        web = Robolectric.buildService(IJettyService.class).create().get();
        register("com.lenovo.meplus.core.WEBSERVER_START", web, web.onBind(null));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && (link.getDeviceManager().getLaunchBus().getSelfInfo().getVersion() & 4) == 0; i++) {
            Thread.sleep(50);
        }
    }

    private void register(String action, Service s, IBinder binder) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s.getClass()), binder);
    }

    @After
    public void stop() {
        if (service != null) {
            service.onDestroy();
        }
        socketServer.onDestroy();
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(web, "stopJetty");
        link.onDestroy();
    }

    private Intent waitForBroadcast(String action) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(b.getAction())) {
                    return b;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void pcComesOnlineAndAsksForServices() throws Exception {
        service = Robolectric.buildService(DeviceService.class,
                new Intent("com.lenovo.magicplus.device.DeviceService.Start")).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        String self = service.deviceServer.getLocalId();
        try (Socket pc = new Socket("127.0.0.1", 10005)) {
            pc.setSoTimeout(10000);
            send(pc, "{\"message_type\":\"ping\",\"is_ready\":\"is_ready\",\"_id\":\"7\"}");
            assertEquals("ready_ok", read(pc, "pong").getString("is_ready"));
            send(pc, "{\"message_type\":\"response\",\"client_name\":\"launch_service\",\"service_name\":\"launch_service\","
                    + "\"from_device\":\"pc-1\",\"to_device\":\"" + self + "\",\"body\":{\"device_id\":\"pc-1\","
                    + "\"device_alias\":\"Office PC\",\"device_type\":\"pc\",\"protocol_version\":\"3\"}}");
            Intent online = waitForBroadcast("com.lenovo.magicplus.action.PC_ONLINE");
            assertNotNull(online);
            assertEquals("pc-1", online.getStringExtra("device_id"));
            assertTrue(app.getSharedPreferences("device_status", Context.MODE_PRIVATE).getBoolean("connected", false));

            // the PC online, the phone binds the web server and hands it its app manager: the PC's
            // HTTP request to remove an app reaches the phone
            for (int i = 0; i < 200 && web.getAppManageListener() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            HttpURLConnection remove = (HttpURLConnection) new URL("http://127.0.0.1:8223/api/v1/app"
                    + "?task_id=t9&src_device_id=pc-1&package_name=com.example.maps").openConnection();
            remove.setRequestMethod("DELETE");
            assertEquals("{\"success\":1}", new String(remove.getInputStream().readAllBytes(), "UTF-8"));
            Intent uninstall = shadowOf(app).getNextStartedActivity();
            while (uninstall != null && !Intent.ACTION_DELETE.equals(uninstall.getAction())) {
                uninstall = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(uninstall);
            assertEquals("package:com.example.maps", uninstall.getDataString());
            assertNotNull(web.getWallpaperListener());
            assertNotNull(web.getRingtoneListener());

            send(pc, "{\"message_type\":\"message\",\"from_device\":\"pc-1\",\"to_device\":\"" + self + "\","
                    + "\"client_name\":\"pcsuite\",\"service_name\":\"meplusphone\","
                    + "\"body\":\"{\\\"msg_type\\\":\\\"support_service\\\",\\\"services\\\":{\\\"screencap\\\":true}}\"}");
            assertNotNull(waitForBroadcast("com.lenovo.magicplus.action.NEW_SERVICE_ONLINE"));

            // ring_device: the phone plays its ringtone (the host's player knows it as 4 s long)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                    new ShadowMediaPlayer.MediaInfo(4000, 0));
            send(pc, "{\"message_type\":\"message\",\"from_device\":\"pc-1\",\"to_device\":\"" + self + "\","
                    + "\"client_name\":\"pcsuite\",\"service_name\":\"meplusphone\","
                    + "\"body\":\"{\\\"msg_type\\\":\\\"phone_location_message\\\",\\\"action\\\":\\\"ring_device\\\"}\"}");
            for (int i = 0; i < 200 && service.ringPlayer == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(service.ringPlayer.isPlaying());
        }
        // the last PC gone, the phone lets the web server go
        for (int i = 0; i < 200 && shadowOf(app).getUnboundServiceConnections().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("com.lenovo.meplus.deviceservice.WebServerConnection",
                shadowOf(app).getUnboundServiceConnections().get(0).getClass().getName());
    }
}
