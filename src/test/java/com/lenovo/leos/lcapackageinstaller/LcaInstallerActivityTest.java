package com.lenovo.leos.lcapackageinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import com.lenovo.leos.appstore.entry.DownloadInstallApplication;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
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

/**
 * The installer screen, started as InstallHelper starts it for a finished download: a new app goes to the phone's
 * installer, an installed app under another signature is first offered for uninstall, a package file that is gone is
 * offered for download again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LcaInstallerActivityTest {

    /**
     * Starts the installer on a downloaded store package (lcainfo.xml beside the app: an APK inside, or the package
     * is the APK) as the store does when a download is complete.
     */
    private static Intent installDownloaded(Context app, String packageName, boolean apkInside) throws Exception {
        File lca = new File(app.getFilesDir(), packageName + "-7.lca");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(lca))) {
            zip.putNextEntry(new ZipEntry("lcainfo.xml"));
            zip.write("<lca/>".getBytes());
            if (apkInside) {
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                try (ZipOutputStream apk = new ZipOutputStream(bytes)) {
                    apk.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    apk.write(packageName.getBytes());
                }
                zip.putNextEntry(new ZipEntry(packageName + ".apk"));
                zip.write(bytes.toByteArray());
            } else {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(packageName.getBytes());
            }
        }
        InstallHelper.installByInteralInstaller(app, lca.getPath(), packageName, "7", false);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(LcaInstallerActivity.class, installer).setup();
        Intent next = null;
        // the package is unpacked on a thread of its own
        for (int i = 0; i < 100 && next == null && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aNewAppGoesToThePhonesInstallerAndAnInstalledOneUnderAnotherSignatureIsOfferedForUninstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.init(app, DownloadInstallApplication.getInstance()); // as the store sets up its download part
        Intent install = installDownloaded(app, "com.example.chess", true);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(new File(app.getFilesDir(), "lca_com.example.chess-7.apk")), install.getData());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.racer";
        installed.versionName = "1.0";
        installed.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.example.racer";
        installed.applicationInfo.nonLocalizedLabel = "Racer";
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertNull(installDownloaded(app, "com.example.racer", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.lcapackageinstaller_permission_signture_error, "Racer"),
                shadowOf(dialog).getMessage().toString());
    }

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
