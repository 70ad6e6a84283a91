package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailCache {

    private static final String[] projection = new String[] {
        MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.DATE_TAKEN };
    private static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Subtracts one, spreads the highest set bit into every lower bit, then adds one back: 5
     * becomes 4 (100b), then 111b, then 8, while 8 stays 8. Inputs outside 1 to 2^30 are rejected
     * because the result must fit in a positive int.
     */
    public static int nextPowerOfTwo(int i) {
        if (i <= 0 || i > (1 << 30)) {
            throw new IllegalArgumentException();
        }
        i -= 1;
        i |= i >> 16;
        i |= i >> 8;
        i |= i >> 4;
        i |= i >> 2;
        i |= i >> 1;
        return i + 1;
    }

    /**
     * Sizes up to 8 become powers of two and larger ones round up to a multiple of 8, so 3 gives 4
     * and 13 gives (13+7)/8*8 = 16.
     */
    public static int computeSampleSize(int width, int height, int minSide,
            int maxNumOfPixels) {
        int initialSize = calculateInitialSampleSize(width, height, minSide,
                maxNumOfPixels);
        Log.d("PlayToUtil","initialSize=" + initialSize);
        return initialSize <= 8
                ? nextPowerOfTwo(initialSize)
                : (initialSize + 7) / 8 * 8;
    }

    /**
     * inJustDecodeBounds makes decodeStream fill only outWidth and outHeight, with no pixels
     * allocated. minSide -1 leaves the pixel budget maxResX*maxResY as the only limit. The stream
     * is read through, so callers must open a new one to decode.
     */
    private static int sampleSizeFromStream(InputStream stream, int maxResX,
            int maxResY) {
        // read only the image bounds, not the whole bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);

        return ThumbnailCache.computeSampleSize(options.outWidth,
                options.outHeight, -1, maxResX * maxResY);
    }

    /**
     * -1 switches off a limit. The pixel limit gives ceil(sqrt(w*h/max)), so a 4000x3000 image
     * against a 1000x750 budget gives ceil(sqrt(16)) = 4. A minSide raises that to the smaller of
     * the two side ratios when that ratio is larger.
     */
    private static int calculateInitialSampleSize(int width, int height,
            int minSide, int maxNumOfPixels) {
        if (minSide == -1 && maxNumOfPixels == -1)
            return 1;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt((double) (width * height) / maxNumOfPixels));
        if (minSide != -1)
            lowerBound = Math.max(Math.min(width / minSide, height / minSide),
                    lowerBound);
        return lowerBound;
    }

    /**
     * Creates the directory when it is absent and returns null if it still isn't a directory;
     * every caller treats null as no cache.
     */
    public static String cacheDir(String category) {
        File f = new File(Environment.getExternalStorageDirectory()
                + "/.magicplus/cache/playto/", category);
 
        if (!f.isDirectory())
            f.mkdirs();

        return f.isDirectory() ? f.getAbsolutePath() : null;
    }

    private static final long[] crcTable = new long[256];

    static {
        // Entry i is i shifted right eight times, with the constant XORed in after each shift
        // whose dropped bit was 1.
        for (int i = 0; i < 256; i++) {
            long part = i;
            for (int j = 0; j < 8; j++) {
                long value = ((part & 1) != 0) ? 0x95AC9329AC4BC9B5L : 0;
                part = (part >> 1) ^ value;
            }
            crcTable[i] = part;
        }
    }

    /**
     * Starts from all ones and folds in the low 8 bits of each char through the table. Null or
     * empty input returns 0, which saveBitmap refuses as a key.
     */
    public static final long crc64(String s) {
        long crc = 0xffffffffffffffffL;
        if (s == null || 0 == s.length())
            return 0;
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            int lookupIndex = (int) crc ^ c;
            lookupIndex = lookupIndex & 0xff;
            long lookup = crcTable[lookupIndex];
            crc = (crc >> 8) ^ lookup;
        }
        return crc;
    }
    /**
     * Only resx goes into the name, so requests that differ only in height share one file. A crc
     * of -123 with width 640 gives -123_640.cache.
     */
    public static final String cacheFilePath(long crc64, int resx) {
        String dir = cacheDir("cache");
        return dir == null ? null : dir + File.separator + crc64 + "_" + resx + ".cache";
    }

    public static final String cachePathForFile(String srcFilePath, int resx,
            int resy) {
        long crc64 = crc64(Uri.fromFile(new File(srcFilePath)).toString());

        return cacheFilePath(crc64, resx);
    }

    /**
     * Writes a JPEG at quality 80 only when no non-empty cache file exists, so an existing
     * thumbnail is never replaced. A null bitmap, no cache directory or a zero crc skip the write.
     */
    public static void saveBitmap(long crc64, Bitmap bmp, int resx) {
        String save = cacheFilePath(crc64, resx);

        try {
            if (bmp == null || save == null || crc64 == 0)
                return;
            File f = new File(save);
            if (f != null && (!f.exists() || f.length() <= 0)) {
                f.createNewFile();

                FileOutputStream fileOutput = new FileOutputStream(f);
                BufferedOutputStream bos = new BufferedOutputStream(
                        fileOutput, 16 * 1024);
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
                fileOutput.close();
            }

        } catch (IOException ex) {
            Log.w("PlayToUtil", "saveBitmap failed: " + save, ex);
            // Removing the partial file keeps cacheExists from reporting a broken entry.
            new File(save).delete();
        } catch (Exception ex) {

        }
    }

    /**
     * iId is a file path. The only result is the cache file, and IOException comes from opening
     * the image.
     */
    public static final void loadThumbnail(Context context, String iId,
            int maxResolutionX, int maxResolutionY) throws IOException {
    	Log.d("PlayToUtil","createPlaytoImageFromUri time = " +  System.currentTimeMillis());
        Uri u = null;
            File cp = new File(iId);
            u = Uri.fromFile(cp);
    
        long crc64 = crc64(u.toString());
        Log.d("PlayToUtil","createPlaytoImageFromUri time2 = " +  System.currentTimeMillis());
        Log.d("PlayToUtil","crc64 = " +  crc64 + "   maxResolutionX = " + maxResolutionX);
        if (cacheExists(crc64, maxResolutionX)) {
            Log.d("PlayToUtil","createPlaytoImageFromUri time3 = " +  System.currentTimeMillis());
            return;
        }
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inScaled = false;
        bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;		
        Bitmap temp = null;
        bfo.inDither = true;

        InputStream imageFilename = new BufferedInputStream(context.getContentResolver()
                .openInputStream(u), 16 * 1024);
        // maxResolutionX*maxResolutionY serves as the pixel budget for picking the sample size.
        bfo.inSampleSize = sampleSizeFromStream(imageFilename,
                maxResolutionX, maxResolutionY);
        imageFilename.close();
        Log.d("PlayToUtil","options.inSampleSize = " + bfo.inSampleSize);
        if (bfo.inSampleSize == 1) { // image is already within the requested
            // size, no thumbnail needed
            return;
        }
        // The bounds pass used up the first stream, so a fresh one is opened for the real decode.
        imageFilename = new BufferedInputStream(context.getContentResolver()
                .openInputStream(u), 16 * 1024);
        if (null != imageFilename) {
            bfo.inDither = false;
            bfo.inJustDecodeBounds = false;
            // The guard starts just before decoding; a cancelled decode returns no bitmap, and
            // nothing is cached.
            Thread th = new DecodeTimeoutThread("BitmapTimeoutThread", bfo);
            th.start();
            temp = BitmapFactory.decodeStream(imageFilename, null, bfo);
            imageFilename.close();
        }
        if (bfo.inSampleSize > 1 && temp != null) {
            saveBitmap(crc64, temp, maxResolutionX);
        }
        // The bitmap is only written to disk and never returned, so its pixel memory is released
        // here.
        if (null != temp)
            temp.recycle();
    }

    /**
     * Returns false when no cache directory is available.
     */
    public static boolean cacheExists(long checksum64, int maxRes) {
        String path = cacheFilePath(checksum64, maxRes);

        return path != null && new File(path).exists();
    }
}
