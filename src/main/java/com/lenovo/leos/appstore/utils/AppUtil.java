/*
 * Sets up and resolves the storage paths used for downloading and installing packages. It opens
 * download streams, extracts an .apk entry from a .lca archive, schedules cleanup of leftover
 * files, and measures free space across several storage roots. These roots are the primary
 * external storage, /mnt/sdcard2, /mnt/emmc, the app's files directory, and extra cards found
 * through FstabReader and a /mnt scan. Everything is static. init must run first, because the path
 * helpers read internalStorageDirectory as a prefix, and the handler and URL methods dereference
 * app. The list of extra cards is built once and cached behind a three-value state field.
 */
package com.lenovo.leos.appstore.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.lenovo.leos.appstore.application.IDownloadInstallApplication;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.download.model.IGetAppDownLoadUrlResponse;
import com.lenovo.leos.appstore.download.model.IGetAppDownLoadUrlSmartResponse;
import com.lenovo.leos.download.DownloadInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * App通用的一些辅助方法
 */
public final class AppUtil {

    private static final String TAG = "AppUtil";

    /**
     * Folder name under the external storage root; getPublicFolderFullPath, turnToPublicPath and
     * isPublicPath all build on it.
     */
    private static final String PUBLIC_FOLDER = "MagicplusDownloads";

    /**
     * Set by init (only while still null) or overwritten by setApp; every handler getter and
     * download-URL method calls through it, so those need one of the two to have run.
     */
    private static IDownloadInstallApplication app;

    /** 缓存目录路径 */
    private static String cacheStorageDirectory;
    /**
     * Absolute path of the app's files directory, filled in by init; isInternalStoragePath and the
     * internal stream helpers use it as a prefix, so they depend on init having run.
     */
    private static String internalStorageDirectory;
    /**
     * Filled in by init from Context.getDir("download"); only exposed through its getter here.
     */
    private static String internalStorageOldDownloadDirectory;

    /**
     * Only toggled by setExternalSilentInstallerEnable and read by
     * isEnableExternalSilentInstaller; no other code here reads it.
     */
    private static boolean mIsEnablExternalSilentInstaller = false;

    /** 未失败，也未确定 */
    private static int kOtherExternalStorageStateUnknow = -1;
    /** 不可用，不支持its扩展卡，或者没哟扩展卡，或者扫描错误 */
    private static int kOtherExternalStorageStateUnable = 0;
    /** 可以使用 */
    private static int kOtherExternalStorageStateIdle = 1;
    /** 扩展卡当前状态 */
    private static int otherExternalStorageState = kOtherExternalStorageStateUnknow;

    /**
     * Filled by fetchOtherExternalStorageList on its first scan.
     * getOtherExternaltStorageAvailableSpaceDirectory and localFileRootFolderList also read this
     * field directly, so they see entries only after a fetch has populated it.
     */
    private static List<String> otherExternalStorageList;

    /**
     * Ends with a slash so that appending an entry name from the directory listing yields a full
     * path such as /mnt/sdcard2.
     */
    private static String MNT_PATH = "/mnt/";

    /**
     * Holds static helpers only, so no instances are created.
     */
    private AppUtil(){

    }

    /**
     * A path under the internal files directory is resolved through Context.getFileStreamPath on
     * its relative name; any other path becomes a plain File. Any exception yields null.
     */
    public static File buildFileForDownload(Context ctx, String filestr) {
        File file = null;
        try {
            if (isInternalStoragePath(filestr)) {
                file = buildFileForInternalFile(ctx, filestr);
            } else {
                file = new File(filestr);
            }
        } catch (Exception e) {
            // ignore
        }
        return file;
    }

    /**
     * Both branches open in append mode, so a partially downloaded file keeps its bytes and new
     * data is written after them. An internal path additionally gets MODE_WORLD_READABLE. Returns
     * null after logging and tracking when opening fails.
     */
    public static FileOutputStream openStreamForDownload(Context ctx, String filestr) {
        FileOutputStream fos = null;
        try {
            if (isInternalStoragePath(filestr)) {
                fos = openStreamForInternalFile(ctx, filestr, Context.MODE_APPEND
                    | Context.MODE_WORLD_READABLE);
            } else {
                fos = new FileOutputStream(filestr, true);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "openStreamForDownload erro", e);
            LeTracer.trackExceptionAction("openStreamForDownload erro", e);
        }
        return fos;
    }

