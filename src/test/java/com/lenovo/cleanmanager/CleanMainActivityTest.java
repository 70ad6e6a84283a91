package com.lenovo.cleanmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.lenovo.cleanmanager.allRubbish.AllRubbish;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;
import com.lenovo.apkmgr.SdcardApkInfoManager;
import com.lenovo.cleanmanager.database.RemanetFileListTableHelper;
import com.lenovo.cleanmanager.filesystem.AllRubbishInfoManager;
import com.lenovo.magicplus.host.HostMediaStore;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The storage cleaner, opened as the store's menu opens it, scans files a test put on the host's storage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanMainActivityTest {
    File root;
    Context context;

    static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** The host's storage: one mounted volume, its sizes, the media provider and an app holding cache. */
    @Before
    public void host() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the cleaner keeps the storage root it first saw (a phone's never changes): use that one
        root = DeviceDisk.DeviceDiskType.EXTERNAL_STORAGE.getStorageDirectory();
        root.mkdirs();
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", root, "storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        ShadowStatFs.registerStats(root, 1000, 600, 600);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.cached";
        PackageStats stats = new PackageStats("com.example.cached");
        stats.cacheSize = 4096;
        shadowOf(context.getPackageManager()).addPackage(app, stats);
        AllRubbishInfoManager.getInstance().getCacheInfos().clear();
        SdcardApkInfoManager.getInstance().clear();
    }

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Junk, caches, a leftover folder, an APK and media files a test made, found by one scan. */
    void fillStorage() throws Exception {
        write(new File(root, "a_tmp.txt"), 1000);
        write(new File(root, "run.log"), 2000);
        new File(root, "emptyfolder").mkdirs();
        write(new File(root, "oldapp/notes.txt"), 3000);
        write(new File(root, "setup.apk"), 5000);
        File song = write(new File(root, "Music/song.mp3"), 7000);
        ContentValues v = new ContentValues();
        v.put("_data", song.getPath());
        v.put("_size", 7000);
        v.put("title", "song");
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    static void addLeftover(Context context, String label, String folder, String pkg) {
        ContentValues row = new ContentValues();
        row.put("pkglable", label);
        row.put("pkginstallpath", folder);
        row.put("pkgname", pkg);
        try (RemanetFileListTableHelper helper = new RemanetFileListTableHelper(context)) {
            helper.getWritableDatabase().insert("RemanetFileList", null, row);
        }
    }

    static String text(CleanMainActivity a, ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(ResUtil.getResourceId(a, "id", "clean_item_size"))).getText().toString();
    }

    CleanMainActivity scanned() throws Exception {
        fillStorage();
        CleanMainActivity a = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        addLeftover(a, "Old App", "oldapp", "com.example.removed");
        a.findViewById(ResUtil.getResourceId(a, "id", "clean_btn_all")).performClick();
        idle(60);
        return a;
    }

    @Test
    public void scanShowsStorageAndWhatItFound() throws Exception {
        fillStorage();
        CleanMainActivity a = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        // ring: data partition 500 of 1000 blocks free (the host has no vold mounts in /proc/mounts)
        assertEquals(a.getString(ResUtil.getResourceId(a, "string", "rem_space"),
                Formatter.formatFileSize(a, 500L * ShadowStatFs.BLOCK_SIZE)),
                ((TextView) a.findViewById(ResUtil.getResourceId(a, "id", "tv_space_above_left"))).getText().toString());
        addLeftover(a, "Old App", "oldapp", "com.example.removed");

        a.findViewById(ResUtil.getResourceId(a, "id", "clean_btn_all")).performClick();
        idle(60);

        ListView list = a.findViewById(ResUtil.getResourceId(a, "id", "list_view_main"));
        // junk: temp 1000 + log 2000 + leftover 3000 + the empty folder's own length; cache 4096
        long junk = 1000 + 2000 + 3000 + new File(root, "emptyfolder").length() + 4096;
        assertEquals(Formatter.formatFileSize(a, junk), text(a, list, 0));
        assertEquals(Formatter.formatFileSize(a, 5000), text(a, list, 1));
        assertEquals(Formatter.formatFileSize(a, 7000), text(a, list, 2));
        assertEquals(a.getString(ResUtil.getResourceId(a, "string", "scan_finish")),
                ((TextView) a.findViewById(ResUtil.getResourceId(a, "id", "tv_space_above_left"))).getText().toString());
        // the ring's progress lies over the ring
        assertEquals(a.findViewById(ResUtil.getResourceId(a, "id", "space_detail_ring")).getWidth(),
                a.findViewById(ResUtil.getResourceId(a, "id", "newringggg")).getWidth());
        assertEquals(1, AllRubbishInfoManager.getInstance().getmCanliuResultInfos().size());
        assertEquals(1, SdcardApkInfoManager.getInstance().getItems().size());
    }

    /** While the media scanner runs the media row waits (0); a scan after it finished sums the media. */
    @Test
    public void mediaSizeWaitsForTheMediaScanner() throws Exception {
        fillStorage();
        CleanMainActivity a = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.fromFile(root)));
        idle(1);
        a.findViewById(ResUtil.getResourceId(a, "id", "clean_btn_all")).performClick();
        idle(60);
        ListView list = a.findViewById(ResUtil.getResourceId(a, "id", "list_view_main"));
        assertEquals(Formatter.formatFileSize(a, 0), text(a, list, 2));

        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(root)));
        idle(1);
        CleanMainActivity again = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        again.findViewById(ResUtil.getResourceId(again, "id", "clean_btn_all")).performClick();
        idle(60);
        list = again.findViewById(ResUtil.getResourceId(again, "id", "list_view_main"));
        assertEquals(Formatter.formatFileSize(a, 7000), text(again, list, 2));
    }

    /** A user's folder whose name only starts like "log" (logos) is no log folder: it is not junk. */
    @Test
    public void folderNamedLikeLogIsNotJunk() throws Exception {
        write(new File(root, "logos/pic.png"), 4000);
        CleanMainActivity a = scanned();
        ListView list = a.findViewById(ResUtil.getResourceId(a, "id", "list_view_main"));
        long junk = 1000 + 2000 + 3000 + new File(root, "emptyfolder").length() + 4096;
        String shown = text(a, list, 0);
        new File(root, "logos/pic.png").delete(); // the storage root is shared by this class's tests
        new File(root, "logos").delete();
        assertEquals(Formatter.formatFileSize(a, junk), shown);
    }

    /** With more than 2 GB of rubbish (an app's 3 GB cache) the rubbish row's button still deletes the junk. */
    @Test
    public void cleaningMoreThan2GbDeletesTheJunk() throws Exception {
        PackageInfo big = new PackageInfo();
        big.packageName = "com.example.big";
        PackageStats stats = new PackageStats("com.example.big");
        stats.cacheSize = 3L << 30;
        shadowOf(context.getPackageManager()).addPackage(big, stats);
        CleanMainActivity a = scanned();
        ListView list = a.findViewById(ResUtil.getResourceId(a, "id", "list_view_main"));
        list.getAdapter().getView(0, null, list).findViewById(ResUtil.getResourceId(a, "id", "clear_button")).performClick();
        idle(20);
        assertFalse(new File(root, "a_tmp.txt").exists());
    }

    /** Row 0 opens the three junk pages; a page's clean button removes what it lists. */
    @Test
    public void allRubbishListsAndDeletesWhatTheScanFound() throws Exception {
        CleanMainActivity a = scanned();
        ListView list = a.findViewById(ResUtil.getResourceId(a, "id", "list_view_main"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(AllRubbish.class.getName(), started.getComponent().getClassName());
        AllRubbish r = Robolectric.buildActivity(AllRubbish.class, started).setup().get();
        ViewPager pager = r.findViewById(ResUtil.getResourceId(r, "id", "clearpager"));
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle(2);
        View caches = page(r, pager, "nocache"), leftovers = page(r, pager, "noremanent"), system = page(r, pager, "progress_bar");
        assertEquals(1, listOf(r, caches).getAdapter().getCount());
        assertEquals(1, listOf(r, leftovers).getAdapter().getCount());
        assertEquals(5, listOf(r, system).getAdapter().getCount());
        assertEquals(r.getString(ResUtil.getResourceId(r, "string", "auto_clean")),
                ((TextView) system.findViewById(ResUtil.getResourceId(r, "id", "clean_btn_all"))).getText().toString());

        // app caches: without root, the row's button opens the app's details screen
        View row = listOf(r, caches).getAdapter().getView(0, null, listOf(r, caches));
        row.findViewById(ResUtil.getResourceId(r, "id", "btn_delete")).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.example.cached", details.getDataString());

        // the page's clean button frees all app caches through the system (freeStorageAndNotify)
        caches.findViewById(ResUtil.getResourceId(r, "id", "clean_btn_all")).performClick();
        assertEquals(0, listOf(r, caches).getAdapter().getCount());

        leftovers.findViewById(ResUtil.getResourceId(r, "id", "clean_btn_all")).performClick();
        system.findViewById(ResUtil.getResourceId(r, "id", "clean_btn_all")).performClick();
        Thread.sleep(500); // the clean tasks change the lists off the main thread, then notify
        idle(10);
        assertFalse(new File(root, "oldapp").exists());
        assertFalse(new File(root, "a_tmp.txt").exists());
        assertFalse(new File(root, "run.log").exists());
        assertFalse(new File(root, "emptyfolder").exists());
        assertTrue(new File(root, "setup.apk").exists());
        assertEquals(0, listOf(r, leftovers).getAdapter().getCount());
    }

    /** The pager's page that holds the view with this id. */
    static View page(AllRubbish r, ViewPager pager, String id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(ResUtil.getResourceId(r, "id", id)) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError(id);
    }

    static ListView listOf(AllRubbish r, View page) {
        return page.findViewById(ResUtil.getResourceId(r, "id", "list"));
    }
}
