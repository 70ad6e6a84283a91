package com.lenovo.magicplus.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The three providers, and AppsService keeping the app table as packages come and go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppsProvidersTest {

    private static int count(Uri uri, String order, String where, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, order);
        int n = c == null ? -1 : c.getCount();
        if (c != null) {
            c.close();
        }
        return n;
    }

    /** The service's single worker runs tasks in order: a no-op task ends after them. */
    private static void drain() throws Exception {
        Field worker = AppsService.class.getDeclaredField("executor");
        worker.setAccessible(true);
        ((ExecutorService) worker.get(null)).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void appsServiceKeepsTheAppTable() throws Exception {
        Robolectric.setupContentProvider(AppsDBProvider.class, "leplus.app");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.versionName = "2.1";
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        info.applicationInfo.sourceDir = app.getApplicationInfo().sourceDir;
        shadowOf(app.getPackageManager()).installPackage(info);

        AppsService service = Robolectric.buildService(AppsService.class).create().get();
        service.onHandleIntent(new Intent("com.lenovo.leplus.providers.PACKAGE_ADDED").putExtra("package_name", "com.example.notes"));
        drain();
        assertEquals(1, count(AppContract.AppColumns.CONTENT_URI, "id", "package_name=?", "com.example.notes"));

        service.onHandleIntent(new Intent("com.lenovo.leplus.providers.PACKAGE_REMOVED").putExtra("package_name", "com.example.notes"));
        drain();
        assertEquals(0, count(AppContract.AppColumns.CONTENT_URI, "id", "package_name=?", "com.example.notes"));

        // a rescan finds the installed app again; the SHA-1 scan hashes its APK
        service.onHandleIntent(new Intent("com.lenovo.leplus.providers.RESCAN"));
        drain();
        assertEquals(1, count(AppContract.AppColumns.CONTENT_URI, "id", "package_name=?", "com.example.notes"));
        service.onHandleIntent(new Intent("com.lenovo.leplus.providers.SHA1_SCAN"));
        drain();
        assertEquals(1, count(AppContract.AppColumns.CONTENT_URI, "id", "package_name=? AND sha1=?", "com.example.notes",
                com.lenovo.magicplus.util.Sha1Util.fileSha1(info.applicationInfo.sourceDir)));
    }

    @Test
    public void receivedAndTrashProviders() {
        Robolectric.setupContentProvider(ReceivedDBProvider.class, "leplus.received");
        Robolectric.setupContentProvider(TrashDBProvider.class, "leplus.trash");
        ContentValues file = new ContentValues();
        file.put("savedPath", "/sdcard/meplus/report.pdf");
        file.put("receivedTime", 1000L);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(ReceivedContract.ReceivedColumns.CONTENT_URI, file);
        assertTrue(row.toString(), row.toString().startsWith("content://leplus.received/received/"));
        assertEquals(1, count(ReceivedContract.ReceivedColumns.CONTENT_URI, "receivedTime DESC", null));

        ContentValues trash = new ContentValues();
        trash.put("_id", 1);
        trash.put("category", "cache");
        trash.put("vendor", "android");
        trash.put("softChinesename", "");
        trash.put("softEnglishname", "Browser");
        trash.put("packageName", "com.android.browser");
        trash.put("trashFilePath", "/browser/cache");
        RuntimeEnvironment.getApplication().getContentResolver().insert(TrashContract.TrashColumns.CONTENT_URI, trash);
        assertEquals(1, count(TrashContract.TrashColumns.CONTENT_URI, "trashFilePath ASC", "trashFilePath = ?", "/browser/cache"));
    }
}
