/*
 * Stand-in for the host: the phone's wallpaper service. Robolectric 4.18.1's own WallpaperManager
 * shadow names a class that SDK 35 lacks (android.app.wallpaper.WallpaperDescription) and fails to
 * load, so this one takes its place: it keeps the picture the app sets as the system wallpaper.
 */
package com.lenovo.magicplus.host;

import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class ShadowWallpaper {
    private static Bitmap wallpaper;

    @Implementation
    protected void __constructor__(IWallpaperManager service, Context context, Handler handler) {
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    @Implementation
    protected void setStream(InputStream data) {
        wallpaper = BitmapFactory.decodeStream(data);
    }

    /** The launcher asks for a wallpaper the size of the screen. */
    @Implementation
    protected int getDesiredMinimumWidth() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The picture last set as the wallpaper, or null. */
    public static Bitmap getWallpaper() {
        return wallpaper;
    }

    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
