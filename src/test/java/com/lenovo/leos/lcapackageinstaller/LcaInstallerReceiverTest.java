package com.lenovo.leos.lcapackageinstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import com.lenovo.leos.appstore.application.LeApplication;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store hears the phone's package events and tells its screens: an added app as APP_INSTALLED, a removed one as APP_UNINSTALLED. */
@RunWith(RobolectricTestRunner.class)
public class LcaInstallerReceiverTest {

    @Test
    public void packageEventsBecomeTheStoresInstalledAndUninstalled() {
        LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        app.onCreate();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.versionCode = 3;
        shadowOf(app.getPackageManager()).installPackage(info);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder told = new StringBuilder();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (intent.getAction().startsWith("com.lenovo.leos.appstore.intent.action.APP_")) {
                assertEquals("com.example.notes", intent.getStringExtra("packageName"));
                told.append(intent.getAction().substring(39)).append(' ');
            }
        }
        assertEquals("APP_INSTALLED APP_UNINSTALLED ", told.toString());
    }
}
