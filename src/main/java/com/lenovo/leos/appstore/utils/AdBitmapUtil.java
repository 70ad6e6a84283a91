/*
 * Derives pixel heights for ad bitmaps from the display width. The width is read once from the
 * window manager and cached in a static field. Each public getter subtracts its own fixed margin,
 * if it has one, multiplies by a fixed ratio and truncates toward zero.
 */
package com.lenovo.leos.appstore.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public final class AdBitmapUtil {

    private static final String TAG = "AdBitmapUtil";

    /**
     * Zero means not yet measured. Once set, the value stays fixed for the life of the loaded
     * class.
     */
    private static int screenWidth = 0;

    private static final float BANNER_HEIGHT_WIDTH_SCALE = 0.2173913f;

    private static final float FEATURE_AD_HEIGHT_WIDTH_SCALE = 0.2875f;

    private static final float XIAOBIAN_HEIGHT_WIDTH_SCALE = 0.26872247f;

    private static final float OTHER_AD_HEIGHT_WIDTH_SCALE = 0.46038544f;

    @TargetApi(13)
    private static int getAdViewHeight(Context ctx) {
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
            } else {
                screenWidth = display.getWidth();
            }
        }
        LogHelper.d(TAG, "screen width:" + screenWidth);
        return screenWidth;
    }

    public static int getBannerBitmapHeight(Context ctx) {
        // With a width of 1080, this gives (1080 - 12) * 0.2173913 = 232.17, which the cast
        // truncates to 232.
        return (int) ((getAdViewHeight(ctx) - 12) * BANNER_HEIGHT_WIDTH_SCALE);
    }

    public static int getFeatureAdBitmapHeight(Context ctx) {
        return (int) (getAdViewHeight(ctx) * FEATURE_AD_HEIGHT_WIDTH_SCALE);
    }

    public static int getXiaobianBitmapHeight(Context ctx) {
        // With a width of 1080, this gives (1080 - 24) * 0.26872247 = 283.77, which the cast
        // truncates to 283.
        return (int) ((getAdViewHeight(ctx) - 24) * XIAOBIAN_HEIGHT_WIDTH_SCALE);
    }

    public static int getOtherAdBitmapHeight(Context ctx) {
        return (int) (getAdViewHeight(ctx) * OTHER_AD_HEIGHT_WIDTH_SCALE);
    }
}
