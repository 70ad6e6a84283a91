package com.lenovo.meplus.deviceservice.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lenovo.meplus.deviceservice.superdevicelink.SuperDeviceLinkService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The web server's REST API on 127.0.0.1:8223, started once the device link is bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IJettyServiceTest {
    private SuperDeviceLinkService link;
    private IJettyService web;

    @BeforeClass
    public static void loopback() {
        System.setProperty("meplus.host", "127.0.0.1");
    }

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        link = Robolectric.buildService(SuperDeviceLinkService.class).create().get();
        Intent intent = new Intent("com.lenovo.superdevicelink.StartSuperDeviceLinkService").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, SuperDeviceLinkService.class), link.onBind(null));
        web = Robolectric.buildService(IJettyService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && !web.jettyReady; i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void stop() throws Exception {
        web.stopJetty();
        link.onDestroy();
    }

    private static byte[] get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8223" + path).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void appSummaryCountsTheInstalledApps() throws Exception {
        assertTrue(web.jettyReady);
        JSONObject summary = new JSONObject(new String(get("/api/v1/app/summary"), StandardCharsets.UTF_8));
        assertTrue(summary.has("system_app_count"));
        assertTrue(summary.has("user_app_count"));
    }

    @Test
    public void fileStorageStreamsAFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        Files.write(file.toPath(), "from the phone".getBytes(StandardCharsets.UTF_8));
        byte[] body = get("/api/v1/file/storage" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
        assertArrayEquals("from the phone".getBytes(StandardCharsets.UTF_8), body);
    }
}
