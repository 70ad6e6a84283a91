package com.lenovo.leos.appstore.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.entry.DownloadInstallApplication;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The store's own update is fetched in the background to the ghost file, which then counts as complete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GhostDownloadIntentServiceTest {

    @Test
    public void selfUpdateLandsInTheGhostFile() throws Exception {
        final byte[] lca = new byte[4096];
        for (int i = 0; i < lca.length; i++) {
            lca[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/self.lca", exchange -> {
            exchange.sendResponseHeaders(200, lca.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(lca);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the phone's sd card, mounted, with 4096 blocks free (the store asks for it under its lower-case path)
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File sdcard = Environment.getExternalStorageDirectory();
            sdcard.mkdirs();
            ShadowStatFs.registerStats(sdcard.getCanonicalPath().toLowerCase(), 8192, 4096, 4096);
            AppUtil.init(app, DownloadInstallApplication.getInstance());
            Intent intent = new Intent(app, GhostDownloadIntentService.class).setAction("action_download_self")
                    .putExtra("downloadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/self.lca")
                    .putExtra("packageName", app.getPackageName())
                    .putExtra("versionCode", "20");
            Robolectric.buildIntentService(GhostDownloadIntentService.class, intent).create().get()
                    .onHandleIntent(intent);

            assertEquals(200, DataModel.getGhostDownloadFileState(app.getPackageName(), "20"));
            assertTrue(DownloadUtil.isGhostDownloadComplete(app.getPackageName(), "20", 0));
            File ghost = new File(DownloadUtil.getGhostDownloadFilePath(app.getPackageName(), "20"));
            assertArrayEquals(lca, Files.readAllBytes(ghost.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
