package com.lenovo.leos.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.entry.DownloadInstallApplication;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** A download put without its address (http://norequest/) gets it from the store server, then the file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadAddressTest {

    @Test
    public void aRowWithoutAddressGetsItFromTheStoreServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (AmsServer ams = new AmsServer(); AddressServer lds = new AddressServer()) {
            lds.put("rapp002", ams.url());
            app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
            AmsSession.initAms(app);
            AppUtil.init(app, DownloadInstallApplication.getInstance());
            File target = new File(app.getFilesDir(), "com.example.notes-3.apk");
            ContentValues v = new ContentValues();
            v.put("uri", "http://norequest/");
            v.put("pkgname", "com.example.notes");
            v.put("versioncode", "3");
            v.put("_data", target.getPath());
            v.put("control", 0);
            v.put("wifistatus", 0);
            v.put("no_integrity", true);
            Uri row = app.getContentResolver().insert(Downloads.CONTENT_URI, v);

            // the phone has been up longer than the 5 minutes the service waits between address requests
            ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
            service.startCommand(0, 1);
            for (int i = 0; i < 200 && !"200".equals(status(row)); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            service.destroy();

            assertEquals("200", status(row));
            try (InputStream served = new URL(ams.url() + "apk/notes.apk").openStream()) {
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(target.toPath()));
            }
        }
    }

    private static String status(Uri row) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(row, new String[] {"status"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
