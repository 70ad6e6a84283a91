package com.lenovo.leos.appstore.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.entry.DownloadInstallApplication;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The store's own finished update is checked against the server's MD5: the same file goes to the installer, a differing one is offered from the web. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadActionReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void complete(String url, byte[] content) throws Exception {
        File file = new File(app.getFilesDir(), "store.apk");
        Files.write(file.toPath(), content);
        DownloadInfo info = DownloadInfo.getInstance(app.getPackageName(), "30");
        info.setDownloadUrl(url);
        info.setInstallPath(file.getPath());
        info.setDownloadStatus(200);
        DownloadHelpers.downloadAction(app, new Intent("com.lenovo.leos.download.COMPLETED").putExtra("DownloadInfo", info));
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void selfUpdateWithAnotherMd5IsOfferedFromTheWeb() throws Exception {
        try (AmsServer ams = new AmsServer(); AddressServer lds = new AddressServer()) {
            lds.put("rapp002", ams.url());
            app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
            AmsNetworkHandler.storeClientId(app, null, null, new java.util.HashMap<String, String>());
            AmsSession.initAms(app);
            AppUtil.init(app, DownloadInstallApplication.getInstance());
            DownloadActionReceiver.registDownloadActionListener(app);
            String url = ams.url() + "apk/store.apk";

            byte[] served;
            try (InputStream in = new URL(url).openStream()) {
                served = in.readAllBytes();
            }
            complete(url, served);
            assertTrue(ams.requests.contains("/ams/api/appmd5"));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            Intent install = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals("com.lenovo.leos.lcapackageinstaller.LcaInstallerActivity", install.getComponent().getClassName());

            complete(url, "not the served file".getBytes());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(dialog);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent web = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            // a phone without a LeOS version gets the short download link of the file
            assertEquals(Tool.getDownloadShortLink(app) + "store.apk", web.getDataString());
        }
    }
}
