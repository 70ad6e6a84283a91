package com.lenovo.magicplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lenovo.meplus.deviceservice.Device2;
import com.lenovo.meplus.deviceservice.DeviceServiceApi;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** DeviceService: the PC comes online and goes offline; its commands get their answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceServiceTest {
    private Application app;
    private DeviceService service;
    /** What the service sent to the PC through its session (method name, then the arguments). */
    static final List<Object[]> sent = new ArrayList<>();

    /** The session's answers go to this recorder instead of the socket server. */
    static DeviceServiceApi recordingSession() {
        return (DeviceServiceApi) Proxy.newProxyInstance(DeviceServiceApi.class.getClassLoader(),
                new Class<?>[] {DeviceServiceApi.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getLocalId")) {
                        return "phone-1";
                    }
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    if (args != null) {
                        for (Object a : args) {
                            call.add(a);
                        }
                    }
                    sent.add(call.toArray());
                    Class<?> type = method.getReturnType();
                    return type == int.class ? (Object) 0 : type == boolean.class ? (Object) true : null;
                });
    }

    static Device2 pc() {
        Device2 pc = new Device2();
        pc.setDeviceId("pc-7");
        pc.setDeviceName("Office PC");
        return pc;
    }

    @Before
    public void setUp() {
        sent.clear();
        app = RuntimeEnvironment.getApplication();
        // a phone's storage path, without the host's "external-cache" (the trash scan skips "cache" paths)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sdcard"));
        service = Robolectric.buildService(DeviceService.class,
                new Intent("com.lenovo.magicplus.device.DeviceService.Start")).create().startCommand(0, 1).get();
        service.deviceServer = recordingSession();
        service.deviceNotifier.setRemoteService(service.deviceServer);
        // what the session's discovery-ready event does first
        service.registerListeners();
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void pcOnlineOverUsbThenOffline() {
        service.connectionCallback.onDeviceUpdated(pc(), "4");
        Intent online = lastBroadcast("com.lenovo.magicplus.action.PC_ONLINE");
        assertNotNull(online);
        assertEquals("pc-7", online.getStringExtra("device_id"));
        assertEquals("Office PC", online.getStringExtra("device_name"));
        assertTrue(online.getBooleanExtra("usb", false));
        SharedPreferences status = app.getSharedPreferences("device_status", Context.MODE_PRIVATE);
        assertTrue(status.getBoolean("connected", false));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(10000));

        service.connectionCallback.onDeviceChanged(pc(), "4");
        assertNotNull(lastBroadcast("com.lenovo.magicplus.action.PC_OFFLINE"));
        assertEquals(false, status.getBoolean("connected", true));

        service.onStartCommand(new Intent("com.lenovo.magicplus.device.DeviceService.Stop"), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A code scanned while the service runs (the welcome page started it) is dialled at once. */
    @Test
    public void qrCodeScannedWhileRunningDialsThePc() {
        service.onStartCommand(new Intent("com.lenovo.magicplus.device.DeviceService.Start")
                .putExtra("qr_code_result", "MiMxMC4wLjAuNSM0MDAx"), 0, 2);
        assertTrue(repliesToPc(), repliesToPc().contains("checkDevice, MiMxMC4wLjAuNSM0MDAx"));
    }

    @Test
    public void commandsFromThePc() {
        service.connectionCallback.onDeviceUpdated(pc(), "0");
        DeviceMessageListener fromPc = new DeviceMessageListener(service);

        fromPc.onMessage("pc-7", "pc", "1", "{\"msg_type\":\"support_service\",\"services\":{\"playto\":true,\"backup\":true,\"screencap\":false}}");
        assertNotNull(lastBroadcast("com.lenovo.magicplus.action.NEW_SERVICE_ONLINE"));

        fromPc.onMessage("pc-7", "pc", "2", "{\"msg_type\":\"APK_SHA1\"}");
        Intent scan = shadowOf(app).getNextStartedService();
        while (scan != null && !"com.lenovo.leplus.providers.SHA1_SCAN".equals(scan.getAction())) {
            scan = shadowOf(app).getNextStartedService();
        }
        assertNotNull(scan);

        android.telecom.TelecomManager telecom = (android.telecom.TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        shadowOf(telecom).setIsInCall(true);
        fromPc.onMessage("pc-7", "pc", "9", "{\"msg_type\":\"ignore_call\"}");
        assertEquals(false, telecom.isInCall());

        // the screen-capture daemon publishes its port; the phone passes it on
        org.robolectric.shadows.ShadowSystemProperties.override("log.screencap.port", "5555");
        fromPc.onMessage("pc-7", "pc", "11", "{\"msg_type\":\"enable_fast_screenshot\"}");
        shadowOf(com.lenovo.magicplus.BackgroundHandlers.getBusiness1Handler().getLooper()).idle();
        assertTrue(repliesToPc(), repliesToPc().contains("\"msg_type\":\"enable_fast_screenshot\"") && repliesToPc().contains("\"port\":\"5555\",\"success\":\"y\""));

        // moving an app needs the root helper; without it the PC hears that it failed
        fromPc.onMessage("pc-7", "pc", "10", "{\"msg_type\":\"apk_move\",\"package_name\":\"" + app.getPackageName() + "\",\"move_to\":\"sd\"}");
        shadowOf(com.lenovo.magicplus.BackgroundHandlers.getBusiness1Handler().getLooper()).idle();
        assertTrue(repliesToPc(), repliesToPc().contains("\"move_to\":\"sd\",\"success\":\"n\""));

        fromPc.onMessage("pc-7", "pc", "3", "{\"msg_type\":\"clipboard\",\"action\":\"set_clipboard\",\"msg\":\"hello from the PC\"}");
        shadowOf(Looper.getMainLooper()).idle();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello from the PC", clipboard.getText().toString());

        // the PC's new config file goes to /data through the root helper
        try (com.lenovo.meplus.host.NacServer nac = new com.lenovo.meplus.host.NacServer()) {
            service.deviceCallback.open("{\"msg_type\":\"update_magicplus_config\"}", "/sdcard/magicplus.json");
            shadowOf(com.lenovo.magicplus.BackgroundHandlers.getBusiness1Handler().getLooper()).idle();
            assertTrue(nac.lines.toString(), nac.lines.contains("/system/bin/cat '/sdcard/magicplus.json' > /data/json_test"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void appCommandsFromThePc() throws Exception {
        service.connectionCallback.onDeviceUpdated(pc(), "4");
        DeviceServiceApi.ChannelListener channel = service.deviceCallback;
        channel.close("y", new String[] {"com.example.notes"});
        assertTrue(app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("com.example.notes", false));
        channel.close("n", new String[] {"com.example.notes"});
        assertEquals(false, app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("com.example.notes", true));

        java.io.File apk = new java.io.File(app.getFilesDir(), "notes.apk");
        apk.createNewFile();
        channel.onEvent("task-1", "pc-7", apk.getPath(), "0");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:" + apk.getPath(), install.getDataString());

        channel.onData("task-2", "pc-7", "com.example.notes");
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        // without the root helper the phone cannot hide the app, and tells the PC so
        channel.openWith("hide", new String[] {"com.example.notes"});
        shadowOf(com.lenovo.magicplus.BackgroundHandlers.getBusiness1Handler().getLooper()).idle();
        String replies = "";
        for (Object[] call : sent) {
            replies += java.util.Arrays.toString(call);
        }
        assertTrue(replies, replies.contains("\"msg_type\":606") && replies.contains("\"success\":0"));
    }

    private String repliesToPc() {
        StringBuilder all = new StringBuilder();
        for (Object[] call : sent) {
            all.append(java.util.Arrays.toString(call)).append('\n');
        }
        return all.toString();
    }

    @Test
    public void locationFromThePc() {
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        service.connectionCallback.onDeviceUpdated(pc(), "0");
        DeviceMessageListener fromPc = new DeviceMessageListener(service);
        fromPc.onMessage("pc-7", "pc", "4", "{\"msg_type\":\"phone_location_message\",\"action\":\"query_device_location\"}");
        shadowOf(Looper.getMainLooper()).idle();
        for (String provider : lm.getAllProviders()) {
            android.location.Location fix = new android.location.Location(provider);
            fix.setLatitude(39.9);
            fix.setLongitude(116.4);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
        }
        shadowOf(Looper.getMainLooper()).idle();
        String replies = repliesToPc();
        assertTrue(replies, replies.contains("bindDevice, pc-7") && replies.contains("\"latitude\":39.9"));
    }

    @Test
    public void trashScanAndCleanFromThePc() throws Exception {
        // the scanner's storage, as it found it when first asked
        java.io.File sd = com.lenovo.magicplus.appinfo.ExternalSdDetector.StorageType.EXTERNAL_STORAGE.getDisk();
        sd.mkdirs();
        java.io.File log = new java.io.File(sd, "old-run.log");
        java.io.FileOutputStream out = new java.io.FileOutputStream(log);
        out.write("a line of log\n".getBytes());
        out.close();
        // the folder of an app that is gone, as the trash table (seeded from raw/cachepath) names it
        java.io.File leftover = new java.io.File(sd, "kugou/log");
        leftover.mkdirs();
        java.nio.file.Files.write(new java.io.File(leftover, "1.xlog").toPath(), new byte[2048]);
        service.connectionCallback.onDeviceUpdated(pc(), "0");
        DeviceMessageListener fromPc = new DeviceMessageListener(service);
        fromPc.onMessage("pc-7", "pc", "5", "{\"msg_type\":\"trash_clean\",\"action\":\"start_trash_scan\",\"context\":\"c1\"}");
        for (int i = 0; i < 200 && !repliesToPc().contains("trash_scan_end"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String replies = repliesToPc();
        assertTrue(replies, replies.contains("trash_scan_end") && replies.contains("old-run.log"));
        assertTrue(replies, replies.contains("\"group\":\"soft_trash\",\"key\":\"" + new java.io.File(sd, "kugou").getPath().replace("/", "\\/")));

        fromPc.onMessage("pc-7", "pc", "6", "{\"msg_type\":\"trash_clean\",\"action\":\"start_trash_clean\",\"key\":\"log_file\",\"context\":\"c1\"}");
        for (int i = 0; i < 100 && !repliesToPc().contains("trash_cleaning_end"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(repliesToPc().contains("trash_cleaning_end"));
        assertEquals(false, log.exists());
    }

    @Test
    public void reverseTetheringFromThePc() {
        com.lenovo.magicplus.host.ReverseTetheringDaemon.install(app);
        service.connectionCallback.onDeviceUpdated(pc(), "4");
        DeviceMessageListener fromPc = new DeviceMessageListener(service);
        fromPc.onMessage("pc-7", "pc", "7", "{\"msg_type\":\"reverse_tethering\",\"action\":\"open\"}");
        shadowOf(Looper.getMainLooper()).idle();
        fromPc.onMessage("pc-7", "pc", "8", "{\"msg_type\":\"reverse_tethering\",\"action\":\"close\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String replies = repliesToPc();
        assertTrue(replies, replies.contains("\"action\":\"open\",\"result\":\"on\""));
        assertTrue(replies, replies.contains("\"action\":\"close\",\"result\":\"off\""));
    }

    /** The tethering daemon fails to start: the PC still hears an open result. */
    @Test
    public void reverseTetheringStartFailureIsAnswered() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.lenovo.reversetetheringdeamon.IReverseTetheringStart"),
                new android.content.ComponentName("com.lenovo.reversetetheringdeamon", "Start"),
                new com.lenovo.reversetethering.IReverseTetheringStart.Stub() {
                    @Override
                    public android.os.IBinder asBinder() {
                        return this;
                    }

                    @Override
                    public String start() throws android.os.RemoteException {
                        throw new android.os.RemoteException("tethering failed");
                    }
                });
        service.connectionCallback.onDeviceUpdated(pc(), "4");
        new DeviceMessageListener(service).onMessage("pc-7", "pc", "7", "{\"msg_type\":\"reverse_tethering\",\"action\":\"open\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(repliesToPc(), repliesToPc().contains("\"action\":\"open\""));
    }

    @Test
    public void callsAndMessagesGoToThePc() {
        Robolectric.setupContentProvider(com.lenovo.magicplus.host.HostTelephony.class, "sms");
        Robolectric.setupContentProvider(com.lenovo.magicplus.host.HostTelephony.class, "mms");
        Robolectric.setupContentProvider(com.lenovo.magicplus.host.HostTelephony.class, "call_log");
        service.connectionCallback.onDeviceUpdated(pc(), "4");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(repliesToPc(), repliesToPc().contains("\"number\":\"5550100\",\"name\":\"\",\"type\":\"INCOMING\",\"result\":\"NORMAL\""));

        shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE, "5550100");
        android.content.ContentValues missed = new android.content.ContentValues();
        missed.put("number", "5550100");
        missed.put("date", System.currentTimeMillis());
        missed.put("type", android.provider.CallLog.Calls.MISSED_TYPE);
        app.getContentResolver().insert(android.net.Uri.parse("content://call_log/calls"), missed);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(repliesToPc(), repliesToPc().contains("\"result\":\"MISSING\""));

        android.content.ContentValues sms = new android.content.ContentValues();
        sms.put("thread_id", 1);
        sms.put("address", "5550100");
        sms.put("body", "see you at 5");
        sms.put("date", System.currentTimeMillis());
        sms.put("type", 1);
        app.getContentResolver().insert(android.net.Uri.parse("content://sms/"), sms);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(repliesToPc(), repliesToPc().contains("\"msg_type\":701"));
    }

    /** The MMS provider dates its rows in seconds; a new MMS still reaches the PC. */
    @Test
    public void newMmsGoesToThePc() {
        Robolectric.setupContentProvider(com.lenovo.magicplus.host.HostTelephony.class, "sms");
        Robolectric.setupContentProvider(com.lenovo.magicplus.host.HostTelephony.class, "mms");
        Robolectric.setupContentProvider(com.lenovo.magicplus.host.HostTelephony.class, "call_log");
        service.connectionCallback.onDeviceUpdated(pc(), "4");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        android.content.ContentValues mms = new android.content.ContentValues();
        mms.put("thread_id", 1);
        mms.put("date", System.currentTimeMillis() / 1000);
        mms.put("msg_box", 1);
        app.getContentResolver().insert(android.net.Uri.parse("content://mms/"), mms);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(repliesToPc(), repliesToPc().contains("\"is_mms\":\"y\""));
    }

    @Test
    public void wifiStopAndReceivedFile() {
        service.connectionCallback.onDeviceUpdated(pc(), "0");
        app.sendBroadcast(new Intent("com.lenovo.magicplus.action.STOP_WIFI"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(repliesToPc(), repliesToPc().contains("broadcastMessage, {\"msg_type\":\"xmpp_logout\""));
        assertNotNull(lastBroadcast("com.lenovo.magicplus.action.PC_OFFLINE"));

        app.sendBroadcast(new Intent("com.lenovo.magicplus.receivefile").putExtra("savePath", "/sdcard/meplus/report.pdf"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(10001));
    }
}
