/*
 * Downloads and records splash images. loadSplashFromServer schedules a LoadContentTask on the
 * business handler after 20 s (40 s on 2G). The task asks LoadingDataProvidor for image
 * descriptions, NetPictureUtil.saveImages fetches at most the first image into the splash
 * directory, and on success saveImageInfo stores its metadata under "loadpicture_<i>_*" keys in
 * Setting. saveImages reads the stored resourcePath key to skip a repeat download, so both share
 * that key scheme. sendNetworkDiagnosis is a separate delayed job on the same handler, and
 * NetPictureUtil.getPicture decodes a saved file at screen size.
 */
package com.lenovo.leos.appstore.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.ams.LoadingRequest5;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.datacenter.db.entity.LoadingImage;
import com.lenovo.leos.appstore.datacenter.provider.LoadingDataProvidor;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.net.NetworkDiagnosis;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.net.HttpReturn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class LoadingUtil {
    final static String TAG = "Loading";

    /**
     * The only task code doInBackground acts on; any other code leaves its result null.
     */
    final static int kTaskDownloadSplash = 0;

    /**
     * Uses a hidden directory on external storage when it is mounted, otherwise the app cache
     * directory. Both results end in "/splash/" because saveImages appends image names directly to
     * this string.
     */
    public static String getSaveSplashPath(Context context) {
        String     savePath      = "";
        final String externalStorage = Environment.getExternalStorageState();
        if (externalStorage.equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory() + "/.MagicplusStore" + "/splash/";
        } else {
            final String cachePath = context.getCacheDir().getAbsolutePath();
            savePath = cachePath + "/splash/";
        }
        return savePath;
    }

    public static void loadSplashFromServer(final Context context) {
        // Delay in milliseconds before the download task is created.
        int delay = Tool.is2GNetWork() ? 40000 : 20000;
        LeApp.getBusiness0Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "Load splash @ " + Tracer.getTick());
                // The "" argument is ignored by doInBackground.
                new LoadContentTask(context, kTaskDownloadSplash).execute("");
            }
        }, delay);
    }

    /**
     * Blanks slots 0 to loadPictureNumber-1 (empty strings, zero numbers), sets the count to 0,
     * and commits once. A count of 0 clears no slots and still resets the count.
     */
    public static void resetImageInfo(int loadPictureNumber) {
        for (int i = 0; i < loadPictureNumber; i++) {
            Setting.putString("loadpicture_" + i + "_format", "");
            Setting.putInt("loadpicture_" + i + "_horizontalResolution", 0);
            Setting.putInt("loadpicture_" + i + "_verticalResolution", 0);
            Setting.putString("loadpicture_" + i + "_name", "");
            Setting.putString("loadpicture_" + i + "_remark", "");
            Setting.putString("loadpicture_" + i + "_resourcePath", "");
            Setting.putLong("loadpicture_" + i + "_startTime", 0);
            Setting.putLong("loadpicture_" + i + "_endTime", 0);
            Setting.putString("loadpicture_" + i + "_path", "");
        }
        Setting.putInt("loadpicture_number", 0);
        Setting.commit();
    }

    /**
     * Clears the slots recorded by the previous count first, so a shorter new list leaves no stale
     * entries, and then writes at most one slot. For example, a list of 3 images gives a count of
     * 1 with only slot 0 written, while an empty list gives a count of 0. Each slot's "_path"
     * holds the directory, not the file.
     */
    public static void saveImageInfo(List<LoadingImage> loadingImages, String path) {
        int tempLoadPictureNumber = Setting.getInt("loadpicture_number", 0);
        if (tempLoadPictureNumber != 0) {
            resetImageInfo(tempLoadPictureNumber);
        }
        //hard code here to set loadpicture_number(max value) to 1
        tempLoadPictureNumber = loadingImages.size();
        if (tempLoadPictureNumber > 1) {
            tempLoadPictureNumber = 1;
        }
        for (int i = 0; i < tempLoadPictureNumber; i++) {
            Setting.putString("loadpicture_" + i + "_format", loadingImages.get(i).getFormat());
            Setting.putInt("loadpicture_" + i + "_horizontalResolution", loadingImages.get(i).getHorizontalResolution());
            Setting.putInt("loadpicture_" + i + "_verticalResolution", loadingImages.get(i).getVerticalResolution());
            Setting.putString("loadpicture_" + i + "_name", loadingImages.get(i).getName());
            Setting.putString("loadpicture_" + i + "_remark", loadingImages.get(i).getRemark());
            Setting.putString("loadpicture_" + i + "_resourcePath", loadingImages.get(i).getResourcePath());
            Setting.putLong("loadpicture_" + i + "_startTime", loadingImages.get(i).getStartTime());
            Setting.putLong("loadpicture_" + i + "_endTime", loadingImages.get(i).getEndTime());
            Setting.putString("loadpicture_" + i + "_path", path);

            Setting.commit();

            //test for setting
            long currTime = System.currentTimeMillis();
            long startTime = Setting.getLong("loadpicture_" + i + "_startTime", 0);
            long endTime = Setting.getLong("loadpicture_" + i + "_endTime", 0);
            LogHelper.i(TAG, "save new setting, currTime = " + ToolKit.getDateStringFromLong2(String.valueOf(currTime)));
            LogHelper.i(TAG, "startTime = " + ToolKit.getDateStringFromLong2(String.valueOf(startTime)));
            LogHelper.i(TAG, "endTime = " + ToolKit.getDateStringFromLong2(String.valueOf(endTime)));
        }
        // The count is written after the slots it describes.
        Setting.putInt("loadpicture_number", tempLoadPictureNumber);
        Setting.commit();
    }

    /**
     * After 30 s, sends the local diagnosis report if a connection exists at that moment; the
     * check runs when the job runs, not when it is scheduled. On Wi-Fi it also broadcasts the
     * feedback-commit action.
     */
    public static void sendNetworkDiagnosis(final Context context) {
        LeApp.getBusiness0Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Tool.isConnection(context)) {
                    LogHelper.d(TAG, "sendLocalReport @ " + Tracer.getTick());
                    NetworkDiagnosis.getInstance(context).sendLocalReport(context);
                    if (Tool.isWifi(context)) {
                        Intent i = new Intent();
                        i.setAction("com.lenovo.leos.appstore.intent.FEEDBACK_COMMIT_APPLICATION");
                        context.sendBroadcast(i);
                    }
                }
            }
        }, 30000);
    }

    public static class NetPictureUtil {

        /**
         * Returns null for a null or nonexistent file; otherwise decodes by absolute path.
         */
        public static Bitmap getPicture(Context context, File file) {
            if (file != null && file.exists()) {
                return getPicture(context, file.getAbsolutePath());
            }
            return null;
        }

        /**
         * Decodes against the screen's pixel width and height. Returns null for an empty path or
         * when decoding throws, which is logged.
         */
        public static Bitmap getPicture(Context context, String path) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(path)) {
                try {
                    LogHelper.i(TAG, "to get bitmap from file: " + path);
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    bitmap = ImageUtil.decodeFile(path, dm.widthPixels, dm.heightPixels);
                } catch (Exception e) {
                    LogHelper.e(TAG, "Fail to get bitmap from file: " + path, e);
                }
            }
            return bitmap;
        }

        /**
         * Canonical paths resolve ".." and symlinks before comparing. The trailing separator stops
         * "/x/splash" from matching "/x/splashOther/a.png". Any IOException counts as outside.
         */
        private static boolean isInsideDir(File dir, File file) {
            try {
                String base = dir.getCanonicalPath();
                String target = file.getCanonicalPath();
                return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Replaces any existing file with the full byte array and returns true only after the
         * flush succeeds. Errors on close are ignored, and any earlier exception (including null
         * bytes) yields false.
         */
        private static boolean savePicture(String path, byte[] bitmap) {
            boolean    result = false;
            File       file   = new File(path);
            FileOutputStream fos    = null;
            try {
                LogHelper.i(TAG, "to save bitmap to file: " + path);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                fos.write(bitmap, 0, bitmap.length);
                fos.flush();
                result = true;
            } catch (Exception e) {
                LogHelper.e(TAG, "Fail to save bitmap to file: " + path, e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {

                    }
                }
            }
            return result;
        }

        /**
         * Returns false for an empty savePath, a name that leaves the directory, an image already
         * downloaded, a reply other than 200, a failed write, or an exception while fetching.
         */
        public static boolean saveImages(String savePath, List<LoadingImage> loadingImages) {
            boolean result = true;
            if (!TextUtils.isEmpty(savePath)) {
                try {
                    File saveDir = new File(savePath);
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }

                } catch (Exception e) {
                    return false;
                }
                // Only the first image is ever fetched, matching the single slot saveImageInfo
                // writes.
                int tempLoadPictureNumber = loadingImages.size();
                //hard code here to set loadpicture_number(max value) to 1
                if (tempLoadPictureNumber > 1) {
                    tempLoadPictureNumber = 1;
                }
                for (int i = 0; i < tempLoadPictureNumber; i++) {
                    // The name is appended without a separator, which relies on savePath ending in
                    // one.
                    String nonCachePath = savePath + loadingImages.get(i).getName();
                    File nonCacheImg = new File(nonCachePath);
                    // Rejects names such as "../x.png" that would resolve outside the splash
                    // directory.
                    if (!isInsideDir(new File(savePath), nonCacheImg)) {
                        LogHelper.i(TAG, "invalid loading image name: " + loadingImages.get(i).getName());
                        return false;
                    }
                    String requestPath = null;

                    // The URL recorded for this slot by the previous saveImageInfo call, or "" if
                    // none.
                    String tempResourcePath = Setting.getString("loadpicture_" + i + "_resourcePath", "");
                    try {
                        requestPath = loadingImages.get(i).getResourcePath();
                        // Same URL (ignoring case) with the file still on disk means nothing new,
                        // so false keeps the caller from rewriting the settings. A null URL throws
                        // here and is caught below.
                        if (requestPath.equalsIgnoreCase(tempResourcePath) && nonCacheImg.exists()) {
                            return false;
                        }

                        HttpReturn ret = AmsSession.execute(LeApp.getContext(), requestPath);

                        if (ret.code != 200 || !savePicture(nonCachePath, ret.bytes)) {
                            return false;
                        }
                    } catch (Exception ex) {
                        LogHelper.i(TAG, "get loading bitmap failed, resourcePath = " + requestPath);
                        return false;
                    }
                }
                // Reached only if every processed image was saved; an empty list also gets here
                // and returns true.
                return result;
            }
            return false;
        }

    }

    /**
     * Runs one splash-download job. savePath is fixed when the task is constructed, so a storage
     * state change before execution is not seen.
     */
    public static class LoadContentTask extends LeAsyncTask<String, Void, Object> {
        private int task;

        private Context context;

        private boolean success  = false;

        private String  savePath = "";

        public LoadContentTask(Context context, int task) {
            super();
            this.context = context;
            this.task = task;
            savePath = getSaveSplashPath(context);
        }

        /**
         * Returns true whenever the server reports success, even if no image was saved or the
         * download was skipped. It returns null on a failed response, any exception, or a task
         * code other than kTaskDownloadSplash.
         */
        protected Object doInBackground(String... urls) {
            Object result = null;
            try {
                if (task == kTaskDownloadSplash) {
                    LoadingRequest5.LoadingResponse5 data = new LoadingDataProvidor().getLoadingDataFromHttp(context, "");
                    if (data.getIsSuccess()) {
                        List<LoadingImage> loadingImage = data.getLoadingImgList();
                        if (loadingImage != null && loadingImage.size() > 0) {
                            for (int i = 0; i < loadingImage.size(); i++) {
                                LogHelper.i(TAG, "image[" + i + "]:" + loadingImage.get(i));
                            }
                            success = NetPictureUtil.saveImages(savePath, loadingImage);
                        }
                        // Metadata is stored only after a fresh download. A skipped or failed
                        // download leaves the previous settings untouched.
                        if (success) {
                            if (loadingImage != null) {
                                saveImageInfo(loadingImage, savePath);
                            }
                        }
                        result = true;
                    } else {
                        LogHelper.i(TAG, "No image return.");
                    }
                }
            } catch (Exception e) {
                result = null;
            }
            return result;
        }

        /**
         * Adds nothing to the base behavior; the result is not used.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

    }
}
