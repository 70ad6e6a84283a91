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
                    return method.getReturnType() == int.class ? 0 : null;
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
        service = Robolectric.buildService(DeviceService.class,
                new Intent("com.lenovo.magicplus.device.DeviceService.Start")).create().startCommand(0, 1).get();
        service.deviceServer = recordingSession();
        service.deviceNotifier.setRemoteService(service.deviceServer);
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

        fromPc.onMessage("pc-7", "pc", "3", "{\"msg_type\":\"clipboard\",\"action\":\"set_clipboard\",\"msg\":\"hello from the PC\"}");
        shadowOf(Looper.getMainLooper()).idle();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello from the PC", clipboard.getText().toString());
    }
}
