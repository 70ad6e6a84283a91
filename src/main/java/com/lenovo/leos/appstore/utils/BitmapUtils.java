package com.lenovo.leos.appstore.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap sampling, scaling, rotating and cropping for the decoders, and setting a picture file as
 * the wallpaper. With recycle true a source bitmap that was replaced is recycled.
 */
public class BitmapUtils {

    /** The largest power of two that keeps the shorter side at least minSideLength. */
    public static int computeSampleSizeLarger(int width, int height, int minSideLength) {
        int ratio = Math.min(width, height) / Math.max(1, minSideLength);
        return ratio <= 1 ? 1 : Integer.highestOneBit(ratio);
    }

    /** The largest power of two that keeps the height at least targetHeight. */
    public static int computeSampleByHeight(int width, int height, int targetHeight) {
        int ratio = height / Math.max(1, targetHeight);
        return ratio <= 1 ? 1 : Integer.highestOneBit(ratio);
    }

    private static Bitmap scale(Bitmap bitmap, float scale, boolean recycle) {
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** Scales down until the shorter side is targetSize. */
    public static Bitmap resizeDownIfTooBig(Bitmap bitmap, int targetSize, boolean recycle) {
        return scale(bitmap, (float) targetSize / Math.min(bitmap.getWidth(), bitmap.getHeight()), recycle);
    }

    /** Scales down as far as the bitmap still covers width x height. */
    public static Bitmap resizeDownByMaxSideLengths(Bitmap bitmap, int width, int height, boolean recycle) {
        return scale(bitmap, Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()), recycle);
    }

    /** Scales down until the bitmap fits in width x height. */
    public static Bitmap resizeDownByMinSideLengths(Bitmap bitmap, int width, int height, boolean recycle) {
        return scale(bitmap, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()), recycle);
    }

    public static Bitmap resizeDownByHeight(Bitmap bitmap, int height, boolean recycle) {
        return scale(bitmap, (float) height / bitmap.getHeight(), recycle);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** The middle width x height of the bitmap (less where it is smaller). */
    public static Bitmap cropCenter(Bitmap bitmap, int width, int height, boolean recycle) {
        int w = Math.min(width, bitmap.getWidth());
        int h = Math.min(height, bitmap.getHeight());
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        if (recycle && cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }

    /** Sets the picture file as the system wallpaper; false when it cannot be read or set. */
    public static boolean setWallpaper(Context context, String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            WallpaperManager.getInstance(context).setStream(in);
            return true;
        } catch (IOException e) {
            LogHelper.w("BitmapUtils", "set wallpaper failed: " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
