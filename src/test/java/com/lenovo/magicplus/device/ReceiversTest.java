package com.lenovo.magicplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lenovo.lps.sus.SUS;
import com.lenovo.magicplus.UpdateReceiver;
import com.lenovo.magicplus.service.PushService;
import com.lenovo.magicplus.service.WatchService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The receivers and small services: USB plug and watch, Wi-Fi, status query, update, daily notice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextService(String action) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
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

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void usbPlugStartsTheWatchWhichWarnsWhenNoPcComes() {
        new UsbStartReceiver().onReceive(app, new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        Intent watch = nextService("com.lenovo.magicplus.WatchService");
        assertNotNull(watch);
        Robolectric.buildService(WatchService.class, watch).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(notifications()).getNotification(10002));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(shadowOf(notifications()).getNotification(10002));

        new UsbStartReceiver().onReceive(app, new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
        Intent unplugged = lastBroadcast("com.lenovo.magicplus.action.USB_STATE");
        assertFalse(unplugged.getBooleanExtra("connected", true));
        assertNull(shadowOf(notifications()).getNotification(10002));
    }

    @Test
    public void wifiUpStartsTheDeviceService() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull(nextService("com.lenovo.magicplus.device.DeviceService.Start"));
    }

    @Test
    public void statusQueryAndWifiStart() {
        Robolectric.buildService(DeviceInfoService.class).create();
        app.getSharedPreferences("device_status", Context.MODE_PRIVATE).edit()
                .putBoolean("connected", true).putString("device_name", "Office PC").commit();
        app.sendBroadcast(new Intent("com.lenovo.magicplus.device.DeviceService.QUERY_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent online = lastBroadcast("com.lenovo.magicplus.action.PC_ONLINE");
        assertEquals("Office PC", online.getStringExtra("device_name"));

        app.sendBroadcast(new Intent("com.lenovo.magicplus.action.START_WIFI"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextService("com.lenovo.magicplus.device.DeviceService.Start"));
    }

    @Test
    public void updateBroadcastStartsTheSilentUpdate() {
        new UpdateReceiver().onReceive(app, new Intent("com.lenovo.magicplus.update"));
        assertTrue(SUS.isVersionUpdateStarted());
        SUS.finish();
    }

    @Test
    public void pushServiceNotifiesOnceADay() {
        PushService push = Robolectric.buildService(PushService.class).create().get();
        Intent daily = new Intent();
        pushHandle(push, daily);
        assertNotNull(shadowOf(notifications()).getNotification(10000));
        notifications().cancelAll();
        pushHandle(push, daily);
        assertNull(shadowOf(notifications()).getNotification(10000));
    }

    /** The default-SMS entries as the phone looks for them, each guarded by the permission that only the system holds. */
    @Test
    public void defaultSmsEntries() {
        android.content.pm.PackageManager pm = app.getPackageManager();
        android.content.pm.ActivityInfo sms = pm.queryBroadcastReceivers(new Intent("android.provider.Telephony.SMS_DELIVER")
                .setPackage(app.getPackageName()), 0).get(0).activityInfo;
        assertEquals(com.lenovo.magicplus.SmsReceiver.class.getName() + " android.permission.BROADCAST_SMS", sms.name + " " + sms.permission);
        android.content.pm.ActivityInfo mms = pm.queryBroadcastReceivers(new Intent("android.provider.Telephony.WAP_PUSH_DELIVER")
                .setType("application/vnd.wap.mms-message").setPackage(app.getPackageName()), 0).get(0).activityInfo;
        assertEquals(com.lenovo.magicplus.MmsReceiver.class.getName() + " android.permission.BROADCAST_WAP_PUSH", mms.name + " " + mms.permission);
        android.content.pm.ServiceInfo reply = pm.queryIntentServices(new Intent("android.intent.action.RESPOND_VIA_MESSAGE",
                android.net.Uri.parse("smsto:5550100")).setPackage(app.getPackageName()), 0).get(0).serviceInfo;
        assertEquals(com.lenovo.magicplus.HeadlessSmsSendService.class.getName() + " android.permission.SEND_RESPOND_VIA_MESSAGE",
                reply.name + " " + reply.permission);
    }

    private static void pushHandle(PushService push, Intent intent) {
        try {
            java.lang.reflect.Method handle = PushService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(push, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
