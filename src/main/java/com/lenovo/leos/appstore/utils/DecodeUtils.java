package com.lenovo.leos.appstore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class DecodeUtils {

	public static Object decodeLock = new Object();

    /**
     * Decode and sample down a bitmap given the path of the image file. It
     * tries to sample the bitmap size to the largest value but still larger
     * than targetSize.
     */
	public static Bitmap decode(String pathName,
            BitmapFactory.Options options, int targetSize) {
		options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(
                options.outWidth, options.outHeight, targetSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        bitmap = BitmapUtils.resizeDownIfTooBig(bitmap, targetSize, true);
        return ensureGLCompatibleBitmap(bitmap);
	}

    /**
     * Decode and sample down and crop a bitmap
     *
     * @param pathName
     *            The path of the bitmap file.
     * @param options
     *            BitmapFactory.Options.
     * @param width
     *            The width of the canvas for the bitmap.
     * @param height
     *            The height of the canvas for the bitmap.
     * @param degree
     *            The rotation degree of the bitmap.
     * @return The bitmap after sample down and cropping.
     */
    public static Bitmap decode(String pathName, BitmapFactory.Options options,
            int width, int height, int degree) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(
                options.outWidth, options.outHeight, Math.min(width, height));
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        synchronized (decodeLock) {
            bitmap = BitmapFactory.decodeFile(pathName, options);
            if (bitmap == null) {
                Log.w("DecodeUtils", "decode fail!" + pathName);
                return null;
            }

            if (degree != 0) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, degree, true);
            }

            bitmap = BitmapUtils.resizeDownByMaxSideLengths(
                    bitmap, width, height, true);
            bitmap = BitmapUtils.cropCenter(
                    bitmap, width, height, true);
        }
        return ensureGLCompatibleBitmap(bitmap);
    }

    /**
     * Decode, rotate and resize down a bitmap by its shorter side lengths
     *
     * @param pathName The path of the bitmap file.
     * @param options  BitmapFactory.Options.
     * @param width    The width of the canvas for the bitmap.
     * @param height   The height of the canvas for the bitmap.
     * @param degree   The rotation degree of the bitmap.
     * @return The resized bitmap, or null if decoding failed.
     */
    public static Bitmap decodeMargin(String pathName, BitmapFactory.Options options,
                                      int width, int height, int degree) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(
                options.outWidth, options.outHeight, Math.max(width, height));
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        synchronized (decodeLock) {
            bitmap = BitmapFactory.decodeFile(pathName, options);
            if (bitmap == null) {
                Log.w("DecodeUtils", "decode fail!" + pathName);
                return null;
            }
        }

        if (degree != 0) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, degree, true);
        }

        bitmap = BitmapUtils.resizeDownByMinSideLengths(
                bitmap, width, height, true);
        return ensureGLCompatibleBitmap(bitmap);
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError ex) {
            // retry with a larger sample size
            if (options.inSampleSize < 8) {
                options.inSampleSize *= 2;
                bitmap = decodeFile(pathName, options);
            }
        }
        return bitmap;
    }

    public static Bitmap decodeWallpaper(String pathName, BitmapFactory.Options options,
            int width, int height) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = BitmapUtils.computeSampleByHeight(
        		options.outWidth, options.outHeight, height);
        options.inJustDecodeBounds = false;

        Bitmap bitmap;
        synchronized (decodeLock) {
            bitmap = decodeFile(pathName, options);
        }
        if (bitmap == null) {
            Log.w("DecodeUtils", "decode fail!" + pathName);
            return null;
        }
        bitmap = BitmapUtils.resizeDownByHeight(bitmap, height, true);

        return ensureGLCompatibleBitmap(bitmap);
    }

    // Copies a bitmap without a config to ARGB_8888 and recycles the original.
    public static Bitmap ensureGLCompatibleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() != null) return bitmap;
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        bitmap.recycle();
        return newBitmap;
    }
}
