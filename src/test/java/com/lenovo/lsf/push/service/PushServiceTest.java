package com.lenovo.lsf.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.lenovo.lsf.address.ServerAddressManager;
import com.lenovo.lsf.host.AddressServer;
import com.lenovo.lsf.host.PushServer;
import com.lenovo.lsf.host.UdpPushServer;
import com.lenovo.lsf.push.net.proto.PacketType;
import com.lenovo.lsf.push.net.proto.PushUdpPacket;
import com.lenovo.lsf.push.PushApplication;
import com.lenovo.lsf.push.base.RegistryDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushServiceTest {
    private Application app;
    private PushServer push;
    private AddressServer lds;
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("com.lenovo.lsf.device.permission.MESSAGE");
        push = new PushServer();
        lds = new AddressServer().put("rpsb001", push.url()).put("russpid", push.url());
        ServerAddressManager.saveCachedLds(app, lds.url());
        // a registered app, and the engine's minimum pause between polls (180 s since boot) passed
        ContentValues app1 = new ContentValues();
        app1.put("sid", "10031");
        app1.put("package", app.getPackageName());
        app1.put("receiver", "r");
        app1.put("pt", "pt-10031");
        new RegistryDao(app).insertRecord("registry", app1);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
    }

    @After
    public void tearDown() {
        push.close();
        lds.close();
    }

    private PushService start() {
        Intent intent = PackageIntentHelper.addPackageName(app,
                PushService.createIntent(app, "com.lenovo.lsf.intent.internal.START_ALL_SERVICE"));
        return Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void pollsThePushServerAndDeliversTheMessageToItsApp() throws Exception {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("10031"));
        push.push("10031", "<Ams>new apps</Ams>");
        start();
        for (int i = 0; i < 600 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals("<Ams>new apps</Ams>", received.get(0).getStringExtra("body"));
        assertEquals("R1", app.getSharedPreferences("lsf_sp", 0).getString("ack", null));
    }

    @Test
    public void aRefusingServerMakesThePollBackOff() throws Exception {
        push.refuse = true;
        PushMessagePollImpl engine = (PushMessagePollImpl) start().getEngine().getPollController();
        for (int i = 0; i < 600 && engine.getPollCount() == 0; i++) {
            Thread.sleep(50);
        }

        assertEquals(1, engine.getPollCount());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        boolean retry = false;
        for (int i = 0; i < 600 && !retry; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
                // the first retry (START_ALL) comes 10 s x 2^0 after the refusal
                retry |= delay > 0 && delay <= 10000;
            }
            Thread.sleep(50);
        }
        assertTrue(retry);
    }

    @Test
    public void aStartBeforeTheAccountServerIsKnownLetsTheNextStartPoll() throws Exception {
        try (AddressServer noAccounts = new AddressServer().put("rpsb001", push.url())) {
            ServerAddressManager.saveCachedLds(app, noAccounts.url());
            PushService service = Robolectric.buildService(PushService.class).get();
            PushMessagePollImpl engine = new PushMessagePollImpl(service);
            // no service ticket yet, so no poll URL
            engine.start();
            noAccounts.put("russpid", push.url());
            engine.start();
            for (int i = 0; i < 600 && push.polls == 0; i++) {
                Thread.sleep(50);
            }

            assertTrue(push.polls > 0);
        }
    }

    @Test
    public void theUdpEngineKeepsAChannelAndDeliversItsMessages() throws Exception {
        try (UdpPushServer udp = new UdpPushServer()) {
            lds.put("pudp", udp.address());
            udp.push("10031", "<Ams>over udp</Ams>");
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    received.add(intent);
                }
            }, new IntentFilter("10031"));
            Intent onlyUdp = PackageIntentHelper.addPackageName(app,
                    PushService.createIntent(app, "com.lenovo.lsf.intent.PUSH_TYPE_CONTROL")).putExtra("pushType", "ONLYUDP");
            Robolectric.buildService(PushService.class, onlyUdp).create().startCommand(0, 1);
            for (int i = 0; i < 600 && received.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertEquals("<Ams>over udp</Ams>", received.get(0).getStringExtra("body"));
            PushUdpPacket init = udp.received.get(0);
            assertEquals(PacketType.TTL_INIT, init.getType());
            assertEquals("st-psb", init.getInitInfo().getHost());
            for (int i = 0; i < 100 && udp.received.size() < 2; i++) {
                Thread.sleep(50);
            }
            assertEquals(PacketType.MESSAGE_ACK, udp.received.get(1).getType());
            assertEquals("U1", udp.received.get(1).getMessageAck().getAckId());
        }
    }

    @Test
    public void theDailyReportAlarmSendsTheAppVersionToTheReportServer() throws Exception {
        lds.put("rpsb003", push.url());
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent daily = null;
        for (int i = 0; i < 600 && daily == null; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent sent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
                if (sent != null && "com.lenovo.lsf.intent.internal.DAY_DATA_REPORT".equals(sent.getAction())) {
                    daily = sent;
                }
            }
            Thread.sleep(50);
        }
        Robolectric.buildService(PushService.class, daily).create().startCommand(0, 2);
        for (int i = 0; i < 600 && (push.appReports.isEmpty() || PushApplication.isDataRunning()); i++) {
            Thread.sleep(50);
        }

        String report = push.appReports.get(0);
        assertTrue(report, report.startsWith("appinfo?lpsst=st-psb "));
        // the body is the saved version record in brackets, RSA-encrypted: 64 bytes a 53-byte block
        long record = new File(app.getFilesDir(), "app_version.txt").length() + 2;
        assertEquals(64 * ((record + 52) / 53), Base64.decode(report.substring(report.indexOf(' ') + 1), 0).length);
    }
}
