package com.lenovo.leos.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import com.lenovo.leos.appstore.entry.DownloadInstallApplication;
import com.lenovo.leos.appstore.utils.AppUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app manager's pause, resume and delete of a queued download, through DownloadHelpers on the provider's row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadHelpersTest {

    private String read(Uri row, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(row, new String[] {column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void pauseResumeAndDelete() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.init(app, DownloadInstallApplication.getInstance());
        ContentValues v = new ContentValues();
        v.put("uri", "http://127.0.0.1:9/app.apk");
        v.put("pkgname", "com.example.game");
        v.put("versioncode", "3");
        v.put("control", 0);
        v.put("wifistatus", 0);
        Uri row = app.getContentResolver().insert(Downloads.CONTENT_URI, v);

        DownloadHelpers.pauseDownload(app, "com.example.game", "3", 0);
        assertEquals("193/1/1", read(row, "status") + "/" + read(row, "control") + "/" + read(row, "handpause"));

        DownloadInfo info = DownloadInfo.getInstance("com.example.game", "3");
        info.setWifistatus(0);
        DownloadHelpers.resumeDownload(app, info);
        assertEquals("190/0/0", read(row, "status") + "/" + read(row, "control") + "/" + read(row, "handpause"));
        assertEquals("http://norequest/", read(row, "uri"));

        DownloadHelpers.deleteDownload(app, "com.example.game", "3");
        assertEquals(null, read(row, "status"));
    }

    @Test
    public void runningDownloadsPastTheLimitArePaused() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.init(app, DownloadInstallApplication.getInstance());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Uri[] rows = new Uri[5];
        for (int i = 0; i < rows.length; i++) {
            ContentValues v = new ContentValues();
            v.put("uri", "http://127.0.0.1:9/app" + i + ".apk");
            v.put("pkgname", "com.example.app" + i);
            v.put("versioncode", "1");
            v.put("control", 0);
            v.put("wifistatus", 0);
            rows[i] = app.getContentResolver().insert(Downloads.CONTENT_URI, v);
        }

        // on Wi-Fi three run at once: the fourth and the fifth are paused
        DownloadHelpers.checkActionToDB(app);
        StringBuilder control = new StringBuilder();
        for (Uri row : rows) {
            control.append(read(row, "control"));
        }
        assertEquals("00011", control.toString());
    }
}
