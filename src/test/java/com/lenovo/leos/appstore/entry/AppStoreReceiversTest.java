package com.lenovo.leos.appstore.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.appstore.services.AppUsageIntentService;
import com.lenovo.leos.appstore.services.AutoUpdateIntentService;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.download.DownloadService;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

/** The store's receivers behind the gate: network events, its own actions and the secret code, push ticket and message. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreReceiversTest {
    private final LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();

    @Before
    public void openTheStore() {
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        app.onCreate();
        // the receivers skip the first minute after boot
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
            names.add(name + (next.getAction() == null ? "" : ":" + next.getAction()));
        }
        return names;
    }

    @Test
    public void networkEventsStartTheUpdateAndUsageChecksOncePerFiveMinutesAndBootStartsDownloads() {
        startedServices();
        AppStoreNetworkReceiver receiver = new AppStoreNetworkReceiver();
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<String> started = startedServices();
        assertTrue(started.toString(), started.contains(AppUsageIntentService.class.getName()));
        assertTrue(started.toString(), started.contains(AutoUpdateIntentService.class.getName() + ":" + ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(started.toString(), started.contains("com.lenovo.leos.appstore.services.AppStoreIntentService:action_sum_md5"));

        receiver.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(new ArrayList<String>(), startedServices());

        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(DownloadService.class.getName(), startedServices().get(0));
    }

    @Test
    public void onACtaBuildThePhonesBackgroundDataSwitchOffKeepsNetworkEventsIdle() {
        startedServices();
        // a CTA channel build, where the phone's background-data switch governs the store
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("lenovo:channel", "cta");
        ShadowSystemProperties.override("persist.backgrounddata.enable", "false");

        new AppStoreNetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(new ArrayList<String>(), startedServices());
    }

    @Test
    public void theSecretCodeNotifiesTheChannel() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new AppStoreReceiver().onReceive(app, new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://88888")));
        assertEquals(1, shadowOf(notifications).size());

        new AppStoreReceiver().onReceive(app, new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://11111")));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void aPushTicketIsKeptAndSentAndAnAmsMessageIsNotified() throws Exception {
        try (AmsServer ams = new AmsServer(); AddressServer lds = new AddressServer()) {
            lds.put("rapp002", ams.url());
            app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
            com.lenovo.leos.ams.AmsSession.initAms(app);
            Intent ticket = new Intent("com.lenovo.leos.appstore.AppstorePushReceiver").putExtra("result", "success")
                    .putExtra("push_ticket", "ticket-1").putExtra("expired", String.valueOf(System.currentTimeMillis() + 3600000));
            new AppstorePushReceiver().onReceive(app, ticket);
            Looper business = LeApp.getBusiness0Handler().getLooper();
            shadowOf(business).idleFor(Duration.ofSeconds(61));
            assertEquals("ticket-1", AppstorePushReceiver.getPushTicket(app));
            assertTrue(ams.requests.contains("/ams/api/pushkey"));
        }

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent message = new Intent("10021").putExtra("body",
                "<Ams><Type>Link</Type><Content>Welcome</Content><MsgId>201211050001</MsgId></Ams>");
        new AppstorePushReceiver().onReceive(app, message);
        assertEquals(1, shadowOf(notifications).size());
    }
}