    /**
     * Returns false on any exception, including a missing source, and true once every byte is
     * flushed; both streams are closed in finally either way. A null stream from
     * openStreamForInternalFile surfaces as an exception in the copy loop and so also gives false.
     */
    public static boolean copyFile(Context ctx, String inFileName, String newfilepath) {
        InputStream in = null;
        FileOutputStream fout = null;
        try {
            in = new BufferedInputStream(new FileInputStream(inFileName));

            File newFile = new File(newfilepath);
            if (newFile.exists()) {
                newFile.delete();
            }
            // An internal target is opened through openFileOutput without MODE_APPEND, so it
            // starts empty and is world-readable; other targets are created as ordinary files.
            if (isInternalStoragePath(newfilepath)) {
                fout = openStreamForInternalFile(ctx, newfilepath, Context.MODE_WORLD_READABLE);
            } else {
                newFile.createNewFile();
                fout = new FileOutputStream(newfilepath);
            }

            // Copies in 8 KB chunks until read reports -1 at end of stream.
            byte[] buffer = new byte[8192];
            int len;
            while (true) {
                len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                fout.write(buffer, 0, len);
            }
            fout.flush();
        } catch (Exception e) {
            LogHelper.e(TAG, "", e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Produces an installable package at apkPath from the archive at lcaPath and returns whether
     * that succeeded. The entries are scanned in order until the first one that is either an .apk
     * or is named AndroidManifest.xml. In the first case that entry is extracted and the archive
     * is deleted. In the second case the archive itself is moved or copied to apkPath. With
     * neither kind of entry the result is false.
     */
    public static boolean extractLcaPackage(Context ctx, String lcaPath, DownloadInfo appItem,
        String apkPath) {
        // 0 means no deciding entry was found, 10 means an .apk entry was extracted, and 20 means
        // a top-level manifest was found.
        int state = 0;
        boolean ret = false;
        File lcaFile = new File(lcaPath);
        // appItem is required because its package name and version code go into every failure
        // report below.
        if (TextUtils.isEmpty(apkPath) || (!lcaFile.exists()) || appItem == null) {
            return ret;
        }
        JarFile lcaJarFile = null;
        File apkFile = null;
        try {
            lcaJarFile = new JarFile(lcaPath);
        } catch (Exception e) {
            // An archive that cannot be opened is reported as a preInstallFail event. The event
            // carries package#versionCode, the archive path, MD5Util's result, the exception class
            // and message, and whether external storage is mounted.
            LogHelper.e(TAG, "Error opening jarfile " + lcaPath, e);
            ContentValues cv = new ContentValues();
            cv.put("app", appItem.getPackageName() + "#" + appItem.getVersionCode());
            cv.put("lca", lcaPath);
            cv.put("cnt", MD5Util.md5sum(lcaPath));
            cv.put("msg", "extractLcaPackage:" + e.getClass() + "|" + e.getMessage() + "|mounted="
                + isExternalStorageMounted());
            LeTracer.userAction("preInstallFail", "", cv);
            return ret;
        }

        Enumeration<JarEntry> em = lcaJarFile.entries();
        while (em.hasMoreElements()) {
            JarEntry je = em.nextElement();
            // The name is lowercased, so ".APK" matches too; the manifest test only matches an
            // entry at the archive root, because the full entry name must equal the file name.
            String fileName = je.getName().toLowerCase();
            if (fileName.endsWith(".apk")) {
                apkFile = extractFileFromJarFile(ctx, lcaJarFile, je, apkPath);
                // A null or missing result means extractFileFromJarFile failed; the jar is closed
                // before returning false so the file handle is not left open.
                if (apkFile == null || !apkFile.exists()) {
                    LogHelper.e(TAG, "Error extract file " + fileName);
                    ContentValues cv = new ContentValues();
                    cv.put("app", appItem.getPackageName() + "#" + appItem.getVersionCode());
                    cv.put("lca", lcaPath);
                    cv.put("cnt", fileName);
                    cv.put("msg", "extractApkFromLca:outOfMemory");
                    LeTracer.userAction("preInstallFail", "", cv);
                    try {
                        lcaJarFile.close();
                    } catch (IOException e1) {
                        // ignore
                    }
                    return ret;
                } else {
                    state = 10;
                }
                // Stops after the first .apk entry, so an archive holding several only yields the
                // first one in entry order.
                break;
            } else if (fileName.equalsIgnoreCase("AndroidManifest.xml")) {
                state = 20;
                break;
            }
        }
        // Closed before the archive file is renamed, copied or deleted below.
        try {
            lcaJarFile.close();
        } catch (IOException e1) {
            // ignore
        }

        // Renaming is tried first. File.renameTo fails across file systems, and in that case the
        // whole archive is copied instead; the copy leaves the original archive in place.
        if (state == 20) {
            boolean result = lcaFile.renameTo(new File(apkPath));
            if (!result) {
                result = copyFile(ctx, lcaFile.getAbsolutePath(), apkPath);
            }
            ret = result;
        } else {
            // Only the successful extraction path removes the source archive.
            if (apkFile != null && apkFile.exists()) {
                lcaFile.delete();
                ret = true;
            } else {
                // Reached when the scan found neither an .apk entry nor a root manifest.
                LogHelper.e(TAG, "Error opening jarfile " + lcaPath);
            }
        }

        return ret;
    }

    /**
     * Needs a non-empty package name with a launch intent. Before Honeycomb, any launch intent
     * counts as runnable. From Honeycomb on, the intent must also carry the LAUNCHER or INFO
     * category, and null categories mean false.
     */
    public static boolean canRunApp(Context ctx, String pkName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(pkName)) {
            PackageManager manager = ctx.getPackageManager();
            Intent launchIntent = manager.getLaunchIntentForPackage(pkName);
            if (launchIntent != null) {
                ret = true;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ret = false;
                    Set<String> categorySet = launchIntent.getCategories();
                    if (categorySet != null) {
                        if (categorySet.contains(Intent.CATEGORY_LAUNCHER)
                            || categorySet.contains(Intent.CATEGORY_INFO)) {
                            ret = true;
                        }
                    }
                    if (!ret) {
                        LogHelper.i(TAG, "canRunApp: " + pkName
                            + " could not run, without launcher category.");
                    }
                }
            } else {
                LogHelper.i(TAG, "canRunApp: " + pkName + " could not run.");
            }
        }
        return ret;
    }

    /**
     * Writes one jar entry to newfilepath and returns that File, or null on a null argument, an
     * unreadable entry or a write failure. Any existing file at the target is deleted first.
     * Internal targets go through openFileOutput as world-readable files.
     */
    public static File extractFileFromJarFile(Context ctx, JarFile jarFile, JarEntry je,
        String newfilepath) {
        LogHelper.i(TAG, "begain extractFileFromJarFile");
        FileOutputStream fout = null;
        File newFile = null;
        if (jarFile != null && je != null && !TextUtils.isEmpty(newfilepath)) {
            InputStream in = null;
            try {
                in = jarFile.getInputStream(je);
            } catch (Exception e) {
                String msg = "Error to read file:" + je.getName() + "|mounted="
                    + isExternalStorageMounted();
                LogHelper.e(TAG, msg, e);
                LeTracer.trackExceptionAction(msg, e);
                return null;
            }
            if (in == null) {
                LogHelper.e(TAG, "Error to read file "+je.getName());
                return null;
            }
            newFile = new File(newfilepath);
            if (newFile.exists()) {
                newFile.delete();
            }
            try {
                if (isInternalStoragePath(newfilepath)) {
                    fout = openStreamForInternalFile(ctx, newfilepath, Context.MODE_WORLD_READABLE);
                } else {
                    newFile.createNewFile();
                    fout = new FileOutputStream(newFile);
                }
                byte[] buffer = new byte[8192];
                int len;
                // The loop ends when read returns -1 at end of stream.
                while ((len = in.read(buffer)) > 0) {
                    fout.write(buffer, 0, len);
                }
                fout.flush();
            } catch (Exception e) {
                LogHelper.e(TAG, "Error to write file " + newfilepath, e);
                // A failed write is reported as an extractLcaFail event with the jar name, target
                // path, entry name and exception. The partial output is then removed, so callers
                // checking exists() see the failure.
                ContentValues cv = new ContentValues();
                cv.put("lca", jarFile.getName());
                cv.put("apk", newfilepath);
                cv.put("cnt", je.getName());
                cv.put("msg", "extractFileFromJarFile:" + e.getClass() + "|" + e.getMessage());
                LeTracer.userAction("extractLcaFail", "", cv);
                if ((newFile != null) && newFile.exists()) {
                    newFile.delete();
                }
                return null;
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            LogHelper.d(TAG, "end extractFileFromJarFile");
            return newFile;
        }
        return null;
    }

    /**
     * Returns 0 when the directory is missing or StatFs fails. The product is computed in long
     * because blockSize is a long; for example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000
     * bytes, which would overflow an int.
     */
    public static long getEMMCStorageAvailableSpace() {
        long spaces = 0;
        String emmcStorageDirectory = getEMMCStorageDirectory();
        File emmcStorageDir = new File(emmcStorageDirectory);
        // 如果内嵌的SD卡路径存在，则检查可用空间
        if (emmcStorageDir.exists()) {
            try {
                StatFs stat = new StatFs(emmcStorageDirectory);
                long blockSize = stat.getBlockSize();
                spaces = stat.getAvailableBlocks() * blockSize;
            } catch (Exception ex) {
                // ingore.
            }
        }
        return spaces;
    }

    /**
     * Fixed path with no probing; callers check existence themselves.
     */
    public static String getEMMCStorageDirectory() {
        return "/mnt/emmc";
    }

    public static String getSdcard2StorageDirectory() {
        return "/mnt/sdcard2";
    }

    /**
     * Returns the text after the last '/': "/sdcard/dl/x.apk" gives "x.apk". A name without a
     * slash, null or empty input comes back unchanged, and a trailing slash gives "".
     */
    public static String getFileName(String fullName) {
        String res = fullName;
        if (!TextUtils.isEmpty(fullName)) {
            int firstIndex = fullName.lastIndexOf('/');
            if (firstIndex >= 0) {
                res = fullName.substring(firstIndex + 1);
            }
        }

        return res;
    }

    /**
     * 判断是否为lca或者是lca包解压出来的包
     *
     * @param fileName
     *            待检查的文件名
     * @return 是否满足lca或者是lca包解压出来的包
     */
    public static boolean isLcaFile(String fileName) {
        boolean isLcaFile = false;
        // Any ".lca" name is true. An ".apk" name is true only when its base name does not start
        // with "lca_": "/d/x.apk" gives true and "/d/lca_x.apk" gives false. Other names are
        // false.
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.endsWith(".lca")) {
                isLcaFile = true;
            } else if (fileName.endsWith(".apk")) {
                isLcaFile = !checkFileSuffix(fileName, "lca_");
            }
        }
        return isLcaFile;
    }

