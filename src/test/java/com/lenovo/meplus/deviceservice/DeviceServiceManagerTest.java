package com.lenovo.meplus.deviceservice;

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

import com.lenovo.meplus.deviceservice.socketserver.MeplusSocketServer;
import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLinkService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.SuperDeviceLinkApi;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.TokenManager;
import com.lenovo.meplus.deviceservice.superdevicelink.service.discovery.DiscoveryService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.lan.LanConnection;
import com.lenovo.meplus.host.PassportServer;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone-side session API over the device-link service and the socket server, with a PC
 * client on 127.0.0.1:10005.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceServiceManagerTest {
    private Application app;
    private SuperDeviceLinkService link;
    private MeplusSocketServer socketServer;
    private DeviceServiceApi api;

    private static PassportServer passport;

    @BeforeClass
    public static void loopback() throws Exception {
        System.setProperty("meplus.host", "127.0.0.1");
        passport = new PassportServer(8225);
    }

    @AfterClass
    public static void closePassport() {
        passport.stop();
    }

    @Before
    public void host() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a phone with no network: the PC comes over USB, or is dialled from a discover code
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the phone's series, which it gives the PC as its name
        org.robolectric.shadows.ShadowSystemProperties.override("ro.lenovo.series", "K900 series");
        link = Robolectric.buildService(SuperDeviceLinkService.class).create().get();
        register("com.lenovo.superdevicelink.StartSuperDeviceLinkService", link, link.onBind(null));
        socketServer = Robolectric.buildService(MeplusSocketServer.class).create().get();
        register("com.lenovo.meplus.core.SOCKETSERVER_START", socketServer, socketServer.onBind(null));
        shadowOf(Looper.getMainLooper()).idle();
        // the link is up once it has signed in and logged in its channels
        for (int i = 0; i < 200 && !"online".equals(link.getDeviceManager().getLaunchBus().getSelfInfo().state); i++) {
            Thread.sleep(50);
        }
    }

    private void register(String action, Service service, IBinder binder) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service.getClass()), binder);
    }

    @After
    public void stop() throws Exception {
        if (api != null) {
            api.stop();
        }
        if (socketServer != null) {
            socketServer.onDestroy();
        }
        link.onDestroy();
        // the link goes down on a thread of its own; the next test starts a fresh one
        for (int i = 0; i < 100 && SuperDeviceLinkApi.getInstance() == link.getDeviceManager(); i++) {
            Thread.sleep(50);
        }
    }

    private DeviceServiceApi session() {
        DeviceServiceApi session = DeviceServiceManager.getInstance().createSession(app, "meplusphone", "sig", "meplusphone");
        shadowOf(Looper.getMainLooper()).idle();
        return session;
    }

    @Test
    public void sessionBindsTheServicesAndReportsReady() {
        final List<String> ready = new ArrayList<>();
        DeviceServiceManager.RuntimeListener listener = new DeviceServiceManager.RuntimeListener() {
            @Override
            public void onDiscoveryReady() {
                ready.add("discovery");
            }

            @Override
            public void onSocketReady() {
                ready.add("socket");
            }
        };
        DeviceServiceManager.getInstance().addListener(listener);
        api = session();
        DeviceServiceManager.getInstance().removeListener(listener);
        assertEquals(Arrays.asList("discovery", "socket"), ready);
        assertEquals(link.getDeviceManager().getSelfId(), api.getLocalId());
        assertTrue((api.getStatus() & 4) != 0);
        // the link signed the device in with the passport server
        assertEquals("user-" + api.getLocalId(), app.getSharedPreferences("config.xml", 0).getString("userID", ""));
    }

    /**
     * The PC client says who it is over the USB link, as the PC suite does after its ping.
     */
    private static void announce(Socket pc, String self) throws Exception {
        send(pc, "{\"message_type\":\"response\",\"client_name\":\"launch_service\",\"service_name\":\"launch_service\","
                + "\"from_device\":\"pc-1\",\"to_device\":\"" + self + "\",\"body\":{\"device_id\":\"pc-1\","
                + "\"device_alias\":\"PC\",\"device_type\":\"pc\",\"protocol_version\":\"3\"}}");
    }

    @Test
    public void pcOnUsbTalksWithThePhoneClient() throws Exception {
        api = session();
        final BlockingQueue<Device2> online = new LinkedBlockingQueue<>();
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        api.setDeviceListener(new DeviceServiceApi.DeviceListener() {
            public void onDeviceChanged(Device2 device, String s) { }
            public void onDeviceFound(Device2 device) { }
            public void onDeviceLost(String s, String s1) { }
            public void onDeviceRemoved(Device2 device) { }
            public void onDeviceUpdated(Device2 device, String s) {
                online.add(device);
            }
            public void onServiceFound(String s, ServiceInfo info) { }
            public void onServiceLost(String s, ServiceInfo info) { }
        });
        api.setMessageListener(new DeviceServiceApi.MessageListener() {
            public void onMessage(String from, String client, String id, String body) {
                received.add(from + "|" + client + "|" + body);
            }
        });
        String self = api.getLocalId();
        try (Socket pc = new Socket("127.0.0.1", 10005)) {
            pc.setSoTimeout(10000);
            send(pc, "{\"message_type\":\"ping\",\"is_ready\":\"is_ready\",\"_id\":\"7\"}");
            JSONObject pong = read(pc, "pong");
            assertEquals("ready_ok", pong.getString("is_ready"));
            assertEquals(self, pong.getString("device_id"));

            announce(pc, self);
            Device2 device = online.poll(10, TimeUnit.SECONDS);
            assertNotNull(device);
            assertEquals("pc-1", device.getDeviceId());
            assertTrue(device.getFlags().isUsb());

            send(pc, "{\"message_type\":\"message\",\"from_device\":\"pc-1\",\"to_device\":\"" + self + "\","
                    + "\"client_name\":\"pcsuite\",\"service_name\":\"meplusphone\",\"body\":\"{\\\"msg_type\\\":\\\"hello\\\"}\"}");
            assertEquals("pc-1|pcsuite|{\"msg_type\":\"hello\"}", received.poll(10, TimeUnit.SECONDS));

            assertTrue(api.bindDevice("pc-1", "{\"msg_type\":\"reply\"}"));
            JSONObject reply = read(pc, "message");
            assertEquals("pc-1", reply.getString("to_device"));
            assertEquals("meplusphone", reply.getString("service_name"));
            assertEquals("reply", reply.getJSONObject("body").getString("msg_type"));
        }
    }

    @Test
    public void progressBroadcastGoesOnToThePc() throws Exception {
        api = session();
        try (Socket pc = new Socket("127.0.0.1", 10005)) {
            pc.setSoTimeout(10000);
            announce(pc, api.getLocalId());
            for (int i = 0; i < 100 && api.connectDevice("pc-1") == -1; i++) {
                Thread.sleep(50);
            }
            app.sendBroadcast(new Intent("com.lenovo.meplus.sdk.message")
                    .putExtra("msg", "{\"msg_type\":\"CALLLOG_MESSAGE\",\"action\":\"EXPORT_PROGRESS\",\"progress\":10}"));
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject progress = read(pc, "message");
            assertEquals("core_service", progress.getString("service_name"));
            assertEquals(10, progress.getJSONObject("body").getInt("progress"));
        }
    }

    @Test
    public void discoverCodeDialsThePcOnTheLan() throws Exception {
        api = session();
        try (ServerSocket pcServer = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            pcServer.setSoTimeout(10000);
            // the PC gives two addresses: nothing answers at the first, the phone tries the next
            String code = Base64.getEncoder().encodeToString(("2#127.0.0.2,127.0.0.1#" + pcServer.getLocalPort()).getBytes(StandardCharsets.UTF_8));
            assertEquals(0, api.checkDevice(code));
            try (Socket phone = pcServer.accept()) {
                phone.setSoTimeout(10000);
                JSONObject status = read(phone, "online");
                assertEquals(api.getLocalId(), status.getString("device_id"));
            }
        }
    }

    @Test
    public void mainActivityRegistersWithTheRuntime() {
        final List<String> ready = new ArrayList<>();
        MeplusRuntime.RuntimeListener listener = new MeplusRuntime.RuntimeListener() {
            @Override
            public void onDeviceDiscoveryServiceReady() {
                ready.add("discovery");
            }

            @Override
            public void onWebServerServiceReady() {
                ready.add("web");
            }
        };
        MeplusRuntime.getInstance().addServiceReadyListener(listener);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MeplusCore is running", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("discovery"), ready);
        main.pause().stop().destroy();
        MeplusRuntime.getInstance().removeServiceReadyListener(listener);
    }

    @Test
    public void coreFramesAnswerUsbPingAndOnline() throws Exception {
        api = session();
        try (Socket pc = new Socket("127.0.0.1", 10005)) {
            pc.setSoTimeout(10000);
            send(pc, "{\"message_type\":\"usb_ping\"}");
            read(pc, "usb_pong");
            send(pc, "{\"message_type\":\"online\",\"protocol_version\":\"3\"}");
            JSONObject response = read(pc, "usb_response");
            assertEquals(api.getLocalId(), response.getString("device_id"));
            assertEquals("K900 series", response.getString("device_alias"));
        }
    }

    @Test
    public void discoveryStartsAgainAfterAStop() {
        DiscoveryService discovery = new DiscoveryService(app);
        discovery.startDiscovery(10005);
        discovery.stopDiscovery();
        assertEquals(0, discovery.startDiscovery(10005));
        discovery.stopDiscovery();
    }

    @Test
    public void appRegisteredWithoutAContextDisconnects() {
        new SuperDeviceLinkProxy(null, "meplusphone", 0, null).disconnect();
    }

    @Test
    public void lanPortIsZeroWhenNoServerListens() throws Exception {
        LanConnection connection = new LanConnection(app, null, null);
        assertEquals(0, portWithin5s(connection));
        // the address to listen on is not the phone's: no port binds
        System.setProperty("meplus.host", "192.0.2.1");
        try {
            connection.startServer();
            assertEquals(0, portWithin5s(connection));
        } finally {
            System.setProperty("meplus.host", "127.0.0.1");
        }
    }

    private static int portWithin5s(LanConnection connection) throws Exception {
        FutureTask<Integer> port = new FutureTask<>(connection::getServerPort);
        Thread asker = new Thread(port);
        asker.setDaemon(true);
        asker.start();
        return port.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void pcThatWentOfflineGetsATokenAgain() {
        TokenManager tokens = TokenManager.getInstance();
        assertTrue(tokens.generateToken("pc-2", "7"));
        // the PC goes offline, then comes back online
        assertTrue(tokens.removeToken("pc-2"));
        assertTrue(tokens.generateToken("pc-2", "7"));
        tokens.removeToken("pc-2");
    }

    @Test
    public void batteryChangeGoesToThePc() throws Exception {
        api = session();
        try (Socket pc = new Socket("127.0.0.1", 10005)) {
            pc.setSoTimeout(10000);
            announce(pc, api.getLocalId());
            for (int i = 0; i < 100 && api.connectDevice("pc-1") == -1; i++) {
                Thread.sleep(50);
            }
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100).putExtra("status", 2));
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject battery = read(pc, "message").getJSONObject("body");
            assertEquals("BATTERY_INFORMATION_MESSAGE", battery.getString("msg_type"));
            assertEquals(42, battery.getInt("level"));
        }
    }
}
