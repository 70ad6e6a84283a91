package com.lenovo.leos.appstore.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.lenovo.leos.appstore.entry.DownloadInstallApplication;
import com.lenovo.leos.appstore.utils.AppUtil;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** Another app hands InstallerActivity a file path; the store passes it on to the phone's package installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallerActivityTest {

    @Test
    public void installPathGoesToThePackageInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.init(app, DownloadInstallApplication.getInstance());
        String path = new File(app.getFilesDir(), "game.apk").getPath();
        Robolectric.buildActivity(InstallerActivity.class,
                new Intent(app, InstallerActivity.class).putExtra("installPath", path)).setup();

        ShadowApplication shadowApp = shadowOf(app);
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(20);
            install = shadowApp.getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + path, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aPackageUriWithoutPathOnlyCloses() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.init(app, DownloadInstallApplication.getInstance());
        InstallerActivity activity = Robolectric.buildActivity(InstallerActivity.class,
                new Intent(app, InstallerActivity.class).setData(Uri.parse("package:com.example.game"))).setup().get();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
