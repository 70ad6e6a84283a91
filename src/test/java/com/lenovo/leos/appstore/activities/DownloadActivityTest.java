package com.lenovo.leos.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.entry.DownloadInstallApplication;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.download.Downloads;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The download relay (downloadapp.do) puts the app's download into the download provider and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadActivityTest {

    @Test
    public void deepLinkAddsTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Setting.init(app, "preferences");
        AppUtil.init(app, DownloadInstallApplication.getInstance()); // as LeApplication sets up the download part
        // on Wi-Fi, as a relay from the PC suite is (no mobile-data question)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a phone's mounted card with room for the file
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        ShadowStatFs.registerStats(card.getCanonicalPath().toLowerCase(), 1 << 20, 1 << 20, 1 << 20);
        Intent open = new Intent(Intent.ACTION_VIEW,
                Uri.parse("magicplus://ptn/downloadapp.do?packagename=com.example.relay&versioncode=7"));
        assertEquals(DownloadActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        try (Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, new String[] {"pkgname"},
                "pkgname=?", new String[] {"com.example.relay"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void browserLinkWithItsOwnExtraAddsTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Setting.init(app, "preferences");
        AppUtil.init(app, DownloadInstallApplication.getInstance());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        ShadowStatFs.registerStats(card.getCanonicalPath().toLowerCase(), 1 << 20, 1 << 20, 1 << 20);
        // a browser opens the link with an extra of its own
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/downloadapp.do?packagename=com.example.relay&versioncode=7"))
                .putExtra("com.android.browser.application_id", "com.android.browser");

        Robolectric.buildActivity(DownloadActivity.class, open).setup();
        ShadowLooper.idleMainLooper();
        try (Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, new String[] {"pkgname"},
                "pkgname=?", new String[] {"com.example.relay"}, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
