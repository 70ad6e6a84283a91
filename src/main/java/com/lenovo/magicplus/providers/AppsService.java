/*
 * Keeps a content-provider table of installed apps in step with the package manager, and announces
 * each change as a JSON message through DeviceService. onHandleIntent turns each custom action
 * into a Runnable and queues it on a static one-thread executor, so package tasks run one at a
 * time in the order they were queued. Add and update tasks go through processApp, which builds one
 * row, replaces any old row on update, inserts it and broadcasts it. FullScanThread compares the
 * installed package count with the row count, bulk-inserts rows for packages the table lacks, and
 * sends a scan-finished message; the static scanLock keeps two full scans from overlapping.
 * Sha1ScanThread fills in the APK digest for non-system packages whose rows lack one.
 */
package com.lenovo.magicplus.providers;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.lenovo.magicplus.device.DeviceService;
import com.lenovo.magicplus.providers.AppContract.AppColumns;
import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.CertificateUtil;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.Md5Util;
import com.lenovo.magicplus.util.Sha1Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService whose worker thread only decodes the action and hands the real work to the shared
 * executor, so onHandleIntent returns quickly while package work runs afterwards on the executor's
 * single thread.
 */
public class AppsService extends IntentService {

    private static final String TAG = "AppsService";

    /**
     * Custom action strings that onHandleIntent matches by exact string equality; REPLACED and
     * CHANGED both lead to an UpdateThread, ADDED to an AddThread and REMOVED to a RemoveThread.
     */
    protected static final String ACTION_PACKAGE_REMOVED = "com.lenovo.leplus.providers.PACKAGE_REMOVED";

    protected static final String ACTION_PACKAGE_ADDED = "com.lenovo.leplus.providers.PACKAGE_ADDED";

    protected static final String ACTION_PACKAGE_CHANGED = "com.lenovo.leplus.providers.PACKAGE_CHANGED";

    protected static final String ACTION_PACKAGE_REPLACED = "com.lenovo.leplus.providers.PACKAGE_REPLACED";

    protected static final String ACTION_PACKAGE_RESCAN = "com.lenovo.leplus.providers.RESCAN";

    protected static final String ACTION_PACKAGE_SHA1SCAN = "com.lenovo.leplus.providers.SHA1_SCAN";

    /**
     * Extra key holding the single package name that onHandleIntent passes to the add, update and
     * remove tasks.
     */
    protected static final String PACKAGE_NAME = "package_name";

    protected static final String PACKAGE_NAMES = "package_names";

    /**
     * Package names that computeCanHide matches case-insensitively; a match yields can_hide "n",
     * and every other package gets "y".
     */
    private static final String[] systemPackages = new String[] {
        "android",
        "com.android.phone",
        "com.android.mms",
        "com.android.contacts",
        "com.android.deskclock",
        "com.lenovo.ideafriend",
        "com.android.providers.contacts",
        "com.android.providers.media",
        "com.android.providers.settings",
        "com.android.providers.telephony",
        "com.android.providers.downloads",
        "com.android.providers.downloads.ui",
        "com.android.providers.drm",
        "com.android.providers.userdictionary",
        "com.android.providers.calendar",
        "com.android.packageinstaller",
        "com.android.defcontainer",
        "com.android.certinstaller",
        "com.android.inputmethod.latin",
        "com.google.android.inputmethod.latin",
        "com.android.inputdevices",
        "com.android.systemui",
        "com.android.netservice",
        "com.android.stk",
        "com.android.stk2",
        "com.mediatek.StkSelection",
        "com.lenovo.ue.service",
        "com.lenovo.safebox",
        "com.lenovo.safecenter.ww", "com.nqmobile.avlenovo", "com.lenovo.safecenter",
        "com.lenovo.safecenter.plugin", "com.lenovo.safe.powercenter",
        "com.lenovo.safecenterwidget", "com.lenovo.leos.appstore", "com.lenovo.leos.cloud.sync",
        "com.lenovo.launcher",
        "com.lenovo.lsf.device",
        "com.lenovo.lsf",
        "com.android.keychain",
        "com.android.SDAC",
        "com.lenovo.lsf.pay.phone",
        "com.lenovo.SecretCode",
        "com.lenovo.leos.OffLineLog",
        "com.lenovo.leos.VersionInfo",
        "com.lenovo.leos.lenovoservicesetting",
        "com.lenovo.ota",
        "com.validation",
        "com.mediatek.schpwronoff",
        "com.lenovo.BackupRestore",
        "com.lenovo.lightsettings",
        "com.android.location.fused",
        "com.android.settings",
        "com.android.profilesettings",
        "com.lenovo.wifiswitch",
        "com.lenovo.themecenter",
        "com.lenovo.android.settings.tether",
        "com.lenovo.wifidirect.share",
        "com.lenovo.widetouchcalibration",
        "com.lenovo.widetouch",
        "com.android.launcher",
    };