    /**
     * 文件名是否以指定的前缀开头
     * 
     * @param path
     * @param suffix
     * @return
     */
    private static boolean checkFileSuffix(String path, String suffix) {
        // Tests the base name after the last File.separator, or the whole string when there is
        // none; "/sdcard/lca_a.apk" has base "lca_a.apk" and matches "lca_".
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf(File.separator);
            if (index >= 0) {
                String name = path.substring(index + 1);
                result = name.startsWith(suffix);
            } else {
                result = path.startsWith(suffix);
            }
        }
        return result;
    }

    /**
     * The mirror of isLcaFile for .apk names: true only when the base name starts with "lca_",
     * which is the form buildApkPath produces.
     */
    public static boolean isApkFile(String fileName) {
        boolean isApkFile = false;
        if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".apk")) {
            isApkFile = checkFileSuffix(fileName, "lca_");
        }
        return isApkFile;
    }

    /**
     * 获取可用空间大于给定大小的存储目录，以分隔符结尾，都不够时返回null
     * 
     * @param fileSize
     * @return
     */
    public static String getStorageFullFolder(long fileSize) {
        String description;
        // A file under 1024 bytes goes to the external root whenever it is mounted, without a
        // space check. Otherwise the first root with strictly more free space wins, in the order
        // external, sdcard2, emmc, internal. For example, at 50 MB with 10 MB external, no sdcard2
        // and 200 MB emmc, the result is "/mnt/emmc/".
        if (fileSize < 1024 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            description = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else if (getExtStorageAvailableSpace() > fileSize) {
            description = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else if (getSdcard2StorageAvailableSpace() > fileSize) {
            description = getSdcard2StorageDirectory();
        } else if (getEMMCStorageAvailableSpace() > fileSize) {
            description = getEMMCStorageDirectory();
        } else if (getInternalStorageAvailableSpace() > fileSize) {
            description = getInternalStorageDirectory();
        } else {
            description = null;
        }
        // The separator is appended so callers can concatenate a file name directly.
        if (description != null)
            description += File.separator;
        return description;
    }

    /**
     * 获取SD卡可以用空间
     * 
     * @return
     */
    public static long getExtStorageAvailableSpace() {
        // Starts at -1 so that "not mounted or unusable" stays distinct from "0 bytes free";
        // isExternalStorageAvailable relies on that difference.
        long freeSpaces = -1;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dataPath = Environment.getExternalStorageDirectory();
            if (dataPath != null && dataPath.exists()) {
                try {
                    String canPath = dataPath.getCanonicalPath().toLowerCase();
                    // An external directory whose canonical path lies under /data is treated as
                    // unusable and keeps -1.
                    if (!canPath.startsWith("/data")) {
                        StatFs stat = new StatFs(canPath);
                        long blockSize = stat.getBlockSize();
                        freeSpaces = stat.getAvailableBlocks() * blockSize;
                    }
                } catch (Exception ex) {
                    // ingore.
                }
            }

        }
        return freeSpaces;

    }

    /**
     * 获取SD卡可以用空间
     * 
     * @return 第一个是当前剩余空间，第二个是当前容量
     */
    public static long[] getExternalStorageSpace(String path) {
        // Returns {free, total} in bytes, or {0, 0} when not mounted, when neither the path nor
        // its parent exists, or when StatFs fails.
        long freeSpaces = 0, spaces = 0;
        if (isExternalStorageMounted()) {
            File dataPath = new File(path);
            // A path that does not exist yet, such as a download target, is measured through its
            // parent directory.
            if (dataPath != null && !dataPath.exists()) {
                dataPath = dataPath.getParentFile();
            }
            if (dataPath == null || !dataPath.exists()) {
                return new long[] {0, 0};
            }
            String strPath;
            // StatFs is pointed at a directory, so an existing file is measured through its
            // parent.
            if (dataPath.isFile()) {
                strPath = dataPath.getParentFile().getPath();
            } else {
                strPath = dataPath.getPath();
            }

            LogHelper.d("Leo", "Environment.getExternalStorageDirectory():" + strPath);
            try {
                StatFs stat = new StatFs(strPath);
                long blockSize = stat.getBlockSize();
                long allBlocks = stat.getBlockCount();
                freeSpaces = stat.getAvailableBlocks() * blockSize;
                spaces = allBlocks * blockSize;
            } catch (Exception e) {
                return new long[] {0, 0};
            }
        }
        return new long[] {freeSpaces, spaces};

    }

    /**
     * 获取SD卡的剩余空间和总容量
     * 
     * @return 第一个是当前剩余空间，第二个是当前容量
     */
    public static long[] getAllExternalStorageSpace() {
        // Same checks as getExtStorageAvailableSpace, but returns {free, total} and reports both
        // the unmounted and the /data cases as {0, 0} rather than -1.
        long freeSpaces = 0, spaces = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dataPath = Environment.getExternalStorageDirectory();
            if (dataPath != null && dataPath.exists()) {
                try {
                    String canPath = dataPath.getCanonicalPath().toLowerCase();
                    if (!canPath.startsWith("/data")) {
                        LogHelper.d("Leo",
                            "Environment.getExternalStorageDirectory():" + canPath);
                        StatFs stat = new StatFs(canPath);
                        long blockSize = stat.getBlockSize();
                        long allBlocks = stat.getBlockCount();
                        freeSpaces = stat.getAvailableBlocks() * blockSize;
                        spaces = allBlocks * blockSize;
                    } else {
                        return new long[] {0, 0};
                    }
                } catch (Exception e) {
                    return new long[] {0, 0};
                }
            }

        }
        return new long[] {freeSpaces, spaces};

    }

    /**
     * Null until init has run.
     */
    public static String getInternalStorageDirectory() {
        return internalStorageDirectory;
    }

    public static String getInternalStorageOldDownloadDirectory() {
        return internalStorageOldDownloadDirectory;
    }

    public static boolean isInternalStoragePath(String filestr) {
        String ds = getInternalStorageDirectory();
        // A plain prefix test: with the directory "/data/data/pkg/files", the path
        // "/data/data/pkg/files/a.apk" is internal.
        return (!TextUtils.isEmpty(filestr)) && filestr.startsWith(ds);
    }

    /**
     * Builds the extracted-package name next to the archive: "/sdcard/dl/x.lca" gives
     * "/sdcard/dl/lca_x.apk". Every ".lca" inside the file name is replaced.
     */
    public static String buildApkPath(String lcaPath) {
        int sep = lcaPath.lastIndexOf(File.separator);
        String path = lcaPath.substring(0, sep);
        String fileName = lcaPath.substring(sep + 1);
        fileName = fileName.replace(".lca", ".apk");
        String apkFile = "lca_" + fileName;
        return path + File.separator + apkFile;
    }

    static String buildLcaPath(String path) {
        // Removes every "lca_" anywhere in the path and keeps the extension:
        // "/sdcard/dl/lca_x.apk" gives "/sdcard/dl/x.apk".
        return path.replace("lca_", "");
    }

    /**
     * Free bytes on the partition holding the internal files directory, or 0 when StatFs fails.
     */
    public static long getInternalStorageAvailableSpace() {
        String root = getInternalStorageDirectory();
        long spaces = 0;
        try {
            StatFs stat = new StatFs(root);
            long blockSize = stat.getBlockSize();
            spaces = stat.getAvailableBlocks() * blockSize;
        } catch (Exception e) {
            // ingore.
        }
        return spaces;
    }

    /**
     * Total bytes on that partition, or 0 when StatFs fails.
     */
    public static long getInternalStorageTotalSpace() {
        String root = getInternalStorageDirectory();
        long spaces = 0;
        try {
            StatFs stat = new StatFs(root);
            long blockSize = stat.getBlockSize();
            spaces = stat.getBlockCount() * blockSize;
        } catch (Exception e) {
            // ingore.
        }
        return spaces;
    }

    /**
     * Uses getFilesDir, or the conventional /data/data/<package>/files path when it returns null,
     * and creates the directory if needed. The chmod 705 gives others read and search permission
     * on the directory, which world-readable files inside it need in order to be opened by other
     * processes.
     */
    private static void setInternalStorageDirectory(Context ctx) {
        File file = ctx.getFilesDir();
        if (file != null) {
            internalStorageDirectory = file.getAbsolutePath();
        } else {
            internalStorageDirectory = "/data/data/" + ctx.getPackageName() + "/files";
            file = new File(internalStorageDirectory);
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        Util.runShell("chmod 705 " + internalStorageDirectory);
    }

    private static void setInternalStorageOldDownloadDirectory(Context ctx) {
        // getDir names the directory "app_download" on disk, which is why the fallback path uses
        // that name; the same 705 permission is then applied.
        File file = ctx.getDir("download", Context.MODE_APPEND | Context.MODE_WORLD_READABLE);
        if (file != null) {
            internalStorageOldDownloadDirectory = file.getAbsolutePath();
        } else {
            internalStorageOldDownloadDirectory = "/data/data/" + ctx.getPackageName()
                + "/app_download";
            file = new File(internalStorageOldDownloadDirectory);
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        Util.runShell("chmod 705 " + internalStorageOldDownloadDirectory);
    }

    /**
     * After a delay of 1000*60*5 = 300,000 ms on the business3 handler, deletes the given path,
     * its buildApkPath sibling and its buildLcaPath sibling. Each runs in its own try, so one
     * failure does not stop the others. For "/d/lca_x.apk" this targets "/d/lca_x.apk",
     * "/d/lca_lca_x.apk" and "/d/x.apk".
     */
    public static void deleteDownloadFile(final Context ctx, final String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // 延迟5分钟删除文件及其对应的lca/apk文件
            getBusiness3Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        File file = new File(filePath);
                        if (file.exists()) {
                            LeTracer.debugInstallFileDelete(file.getAbsolutePath());
                            file.delete();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    try {
                        File file = new File(buildApkPath(filePath));
                        if (file.exists()) {
                            LeTracer.debugInstallFileDelete(file.getAbsolutePath());
                            file.delete();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    try {
                        File file = new File(buildLcaPath(filePath));
                        if (file.exists()) {
                            LeTracer.debugInstallFileDelete(file.getAbsolutePath());
                            file.delete();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }, 1000 * 60 * 5);
        }
    }

    public static boolean isExternalStorageAvailable() {
        // True whenever the external root is mounted, exists and is not under /data, even with 0
        // bytes free.
        return getExtStorageAvailableSpace() >= 0;
    }

    /**
     * 获取小SD卡可用空间
     * 
     * @return
     */
    public static long getSdcard2StorageAvailableSpace() {
        long spaces = 0;
        // Requires the primary external storage to be mounted as well as /mnt/sdcard2 to exist;
        // otherwise the result is 0.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdcard2StorageDirectory = getSdcard2StorageDirectory();
            File sdcard2StorageDir = new File(sdcard2StorageDirectory);
            // 如果内嵌的SD卡路径存在，则检查可用空间
            if (sdcard2StorageDir.exists()) {
                try {
                    StatFs stat = new StatFs(sdcard2StorageDirectory);
                    long blockSize = stat.getBlockSize();
                    spaces = stat.getAvailableBlocks() * blockSize;
                } catch (Exception ex) {
                    // ingore.
                }
            }
        }
        return spaces;
    }

    /**
     * 线程检查判断
     * 
     */

    public static boolean isInMainThread() {
        // Compares loopers by identity; a thread without a looper gets null, which never equals
        // the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static final void setApp(IDownloadInstallApplication app) {
        // Unlike init, this replaces app unconditionally and does no other setup.
        AppUtil.app = app;
    }

    public static boolean isEnableExternalSilentInstaller() {
        return mIsEnablExternalSilentInstaller;
    }

    public static void setExternalSilentInstallerEnable(boolean enable) {
        mIsEnablExternalSilentInstaller = enable;
    }

    public static void init(Context ctx, IDownloadInstallApplication downloadInstallApplication) {
        // Setup runs only while app is null, so repeated calls are ignored once a non-null
        // application was stored. Passing null leaves app null, so the next call repeats the
        // setup. The internal directories are set before the receiver is registered.
        if (app == null) {
            app = downloadInstallApplication;
            Setting.init(ctx, "setting_appstore5");
            setInternalStorageDirectory(ctx);
            StorageUtil.setInternalStorageDirectory(ctx);
            setInternalStorageOldDownloadDirectory(ctx);

            // 注册包管理的广播接收器
            Pm.registerPmReceiver(ctx);
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Strips the internal directory plus its separator to get the relative name that
     * openFileOutput expects. With "/data/data/pkg/files", "/data/data/pkg/files/a.apk" becomes
     * "a.apk". Returns null for a path outside that directory or on FileNotFoundException.
     */
    public static FileOutputStream openStreamForInternalFile(Context ctx, String filestr, int mode) {
        String ds = getInternalStorageDirectory();
        if ((!TextUtils.isEmpty(filestr)) && filestr.startsWith(ds)) {
            int nameIndex = ds.endsWith("/") ? ds.length() : ds.length() + 1;
            String name = filestr.substring(nameIndex);
            try {
                return ctx.openFileOutput(name, mode);
            } catch (FileNotFoundException e) {
                LogHelper.e(TAG, "Fail on openStreamForInternalFile filename=" + filestr, e);
            }
        }
        return null;
    }

    public static File buildFileForInternalFile(Context ctx, String filestr) {
        File file = null;
        String ds = getInternalStorageDirectory();
        if ((!TextUtils.isEmpty(filestr)) && filestr.startsWith(ds)) {
            // Same prefix stripping as openStreamForInternalFile, here resolved through
            // getFileStreamPath; paths outside the directory give null.
            int nameIndex = ds.endsWith("/") ? ds.length() : ds.length() + 1;
            String name = filestr.substring(nameIndex);
            file = ctx.getFileStreamPath(name);
        }
        return file;
    }

    /**
     * Makes sure the public folder exists, replacing a plain file of that name with a directory,
     * and returns the folder plus the base name. "/data/data/pkg/files/a.apk" maps to "<external
     * root>/" + PUBLIC_FOLDER + "/a.apk".
     */
    public static String turnToPublicPath(String filePath) {
        String folderPath = getPublicFolderFullPath();
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            if (!folder.isDirectory()) {
                folder.delete();
                folder.mkdirs();
            }
        }
        String fileName = getFileName(filePath);
        return folderPath + File.separator + fileName;
    }

    /** 外部存储根目录下的公共下载目录 */
    public static String getPublicFolderFullPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar
            + PUBLIC_FOLDER;
    }

    /**
     * A prefix test against getPublicFolderFullPath; null or empty paths are false.
     */
    public static boolean isPublicPath(String filePath) {
        boolean isPublic = !TextUtils.isEmpty(filePath);
        if (isPublic) {
            isPublic = filePath.startsWith(getPublicFolderFullPath());
        }
        return isPublic;
    }

    /**
     * This and the following handler getters delegate straight to app, so each needs init or
     * setApp to have run first.
     */
    public static void notifyDownloadManageAdapterDataSetChanged() {
        app.notifyDownloadManageAdapterDataSetChanged();
    }

    public static Handler getBusiness0Handler() {
        return app.getBusiness0Handler();
    }

    public static Handler getBusiness1Handler() {
        return app.getBusiness1Handler();
    }

    public static Handler getBusiness3Handler() {
        return app.getBusiness3Handler();
    }

    public static Handler getBusiness4Handler() {
        return app.getBusiness4Handler();
    }

    public static String getCacheStorageDirectory(Context ctx) {
        // Resolved on first call and cached. When getCacheDir returns null, the conventional
        // /data/data/<package>/cache path is used.
        if (TextUtils.isEmpty(cacheStorageDirectory)) {
            File file = ctx.getCacheDir();
            if (file != null) {
                cacheStorageDirectory = file.getAbsolutePath();
            } else {
                cacheStorageDirectory = "/data/data/" + ctx.getPackageName() + "/cache";
            }
        }
        return cacheStorageDirectory;
    }

    public static IGetAppDownLoadUrlResponse getAppDownLoadUrlResponse(Context ctx, String packageName,
        String versionCode, int activityId, int forceFreeDownFlag, int failNo, String referer) {
        // Passes every argument through to the registered application unchanged.
        return app.getAppDownLoadUrlResponse(ctx, packageName, versionCode, activityId, forceFreeDownFlag, failNo, referer);
    }

    public static IGetAppDownLoadUrlSmartResponse getAppDownLoadUrlSmartResponse(Context ctx, String packageName,
        String versionCode, String lmd5, String tmd5, int activityId, int failNo, String referer) {
        // Passes every argument through unchanged, including both MD5 strings.
        return app.getAppDownLoadUrlSmartResponse(ctx, packageName, versionCode, lmd5, tmd5, activityId, failNo, referer);
    }

    /** 可用的扩展存储，传进来的是在这个列表中的第几个。 */
    public static String getOtherExternalStorageList(int idx) {
        String path = null;
        // Reuses the cached scan once it has run. Returns null when no extra card was found or
        // when idx is past the end of the list.
        List<String> otherExternalStorageList = fetchOtherExternalStorageList();
        if (otherExternalStorageList != null && idx < otherExternalStorageList.size()) {
            path = otherExternalStorageList.get(idx);
        }
        return path;
    }

    /**
     * 获取扩展卡可用空间
     * 
     * @return
     */
    public static long getOtherExternaltStorageAvailableSpace() {
        long spaces = 0;
        // Sums the free space of extra cards from index 0 and stops at the first card with no free
        // space or after index 5, so at most six are counted. Cards of 2 GB and 1 GB followed by
        // none give 2 + 1 + 0 = 3 GB.
        for (int idx = 0; true; ++idx) {
            long perSpace = getOtherExternaltStorageAvailableSpace(idx);
            spaces += perSpace;
            if (perSpace <= 0 || idx >= 5) {
                break;
            }
        }
        return spaces;
    }

    /**
     * 获取指定扩展卡的可用空间
     * 
     * @return
     */
    public static long getOtherExternaltStorageAvailableSpace(int idx) {
        long spaces = 0;
        // Gives 0 when primary storage is unmounted or the scan already found nothing, and fetches
        // the list lazily on first use. An index past the end or a StatFs failure also gives 0.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
            && otherExternalStorageState != kOtherExternalStorageStateUnable) {
            if (otherExternalStorageList == null) {
                otherExternalStorageList = fetchOtherExternalStorageList();
            }
            if (otherExternalStorageList != null && idx < otherExternalStorageList.size()) {
                String path = otherExternalStorageList.get(idx);
                if (path != null) {
                    try {
                        StatFs stat = new StatFs(path);
                        long blockSize = stat.getBlockSize();
                        spaces = stat.getAvailableBlocks() * blockSize;
                    } catch (Exception e) {
                        // ingore.
                    }
                }
            }
        }
        return spaces;
    }

    /** 获取可用空间大于给定值的目录 */
    public static String getOtherExternaltStorageAvailableSpaceDirectory(long size) {
        // Scans cards 0 to 5 for the first one with strictly more than size bytes free. When none
        // qualifies, index ends at 6, past any list of up to six entries, so null is returned.
        // With size 1 and cards [A with 0 bytes, B with 5 GB], index 1 breaks the loop and B is
        // returned.
        int index = 0;
        long space = 0;
        for (index = 0; true; ++index) {
            space = getOtherExternaltStorageAvailableSpace(index);
            if (space > size) {
                break;
            }
            if (index >= 5) {
                ++index;
                break;
            }
        }
        if (space >= size && otherExternalStorageList != null
            && index < otherExternalStorageList.size()) {
            return otherExternalStorageList.get(index);
        }
        return null;
    }

    /** 检测是否否有备用的的扩展卡 */
    public static List<String> fetchOtherExternalStorageList() {
        // A one-time scan with three outcomes. After an empty scan the state is Unable and every
        // call returns null. After a non-empty scan the state is Idle and the cached list is
        // returned. Only this method assigns the state, so cards that appear later are never
        // picked up.
        if (otherExternalStorageState == kOtherExternalStorageStateUnable) {
            return null;
        } else if (otherExternalStorageState == kOtherExternalStorageStateUnknow) {
            otherExternalStorageList = new ArrayList<String>();
            HashSet<String> removeRepeat = new HashSet<String>();
            // 先通过FstabReader获取扩展卡列表。
            FstabReader fsTab = new FstabReader();
            if (fsTab.size() > 0) {
                List<StorageInfo> storeList = fsTab.getStorages();
                for (int i = 0; i < storeList.size(); ++i) {
                    StorageInfo info = storeList.get(i);
                    // FstabReader entries qualify only above 100 * 1024 * 1024 = 104,857,600 bytes
                    // of total space.
                    if (info.getTotalSpace() > 100 * 1024 * 1024) {
                        String path = info.getPath();
                        otherExternalStorageList.add(path);
                        removeRepeat.add(path);
                    }
                }
            }
            // 再读取/mnt/下的的扩展卡目录来补充。
            File mntDir = new File(MNT_PATH);
            if (mntDir != null && mntDir.exists() && mntDir.isDirectory()) {
                String[] mntDirList = mntDir.list();
                if (mntDirList != null) {
                    for (int i = 0; i < mntDirList.length; ++i) {
                        // Any /mnt entry whose path contains "sdcard" is considered, including
                        // /mnt/sdcard and /mnt/sdcard2 when they exist as directories.
                        String path = MNT_PATH + mntDirList[i];
                        if (!TextUtils.isEmpty(path)) {
                            if (path.contains("sdcard")) {
                                File f = new File(path);
                                if (f != null && f.exists() && !f.isFile()) {
                                    if (!removeRepeat.contains(path)) {
                                        try {
                                            StatFs stat = new StatFs(path);
                                            long blockSize = stat.getBlockSize();
                                            long blockCount = stat.getBlockCount();
                                            // /mnt directories need at least 1024^3 =
                                            // 1,073,741,824 bytes of total space, and the product
                                            // is taken in long, so large cards do not overflow.
                                            // Paths already taken from FstabReader are skipped
                                            // through removeRepeat.
                                            if (blockSize * blockCount >= 1024 * 1024 * 1024) {
                                                otherExternalStorageList.add(path);
                                                removeRepeat.add(path);
                                            }
                                        } catch (Exception e) {
                                            LogHelper.e(TAG, "", e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The state is set from whether anything was found, so this branch runs only once.
            if (otherExternalStorageList.size() > 0) {
                otherExternalStorageState = kOtherExternalStorageStateIdle;
            } else {
                otherExternalStorageState = kOtherExternalStorageStateUnable;
            }
        }
        return otherExternalStorageList;
    }

    /**
     * Returns the storage roots, each ending with a separator, under which relativePath exists.
     * The roots are checked in order: primary external, sdcard2, emmc, internal, then every extra
     * card. A root already seen is skipped. A matching file larger than any earlier match moves
     * its root to the front, so index 0 holds the root from the most recent size increase.
     */
    public static List<String> localFileRootFolderList(String relativePath) {
        List<String> list = new ArrayList<String>();
        long lastFileSize = 0;
        HashSet<String> removeRepeat = new HashSet<String>();
        int count = 5;
        for (int i = 0; i < count; ++i) {
            String root = null;
            if (i == 0) {
                root = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else if (i == 1) {
                root = getSdcard2StorageDirectory();
            } else if (i == 2) {
                root = getEMMCStorageDirectory();
            } else if (i == 3) {
                root = getInternalStorageDirectory();
            } else if (i == 4) {
                // This call triggers the card scan that fills otherExternalStorageList. With a
                // non-empty list, slot 4 takes card 0 and count grows so that later iterations
                // take the rest: three cards give count 7, with cards 1 and 2 at i = 5 and 6.
                root = getOtherExternaltStorageAvailableSpaceDirectory(1);
                if (otherExternalStorageList != null && !otherExternalStorageList.isEmpty()) {
                    // 其余的扩展卡在后续循环中依次检查
                    count += (otherExternalStorageList.size() - 1);
                    root = otherExternalStorageList.get(0);
                }
            } else {
                root = otherExternalStorageList.get(i - 4);
            }
            // Null roots are recorded in the set like any other value and then skipped by the
            // emptiness check below.
            if (removeRepeat.contains(root)) {
                continue;
            } else {
                removeRepeat.add(root);
            }
            if (!TextUtils.isEmpty(root)) {
                File src = new File(root + File.separator + relativePath);
                if (src.exists()) {
                    String tmg = root + File.separator;
                    // Because lastFileSize starts at 0, the first non-empty file always goes to
                    // the front. A file that is not larger falls into the else branch, where
                    // list() returns null and only its timestamp forms the key.
                    if (src.isFile() && src.length() > lastFileSize) {
                        lastFileSize = src.length();
                        list.add(0, tmg);
                    }  else {
                        // A directory gets the key lastModified#hash, where the hash covers its
                        // first 20 entry names. The same directory reached through two different
                        // roots is therefore listed once.
                        String tmpFile = "";
                        String[] tmpLists = src.list();
                        tmpFile += src.lastModified();
                        if (tmpLists != null) {
                            StringBuffer sb = new StringBuffer();
                            for (int k = 0; k < tmpLists.length; ++k) {
                                if(k < 20){
                                    sb.append(tmpLists[k]);
                                }
                            }
                            tmpFile += "#" + sb.toString().hashCode();
                        }
                        if (!removeRepeat.contains(tmpFile)) {
                            removeRepeat.add(tmpFile);
                            list.add(tmg);
                        }
                    }
                }
            }
        }
        return list;
    }

    public static String localFileRootFolder(String relativePath) {
        // Returns the front of localFileRootFolderList, which is the root holding the largest
        // matching file when one exists, or null when relativePath is found under no root.
        List<String> list = localFileRootFolderList(relativePath);
        if (list != null && !list.isEmpty())
            return list.get(0);
        return null;
    }
}
