package com.lenovo.lsf.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.lenovo.lsf.address.ServerAddressManager;
import com.lenovo.lsf.host.AddressServer;
import com.lenovo.lsf.host.PushServer;
import com.lenovo.lsf.push.base.RegistryDao;
import com.lenovo.lsf.push.service.PushService;
import com.lenovo.lsf.push.service.TicketIntentService;
import com.lenovo.lsf.push.util.DataLimitChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushReceiverTest {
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
    }

    @After
    public void tearDown() {
        push.close();
        lds.close();
    }

    private void listen(IntentFilter filter) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 600 && received.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** What PushReceiver started last; run by the service under test. */
    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void registerFetchesATicketForTheAppAndUnregisterRemovesIt() throws Exception {
        IntentFilter filter = new IntentFilter("com.lenovo.leos.appstore.AppstorePushReceiver");
        filter.addCategory("com.lenovo.magicplus");
        listen(filter);
        Intent register = new Intent("com.lenovo.lsf.intent.REGISTER");
        register.putExtra("sid", "10021");
        register.putExtra("package_name", "com.lenovo.magicplus");
        register.putExtra("receiver_name", "com.lenovo.leos.appstore.AppstorePushReceiver");
        new PushReceiver().onReceive(app, register);

        Intent toTicketService = nextService();
        assertEquals("com.lenovo.lsf.intent.REGISTER_SERVICE", toTicketService.getAction());
        Robolectric.buildIntentService(TicketIntentService.class, toTicketService).create().startCommand(0, 1);
        waitFor(1);

        Intent reply = received.get(0);
        assertEquals("success", reply.getStringExtra("result"));
        assertEquals("pt-10021", reply.getStringExtra("push_ticket"));
        assertTrue(Long.parseLong(reply.getStringExtra("expired")) > System.currentTimeMillis());
        assertEquals("pt-10021", new RegistryDao(app).getRegInfoBySid("10021").getAsString("pt"));

        Intent unregister = new Intent("com.lenovo.lsf.intent.UNREGISTER").putExtra("sid", "10021");
        new PushReceiver().onReceive(app, unregister);
        Intent toUnregister = nextService();
        while (toUnregister != null && !"com.lenovo.lsf.intent.UNREGISTER_SERVICE".equals(toUnregister.getAction())) {
            toUnregister = nextService();
        }
        Robolectric.buildIntentService(TicketIntentService.class, toUnregister).create().startCommand(0, 2);
        for (int i = 0; i < 600 && new RegistryDao(app).isExist("10021"); i++) {
            Thread.sleep(50);
        }
        assertFalse(new RegistryDao(app).isExist("10021"));
    }

    @Test
    public void testMessageIsDispatchedToTheAppOfItsSid() throws Exception {
        listen(new IntentFilter("10022"));
        Intent test = new Intent("com.lenovo.lsf.intent.PUSH_TEST_MESSAGE");
        test.putExtra("body", "<PollResponse><RepID>R1</RepID><Message><SID>10022</SID><MSGID>m1</MSGID>"
                + "<Body>&lt;Ams&gt;hello&lt;/Ams&gt;</Body></Message></PollResponse>");
        new PushReceiver().onReceive(app, test);
        waitFor(1);

        assertEquals("<Ams>hello</Ams>", received.get(0).getStringExtra("body"));
    }

    @Test
    public void anUninstallThatKeepsTheDataIsCleanedUp() throws Exception {
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.kept"));
        removed.putExtra(Intent.EXTRA_DATA_REMOVED, false);
        new PushReceiver().onReceive(app, removed);
        Intent packageRemoved = nextService();
        while (packageRemoved != null && !"com.lenovo.lsf.intent.PACKAGE_REMOVED_SERVICE".equals(packageRemoved.getAction())) {
            packageRemoved = nextService();
        }

        assertNotNull(packageRemoved);
        assertEquals("com.example.kept", packageRemoved.getStringExtra("pkg"));
    }

    @Test
    public void otherActionsReachTheirServices() throws Exception {
        new PushReceiver().onReceive(app, new Intent("com.lenovo.lsf.intent.LOG_CONTROL").putExtra("enablelog", true));
        assertTrue(app.getSharedPreferences("pushlog", 0).getBoolean("enablelog", false));

        new PushReceiver().onReceive(app, new Intent("com.lenovo.lsf.intent.SWITCH_OFF_SERVICE"));
        Intent switchOff = nextService();
        assertEquals("com.lenovo.lsf.intent.SWITCH_OFF_SERVICE", switchOff.getAction());
        assertEquals(app.getPackageName(), switchOff.getStringExtra("packageName"));
        assertEquals(app.getPackageName(), switchOff.getPackage());
        Robolectric.buildService(PushService.class, switchOff).create().startCommand(0, 1);
        for (int i = 0; i < 600 && DataLimitChecker.isSwitchOn(app); i++) {
            Thread.sleep(50);
        }
        assertFalse(DataLimitChecker.isSwitchOn(app));

        new PushReceiver().onReceive(app, new Intent("com.lenovo.lsf.intent.PUSH_TYPE_CONTROL").putExtra("pushType", "ONLYPOLL"));
        Intent typeControl = nextService();
        while (!"com.lenovo.lsf.intent.PUSH_TYPE_CONTROL".equals(typeControl.getAction())) {
            typeControl = nextService();
        }
        Robolectric.buildService(PushService.class, typeControl).create().startCommand(0, 2);
        assertEquals("ONLYPOLL", app.getSharedPreferences("pushType", 0).getString("pushType", null));

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone"));
        removed.putExtra(Intent.EXTRA_REPLACING, false);
        new PushReceiver().onReceive(app, removed);
        Intent packageRemoved = nextService();
        while (!"com.lenovo.lsf.intent.PACKAGE_REMOVED_SERVICE".equals(packageRemoved.getAction())) {
            packageRemoved = nextService();
        }
        assertEquals("com.example.gone", packageRemoved.getStringExtra("pkg"));

        new PushReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals("com.lenovo.lsf.intent.internal.CHECK_SYSTEM_MSG", nextService().getAction());
        assertEquals("com.lenovo.lsf.intent.ONLINE_SERVICE", nextService().getAction());

        new PushReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = nextService();
        assertNotNull(boot);
        assertEquals(Intent.ACTION_BOOT_COMPLETED, boot.getAction());
        Intent startup = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.lenovo.lsf.device.ACTION_STARTUP", startup.getAction());
    }
}