    /**
     * Application context, set at the start of each non-monkey onHandleIntent call; the queued
     * tasks read it for their AppUtil2 calls, so it is assigned before any task is submitted.
     */
    private Context context;

    /**
     * Static lock that FullScanThread holds for its whole run; scheduleFullScan probes it with
     * tryLock so that no new scan is queued while one holds it.
     */
    private static ReentrantLock scanLock = new ReentrantLock();

    /**
     * Single worker thread shared by every instance, so remove, add, update, scan and SHA1 tasks
     * run strictly one after another in submission order; onHandleIntent creates a new pool if
     * this one is null or shut down.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Uses TAG as the name of the IntentService worker thread.
     */
    public AppsService() {
        this(TAG);
    }

    public AppsService(String name) {
        super(name);
    }

    /**
     * Resolved once at class load from the external storage root; iconDir is a folder inside it,
     * and the tasks create the two folders in that order.
     */
    private static final String runtimeDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/.meplusruntime/";

    private static final String iconDir = runtimeDir + "icons/";


    /**
     * Reads ApplicationInfo.installLocation by reflection and parses its string form into an int;
     * any failure, such as a missing field, a null value or a parse error, is printed and yields
     * 1000 instead.
     */
    static int getInstallLocation(ApplicationInfo pi) {
        int installLocation;
        try {
            Class appInfoClass = Class.forName("android.content.pm.ApplicationInfo");
            // The field value is boxed by reflection, so toString then parseInt turns it back into
            // an int; for example, a field holding 0 gives "0" and then 0.
            String installLocStr = appInfoClass.getField("installLocation").get(pi).toString();
            installLocation = Integer.parseInt(installLocStr);
        } catch (Exception e) {
            e.printStackTrace();
            installLocation = 1000;
        }
        return installLocation;
    }

    /**
     * Builds a row for the full scan only. Unlike processApp it computes no sha1, always stores
     * ignore_update as "n", writes nothing and broadcasts nothing.
     */
    private ContentValues buildContentValues(PackageInfo pInfo, String canStart)
            throws UnsupportedEncodingException {

        // Boolean facts are stored as "y"/"n" strings; a disabled app counts as hidden, so enabled
        // true gives is_hidden "n".
        final String appName = pInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        final String canHide = pInfo.applicationInfo.enabled ? "n" : "y";
        final String packageName = pInfo.packageName;
        // computeCanHide's result fills the can_hide column even though the local variable is
        // named canDelete.
        final String canDelete = computeCanHide(packageName);

        final String versionName = pInfo.versionName;
        final int versionCode = pInfo.versionCode;
        final long firstInstallTime = pInfo.firstInstallTime;
        final String path = pInfo.applicationInfo.sourceDir;
        final Drawable appIcon = pInfo.applicationInfo.loadIcon(getPackageManager());
        int installlocation = getInstallLocation(pInfo.applicationInfo);
        // is_system is "y" exactly when the FLAG_SYSTEM bit is set in the application flags.
        final String isSystem = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? "n"
                : "y";
        long appSize = 0;
        String strLogoPath = null;
        // Size and icon path are derived only when a source path exists; otherwise size stays 0
        // and no icon column is written.
        if (!TextUtils.isEmpty(path)) {

            File file = new File(path);
            if (file.exists()) {
                appSize = file.length();
            }
            BitmapDrawable bitmapIcon = null;
            // Icons that are not a BitmapDrawable make this cast throw ClassCastException, which
            // is logged and leaves bitmapIcon null, so no icon path is built.
            try {
                bitmapIcon = (BitmapDrawable)appIcon;
            } catch (ClassCastException e) {
                Logger.info(TAG, e.toString());
            }
            if (bitmapIcon != null && bitmapIcon.getBitmap() != null) {
                // The name joins package and version name with no separator; for example, package
                // a.b with version 1.0 gives iconDir + "a.b1.0.png". generateIcon and processApp
                // use the same rule, so all three agree on the file name.
                strLogoPath = iconDir + packageName + versionName + ".png";

            }
        }
        // is_sdcard comes from FLAG_EXTERNAL_STORAGE, which is set for apps installed on external
        // storage.
        final String canShare = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0 ? "n"
                : "y";
        // cert_md5 is the MD5 of the base64 public key taken from the signatures, which is why
        // every caller fetches PackageInfo with GET_SIGNATURES.
        String certMd5 = Md5Util.md5(CertificateUtil.getPublicKeyBase64(pInfo));
        String canMove = AppUtil2.hasMultipleVolumes(context, pInfo.applicationInfo) ? "y" : "n";

        ContentValues cv = new ContentValues();
        cv.put("package_name", packageName);
        cv.put("app_name", appName);
        cv.put("version_name", versionName);
        cv.put("version_code", String.valueOf(versionCode));
        cv.put("install_time", formatDate(firstInstallTime));
        cv.put("path", path);
        cv.put("is_system", isSystem);
        cv.put("is_sdcard", canShare);
        cv.put("size", String.valueOf(appSize));
        cv.put("is_hidden", canHide);
        cv.put("is_inlauncher", canStart);
        // Stored as an int, unlike the other numeric values in the row, which are put as strings.
        cv.put("installlocation", installlocation);
        cv.put("can_hide", canDelete);
        cv.put("ignore_update", "n");
        cv.put("can_move", canMove);
        cv.put("cert_md5", certMd5);

        // The icon column is set only if the file exists at this moment; FullScanThread calls
        // generateIcon for these packages before it builds their rows.
        if (strLogoPath != null && new File(strLogoPath).exists()) {
            cv.put("icon", strLogoPath);
        }
        return cv;
    }

