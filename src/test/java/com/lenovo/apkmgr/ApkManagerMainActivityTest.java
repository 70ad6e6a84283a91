package com.lenovo.apkmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import com.lenovo.cleanmanager.ResUtil;
import com.lenovo.magicplus.host.HostMediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Redundant APKs the scan found: tab 0 those whose app is not installed, tab 1 those installed; both delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkManagerMainActivityTest {

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static ListView list(Context c, View page) {
        return page.findViewById(ResUtil.getResourceId(c, "id", "list"));
    }

    /** Selects every row of a page and confirms the galdevio delete dialog. */
    static void deleteAll(Context c, View page) throws InterruptedException {
        ListView l = list(c, page);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        }
        page.findViewById(ResUtil.getResourceId(c, "id", "btn_delete")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ResUtil.getResourceId(c, "id", "btn_left")).performClick();
        idle();
    }

    @Test
    public void listsNotInstalledAndInstalledApksAndDeletes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        File root = Environment.getExternalStorageDirectory();
        File broken = new File(root, "broken.apk");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[3000]);
        }
        // a copy of this app's own package (the build's resource apk): its app is installed
        File own = new File(root, "own.apk");
        Files.copy(new File("target/resources.ap_").toPath(), own.toPath());
        SdcardApkInfoManager.getInstance().clear();
        SdcardApkInfoManager.getInstance().add(new ApkFileItem(broken.getPath(), context.getPackageManager(), context));
        SdcardApkInfoManager.getInstance().add(new ApkFileItem(own.getPath(), context.getPackageManager(), context));

        ApkManagerMainActivity a = Robolectric.buildActivity(ApkManagerMainActivity.class).setup().get();
        idle();
        ViewPager pager = a.findViewById(ResUtil.getResourceId(a, "id", "page_container"));
        assertEquals(2, pager.getAdapter().getCount());
        View notInstalled = pager.getChildAt(pager.getChildCount() - 1), installed = pager.getChildAt(0);
        assertEquals(1, list(a, notInstalled).getAdapter().getCount());
        assertEquals(1, list(a, installed).getAdapter().getCount());

        deleteAll(a, notInstalled);
        assertFalse(broken.exists());
        assertTrue(own.exists());
        deleteAll(a, installed);
        assertFalse(own.exists());
    }

    /** Choosing the second tab slides the indicator from where it rests, under the first. */
    @Test
    public void indicatorSlideStartsWhereItRests() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.apk");
        new FileOutputStream(broken).close();
        SdcardApkInfoManager.getInstance().clear();
        SdcardApkInfoManager.getInstance().add(new ApkFileItem(broken.getPath(), context.getPackageManager(), context));
        ApkManagerMainActivity a = Robolectric.buildActivity(ApkManagerMainActivity.class).setup().get();
        idle();
        ((ViewPager) a.findViewById(ResUtil.getResourceId(a, "id", "page_container"))).setCurrentItem(1);
        Animation slide = a.tabPage.getChildAt(a.tabPage.getChildCount() - 1).getAnimation();
        Transformation t = new Transformation();
        slide.initialize(0, 0, 0, 0);
        slide.setStartTime(0);
        slide.getTransformation(0, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertEquals(0f, m[Matrix.MTRANS_X], 0f);
    }

    @Test
    public void deletingTwiceOnAPageCountsEachFileOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        File root = Environment.getExternalStorageDirectory();
        File own = new File("target/resources.ap_");
        SdcardApkInfoManager.getInstance().clear();
        for (String name : new String[] {"a.apk", "b.apk", "c.apk", "d.apk"}) {
            File apk = new File(root, name);
            if (name.compareTo("c") < 0) {
                try (FileOutputStream out = new FileOutputStream(apk)) {
                    out.write(new byte[1000]);
                }
            } else {
                Files.copy(own.toPath(), apk.toPath()); // installed
            }
            SdcardApkInfoManager.getInstance().add(new ApkFileItem(apk.getPath(), context.getPackageManager(), context));
        }

        ApkManagerMainActivity a = Robolectric.buildActivity(ApkManagerMainActivity.class).setup().get();
        idle();
        ViewPager pager = a.findViewById(ResUtil.getResourceId(a, "id", "page_container"));
        for (int p = 0; p < pager.getChildCount(); p++) {
            View page = pager.getChildAt(p);
            ListView l = list(a, page);
            l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
            deleteAll(a, page); // unchecks the first row: deletes only the second
            deleteAll(a, page);
        }
        assertEquals(2000 + 2 * own.length(), a.getSharedPreferences("Delete_Apk_Size", Context.MODE_PRIVATE).getLong("apk_size", 0));
    }
}
