package com.lenovo.leos.lcapackageinstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.lenovo.leos.appstore.common.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The installer screen, started as InstallHelper starts it, on a package file that is gone offers to download it again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LcaInstallerActivityTest {

    @Test
    public void missingPackageOffersToDownloadAgain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent()
                .setClassName(app.getPackageName(), "com.lenovo.leos.lcapackageinstaller.LcaInstallerActivity")
                .setData(Uri.fromFile(new File(app.getFilesDir(), "com.example.gone-4.lca")))
                .putExtra("packageName", "com.example.gone")
                .putExtra("versionCode", "4");
        Robolectric.buildActivity(LcaInstallerActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.lcapackageinstaller_Package_Not_found_dlg_title),
                shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.lcapackageinstaller_redownload),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
