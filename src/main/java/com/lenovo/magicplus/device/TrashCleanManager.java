/*
 * Runs a remote-controlled storage cleanup: handleCommand reads JSON commands, scans for app
 * caches and junk files, deletes chosen items, and reports progress back as JSON through the
 * session. A scan first requests cache sizes for every installed package. It then starts an
 * SdCardFileScanner over primary external storage and any second volume. The scanner's callbacks
 * fill per-category TrashItem lists, and onScanFinished adds leftover app folders, found by
 * matching top-level folders against a content-provider table seeded from a bundled JSON resource.
 * The cancelled flag and the result lists are shared between command handling and scanner
 * callbacks, so a clean command can only delete stored items that an earlier scan collected.
 */
package com.lenovo.magicplus.device;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.providers.trash.TrashDbContract;
import com.lenovo.magicplus.scan.ApkInfo;
import com.lenovo.magicplus.scan.ScanTarget;
import com.lenovo.magicplus.scan.SdCardFileScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrashCleanManager implements SdCardFileScanner.ScanListener {
    /**
     * Maps a lower-case extension, without its dot, to the Chinese category label reported for
     * large files. getFileCategory walks it in order and keeps the last match. Each extension
     * appears once, so the order does not change the result.
     */
    private static final String[][] EXTENSION_CATEGORIES = {
            {"mp3", "音频"}, {"m4a", "音频"}, {"wav", "音频"}, {"amr", "音频"},
            {"wma", "音频"}, {"ogg", "音频"}, {"aac", "音频"}, {"mka", "音频"},
            {"flac", "音频"}, {"ape", "音频"}, {"mp4", "视频"}, {"m4v", "视频"},
            {"3gp", "视频"}, {"wmv", "视频"}, {"mkv", "视频"}, {"avi", "视频"},
            {"ts", "视频"}, {"rm", "视频"}, {"rmvb", "视频"}, {"mpeg", "视频"},
            {"mpg", "视频"}, {"mov", "视频"}, {"flv", "视频"}, {"vob", "视频"},
            {"m2ts", "视频"}, {"jpg", "图片"}, {"webp", "图片"}, {"gif", "图片"},
            {"png", "图片"}, {"jpeg", "图片"}, {"bmp", "图片"}, {"wbmp", "图片"},
            {"doc", "文档"}, {"docx", "文档"}, {"rtf", "文档"}, {"ppt", "文档"},
            {"pptx", "文档"}, {"pps", "文档"}, {"xls", "文档"}, {"xlsx", "文档"},
            {"pdf", "文档"}, {"txt", "文档"}, {"apk", "安装包"}, {"lca", "安装包"},
            {"zip", "压缩包"}, {"rar", "压缩包"}, {"7z", "压缩包"}, {"iso", "压缩包"},
            {"tar", "压缩包"}
    };
    /**
     * Outbound channel and device identity. It may be null, in which case messages are dropped and
     * the device id is empty.
     */
    private ScanSession session = null;
    private Context context = null;
    PackageManager packageManager = null;
    private ActivityManager activityManager = null;
    /**
     * Snapshot of installed applications taken once in the constructor, so apps installed later
     * are not found by process-name lookups.
     */
    private InstalledAppLookup appLookup = null;
    /**
     * Created anew for each start_trash_scan and kept so that cancel_trash can stop it.
     */
    private SdCardFileScanner fileScanner = null;
    /**
     * Cleared together with the other result lists at scan start, after a completed clean and on
     * cancel.
     */
    ArrayList<ScanSummary> cacheEntries;
    /**
     * Shared stop flag. Only cancel_trash sets it; the start commands and a finished scan or clean
     * reset it. The scan loops, most scanner callbacks and the delete code check it between steps.
     */
    private boolean cancelled = false;
    /**
     * Reset to zero by runCheckupMobile before it issues its size requests.
     */
    long totalSize = 0l;
    /**
     * Per-category results of the last scan. Each list's size right after an add becomes the
     * 1-based id reported for that item, and clean commands delete from these lists.
     */
    private ArrayList<TrashItem> logTrashItems = new ArrayList();
    private ArrayList<TrashItem> tempTrashItems = new ArrayList();
    private ArrayList<TrashItem> nullFolderItems = new ArrayList();
    private ArrayList<TrashItem> apkItems = new ArrayList();
    private ArrayList<TrashItem> softTrashItems = new ArrayList();
    private ArrayList<TrashItem> largeFileItems = new ArrayList();
    private ArrayList<TrashItem> thumbnailItems = new ArrayList();
    /**
     * Filled by scanRunningProcesses with non-system processes that expose at least one activity.
     */
    ArrayList<RunningAppEntry> runningProcesses;
    /**
     * Total RAM in megabytes, read from /proc/meminfo at construction; 0 if that read fails.
     */
    double totalMemoryMb = 0.0d;
    /**
     * Context value from the latest command, echoed in every outgoing message so the requester can
     * match replies. It keeps its previous value when a new command lacks the key.
     */
    String requestContext = "";

    /**
     * Holds a label, package and size. Here the list of these is only ever cleared.
     */
    public static class ScanSummary {
        String label = "";
        String packageName = "";
        long size = 0;
    }

    /**
     * A scanned path and the size reported for it. The path is what cleanTrashItems later passes
     * to deleteRecursive.
     */
    public static class TrashItem {
        private String path;
        private long size;

        public TrashItem(String path, long size) {
            this.path = path;
            this.size = size;
        }
    }

    /**
     * Pairs a running process with its installed application and package details. resolveAppInfo
     * and then loadPackageInfo fill these in, and hasActivities reports whether every step
     * succeeded.
     */
    public static class RunningAppEntry {
        private ApplicationInfo appInfo = null;
        private String packageName = null;
        private PackageInfo packageInfo = null;
        private PackageManager packageManager;
        private ActivityManager.RunningAppProcessInfo processInfo = null;

        public RunningAppEntry(Context context, ActivityManager.RunningAppProcessInfo info) {
            this.processInfo = info;
            this.packageManager = context.getApplicationContext().getPackageManager();
        }

        /**
         * Needs resolveAppInfo to have found an app first; otherwise, or once packageInfo is
         * loaded, it does nothing. A package that vanished in the meantime leaves packageInfo
         * null.
         */
        public void loadPackageInfo() {
            if (this.packageInfo == null && this.appInfo != null) {
                try {
                    // flag 1 = GET_ACTIVITIES
                    this.packageInfo = this.packageManager.getPackageInfo(this.appInfo.packageName, 1);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Looks the application up by process name only while appInfo is unset, so a null result
         * is retried on the next call.
         */
        public void resolveAppInfo(InstalledAppLookup lookup) {
            if (this.appInfo == null) {
                this.appInfo = lookup.findApplicationInfo(this.processInfo.processName);
            }
        }

        /**
         * True only when process, app and package info are all present and the package declares at
         * least one activity.
         */
        public boolean hasActivities() {
            return (this.processInfo == null || this.appInfo == null || this.packageInfo == null || this.packageInfo.activities == null || this.packageInfo.activities.length <= 0) ? false : true;
        }

        /**
         * Requires appInfo to be resolved. Callers use it only on entries that passed
         * hasActivities.
         */
        public String getPackageName() {
            return this.appInfo.packageName;
        }
    }

    /**
     * Linear search over installed applications by process name.
     */
    public static class InstalledAppLookup {
        private PackageManager packageManager;
        private List<ApplicationInfo> installedApps;

        public InstalledAppLookup(Context context) {
            this.packageManager = context.getApplicationContext().getPackageManager();
            // 8192 = GET_UNINSTALLED_PACKAGES
            this.installedApps = this.packageManager.getInstalledApplications(8192);
        }

        /**
         * Returns the first app whose process name equals the given one. It returns null for a
         * null name or no match; an app with a null processName never matches, because equals is
         * called on the argument.
         */
        public ApplicationInfo findApplicationInfo(String processName) {
            if (processName != null) {
                for (ApplicationInfo info : this.installedApps) {
                    if (processName.equals(info.processName)) {
                        return info;
                    }
                }
            }
            return null;
        }
    }

    /**
     * One row of the trash-path table: an app package and the folder it leaves on storage, with
     * its category and display names.
     */
    public static class SoftTrashEntry {
        private String category;
        private String chineseName;
        private String englishName;
        private String packageName;
        private String trashPath;

        public SoftTrashEntry(String packageName, String category, String chineseName, String englishName, String trashPath) {
            this.packageName = packageName;
            this.category = category;
            this.chineseName = chineseName;
            this.englishName = englishName;
            this.trashPath = trashPath;
        }
    }

    /**
     * Sets up the managers and lookups, reads total RAM and, on first use, seeds the trash-path
     * table. Constructing the object therefore blocks on file and content-provider I/O.
     */
    public TrashCleanManager(Context c, ScanSession s) {
        this.cacheEntries = null;
        this.runningProcesses = null;
        this.context = c;
        this.session = s;
        this.packageManager = this.context.getPackageManager();
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        this.activityManager = (ActivityManager) this.context.getSystemService("activity");
        this.appLookup = new InstalledAppLookup(this.context);
        this.cacheEntries = new ArrayList<>();
        this.runningProcesses = new ArrayList<>();
        this.totalMemoryMb = readTotalMemory();
        // Seeding happens once, because initTrashDb writes only when the table has no rows.
        initTrashDb();
    }

    /**
     * Returns an empty string when there is no session, so messages still carry a src_device_id
     * key.
     */
    final String deviceId() {
        return this.session != null ? this.session.getDeviceId() : "";
    }

    /**
     * Drops the message silently when no session is attached.
     */
    private void sendMessage(String message) {
        if (this.session != null) {
            this.session.send(message);
        }
    }

    /**
     * Kills background processes for each entry's package and skips empty names. Each entry must
     * have resolved app info, as the entries from scanRunningProcesses do.
     */
    private void killRunningProcesses(ArrayList<RunningAppEntry> sorted) {
        int n = sorted.size();
        for (int i = 0; i < n; i++) {
            String pkg = sorted.get(i).getPackageName();
            if (pkg != null && !pkg.equals("")) {
                this.activityManager.killBackgroundProcesses(pkg);
                Logger.info("TrashClean", "killRunningProc=" + pkg);
            }
        }
    }

    /**
     * Requests cache sizes for every installed package through the hidden getPackageSizeInfo.
     * Results arrive later on each AppCacheObserver, not here. A cancel stops further requests but
     * not those already issued, and any reflection failure abandons the remaining packages.
     */
    private void scanAppCacheSizes(boolean isScanning) {
        try {
            // hidden API, reached through reflection
            Method getPackageSizeInfo = this.packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            List<PackageInfo> packageInfoList = this.packageManager.getInstalledPackages(0);
            int n = packageInfoList.size();
            for (int i = 0; i < n && !this.cancelled; i++) {
                PackageInfo info = packageInfoList.get(i);
                if (info.packageName != null) {
                    getPackageSizeInfo.invoke(this.packageManager, info.packageName, new AppCacheObserver(this, info));
                }
            }
        } catch (Exception e) {
            Logger.debug("TrashClean", "get package size error", e);
            e.printStackTrace();
        }
    }

    /**
     * Parses the bundled JSON array and bulk-inserts one row per object into the trash-path table.
     * Every object must carry all seven keys. A missing key or malformed text throws JSONException
     * before the insert, so nothing is written; an empty string from a failed read ends the same
     * way.
     */
    private void writeTrashPathsToDb(String JsonFile) {
        try {
            JSONArray JsonArray = new JSONArray(JsonFile);
            int array_num = JsonArray.length();
            ContentValues[] temp_values = new ContentValues[array_num];
            long row_start = System.currentTimeMillis();
            for (int i = 0; i < array_num; i++) {
                JSONObject JsonObject = JsonArray.getJSONObject(i);
                // _id arrives as text and must be a decimal integer, e.g. "42" becomes 42.
                int paseID = Integer.parseInt(JsonObject.getString("_id"));
                String paseCategory = JsonObject.getString("category");
                String paseVendor = JsonObject.getString("vendor");
                String paseSoftChinesename = JsonObject.getString("softChinesename");
                String paseSoftEnglishname = JsonObject.getString("softEnglishname");
                String paesPackageName = JsonObject.getString("packageName");
                String paesTrashFilePath = JsonObject.getString("trashFilePath");
                ContentValues valuesdb = new ContentValues();
                valuesdb.put("_id", Integer.valueOf(paseID));
                valuesdb.put("category", paseCategory);
                valuesdb.put("vendor", paseVendor);
                valuesdb.put("softChinesename", paseSoftChinesename);
                valuesdb.put("softEnglishname", paseSoftEnglishname);
                valuesdb.put("packageName", paesPackageName);
                valuesdb.put("trashFilePath", paesTrashFilePath);
                temp_values[i] = valuesdb;
            }
            try {
                // bulkInsert returns the number of rows inserted, so zero or less is logged as a
                // failure. Provider errors are caught here so that the timing is still logged.
                if (this.context.getContentResolver().bulkInsert(TrashDbContract.CONTENT_URI, temp_values) <= 0) {
                    Logger.debug("TrashClean", "writeDB : insert fail!");
                } else {
                    Logger.debug("TrashClean", "writeDB : insert success!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            long rows_time = System.currentTimeMillis() - row_start;
            Logger.info("TrashClean", "writeDB time used " + rows_time);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Counts every row of the table; any count above zero means the table is treated as already
     * filled.
     */
    private boolean trashDbIsEmpty() {
        Cursor cursor = this.context.getContentResolver().query(TrashDbContract.CONTENT_URI, null, null, null, null);
        int Nums = cursor.getCount();
        cursor.close();
        if (Nums == 0) {
            return true;
        }
        return false;
    }

    /**
     * Seeds the table from the raw resource only when it is empty, so later runs keep the existing
     * rows.
     */
    public final void initTrashDb() {
        boolean isempty = trashDbIsEmpty();
        Logger.debug("TrashClean", "trashDBIsEmpty = " + isempty);
        if (isempty) {
            String jsonStr = readCachePathJson();
            writeTrashPathsToDb(jsonStr);
        }
    }

    /**
     * Reads the raw cachepath resource as UTF-8 and joins its lines with no separators. On an
     * error it returns whatever was read so far, possibly an empty string.
     */
    private String readCachePathJson() {
        InputStream inputStream = this.context.getApplicationContext().getResources().openRawResource(R.raw.cachepath);
        StringBuilder jsonBuf = new StringBuilder();
        try {
            InputStreamReader streamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            while (true) {
                String tempStr = bufferedReader.readLine();
                if (tempStr == null) {
                    break;
                }
                jsonBuf.append(tempStr);
            }
            Logger.debug("TrashClean", "getJsonFromFile success!");
            inputStream.close();
            streamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("TrashClean", "getJsonFromFile fail!");
        }
        return jsonBuf.toString();
    }

    /**
     * Case-insensitive substring test against a fixed list of fragments. It runs on the whole
     * absolute path rather than the folder name alone, and a match excludes that top-level folder
     * from the leftover-folder check.
     */
    private boolean isSkippedFolder(String folderPath) {
        String path = folderPath.toLowerCase();
        return path.contains("tencent") || path.contains("sina") || path.contains("weibo") || path.contains("360download") || path.contains("91 wireless") || path.contains("wandoujia") || path.contains("leplus") || path.contains("susdownload") || path.contains("magicplus") || path.contains("meplus") || path.contains("lums") || path.contains("lestore") || path.contains("music") || path.contains("video") || path.contains("photo") || path.contains("camera") || path.contains("picture") || path.contains("image") || path.contains("icon") || path.contains("cache") || path.contains("/pic") || path.contains("/img") || path.contains("data") || path.contains("resource") || path.contains("record") || path.contains("secure") || path.contains("android");
    }

    /**
     * Empties every result list. It runs at scan start, after a finished clean and on cancel, so
     * item ids restart at 1 for each scan.
     */
    private void clearResults() {
        this.cacheEntries.clear();
        this.logTrashItems.clear();
        this.tempTrashItems.clear();
        this.nullFolderItems.clear();
        this.apkItems.clear();
        this.thumbnailItems.clear();
        this.softTrashItems.clear();
        this.largeFileItems.clear();
    }

    /**
     * Uses the hidden StorageManager.getVolumePaths to find an existing volume other than primary
     * external storage. The loop keeps the last such path, so with two extra volumes the later one
     * wins. It returns null when there is none or reflection fails, and callers pass that null on.
     */
    private File findExternalSdcard() {
        File extra_sd = null;
        String externalPath = Environment.getExternalStorageDirectory().getPath();
        Logger.info("TrashClean", "getExtraSdcard#externalPath=" + externalPath);
        // "storage" is the value of Context.STORAGE_SERVICE.
        final StorageManager storageManager = (StorageManager) this.context.getSystemService("storage");
        try {
            // hidden API, reached through reflection
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths", new Class[0]);
            getVolumePaths.setAccessible(true);
            final String[] paths = (String[]) getVolumePaths.invoke(storageManager, new Object[0]);
            if (paths != null) {
                for (String path : paths) {
                    Logger.debug("TrashClean", path);
                    if (!externalPath.equals(path)) {
                        File extra_sd2 = new File(path);
                        if (extra_sd2.exists()) {
                            extra_sd = extra_sd2;
                            Logger.info("TrashClean", "getExtraSdcard#extra_sd=" + path);
                        }
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        } catch (InvocationTargetException e4) {
            e4.printStackTrace();
        }
        return extra_sd;
    }

    /**
     * Reflective call to the hidden freeStorageAndNotify, with CacheFreeObserver receiving the
     * result. Any failure, including a missing method, is only printed.
     */
    private void freeAppCache() {
        final Class[] freeAllCacheConst = {Long.TYPE, IPackageDataObserver.class};
        try {
            // requesting nearly the whole data partition makes the system drop all app caches
            Method freeAllCache = this.packageManager.getClass().getMethod("freeStorageAndNotify", freeAllCacheConst);
            // Example: a partition of 4,096,000,000 bytes gives a request of 4,095,999,999.
            long dataPartitionSize = getDataPartitionSize() - 1;
            Object[] argObject = new Object[2];
            argObject[0] = Long.valueOf(dataPartitionSize);
            freeAllCache.invoke(this.packageManager, Long.valueOf(dataPartitionSize), new CacheFreeObserver(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Total, not free, size of the data partition, computed as block count times block size; e.g.
     * 1,000,000 blocks of 4096 bytes give 4,096,000,000. Returns 0 when the data directory path is
     * missing or empty.
     */
    private long getDataPartitionSize() {
        long size = 0;
        File f = Environment.getDataDirectory();
        if (f != null) {
            String path = f.getPath();
            if (path != null && !path.equals("")) {
                StatFs localStatFs = new StatFs(path);
                long blockSize = localStatFs.getBlockSize();
                long blockCount = localStatFs.getBlockCount();
                // Both factors are long, so the product is computed in 64 bits.
                size = blockCount * blockSize;
            }
        }
        return size;
    }

    /**
     * Zeroes totalSize, then issues size requests for every installed package: all but the last go
     * to a CacheSizeObserver and the last to a MemoryStatsObserver. Results arrive asynchronously
     * in the observers. With an empty package list, get(n - 1) throws and the catch logs it.
     */
    private void runCheckupMobile() {
        try {
            Method getPackageSizeInfo = this.packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            List<PackageInfo> packageInfoList = this.packageManager.getInstalledPackages(0);
            int n = packageInfoList.size();
            this.totalSize = 0l;
            for (int i = 0; i < n - 1; i++) {
                PackageInfo info = packageInfoList.get(i);
                if (info.packageName != null) {
                    getPackageSizeInfo.invoke(this.packageManager, info.packageName, new CacheSizeObserver(this));
                }
            }
            // the last package gets its own observer
            PackageInfo runningPackage = packageInfoList.get(n - 1);
            getPackageSizeInfo.invoke(this.packageManager, runningPackage.packageName, new MemoryStatsObserver(this));
        } catch (Exception ex) {
            Logger.debug("TrashClean", "checkUpMobile error", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Reads the first line of /proc/meminfo, expected as a label, a number in kB and a unit, and
     * converts the number to megabytes rounded to two places. Example: "MemTotal: 2048000 kB"
     * splits into three tokens, and 2048000 / 1024.0 = 2000.0. Returns 0 when the file is
     * unreadable or empty.
     */
    private double readTotalMemory() {
        double totalMem = 0.0d;
        try {
            FileReader totalMemreader = new FileReader("/proc/meminfo");
            BufferedReader totalMembr = new BufferedReader(totalMemreader, 8192);
            String first_line = totalMembr.readLine();
            if (first_line != null) {
                String[] total_memory = first_line.split("\\s+");
                for (String str : total_memory) {
                    Logger.debug("TrashClean", str + "\t");
                }
                int firstLine = Integer.valueOf(total_memory[1]).intValue();
                BigDecimal bigDecimal = new BigDecimal(firstLine / 1024.0d);
                // Rounding mode 4 is BigDecimal.ROUND_HALF_UP; e.g. 1573312 kB gives 1536.4375,
                // which becomes 1536.44.
                totalMem = bigDecimal.setScale(2, 4).doubleValue();
            }
            totalMembr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalMem;
    }

    /**
     * Available RAM in megabytes from ActivityManager. availMem bytes are shifted right by 10 to
     * get kB, then divided by 1024.0 and rounded half-up to two places. Example: 1,610,612,736
     * bytes give 1,572,864 kB and then 1536.00.
     */
    final double getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        this.activityManager.getMemoryInfo(mi);
        BigDecimal bigDecimal = new BigDecimal((mi.availMem >> 10) / 1024.0d);
        return bigDecimal.setScale(2, 4).doubleValue();
    }

    /**
     * Rebuilds runningProcesses from the current process list. It skips the system process and
     * names with the listed platform and vendor prefixes, then keeps only processes that map to an
     * installed app with at least one activity. Returns how many were kept.
     */
    final int scanRunningProcesses() {
        RunningAppEntry runningAppEntry;
        List<ActivityManager.RunningAppProcessInfo> appProcessesList = this.activityManager.getRunningAppProcesses();
        this.runningProcesses.clear();
        for (ActivityManager.RunningAppProcessInfo info : appProcessesList) {
            if (!info.processName.equals("system") && !info.processName.startsWith("android.") && !info.processName.startsWith("com.android.") && !info.processName.startsWith("com.mediatek.") && !info.processName.startsWith("com.lenovo.")) {
                runningAppEntry = new RunningAppEntry(this.context, info);
                runningAppEntry.resolveAppInfo(this.appLookup);
                runningAppEntry.loadPackageInfo();
                if (runningAppEntry.hasActivities()) {
                    this.runningProcesses.add(runningAppEntry);
                    Logger.info("TrashClean", "DetailProcess=" + runningAppEntry.getPackageName());
                }
            }
        }
        return this.runningProcesses.size();
    }

    /**
     * Same reflective freeStorageAndNotify request as freeAppCache, but reported to
     * CacheClearObserver; optimize_mobile triggers it.
     */
    private void optimizeStorage() {
        final Class[] freeAllCacheConst = {Long.TYPE, IPackageDataObserver.class};
        try {
            Method freeAllCache = this.packageManager.getClass().getMethod("freeStorageAndNotify", freeAllCacheConst);
            long dataPartitionSize = getDataPartitionSize() - 1;
            Object[] argObject = new Object[2];
            argObject[0] = Long.valueOf(dataPartitionSize);
            freeAllCache.invoke(this.packageManager, Long.valueOf(dataPartitionSize), new CacheClearObserver(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds leftover folders of uninstalled apps at the top level of one storage root. A null,
     * missing or non-directory root, or one with no children, returns at once. For each
     * non-skipped child folder it sends a progress message and looks up table rows whose
     * trashFilePath equals "/" plus the folder name. The folder counts as junk only when none of
     * those rows' packages is installed; junk folders are then sized, added to softTrashItems and
     * reported.
     */
    public void scanSoftTrash(File pathFile) {
        if (pathFile != null && pathFile.exists() && pathFile.isDirectory()) {
            File[] filelist = pathFile.listFiles();
            if (filelist == null || filelist.length == 0) {
                return;
            }
            int length = filelist.length;
            Logger.debug("TrashClean", "filelist length=" + filelist.length);
            ArrayList<SoftTrashEntry> srisArray = new ArrayList<>();
            for (int i = 0; i < length && !this.cancelled; i++) {
                if (filelist[i].isDirectory() && !isSkippedFolder(filelist[i].getAbsolutePath())) {
                    // Table paths are stored relative to a root with a leading slash, e.g. a
                    // folder named abc is looked up as "/abc".
                    String shortPath = "/" + filelist[i].getName();
                    Logger.debug("TrashClean", "getSoftTrashNew#shortPath=" + shortPath);
                    try {
                        JSONObject msg_json = new JSONObject();
                        msg_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_scanning").put("status", "scanning_soft_trash").put("scan_path", filelist[i].getAbsolutePath()).put("is_junk", false).put("context", this.requestContext);
                        sendMessage(msg_json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Cursor cur = this.context.getContentResolver().query(TrashDbContract.CONTENT_URI, null, "trashFilePath = ?", new String[]{shortPath}, "trashFilePath ASC");
                    // Reused for every folder, so it is emptied before each query's rows are
                    // copied in.
                    srisArray.clear();
                    if (cur != null) {
                        int cursorCount = cur.getCount();
                        Logger.debug("TrashClean", "getSoftTrashNew#cursorCount=" + cursorCount);
                        if (cursorCount != 0) {
                            cur.moveToFirst();
                            do {
                                String packagename = cur.getString(cur.getColumnIndex("packageName"));
                                String category = cur.getString(cur.getColumnIndex("category"));
                                String softChineseName = cur.getString(cur.getColumnIndex("softChinesename"));
                                String softEnglishName = cur.getString(cur.getColumnIndex("softEnglishname"));
                                String trashPath = cur.getString(cur.getColumnIndex("trashFilePath"));
                                SoftTrashEntry temp_sri = new SoftTrashEntry(packagename, category, softChineseName, softEnglishName, trashPath);
                                srisArray.add(temp_sri);
                            } while (cur.moveToNext());
                            Logger.debug("TrashClean", "getSoftTrashNew#srisCount=" + srisArray.size());
                            // the folder is junk only if none of its owning apps is still installed
                            boolean isJunk = true;
                            // cursorCount equals the number of rows copied into srisArray, so the
                            // index stays in range.
                            for (int j = 0; j < cursorCount; j++) {
                                Logger.debug("TrashClean", "packageName=" + srisArray.get(j).packageName + ", softNameEN=" + srisArray.get(j).englishName + ", trashFilePath=" + srisArray.get(j).trashPath);
                                PackageInfo packageinfo = null;
                                new PackageInfo();
                                try {
                                    // getPackageInfo throws for a package that is not installed,
                                    // which leaves packageinfo null so the loop goes on to the
                                    // next row.
                                    packageinfo = this.packageManager.getPackageInfo(srisArray.get(j).packageName, 0);
                                } catch (PackageManager.NameNotFoundException e2) {
                                }
                                if (packageinfo != null) {
                                    isJunk = false;
                                    break;
                                }
                            }
                            if (isJunk) {
                                String rootPath = pathFile.getAbsolutePath();
                                // All matched rows share the same trashFilePath, so the first row
                                // names the folder and supplies the reported names. For example,
                                // root /storage/emulated/0 and "/abc" give
                                // /storage/emulated/0/abc.
                                String junkPath = rootPath + srisArray.get(0).trashPath;
                                File junkFile = new File(junkPath);
                                if (junkFile.exists()) {
                                    Logger.debug("TrashClean", "getSoftTrashNew#isJunk=" + isJunk);
                                    Logger.debug("TrashClean", "getSoftTrashNew#rootPath=" + rootPath);
                                    Logger.debug("TrashClean", "getSoftTrashNew#path=" + junkPath);
                                    long size = 0;
                                    try {
                                        // If sizing throws, the folder is still recorded, with
                                        // size 0.
                                        size = computeFileSize(junkFile);
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                    TrashItem item = new TrashItem(junkPath, size);
                                    this.softTrashItems.add(item);
                                    try {
                                        JSONObject item_detail_json = new JSONObject();
                                        // app_trash_id is the list size after the add, a 1-based
                                        // position in softTrashItems.
                                        item_detail_json.put("app_trash_id", this.softTrashItems.size()).put("app_trash_name", srisArray.get(0).englishName).put("app_trash_name_cn", srisArray.get(0).chineseName).put("app_pkg_name", srisArray.get(0).packageName).put("app_trash_size", size).put("app_trash_path", junkPath).put("category", srisArray.get(0).category).put("clean_level", "").put("suggest", "建议清理");
                                        JSONObject item_json = new JSONObject();
                                        item_json.put("group", "soft_trash").put("TrashItemDetail", item_detail_json);
                                        JSONObject msg_json2 = new JSONObject();
                                        msg_json2.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_scanning").put("status", "scanning_soft_trash").put("scan_path", "").put("is_junk", true).put("TrashItem", item_json).put("context", this.requestContext);
                                        sendMessage(msg_json2.toString());
                                    } catch (Exception e4) {
                                        Logger.info("TrashClean", e4.toString());
                                        e4.printStackTrace();
                                    }
                                }
                            }
                        }
                        cur.close();
                    }
                }
            }
        }
    }

    /**
     * Sends a non-junk progress message naming each visited path while no cancel is pending.
     */
    @Override // com.lenovo.magicplus.scan.SdCardFileScanner.ScanListener
    public void onFileVisited(String path) {
        if (!this.cancelled) {
            try {
                JSONObject msg_json = new JSONObject();
                msg_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_scanning").put("status", "scanning_sys_trash").put("scan_path", path).put("is_junk", false).put("context", this.requestContext);
                sendMessage(msg_json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports an APK with its install status. "y" means its package is installed and "n" means the
     * file parses but the package is not installed. "b" means the file cannot be parsed but still
     * exists, and its file name is used as the name. An unparseable file that no longer exists is
     * dropped without a message. Only "y" and "b" items carry a cleanup suggestion; "n" items send
     * an empty one.
     */
    @Override // com.lenovo.magicplus.scan.SdCardFileScanner.ScanListener
    public void onApkFound(String path, long size) {
        if (!this.cancelled) {
            String packname = "";
            String appName = "";
            String version = "";
            String isInstall = "";
            String suggest = "";
            PackageInfo packageinfo = this.packageManager.getPackageArchiveInfo(path, 0);
            if (packageinfo != null) {
                ApkInfo apkinfo = new ApkInfo(path, packageinfo);
                appName = apkinfo.getLabel(this.context).toString();
                packname = packageinfo.applicationInfo.packageName;
                version = packageinfo.versionName;
                try {
                    // getPackageInfo either returns a result or throws, so reaching the non-null
                    // branch marks an installed package.
                    PackageInfo deviceApp = this.packageManager.getPackageInfo(packname, 0);
                    if (deviceApp != null) {
                        isInstall = "y";
                        suggest = "建议清理";
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    isInstall = "n";
                }
            } else {
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                appName = file.getName();
                isInstall = "b";
                suggest = "建议清理";
            }
            TrashItem item = new TrashItem(path, size);
            this.apkItems.add(item);
            try {
                JSONObject itemJson = new JSONObject();
                itemJson.put("apk_id", this.apkItems.size()).put("apk_name", appName).put("pkg_name", packname).put("ver_name", version).put("apk_size", size).put("apk_path", path).put("is_install", isInstall).put("suggest", suggest);
                JSONObject item_json = new JSONObject();
                item_json.put("group", "redundance_apk").put("TrashItemDetail", itemJson);
                JSONObject msg_json = new JSONObject();
                msg_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_scanning").put("status", "scanning_sys_trash").put("scan_path", "").put("is_junk", true).put("TrashItem", item_json).put("context", this.requestContext);
                sendMessage(msg_json.toString());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Deletes depth first: children go before their directory, and a directory is deleted only
     * once it lists as empty, so a child that could not be removed keeps its parents. With
     * bDeleteParentPath false the contents are removed but the given path stays. An empty path, a
     * missing file or a pending cancel does nothing, and the flag is rechecked at every level.
     */
    public void deleteRecursive(String path, boolean bDeleteParentPath) throws IOException {
        if (!TextUtils.isEmpty(path)) {
            File targetFile = new File(path);
            if (targetFile.exists() && !this.cancelled) {
                if (targetFile.isDirectory()) {
                    File[] files = targetFile.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            deleteRecursive(file.getAbsolutePath(), true);
                        }
                    }
                }
                if (bDeleteParentPath) {
                    if (!targetFile.isDirectory()) {
                        targetFile.delete();
                    } else if (targetFile.listFiles() != null && targetFile.listFiles().length == 0) {
                        targetFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Accepts a path only if its canonical form lies strictly below primary external storage or
     * the volume from findExternalSdcard. Canonicalising resolves ".." and symbolic links before
     * the prefix test, and the trailing separator keeps sibling names from matching. Example with
     * root /storage/emulated/0: /storage/emulated/0/a passes, while /storage/emulated/0 itself and
     * /storage/emulated/01/x fail. An empty path or an I/O error gives false.
     */
    private boolean isInsideScanRoots(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String target = new File(path).getCanonicalPath();
            File[] roots = {ScanTarget.ScanTargetType.EXTERNAL_STORAGE.getDirectory(), findExternalSdcard()};
            for (File root : roots) {
                if (root != null) {
                    String base = root.getCanonicalPath();
                    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                    if (target.startsWith(prefix) && target.length() > prefix.length()) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes each item's path, the path itself included, and sends a progress message before each
     * delete. A failure on one item is printed and the loop moves on, while a pending cancel stops
     * it before the next item. A null or empty list does nothing.
     */
    public void cleanTrashItems(ArrayList<TrashItem> items) {
        if (items != null) {
            int n = items.size();
            if (n != 0) {
                for (int i = 0; i < n; i++) {
                    if (this.cancelled) {
                        return;
                    }
                    String path = items.get(i).path;
                    try {
                        JSONObject msg_json = new JSONObject();
                        msg_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_cleaning").put("status", "cleaning_other_trash").put("clean_path", path).put("context", this.requestContext);
                        sendMessage(msg_json.toString());
                        deleteRecursive(path, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.info("TrashClean", "cleanTrashFiles end");
            }
        }
    }

    /**
     * Dispatches one command by its action: start_trash_scan, start_trash_clean, cancel_trash,
     * checkup_mobile or optimize_mobile. Any other action, or a missing one that defaults to an
     * empty string, is ignored. Any exception, such as a missing option or trash_paths key, ends
     * in the outer catch, so no further messages are sent for that command.
     */
    public void handleCommand(JSONObject json) {
        try {
            String action = "";
            Logger.info("TrashClean", "msg_json=" + json);
            try {
                action = json.getString("action");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Read before dispatch so the acknowledgement already echoes the new context.
                this.requestContext = json.getString("context");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (action.equals("start_trash_scan")) {
                String option = json.getString("option");
                this.cancelled = false;
                JSONObject start_scan_json = new JSONObject();
                start_scan_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "start_trash_scan").put("option", option).put("success", "y").put("context", this.requestContext);
                sendMessage(start_scan_json.toString());
                // Old results are dropped before collecting, so the lists hold only this scan's
                // items.
                clearResults();
                JSONObject cache_scan_json = new JSONObject();
                cache_scan_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_scanning").put("status", "start_scan_app_cache").put("scan_path", "").put("is_junk", false).put("context", this.requestContext);
                sendMessage(cache_scan_json.toString());
                // The cache-size requests are only issued here; the file scan starts right after
                // without waiting for their results.
                scanAppCacheSizes(true);
                if (!this.cancelled) {
                    this.fileScanner = new SdCardFileScanner(this);
                    this.fileScanner.setMinSizeMb(10L);
                    // Scans primary storage and the extra volume, which may be null. Findings
                    // arrive through the ScanListener callbacks, and the scan ends in
                    // onScanFinished.
                    this.fileScanner.startScan(ScanTarget.ScanTargetType.EXTERNAL_STORAGE.getDirectory(), findExternalSdcard());
                }
            } else if (action.equals("start_trash_clean")) {
                String option2 = json.getString("option");
                Logger.info("TrashClean", "option=" + option2);
                this.cancelled = false;
                JSONObject start_clean_json = new JSONObject();
                start_clean_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "start_trash_clean").put("option", option2).put("success", "y").put("context", this.requestContext);
                sendMessage(start_clean_json.toString());
                // Options are matched by substring, so one option string such as
                // "app_cache,sys_trash" selects several groups, and the groups always run in this
                // fixed order.
                if (option2.contains("app_cache")) {
                    JSONObject cache_json = new JSONObject();
                    cache_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_cleaning").put("status", "cleaning_app_cache").put("clean_path", "").put("context", this.requestContext);
                    sendMessage(cache_json.toString());
                    freeAppCache();
                }
                // This group covers the log, temp, empty-folder and thumbnail lists. Large files
                // are never deleted from their stored list, only through trash_paths.
                if (option2.contains("sys_trash")) {
                    cleanTrashItems(this.logTrashItems);
                    Logger.info("TrashClean", "clean log files end");
                    cleanTrashItems(this.tempTrashItems);
                    Logger.info("TrashClean", "clean temp files end");
                    cleanTrashItems(this.nullFolderItems);
                    Logger.info("TrashClean", "clean null folders end");
                    cleanTrashItems(this.thumbnailItems);
                    Logger.info("TrashClean", "clean thumbnail cache end");
                }
                if (option2.contains("soft_trash")) {
                    cleanTrashItems(this.softTrashItems);
                    Logger.info("TrashClean", "clean softrash files end");
                }
                if (option2.contains("redundance_apk")) {
                    cleanTrashItems(this.apkItems);
                    Logger.info("TrashClean", "clean apk files end");
                }
                // trash_paths is required and must hold a JSON array. Each entry is deleted only
                // if isInsideScanRoots accepts it; entries outside are logged and skipped.
                String trash_paths = json.getString("trash_paths");
                Logger.info("TrashClean", "trash_paths=" + trash_paths);
                JSONArray clean_paths = new JSONArray(trash_paths);
                Logger.info("TrashClean", "pathArray=" + clean_paths);
                int num = clean_paths.length();
                for (int j = 0; j < num; j++) {
                    String path = clean_paths.get(j).toString();
                    if (!isInsideScanRoots(path)) {
                        Logger.info("TrashClean", "skip path outside storage:" + path);
                        continue;
                    }
                    JSONObject msg_json = new JSONObject();
                    msg_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_cleaning").put("status", "cleaning_other_trash").put("clean_path", path).put("context", this.requestContext);
                    sendMessage(msg_json.toString());
                    // Unlike in cleanTrashItems, an exception here ends the whole command in the
                    // outer catch and skips the end message.
                    deleteRecursive(path, true);
                    Logger.info("TrashClean", "delete:" + path);
                }
                Logger.info("TrashClean", "clean other trash end");
                // The end message and result reset happen only when no cancel arrived during the
                // clean; a cancel_trash has already cleared the results itself.
                if (!this.cancelled) {
                    JSONObject end_clean_json = new JSONObject();
                    end_clean_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_clean_end").put("success", "y").put("context", this.requestContext);
                    sendMessage(end_clean_json.toString());
                    this.cancelled = false;
                    clearResults();
                }
            } else if (action.equals("cancel_trash")) {
                // Setting the flag first makes the loops and callbacks stop at their next check,
                // and onScanFinished does nothing while it is set.
                this.cancelled = true;
                if (this.fileScanner != null) {
                    this.fileScanner.stop();
                }
                JSONObject cancel_json = new JSONObject();
                // success is the boolean true here, while the other replies send the string "y".
                cancel_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "cancel_trash").put("success", true).put("context", this.requestContext);
                sendMessage(cancel_json.toString());
                clearResults();
            } else if (action.equals("checkup_mobile")) {
                runCheckupMobile();
            } else if (action.equals("optimize_mobile")) {
                optimizeStorage();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Unless cancelled, runs the leftover-folder check on both roots, skipping a null extra
     * volume, then sends trash_scan_end if still not cancelled.
     */
    @Override // com.lenovo.magicplus.scan.SdCardFileScanner.ScanListener
    public void onScanFinished(boolean success) {
        try {
            if (!this.cancelled) {
                scanSoftTrash(ScanTarget.ScanTargetType.EXTERNAL_STORAGE.getDirectory());
                scanSoftTrash(findExternalSdcard());
                Logger.info("TrashClean", "onScanFinished#getSoftTrash finish");
                if (!this.cancelled) {
                    JSONObject json = new JSONObject();
                    json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_scan_end").put("success", "y").put("context", this.requestContext);
                    sendMessage(json.toString());
                    this.cancelled = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively sums file lengths under a directory and counts nothing for directories
     * themselves; e.g. a folder holding a.txt of 100 bytes and sub/b.txt of 50 bytes gives 150.
     * The argument and every subfolder must be listable, since listFiles returns null otherwise
     * and reading its length throws; scanSoftTrash catches that.
     */
    public long computeFileSize(File fileObj) {
        long size = 0;
        File[] files = fileObj.listFiles();
        int n = files.length;
        for (int i = 0; i < n; i++) {
            if (files[i].isDirectory()) {
                size += computeFileSize(files[i]);
            } else {
                size += files[i].length();
            }
        }
        return size;
    }

    /**
     * Records a temporary file and reports it in the sys_trash group with a 1-based id. The
     * empty-folder, log and thumbnail callbacks below follow the same pattern, each with its own
     * list and names.
     */
    @Override // com.lenovo.magicplus.scan.SdCardFileScanner.ScanListener
    public void onTmpFound(String path, long size) {
        if (!this.cancelled) {
            TrashItem item = new TrashItem(path, size);
            this.tempTrashItems.add(item);
            try {
                JSONObject itemJson = new JSONObject();
                itemJson.put("sys_trash_id", this.tempTrashItems.size()).put("sys_trash_name", "tmp_file_trash").put("sys_trash_name_cn", "临时文件").put("sys_trash_size", size).put("sys_trash_path", path).put("suggest", "建议清理");
                JSONObject item_json = new JSONObject();
                item_json.put("group", "sys_trash").put("TrashItemDetail", itemJson);
                JSONObject msg_json = new JSONObject();
                msg_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_scanning").put("status", "scanning_sys_trash").put("scan_path", "").put("is_junk", true).put("TrashItem", item_json).put("context", this.requestContext);
                sendMessage(msg_json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Labels a file by the text after its last dot, lower-cased, looked up in
     * EXTENSION_CATEGORIES. A name with no dot, or one ending in a dot, keeps the default label.
     * Example: Movie.MKV yields mkv and that entry's label, while archive.tar.gz yields gz, which
     * is not listed.
     */
    public String getFileCategory(File f) {
        String category = "未知";
        String fileName = f.getName();
        if (fileName.lastIndexOf(".") >= 0) {
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
            if (!extension.equals("")) {
                for (int i = 0; i < EXTENSION_CATEGORIES.length; i++) {
                    if (extension.equals(EXTENSION_CATEGORIES[i][0])) {
                        category = EXTENSION_CATEGORIES[i][1];
                    }
                }
            }
        }
        return category;
    }

    /**
     * Same record-and-report step as onTmpFound, for empty folders kept in nullFolderItems.
     */
    @Override // com.lenovo.magicplus.scan.SdCardFileScanner.ScanListener
    public void onEmptyDirFound(String path, long size) {
        if (!this.cancelled) {
            TrashItem item = new TrashItem(path, size);
            this.nullFolderItems.add(item);
            try {
                JSONObject itemJson = new JSONObject();
                itemJson.put("sys_trash_id", this.nullFolderItems.size()).put("sys_trash_name", "null_file_trash").put("sys_trash_name_cn", "空文件夹").put("sys_trash_size", size).put("sys_trash_path", path).put("suggest", "建议清理");
                JSONObject item_json = new JSONObject();
                item_json.put("group", "sys_trash").put("TrashItemDetail", itemJson);
                JSONObject msg_json = new JSONObject();
                msg_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_scanning").put("status", "scanning_sys_trash").put("scan_path", "").put("is_junk", true).put("TrashItem", item_json).put("context", this.requestContext);
                sendMessage(msg_json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern for log files, kept in logTrashItems.
     */
    @Override // com.lenovo.magicplus.scan.SdCardFileScanner.ScanListener
    public void onLogFound(String path, long size) {
        if (!this.cancelled) {
            TrashItem item = new TrashItem(path, size);
            this.logTrashItems.add(item);
            try {
                JSONObject itemJson = new JSONObject();
                itemJson.put("sys_trash_id", this.logTrashItems.size()).put("sys_trash_name", "log_file_trash").put("sys_trash_name_cn", "日志文件").put("sys_trash_size", size).put("sys_trash_path", path).put("suggest", "建议清理");
                JSONObject item_json = new JSONObject();
                item_json.put("group", "sys_trash").put("TrashItemDetail", itemJson);
                JSONObject msg_json = new JSONObject();
                msg_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_scanning").put("status", "scanning_sys_trash").put("scan_path", "").put("is_junk", true).put("TrashItem", item_json).put("context", this.requestContext);
                sendMessage(msg_json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Icon hits are neither stored nor reported.
     */
    @Override // com.lenovo.magicplus.scan.SdCardFileScanner.ScanListener
    public void onIconFound(String path, long size) {
    }

    /**
     * Reports a large file only if it still exists, with its category from getFileCategory. Unlike
     * the junk groups it is sent with is_junk false and a different suggestion, and no clean
     * option deletes this list.
     */
    @Override // com.lenovo.magicplus.scan.SdCardFileScanner.ScanListener
    public void onLargeFileFound(String path, long size) {
        if (!this.cancelled) {
            String filePath = path;
            File file = new File(filePath);
            if (file.exists()) {
                String fileName = file.getName();
                String fileType = getFileCategory(file);
                TrashItem item = new TrashItem(filePath, size);
                this.largeFileItems.add(item);
                try {
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("large_file_id", this.largeFileItems.size()).put("large_file_name", fileName).put("large_file_type", fileType).put("large_file_size", size).put("large_file_path", filePath).put("suggest", "谨慎删除");
                    JSONObject item_json = new JSONObject();
                    item_json.put("group", "large_file").put("TrashItemDetail", itemJson);
                    JSONObject msg_json = new JSONObject();
                    msg_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_scanning").put("status", "scanning_sys_trash").put("scan_path", "").put("is_junk", false).put("TrashItem", item_json).put("context", this.requestContext);
                    sendMessage(msg_json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pattern for thumbnail caches, kept in thumbnailItems, which the sys_trash option
     * deletes.
     */
    @Override // com.lenovo.magicplus.scan.SdCardFileScanner.ScanListener
    public void onThumbnailFound(String path, long size) {
        if (!this.cancelled) {
            TrashItem item = new TrashItem(path, size);
            this.thumbnailItems.add(item);
            try {
                JSONObject itemJson = new JSONObject();
                itemJson.put("sys_trash_id", this.thumbnailItems.size()).put("sys_trash_name", "thumbnail_file_trash").put("sys_trash_name_cn", "缩略图缓存").put("sys_trash_size", size).put("sys_trash_path", path).put("suggest", "建议清理");
                JSONObject item_json = new JSONObject();
                item_json.put("group", "sys_trash").put("TrashItemDetail", itemJson);
                JSONObject msg_json = new JSONObject();
                msg_json.put("msg_type", "trash_clean").put("src_device_id", deviceId()).put("action", "trash_scanning").put("status", "scanning_sys_trash").put("scan_path", "").put("is_junk", true).put("TrashItem", item_json).put("context", this.requestContext);
                sendMessage(msg_json.toString());
            } catch (Exception e) {
                Logger.info("TrashClean", e.toString());
                e.printStackTrace();
            }
        }
    }
}
