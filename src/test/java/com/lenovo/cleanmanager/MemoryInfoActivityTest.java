package com.lenovo.cleanmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;
import com.lenovo.cleanmanager.ui.PercentageBarChart;
import com.lenovo.magicplus.host.HostMediaStore;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The storage details screen shows phone and SD card use as text and as coloured bars. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoryInfoActivityTest {

    @Test
    public void showsPhoneAndCardBars() {
        File root = Environment.getExternalStorageDirectory();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "storage", UserHandle.getUserHandleForUid(0),
                        Environment.MEDIA_MOUNTED).build());
        ShadowStatFs.registerStats(root, 1000, 600, 600);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        Robolectric.setupContentProvider(HostMediaStore.class, "media");

        MemoryInfoActivity a = Robolectric.buildActivity(MemoryInfoActivity.class).setup().get();
        long block = ShadowStatFs.BLOCK_SIZE;
        assertEquals(a.getString(ResUtil.getResourceId(a, "string", "used_totoal"),
                Formatter.formatFileSize(a, 500 * block), Formatter.formatFileSize(a, 1000 * block)),
                text(a, "tv_phone_space_detail"));
        assertEquals(View.VISIBLE, a.findViewById(ResUtil.getResourceId(a, "id", "inner_sd")).getVisibility());
        assertEquals(a.getString(ResUtil.getResourceId(a, "string", "new_sdcard")), text(a, "inner_sd_text"));

        // the card: 400 of 1000 blocks used by other files (yellow), 600 free (grey)
        Bitmap bar = draw(a.findViewById(ResUtil.getResourceId(a, "id", "percent_bar_sdcard_space")));
        assertEquals(color(a, "memory_yellow"), bar.getPixel(20, 5));
        assertEquals(color(a, "gray1"), bar.getPixel(80, 5));
    }

    static String text(MemoryInfoActivity a, String id) {
        return ((TextView) a.findViewById(ResUtil.getResourceId(a, "id", id))).getText().toString();
    }

    static int color(MemoryInfoActivity a, String name) {
        return a.getResources().getColor(ResUtil.getResourceId(a, "color", name));
    }

    static Bitmap draw(PercentageBarChart chart) {
        chart.layout(0, 0, 100, 10);
        Bitmap bitmap = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }
}
