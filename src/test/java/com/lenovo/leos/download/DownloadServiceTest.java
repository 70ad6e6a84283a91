package com.lenovo.leos.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import com.lenovo.leos.appstore.entry.DownloadInstallApplication;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.host.AmsServer;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Rows put into DownloadProvider are fetched by DownloadService over HTTP: a paused one resumed from the store
 * server (a Range answered with the rest of the file), or paused on a server error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {

    private HttpServer server;
    private AmsServer ams;
    private byte[] apk;

    @Before
    public void serveFile() throws Exception {
        ams = new AmsServer();
        try (InputStream in = new URL(ams.url() + "apk/chess.apk").openStream()) {
            apk = in.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/broken.apk", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        ams.close();
    }

    /**
     * Puts a row of the app for the file at url (its first 1000 bytes already there) and runs the service
     * until the row shows done (status/control). The engine keeps its rows for the process, so
     * the cases share one test, each with its own app.
     */
    private Uri download(String pkg, String url, String done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.init(app, DownloadInstallApplication.getInstance());
        File target = new File(app.getFilesDir(), pkg + "-3.apk");
        Files.write(target.toPath(), Arrays.copyOf(apk, 1000));

        ContentValues v = new ContentValues();
        v.put("uri", url);
        v.put("pkgname", pkg);
        v.put("versioncode", "3");
        v.put("_data", target.getPath());
        v.put("control", 0);
        v.put("wifistatus", 0);
        v.put("current_bytes", "1000");
        v.put("total_bytes", String.valueOf(apk.length));
        v.put("no_integrity", true);
        ContentResolver cr = app.getContentResolver();
        Uri row = cr.insert(Downloads.CONTENT_URI, v);

        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        service.startCommand(0, 1);
        for (int i = 0; i < 200 && !done.equals(read(row, "status") + "/" + read(row, "control")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        service.destroy();
        return row;
    }

    private String read(Uri row, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(row, new String[] {column}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void serverErrorPausesItsRowAndAnotherRowDownloadsResuming() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri broken = download("com.example.broken", "http://127.0.0.1:" + server.getAddress().getPort() + "/broken.apk", "190/1");
        assertEquals("1", read(broken, "handpause"));
        assertEquals("http://norequest/", read(broken, "uri"));
        assertEquals("1000", read(broken, "current_bytes"));

        // the store server's file: a resumed request that got the whole file again would end in 412
        Uri game = download("com.example.game", ams.url() + "apk/chess.apk", "200/0");
        assertEquals("200", read(game, "status"));
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "com.example.game-3.apk").toPath()));
    }

    @Test
    public void workPostedAfterAnErrorOnTheServicesHandlerThreadStillRuns() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        Handler handler = service.getDownloadServiceHandler();
        Thread thread = handler.getLooper().getThread();
        handler.post(() -> {
            throw new IllegalStateException("a failed task");
        });
        thread.join(5000);
        CountDownLatch ran = new CountDownLatch(1);
        service.getDownloadServiceHandler().post(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
