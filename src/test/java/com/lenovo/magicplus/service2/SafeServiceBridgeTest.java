package com.lenovo.magicplus.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lenovo.magicplus.host.SecurityApp;
import com.lenovo.meplus.deviceservice.DeviceServiceApi;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The PC's "safe_service" channel reaches the security app and its answers go back to the PC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeServiceBridgeTest {
    private final List<String> toPc = new ArrayList<>();

    @Test
    public void virusHealthBatteryAndRankReachTheSecurityApp() {
        Application app = RuntimeEnvironment.getApplication();
        SecurityApp.install(app);
        DeviceServiceApi session = (DeviceServiceApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DeviceServiceApi.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendData")) {
                        toPc.add((String) args[5]);
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        SafeServiceBridge bridge = new SafeServiceBridge(app);
        bridge.registerDeviceService(session);

        bridge.listener.onEvent("pc-7", "phone-1", "client", "{\"action\":\"virus_scan\"}");
        bridge.listener.onEvent("pc-7", "phone-1", "client", "{\"action\":\"health_scan\"}");
        bridge.listener.onEvent("pc-7", "phone-1", "client", "{\"action\":\"query_battery_info\"}");
        bridge.listener.onEvent("pc-7", "phone-1", "client", "{\"action\":\"query_appranklist\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // once bound, a second battery query is answered at once
        bridge.listener.onEvent("pc-7", "phone-1", "client", "{\"action\":\"query_battery_info\"}");
        shadowOf(Looper.getMainLooper()).idle();

        String all = String.join("\n", toPc);
        assertTrue(all, all.contains("killVirus_scanfinished"));
        assertTrue(all, all.contains("health_statuschange"));
        assertTrue(all, all.contains("\"appranklist\""));
        assertTrue(all, all.contains("\"level\""));
        assertEquals(1, bridge.healthStatus);

        // kill_app goes to the phone's activity manager
        bridge.listener.onEvent("pc-7", "phone-1", "client", "{\"action\":\"kill_app\",\"packagename\":\"com.example.notes\"}");
        assertEquals("com.example.notes", shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .getBackgroundPackage());
    }
}
