package com.lenovo.lsf.push.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.lsf.host.PushServer;
import com.lenovo.lsf.push.handler.MessageNotificationHandler;
import com.lenovo.lsf.push.receiver.PushReceiver;
import com.lenovo.lsf.push.service.AppInstallService;
import com.lenovo.lsf.push.service.PackageIntentHelper;
import com.lenovo.lsf.push.service.SysMessageIntentService;
import com.lenovo.lsf.push.stat.FeedBackDataImpl;
import com.lenovo.lsf.push.stat.vo.FeedBackData;
import com.lenovo.lsf.push.ui.download.DownloadListener2;
import com.lenovo.lsf.push.ui.download.DownloadTask;
import com.lenovo.lsf.push.ui.download.Downloader;
import com.lenovo.lsf.push.ui.download.DownloaderFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemMessageTest {

    @Test
    public void aPushedSystemMessageIsNotifiedAndOpensTheMessageScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String msg = "{\"fbid\":\"f100\",\"name\":\"Notes\",\"title\":\"New notes app\",\"content\":\"Write and share notes.\","
                + "\"showtype\":\"Dialog\",\"download\":{\"url\":\"http://127.0.0.1:9/files/notes.apk\"}}";
        Intent test = new Intent("com.lenovo.lsf.intent.PUSH_TEST_MESSAGE");
        test.putExtra("body", "<PollResponse><RepID>R1</RepID><Message><SID>sysmsg</SID><MSGID>m1</MSGID><Body>"
                + msg.replace("&", "&amp;").replace("<", "&lt;") + "</Body></Message></PollResponse>");
        new PushReceiver().onReceive(app, test);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 600 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New notes app", shadowOf(shown).getContentTitle().toString());

        // the notification's click goes to SysMessageIntentService, which opens the message screen
        Intent click = PackageIntentHelper.addPackageName(app,
                SysMessageIntentService.createIntent(app, "com.lenovo.leos.push.intent.SYS_NOTIFICATION"));
        click.putExtra("messagefbid", "f100");
        Robolectric.buildIntentService(SysMessageIntentService.class, click).create().startCommand(0, 1);
        Intent open = null;
        for (int i = 0; i < 600 && open == null; i++) {
            Thread.sleep(50);
            open = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(open);
        DisplayActivity screen = Robolectric.buildActivity(DisplayActivity.class, open).setup().get();
        screen.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog's title, description and download button show whole, each on one line inside the window
        assertEquals("New notes app", readable(screen, "msg_title"));
        assertEquals("Write and share notes.", readable(screen, "msg_desc"));
        readable(screen, "msg_download");

        // CLEAR_NOTIF (the screen left without a download) ends the message and its notification
        Intent clear = PackageIntentHelper.addPackageName(app,
                AppInstallService.createIntent(app, "com.lenovo.lsf.intent.internal.CLEAR_NOTIF")).putExtra("fbid", "f100");
        Robolectric.buildIntentService(AppInstallService.class, clear).create().startCommand(0, 2);
        for (int i = 0; i < 600 && !shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    /** The view's text fits on one line of the view, which has size and lies inside the window; gives the text. */
    private static String readable(DisplayActivity screen, String id) {
        TextView v = screen.findViewById(DisplayManager.getResourceId(screen, screen.getPackageName(), "id", id));
        String text = v.getText().toString();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue(id + " hidden", v.isShown() && v.getHeight() > 0);
        assertTrue(id + " is " + v.getWidth() + " px wide", v.getWidth() - v.getTotalPaddingLeft() - v.getTotalPaddingRight()
                >= v.getPaint().measureText(text));
        assertTrue(id + " outside the window", at[0] >= 0 && at[0] + v.getWidth() <= v.getRootView().getWidth());
        return text;
    }

    @Test
    public void theDownloadButtonFetchesTheApkAndTheInstallIsCounted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (PushServer push = new PushServer()) {
            String url = push.serve("notes.apk", Files.readAllBytes(Paths.get("target/resources.ap_")));
            SysMessage msg = MessageNotificationHandler.parseSysMessages("{\"fbid\":\"f200\",\"title\":\"Notes\","
                    + "\"content\":\"Notes app\",\"showtype\":\"Dialog\",\"download\":{\"url\":\"" + url + "\"}}").get(0);
            DisplayManager.getInstance(app).showMessage(msg);
            DisplayManager.getInstance(app).handleClick(msg);
            DisplayActivity screen = Robolectric.buildActivity(DisplayActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();

            screen.findViewById(DisplayManager.getResourceId(screen, screen.getPackageName(), "id", "msg_download")).performClick();
            Intent download = shadowOf(app).getNextStartedService();
            while (!"com.lenovo.lsf.intent.internal.DOWNLOAD".equals(download.getAction())) {
                download = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildIntentService(DisplayService.class, download).create().startCommand(0, 1);
            Intent install = null;
            for (int i = 0; i < 600 && install == null; i++) {
                Thread.sleep(50);
                install = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new File(install.getData().getPath()).length() > 0);

            // the app is installed: its install is counted for the message, which ends
            Intent added = PackageIntentHelper.addPackageName(app,
                    AppInstallService.createIntent(app, Intent.ACTION_PACKAGE_ADDED)).putExtra("pkg", "com.lenovo.magicplus");
            Robolectric.buildIntentService(AppInstallService.class, added).create().startCommand(0, 2);
            for (int i = 0; i < 600 && DisplayManager.getInstance(app).getMessage("f200") != null; i++) {
                Thread.sleep(50);
            }
            assertNull(DisplayManager.getInstance(app).getMessage("f200"));
            FeedBackData report = FeedBackDataImpl.getInstance(app).getReportData();
            assertEquals("com.lenovo.magicplus", report.appInstalls.get(0).getPackageName());
            assertEquals("f200", report.appInstalls.get(0).getMessageFBID());
        }
    }

    @Test
    public void theInstalledNotificationOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DisplayManager.getInstance(app).showInstallSuccessNotif(app.getPackageName(), "f400", null);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void displaysAndClicksAreCountedForTheReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String[] stat : new String[][] { { "display", "f300_d" }, { "click", "f300_c" } }) {
            Intent intent = PackageIntentHelper.addPackageName(app,
                    SysMessageIntentService.createIntent(app, "com.lenovo.leos.push.intent.SYS_NOTIFICATION_STAT"));
            intent.putExtra("statType", stat[0]).putExtra("messagefbid", stat[1]);
            Robolectric.buildIntentService(SysMessageIntentService.class, intent).create().startCommand(0, 1);
        }
        FeedBackData report = null;
        for (int i = 0; i < 600 && (report == null || !report.clickMessagesIds.contains("f300_c")); i++) {
            Thread.sleep(50);
            report = FeedBackDataImpl.getInstance(app).getReportData();
        }
        assertTrue(report.displayMessageIds, report.displayMessageIds.contains("f300_d"));
        assertTrue(report.clickMessagesIds, report.clickMessagesIds.contains("f300_c"));
    }

    @Test
    public void aDownloadRemovedWhileRunningStopsAndIsNotReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CountDownLatch removed = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/f500.apk", exchange -> {
            exchange.sendResponseHeaders(200, 16384);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[8192]);
            out.flush();
            try {
                removed.await();
                out.write(new byte[8192]);
                out.close();
            } catch (Exception e) {
            }
        });
        server.start();
        final List<String> told = new ArrayList<>();
        Downloader downloader = DownloaderFactory.create(app, new DownloadListener2() {
            public void onSuccess(String key, String fbid) { told.add("success"); }
            public void onFailed(String key, String fbid, String error) { told.add(error); }
            public void onFailedOnce(String key, String fbid, String error) { told.add(error); }
        });
        DownloadTask task = new DownloadTask();
        task.fbid = "f500";
        task.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/f500.apk";
        task.filePath = new File(app.getFilesDir(), "f500.apk").getPath();
        downloader.start(task);
        for (int i = 0; i < 600 && new File(task.filePath + ".part").length() == 0; i++) {
            Thread.sleep(50);
        }

        downloader.remove("f500");
        removed.countDown();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("PushDownload-f500")) {
                thread.join(30000);
            }
        }
        server.stop(0);
        assertFalse(new File(task.filePath).exists());
        assertTrue(told.toString(), told.isEmpty());
    }
}