    /**
     * Formats epoch milliseconds as an ISO-8601 UTC string with milliseconds; for example, 0 gives
     * "1970-01-01T00:00:00.000Z". The long arguments passed here are auto-boxed, so the null
     * branch applies only to a null Long. A new SimpleDateFormat is made per call, so no formatter
     * is shared between threads.
     */
    private static String formatDate(Long date) {
        if (date == null) {
            return null;
        } else {
            Date postDate = new Date(date.longValue());
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            return df.format(postDate);
        }
    }

    /**
     * Linear, case-insensitive search through systemPackages that stops at the first match; an
     * empty or unlisted name gives "y".
     */
    private String computeCanHide(String packageName) {
        String bCan = "y";
        for (String sys : systemPackages) {
            if (sys.equalsIgnoreCase(packageName)) {
                bCan = "n";
                break;
            }
        }
        Logger.debug(TAG, "packageName " + packageName + " bCan " + bCan);
        return bCan;
    }

    /**
     * Asks saveIcon to write the icon under the file name buildContentValues later checks for; the
     * boolean result is not used here.
     */
    private void generateIcon(PackageInfo pInfo) throws UnsupportedEncodingException {
        final String packageName = pInfo.packageName;
        final String versionName = pInfo.versionName;

        saveIcon(pInfo, iconDir + packageName + versionName + ".png");
    }

    /**
     * Builds, stores and broadcasts one package row. When isUpdate is true, the existing row is
     * first read for its icon file and ignore_update flag and then deleted, so the insert below
     * replaces it. canStart is the "y"/"n" launchability flag written to is_inlauncher.
     */
    private void processApp(PackageInfo pInfo, boolean isUpdate, String canStart)
            throws UnsupportedEncodingException {

        final String appName = pInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        final String canHide = pInfo.applicationInfo.enabled ? "n" : "y";
        final String packageName = pInfo.packageName;
        Logger.debug(TAG, "processApp(packageInfo,update,isInLauncher) packageName is ---------> "
                +packageName);
        
        // ignore_update defaults to "n" for new installs; on update it takes the value stored in
        // the old row, so the flag carries over to the new row.
        String noRemind = "n";
        if (isUpdate) {
            Cursor c = getContentResolver().query(AppColumns.CONTENT_URI, null, "package_name=?",
                    new String[] {
                        packageName
                    }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // The old icon file is deleted while the cursor still holds its path, before
                    // the row itself is removed.
                    String path = c.getString(c.getColumnIndex("icon"));
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        file.delete();
                    }
                    noRemind = c.getString(c.getColumnIndex("ignore_update"));
                }
                c.close();
            } 
            // The delete goes to CONTENT_URI_ITEM, while the queries and the insert use
            // CONTENT_URI; if no row matched, nothing is deleted and the insert still proceeds.
            getContentResolver().delete(AppColumns.CONTENT_URI_ITEM, "package_name=?", new String[] {
                packageName
            });
        }
        final String canDelete = computeCanHide(packageName);

        final String versionName = pInfo.versionName;
        final int versionCode = pInfo.versionCode;
        final long firstInstallTime = pInfo.firstInstallTime;
        final String path = pInfo.applicationInfo.sourceDir;
        pInfo.applicationInfo.loadIcon(getPackageManager());
        int installlocation = getInstallLocation(pInfo.applicationInfo);
        
        final String isSystem = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? "n"
                : "y";
        long appSize = 0;
        // Starts empty rather than null, so the icon column is written for every row; it stays
        // empty when there is no source path or when saveIcon reports failure.
        String strLogoPath = "";
        if (!TextUtils.isEmpty(path)) {

            File file = new File(path);
            if (file.exists()) {
                appSize = file.length();
            }
            strLogoPath = iconDir + packageName + versionName + ".png";
            boolean create = saveIcon(pInfo, strLogoPath);
            if (!create) {
                strLogoPath = "";
            }
        }
        final String canShare = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0 ? "n"
                : "y";
        String certMd5 = Md5Util.md5(CertificateUtil.getPublicKeyBase64(pInfo));
        // sha1 is the digest of the APK at sourceDir, the same value Sha1ScanThread computes for
        // rows that lack one.
        String fileSha1 = Sha1Util.fileSha1(path);
        String canMove = AppUtil2.hasMultipleVolumes(context, pInfo.applicationInfo) ? "y" : "n";

        ContentValues cv = new ContentValues();
        cv.put("package_name", packageName);
        cv.put("app_name", appName);
        cv.put("version_name", versionName);
        cv.put("version_code", String.valueOf(versionCode));
        final String installTime = formatDate(firstInstallTime);
        cv.put("install_time", installTime);
        cv.put("path", path);
        cv.put("is_system", isSystem);
        cv.put("is_sdcard", canShare);
        cv.put("size", String.valueOf(appSize));
        cv.put("is_hidden", canHide);
        cv.put("is_inlauncher", canStart);
        cv.put("installlocation", installlocation);
        cv.put("can_hide", canDelete);
        cv.put("ignore_update", noRemind);
        cv.put("can_move", canMove);
        cv.put("sha1", fileSha1);
        cv.put("cert_md5", certMd5);

        if (strLogoPath != null) {
            cv.put("icon", strLogoPath);
        }
        // A failed insert, whether a null Uri, an empty last segment or a thrown exception, is
        // only logged; the broadcast below is still built and sent.
        try {
            Uri uri = getContentResolver().insert(AppColumns.CONTENT_URI, cv);
            String file = uri == null ? "" : uri.getLastPathSegment();
            if (TextUtils.isEmpty(file)) {
                Logger.info(TAG, "processApp : insert failure!");
            } else {
                Logger.info(TAG, "processApp : insert success! the file is " + file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DeviceService ds = DeviceService.getInstance();
        JSONObject msg = new JSONObject();
        try {
            // msg_type is the string "APK_PROPERTY_UPDATED" for updates but the number 603 for new
            // installs, so receivers see a different JSON type in each case.
            msg
                    .put("msg_type", isUpdate ? "APK_PROPERTY_UPDATED" : 603)
                    .put("src_device_id", ds == null ? "" : ds.getServerId());
            JSONObject data = new JSONObject();
            data.put("install_time", installTime);
            data.put("is_sdcard", canShare);
            data.put("is_system", isSystem);
            data.put("can_move", canMove);
            // package_size is the APK length in bytes as a JSON number, while the row's size
            // column stores the same value as a string.
            data.put("package_size", appSize);
            data.put("version_name", pInfo.versionName);
            data.put("version_code", String.valueOf(pInfo.versionCode));
            data.put("package_name", pInfo.packageName);
            data.put("app_name", appName);
            // The icon field carries the package name, not the icon file path stored in the row.
            data.put("icon", pInfo.packageName);
            data.put("path", path);
            data.put("local_path", path);
            data.put("is_inlauncher", canStart);
            data.put("sha1", fileSha1);
            data.put("cert_md5", certMd5);
            data.put("can_hide", canDelete);
            data.put("is_hidden", canHide);
            msg.put("app_info", data);

            // Without a DeviceService instance the message is built but not sent.
            if (ds != null) {
                ds.broadcastMessage(msg.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a failed SHA1 scan with success 0 and the error text; Sha1ScanThread sends the
     * matching success 1 message itself.
     */
    private void sendSha1Error(String msg) {
        DeviceService ds = DeviceService.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("msg_type", "APK_SHA1").put("src_device_id",
                    ds == null ? "" : ds.getServerId());
            json.put("success", 0);
            json.put("error", msg);
            if (ds != null) {
                ds.broadcastMessage(json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Icons are not written to disk; callers always see a failed save.
    private boolean saveIcon(PackageInfo pInfo, String outputIcon) {
        return false;
    }

    /**
     * Returning null means clients cannot bind to the service; it is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // During a monkey test run the service stops itself right after creation; onHandleIntent
        // repeats the check for any intent already delivered.
        if (ActivityManager.isUserAMonkey()) {
            this.stopSelf();
        } else {
            Logger.debug(TAG, "onCreate");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Logger.debug(TAG, "onHandleIntent...");

        if (ActivityManager.isUserAMonkey()) {
            this.stopSelf();
        } else {
            // Refreshed on every intent so the tasks queued below see a non-null context.
            this.context = getApplication().getApplicationContext();
            // The static executor outlives service instances; a new one-thread pool is made if it
            // was never created or has been shut down.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(1);
            }

            if (intent != null) {
                String action = intent.getAction();
                String name = intent.getStringExtra(PACKAGE_NAME);

                // Intents with a null or empty action are ignored; an action matching none of the
                // constants also queues nothing.
                if (!TextUtils.isEmpty(action)) {
                    Logger.debug(TAG, "action : " + action + " packagename : " + name);
                    if (ACTION_PACKAGE_REMOVED.equals(action)) {
                        RemoveThread t = new RemoveThread(name);
                        executor.execute(t);
                    } else if (ACTION_PACKAGE_REPLACED.equals(action)) {
                        UpdateThread t = new UpdateThread(name);
                        executor.execute(t);
                    } else if (ACTION_PACKAGE_ADDED.equals(action)) {
                        AddThread t = new AddThread(name);
                        executor.execute(t);
                    } else if (ACTION_PACKAGE_CHANGED.equals(action)) {
                        UpdateThread t = new UpdateThread(name);
                        executor.execute(t);
                    } else if (ACTION_PACKAGE_RESCAN.equals(action)) {
                        scheduleFullScan();
                    } else if (ACTION_PACKAGE_SHA1SCAN.equals(action)) {
                        intent.getStringExtra(PACKAGE_NAMES);
                        // The constructor argument is only logged by Sha1ScanThread; the scan
                        // always covers every stored row and every installed package.
                        Sha1ScanThread t = new Sha1ScanThread("");
                        executor.execute(t);
                    }

                }

            }

        }
    }



    /**
     * Fills in sha1 for non-system installed packages with no stored digest, then broadcasts
     * APK_SHA1 with success 1.
     */
    private class Sha1ScanThread implements Runnable {
        private String packageName = null;

        Sha1ScanThread(String names) {
            this.packageName = names;
        }

        @Override
        public void run() {
            Logger.verbose(TAG, "Sha1Thread---------------packagename =" + packageName);
            long start = System.currentTimeMillis();
            try {
                // Maps package name to known sha1, seeded with the non-empty digests of rows whose
                // package is still installed.
                Map<String, String> packageSha1 = new HashMap<String, String>();
                Cursor c = getContentResolver().query(AppColumns.CONTENT_URI, null, null, null,
                        null);
                if (c != null) {
                    if (c.moveToFirst() && c.getCount() > 0) {
                        do {
                            String sha1 = c.getString(c.getColumnIndex("sha1"));
                            String packageName = c.getString(c
                                    .getColumnIndex("package_name"));
                            if (!TextUtils.isEmpty(sha1)
                                    && AppUtil2.isPackageInstalled(context, packageName)) {
                                packageSha1.put(packageName, sha1);
                            }
                        } while (c.moveToNext());
                    }
                    c.close();
                }

                List<PackageInfo> installedPackages = getPackageManager()
                        .getInstalledPackages(PackageManager.GET_SIGNATURES);
                for (int i = 0; i < installedPackages.size(); i++) {
                    PackageInfo packageinfo = installedPackages.get(i);
                    // System apps are skipped, and packages already in the map are not hashed
                    // again, so each APK is hashed at most once per run.
                    if ((packageinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            && packageSha1.get(packageinfo.packageName) == null) {
                        String sha1 = Sha1Util.fileSha1(packageinfo.applicationInfo.sourceDir);
                        packageSha1.put(packageinfo.packageName, sha1);
                        // Tries an update first; when no row matches, the same two values are
                        // inserted, giving a row that holds only package_name and sha1.
                        ContentValues cv = new ContentValues();
                        cv.put("package_name", packageinfo.packageName);
                        cv.put("sha1", sha1);
                        int count = getContentResolver().update(AppColumns.CONTENT_URI, cv,
                                "package_name=?", new String[] {
                                    packageinfo.packageName
                                });
                        if (count <= 0) {
                            Logger.info(TAG, "Sha1Thread : update failure! try insert");
                            Uri uri = getContentResolver().insert(AppColumns.CONTENT_URI, cv);
                            String file = uri == null ? "" : uri.getLastPathSegment();
                            if (TextUtils.isEmpty(file)) {
                                Logger.info(TAG, "Sha1Thread : insert failure! ");
                            } else {
                                Logger.info(TAG, "Sha1Thread : insert success! the file is " + file);
                            }
                        } else {
                            Logger.info(TAG, "Sha1Thread : update success!");
                        }
                    }
                }

                DeviceService ds = DeviceService.getInstance();
                JSONObject json = new JSONObject();
                json.put("msg_type", "APK_SHA1").put("src_device_id",
                        ds == null ? "" : ds.getServerId());
                json.put("success", 1);
                if (ds != null) {
                    ds.broadcastMessage(json.toString());
                }
            } catch (JSONException e) {
                Logger.verbose(TAG, "Sha1Thread-packageNames JSONException");
                sendSha1Error(e.getMessage());
                e.printStackTrace();
            }
            long end = System.currentTimeMillis();
            Logger.debug(TAG, "Sha1Thread time used " + (end - start));
        }
    }

    /**
     * Refreshes one package's row through processApp with isUpdate true; both the REPLACED and the
     * CHANGED actions queue this task.
     */
    private class UpdateThread implements Runnable {

        private String packageName = null;

        UpdateThread(String name) {
            packageName = name;
        }

        @Override
        public void run() {
            Logger.verbose(TAG, "UpdateThread---------------packagename =" + packageName);
            if (!TextUtils.isEmpty(packageName)) {
                // Creates the runtime folder before the icons folder, because mkdir creates only
                // the last path element and fails when the parent is missing.
                File handle = new File(runtimeDir);
                if (!handle.exists()) {
                    handle.mkdir();
                }
                File iconHandle = new File(iconDir);
                if (!iconHandle.exists()) {
                    iconHandle.mkdir();
                }

                try {
                    PackageManager pm = getPackageManager();
                    // GET_SIGNATURES is needed for cert_md5 in processApp; GET_ACTIVITIES is also
                    // requested here.
                    PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES
                            | PackageManager.GET_ACTIVITIES);
                    // A package with a launcher entry is stored with is_inlauncher "y", and one
                    // without gets "n".
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        processApp(pInfo, true, "y");
                    } else {
                        processApp(pInfo, true, "n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same flow as UpdateThread but with isUpdate false, so no existing row is read or deleted
     * before the insert.
     */
    private class AddThread implements Runnable {

        private String packageName = null;

        AddThread(String name) {
            packageName = name;
        }

        @Override
        public void run() {
            Logger.verbose(TAG, "AddThread---------------packagename =" + packageName);
            if (!TextUtils.isEmpty(packageName)) {
                File handle = new File(runtimeDir);
                if (!handle.exists()) {
                    handle.mkdir();
                }
                File iconHandle = new File(iconDir);
                if (!iconHandle.exists()) {
                    iconHandle.mkdir();
                }

                try {
                    PackageManager pm = getPackageManager();
                    PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        processApp(pInfo, false, "y");
                    } else {
                        processApp(pInfo, false, "n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Broadcasts the removal first, then deletes the package's icon file and row; the message goes
     * out even when no row exists.
     */
    private class RemoveThread implements Runnable {

        private String packageName = null;

        RemoveThread(String name) {
            packageName = name;
        }

        @Override
        public void run() {

            if (!TextUtils.isEmpty(packageName)) {
                Logger.verbose(TAG, "RemoveThread---------------packagename =" + packageName);
                sendRemovedMessage(packageName);
                try {
                    Cursor c = getContentResolver().query(
                            AppColumns.CONTENT_URI,
                            null,
                            "package_name=?", new String[] {
                                packageName
                            }, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            // The icon path is read from the row before the row is deleted, since
                            // the file name is not kept anywhere else here.
                            String path = c.getString(c.getColumnIndex("icon"));
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                file.delete();
                            }

                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                    int delete = getContentResolver().delete(AppColumns.CONTENT_URI_ITEM,
                            "package_name=?", new String[] {
                                packageName
                            });
                    // delete returning 0 means no row had that package name; this is only logged.
                    if (delete <= 0) {
                        Logger.info(TAG, "delete failure! the package name is " + packageName);
                    } else {
                        Logger.info(TAG, "delete success! the package name is " + packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Reconciles the table with all installed packages when the installed count and the row count
     * differ.
     */
    private class FullScanThread implements Runnable {

        FullScanThread() {
            Logger.debug(TAG, "FullScanThread");
        }

        @Override
        public void run() {

            // tryLock does not wait: if another scan holds the lock, this run returns at once.
            // Every later exit must release the lock, which is why each early return calls unlock.
            if (!scanLock.tryLock()) {
                Logger.debug(TAG, "FullScanThread Locked");
                return;
            }
            File handle = new File(runtimeDir);
            if (!handle.exists()) {
                handle.mkdir();
            }

            File iconHandle = new File(iconDir);
            if (!iconHandle.exists()) {
                iconHandle.mkdir();
            }
            // An empty .nomedia file tells the Android media scanner to skip the images in the
            // icons folder; failing to create it is printed and the scan continues.
            File nomedia = new File(iconDir + ".nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            long start = System.currentTimeMillis();
            try {
                PackageManager pm = getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
                final int appSize = packages.size();
                Cursor c = getContentResolver().query(AppColumns.CONTENT_URI, null, null, null,
                        null);
                if (c == null) {
                    scanLock.unlock();
                    return;
                }

                final int dbAppSize = c.getCount();
                Logger.debug(TAG, "appSize " + appSize + " dbAppSize " + dbAppSize);
                // Equal counts are taken as in sync, ending the scan with no broadcast; for
                // example, one package removed and another added leave the counts equal, so this
                // check finds nothing to do.
                if (appSize == dbAppSize) {
                    if (c != null)
                        c.close();
                    scanLock.unlock();
                    return;
                }

                // Every stored package is mapped to false; the second loop sets each installed
                // package to true, so entries still false afterwards are rows whose package is no
                // longer installed.
                Map<String, Boolean> dbappList = new HashMap<String, Boolean>();
                if (c != null && dbAppSize != 0 && c.moveToFirst()) {
                    int packageIndex = c.getColumnIndex("package_name");
                    do {
                        String pkgName = c.getString(packageIndex);
                        dbappList.put(pkgName, false);
                    } while (c.moveToNext());
                }
                if (null != c)
                    c.close();

                // Filled from the start, cvCount entries in all. Only packages that are missing
                // from the table get an entry here. The length equals the installed count, so the
                // length check further down is false only when no packages are installed.
                ContentValues[] cvlist = new ContentValues[appSize];
                int cvCount = 0;
                PackageInfo pinfo = null;
                // Icons are generated in a first pass over the packages missing from the table,
                // before any row is built, so buildContentValues can find the files.
                for (int i = 0; i < appSize; i++) {

                    pinfo = packages.get(i);
                    if (!dbappList.containsKey(pinfo.packageName)) {
                        generateIcon(pinfo);
                    }
                }
                long s = System.currentTimeMillis();
                Logger.debug(TAG, "FullScanThread time generateIcon used " + (s - start));
                for (int i = 0; i < appSize; i++) {
                    pinfo = packages.get(i);
                    if (!dbappList.containsKey(pinfo.packageName)) {
                        ContentValues cv;
                        Intent launchIntent = pm.getLaunchIntentForPackage(pinfo.packageName);
                        if (launchIntent != null) {
                            cv = buildContentValues(pinfo, "y");
                        } else {
                            cv = buildContentValues(pinfo, "n");
                        }
                        cvlist[cvCount++] = cv;
                    }
                    // Runs for every installed package, stored or not, which is what marks stored
                    // rows as still present.
                    dbappList.put(pinfo.packageName, true);

                }
                long e = System.currentTimeMillis();
                Logger.debug(TAG, "time processApp used " + (e - start) + " dbapplist "
                        + dbappList.size() + dbappList.containsKey("android"));

                // Stale rows are deleted only when the count gap exceeds 100; for example, 250
                // installed against 120 stored gives 130 and triggers the cleanup, while 130
                // against 120 gives 10 and skips it.
                int galapo = Math.abs(appSize - dbAppSize);
                if (galapo > 100) {
                    Set<Map.Entry<String, Boolean>> entrySet = dbappList.entrySet();
                    for (Map.Entry<String, Boolean> entry : entrySet) {
                        if (!entry.getValue()) {
                            String valKey = entry.getKey();
                            Cursor cc = getContentResolver().query(AppColumns.CONTENT_URI, null,
                                    "package_name=?", new String[] {
                                        valKey
                                    }, null);
                            if (cc != null) {
                                if (cc.moveToFirst()) {
                                    String path = cc.getString(cc
                                            .getColumnIndex("icon"));
                                    if (!TextUtils.isEmpty(path)) {
                                        File file = new File(path);
                                        file.delete();
                                    }

                                }
                            }
                            if (cc != null) {
                                cc.close();
                            }
                            int delete = getContentResolver().delete(AppColumns.CONTENT_URI_ITEM,
                                    "package_name=?", new String[] {
                                        valKey
                                    });
                            if (delete <= 0) {
                                Logger.info(TAG, "FullScanThread delete trash appinfo failure! "
                                        + valKey);
                            } else {
                                Logger.info(TAG, "FullScanThread delete trash appinfo success! "
                                        + valKey);
                            }
                        }
                    }
                }
                dbappList.clear();
                if (cvlist.length > 0) {
                    try {
                        Cursor cc = getContentResolver().query(AppColumns.CONTENT_URI, null, null,
                                null, null);
                        if (cc == null) {
                            scanLock.unlock();
                            return;
                        }
                        Logger.debug(TAG, "c.getCount() != dbAppSize " + cc.getCount() + " "
                                + dbAppSize + " " + cvlist.length);
                        // Compares the current row count with the one read at the start of the
                        // scan; any difference ends the scan with no insert and no scan-finished
                        // message.
                        if (cc.getCount() != dbAppSize) {
                            cc.close();
                            scanLock.unlock();
                            return;
                        }
                        cc.close();
                        // Only the first cvCount entries are passed, dropping the null tail of
                        // cvlist; when no package is missing this is an empty array.
                        int count = getContentResolver().bulkInsert(AppColumns.CONTENT_URI,
                                Arrays.copyOf(cvlist, cvCount));
                        if (count <= 0) {
                            Logger.info(TAG, "FullScan : insert failure!");
                        } else {
                            Logger.info(TAG, "FullScan : insert success!");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();

                    }
                    // The scan-finished message is sent even if the bulk insert reported zero rows
                    // or threw.
                    sendScanFinished();
                } else {
                    Logger.debug(TAG, "FullScanThread cvlist length " + cvlist.length);
                }
                long end = System.currentTimeMillis();
                Logger.debug(TAG, "FullScanThread time used " + (end - start));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            scanLock.unlock();
        }
    }

    /**
     * Probes scanLock: if the lock is held, returns without queuing; otherwise releases it at once
     * and queues a FullScanThread. The probe and the queuing are separate steps, so FullScanThread
     * checks again with its own tryLock when it runs.
     */
    private void scheduleFullScan() {

        if (scanLock.tryLock()) {
            scanLock.unlock();
        } else
            return;

        FullScanThread t = new FullScanThread();
        executor.execute(t);

    }


    /**
     * Sends msg_type 604 with the package name, only when a DeviceService exists; if building the
     * JSON fails, the empty string is what gets broadcast.
     */
    private void sendRemovedMessage(String packageName) {
        String data = "";
        DeviceService ds = DeviceService.getInstance();
        if (ds != null) {

            try {
                data = new JSONObject().put("msg_type", 604)
                        .put("src_device_id", ds.getServerId()).put("package_name", packageName)
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.info(TAG, "sendRemoveAppBroadcast*******JSONException");
            }

            ds.broadcastMessage(data);
        }

    }

    /**
     * msg_type 605 marks the end of a full scan that reached the insert step; src_device_id is
     * empty and nothing is sent when no DeviceService exists.
     */
    private void sendScanFinished() {
        String data = "";
        DeviceService ds = DeviceService.getInstance();
        try {
            data = new JSONObject().put("msg_type", 605)
                    .put("src_device_id", ds == null ? "" : ds.getServerId()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ds != null) {
            ds.broadcastMessage(data);
        }
    }

}
