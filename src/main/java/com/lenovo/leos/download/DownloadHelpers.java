/*
 * Static helpers that keep app downloads as rows of the Downloads.CONTENT_URI provider: they
 * insert rows (choosing a storage volume and a unique file path), pause, resume, restart and
 * delete them, and read them back as DownloadInfo and AppStatusBean objects. Whether a row
 * downloads is set by its control column (0 runs, 1 holds), and checkActionToDB and
 * changeNetworkAction keep at most three rows running on Wi-Fi and one otherwise, with
 * checkWifiStatus and the only-WLAN setting deciding which rows may use the current network.
 * Writes such as doAction and addDownloadForNew end by scheduling checkAction, which reruns that
 * balancing after 500 ms and starts DownloadService while unfinished rows not paused by hand
 * remain. Action intents are handed to the single static DownloadActionListener rather than
 * broadcast, so they reach nobody until one is registered. A transient status on each
 * AppStatusBean guards single inserts against repeated adds of the same package and version.
 */
package com.lenovo.leos.download;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.DownloadStatusTool;
import com.lenovo.leos.appstore.utils.LeStorePatchUtil;
import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Only static members; downloadCount, lastCheckActionTime and mDownloadActionListener are
 * process-wide state shared by every caller, and the synchronized methods (checkActionToDB,
 * pauseDownload, deleteDownload, doAction and two getDownloadInfo overloads) all lock the same
 * DownloadHelpers.class monitor.
 */
public final class DownloadHelpers {

    private static final String TAG = "DownloadHelpers";
    /**
     * Stored in the mimetype column of every inserted row.
     */
    public static final String APP_DEFAULT_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Relative folder appended to the storage root chosen in startDownload and
     * buildContentProviderOperation, and scanned under three roots by clearDownloadFiles.
     */
    public static final String APP_DOWNLOAD_FOLDER = ".Magicplus/download";
    /**
     * Written to the useragent column of every new row.
     */
    public static final String USER_AGENT = "AppStore5";

    /**
     * Actions of the intents passed to mDownloadActionListener by downloadAction; this class never
     * broadcasts them itself.
     */
    public static final String ACTION_DOWNLOAD_START = "com.lenovo.leos.download.START";
    public static final String ACTION_DOWNLOAD_RESUME = "com.lenovo.leos.download.RESUME";
    public static final String ACTION_DOWNLOAD_DELETE = "com.lenovo.leos.download.DELETE";
    public static final String ACTION_DOWNLOAD_COMPLETED = "com.lenovo.leos.download.COMPLETED";
    public static final String ACTION_DOWNLOAD_BATCH_DOWNLOADING = "com.lenovo.leos.download.BATCH_DOWNLOADING";
    public static final String ACTION_DOWNLOAD_FAILED = "com.lenovo.leos.download.FAILED";
    public static final String ACTION_REFRESH_UPDATE_SIZE = "com.lenovo.leos.download.action.refreshUpdateSize";

    /**
     * Values for the errorType extra of ACTION_DOWNLOAD_FAILED intents.
     */
    public static final int DOWNLOAD_FAILED_TYPE_NO_CONNECTION = 1;
    public static final int DOWNLOAD_FAILED_TYPE_NO_SPACE = 2;
    public static final int DOWNLOAD_FAILED_TYPE_SIGNATURE_OR_EXIST_ERROR = 3;

    /**
     * _M is 1048576 bytes and is a boxed Long, so 5 * _M and 3 * _M unbox it at class
     * initialisation; the three sizes are the bands getProgresss uses to pick its step.
     */
    public static final Long _M = 1048576L;
    public static final long _5M = 5 * _M;
    public static final long _3M = 3 * _M;

    /**
     * wifistatus values as checkWifiStatus reads them: 0 may run on any network, 1 may run on
     * mobile data unless only-WLAN is on, and 2 and 3 run only while Wi-Fi is connected; doAction
     * turns a hand-paused 3 into 1.
     */
    public static final int WIFI_STATUS_DOWNLOAD_NOW = 0;
    public static final int WIFI_STATUS_WAIT_FOR_WIFI = 1;
    public static final int WIFI_STATUS_DEFAULT = 2; 
    public static final int WIFI_STATUS_AUTO_UPDATE = 3;

    /**
     * Selectors for getRunandPause; any other value makes it return null.
     */
    static final int RUNNING = 1;

    static final int PAUSE = 2;

    static final int ONGOING = 3;

    static final int UNFINISHED = 4;
    static final int DOWNLOADED = 5;

    /**
     * Space asked for when a download has no positive size; otherwise three times the size is
     * asked for.
     */
    private static final long DEFAULT_SIZE = 50 * 1024 * 1024;
    /**
     * Thresholds for checkStorageFreeSpace: internal storage below 20 MiB fails at once, external
     * sums above 50 MiB pass, and sums strictly between 10 KiB and 50 MiB fail.
     */
    private static final int INTERNAL_STORAGE_SPACE_WARNING_THRESHOLD = 20 * 1024 * 1024;
    private static final int EXTENTAL_STORAGE_SPACE_WARNING_THRESHOLD = 50 * 1024 * 1024;
    private static final int EXTENTAL_STORAGE_SPACE_VALID_THRESHOLD = 10 * 1024;

    /**
     * Headroom that must stay free on a volume before it is chosen for a new file: 60 MiB on the
     * primary and second SD card, 30 MiB on internal storage, 100 MiB on EMMC and on other
     * external volumes.
     */
    private static final long SD_SIZE = 60 * 1024 * 1024;
    private static final long PHONE_SIZE = 30 * 1024 * 1024;
    private static final long EMMCS_SIZE = 100 * 1024 * 1024;
    /**
     * Selections for matching rows by package and version, or by package alone when no version is
     * given.
     */
    private static final String pkgName_verCode_Selection = "pkgname = ? and versioncode = ?";
    private static final String pkgName_Selection = "pkgname = ?";
    /**
     * Every provider call here goes through this uri, either directly or with a row id appended.
     */
    private static final Uri uri = Downloads.CONTENT_URI;

    /**
     * Settings key of the only-WLAN flag read by isDownloadOnlyWlan, which feeds checkWifiStatus
     * on every call.
     */
    private static final String KEY_DOWNLOADSET_ONLYWLAN = "downloadset_onlywlan";
    /**
     * Defaults for getDownloadLimitSize: 0 when only WLAN is allowed, else 10 MiB; a value stored
     * under download_limit_size overrides both.
     */
    public static final long DOWNLOAD_LIMIT_ONLY_WLAN = 0;
    public static final long DOWNLOAD_LIMIT_FIRST = 10 * 1024 * 1024;
    private static final String DOWNLOAD_LIMIT_SIZE = "download_limit_size";
    public static final int HANDPAUSE_STATUS_SWITCH = 0;
    public static final int HANDPAUSE_STATUS_MANUAL = 1;

    /**
     * Single receiver of every intent this class emits; setDownloadActionListener replaces it and
     * downloadAction drops intents while it is null.
     */
    public static DownloadActionListener mDownloadActionListener;
    /**
     * Handed by addBatchDownload to BatchDownloadTask together with the other batch arguments.
     */
    public static interface OnBatchDownloadResultListener {
        void onBatchDownloadResult(Context context, int allCount, int failedCount, int newAddCount);
    };

    private DownloadHelpers() {
    }

    /**
     * Re-sorts downloads after a network change: among rows checkWifiStatus allows, the first
     * three on Wi-Fi (one on mobile data) keep or get control 0, and later allowed rows and all
     * disallowed rows get control 1. Rows paused by hand are not touched. The DownloadInfo from
     * getInstance for each row gets its id, title, progress and status refreshed along the way.
     */
    public static void changeNetworkAction(Context context) {
        LogHelper.d(TAG, " start change network action !!!");
        ContentResolver resolver = context.getContentResolver();
        // Without a resolver no rows can be read, so nothing changes.
        if (resolver == null) {
            return;
        }

        boolean isWifiConnected = Tool.isWifi(context);
        int action_network_state_changed_max = 1;
        if (isWifiConnected) {
            action_network_state_changed_max = 3;
        }

        List<Integer> toPauseIDs = new ArrayList<Integer>();
        List<Integer> toRunIDs = new ArrayList<Integer>();

        Cursor cursor = null;
        try {
            // Only rows whose raw status lies from 190 to 193 and that were not paused by hand
            // take part; ascending _id gives the running slots to the oldest rows first.
            String selection = "status >= 190 and status <= 193 and handpause = 0";
            cursor = resolver.query(uri, null, selection, null, "_id ASC");
            if (cursor != null) {
                int idcolumn = cursor.getColumnIndex("_id");
                int packcolumn = cursor.getColumnIndex("pkgname");
                int verColumn = cursor.getColumnIndex("versioncode");
                int titlecolumn = cursor.getColumnIndex("title");
                int statuscolumn = cursor.getColumnIndex("status");
                int wifiColumn = cursor.getColumnIndex("wifistatus");
                int controlColumn = cursor.getColumnIndex("control");
                int currentByteColumn = cursor.getColumnIndex("current_bytes");
                int totalByteColumn = cursor.getColumnIndex("total_bytes");
                int runningNum = 0;
                while (cursor.moveToNext()) {

                    LogHelper.d(TAG, "get all action download item.");

                    int id = cursor.getInt(idcolumn);
                    String pkage = cursor.getString(packcolumn);
                    String verCode = cursor.getString(verColumn);
                    String title = cursor.getString(titlecolumn);
                    // The raw status passes through Helpers.checkErrorCode before it is stored on
                    // the DownloadInfo.
                    int status = Helpers.checkErrorCode(cursor.getInt(statuscolumn));
                    int wifiStatus = cursor.getInt(wifiColumn);
                    int control = cursor.getInt(controlColumn);
                    long currentByte = cursor.getLong(currentByteColumn);
                    long totalByte = cursor.getLong(totalByteColumn);
                    // Progress uses the same stepped scale as every other reader of the table, see
                    // getProgresss.
                    int progress = getProgresss(currentByte, totalByte);

                    DownloadInfo info = DownloadInfo.getInstance(pkage, verCode);
                    info.setVersionCode(verCode);
                    info.setId(id);
                    info.setAppName(title);
                    info.setProgress(progress);
                    info.setDownloadStatus(status);

                    boolean canDown = checkWifiStatus(isWifiConnected, wifiStatus);
                    if (canDown) {
                        // runningNum counts allowed rows whether or not they already run, so with
                        // a limit of 3 and allowed rows A, B, C, D with control 0, 1, 0, 0, B is
                        // started, A and C are left alone and D is paused.
                        if (runningNum < action_network_state_changed_max) {
                            runningNum++;
                            if (control == 0) {
                                continue;
                            } else {
                                toRunIDs.add(id);
                                continue;
                            }
                        } else {
                            // Rows already held need no write; only running ones past the limit
                            // join the pause list.
                            if (control == 1) {
                                continue;
                            } else {
                                toPauseIDs.add(id);
                                continue;
                            }
                        }
                    } else {
                        if (control == 1) {
                            continue;
                        } else {
                            toPauseIDs.add(id);
                            continue;
                        }
                    }

                }
                
            }
        } catch (Exception e) {
            // A failed query or read is logged, and the lists gathered so far are still applied
            // below.
            LogHelper.w(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
            cursor.close();
        }
        // Runs are written before pauses; each list becomes one provider update through
        // controlIds, and an empty list writes nothing.
        controlIds(context, toRunIDs, 0, false);
        controlIds(context, toPauseIDs, 1, false);
    }

    /**
     * Decides whether a row may download on the current network, from whether Wi-Fi is connected,
     * the row's wifistatus and the only-WLAN setting read on each call.
     */
    public static boolean checkWifiStatus(boolean isWifiConnected, int wifiStatus) {
        boolean canDown = false;
        boolean onlyWifi = isDownloadOnlyWlan();
        // && binds tighter than ||, so this reads: Wi-Fi connected, or wifistatus 0, or (only-WLAN
        // off and wifistatus at most 1). On mobile data with only-WLAN off, wifistatus 1 gives
        // true and 2 or 3 false; with only-WLAN on, only wifistatus 0 gives true.
        if (isWifiConnected || wifiStatus == WIFI_STATUS_DOWNLOAD_NOW || !onlyWifi
                && wifiStatus <= WIFI_STATUS_WAIT_FOR_WIFI) {
            canDown = true;
        } else {
            canDown = false;
        }
        return canDown;
    }

    /**
     * Marks the info as a patch download when its package is in AbstractLocalManager's best-update
     * map with the same version code, copying both md5 values and the patch size, then inserts it
     * through addDownloadForNew.
     */
    private static void doAddDownload(Context context, DownloadInfo info, boolean needFeedback) {

        if (AbstractLocalManager.getCanBestUpdateApp().containsKey(info.getPackageName())) {
            Application app = AbstractLocalManager.getCanBestUpdateApp().get(info.getPackageName());
            // A different version leaves the info's patch fields as they were.
            if (info.getVersionCode().equals(app.getVersioncode())) {
                info.setSmart(1);
                info.setLmd5(app.getLmd5());
                info.setTmd5(app.getTmd5());
                info.setPatchBytes(app.getPatchSize());
            }
        }
        DownloadHelpers.addDownloadForNew(context, info, needFeedback);
        
    }

    /**
     * Every action intent of this class passes through here; with no listener registered it is
     * dropped.
     */
    public static void downloadAction(Context context, Intent intent) {
        if(mDownloadActionListener!=null)
            mDownloadActionListener.onAction(context, intent);
    }
    /**
     * Pauses running downloads beyond the allowed count, starts paused ones when there is room,
     * and starts the download service if anything is still pending.
     * @param context
     */
    static synchronized void checkActionToDB(Context context) {
        
        LogHelper.d("Downloads", "checkActionToDB @"+System.currentTimeMillis());
        
        boolean wifiNetwork = Tool.isWifi(context);
        // Same limits as changeNetworkAction: three running rows on Wi-Fi, one otherwise.
        int maxRunning = 1;
        if (wifiNetwork) {
            maxRunning = 3;
        }
        Cursor cursor = null;
        int startedRunNum = 0;
        List<Integer> toRunIDs = new ArrayList<Integer>();
        try {
            // Running rows come ordered by wifistatus, so rows allowed on any network keep their
            // slots and those sorted last are paused.
            cursor = getRunandPause(context, RUNNING);
            if (cursor != null) {
                startedRunNum = cursor.getCount();
                // Only when more rows run than allowed: the first maxRunning rows are stepped over
                // and every later row is collected, e.g. on mobile data with 3 running rows the
                // first is kept and 2 get control 1.
                if (maxRunning < startedRunNum) {
                    int skuiped = 0;
                    while (skuiped < maxRunning && cursor.moveToNext()) {
                        if (skuiped < maxRunning) {
                            skuiped++;
                        } else {
                            break;
                        }
                    }
                    int idIdx = cursor.getColumnIndex("_id");
                    while (cursor.moveToNext()) {
                        toRunIDs.add(cursor.getInt(idIdx));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Fail to check running action!", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
            cursor.close();
        }
        // The surplus is held before anything is started; an empty list writes nothing.
        controlIds(context, toRunIDs, 1, false);

        List<Integer> pauseIds = new ArrayList<Integer>();

        // startedRunNum still holds the count read before pausing, so after an overflow this
        // branch is skipped and nothing starts on the same pass; otherwise held rows fill the free
        // slots.
        if (maxRunning > startedRunNum) {
            try {
                cursor = getRunandPause(context, PAUSE);
                if (cursor != null) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int wifiIndex = cursor.getColumnIndex("wifistatus");
                    // Held rows come ordered by wifistatus, then newest id first; each row
                    // checkWifiStatus allows takes a slot until startedRunNum reaches the limit,
                    // and disallowed rows are only logged.
                    while (cursor.moveToNext() && maxRunning > startedRunNum) {
                        int id = cursor.getInt(idIndex);
                        int wifi = cursor.getInt(wifiIndex);
                        boolean canDown = checkWifiStatus(wifiNetwork, wifi);
                        if (canDown) {
                            pauseIds.add(id);
                            startedRunNum++;
                        } else {
                            LogHelper.w("Downloads", "checkAction wifi=" + wifi);
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "Fail to check paused action!", e);
            } finally {
                if (cursor != null && !cursor.isClosed())
                cursor.close();
            }
            controlIds(context, pauseIds, 0, false);
        }
        // The service is started whenever any row is neither paused by hand nor at status 200,
        // even when nothing changed above.
        int ongoingCount = DownloadHelpers.getOnGoingCount(context);
        LogHelper.d(TAG, "onGoingCount:" + ongoingCount);
        if(ongoingCount>0){
            Intent intent = new Intent(context, DownloadService.class);
            context.startService(intent);
        }
    }

    /**
     * Records the call time and posts a checkActionToDB run 500 ms later on the handler from
     * AppUtil.getBusiness4Handler; each call posts its own run, and those runs serialise on the
     * class lock.
     */
    public static void checkAction(final Context context) {
        lastCheckActionTime = System.currentTimeMillis();
        AppUtil.getBusiness4Handler().postDelayed(new Runnable() {
            public void run() {
                DownloadHelpers.checkActionToDB(context);
            }
        }, 500);
    }

    /**
     * Queries the rows for one side of the balancing; the caller owns and closes the returned
     * cursor, which is null for an unknown selector.
     */
    private static Cursor getRunandPause(Context context, int runOrPause) {
        Cursor cursor = null;
        if (RUNNING == runOrPause) {
            // Running means control 0 and a status below DownloadInfo.DOWNLOAD_COMPLETE, ordered
            // by wifistatus.
            String selection = "control = ? and status < ?";
            String orderBy = "wifistatus";
            String[] selectionArgs = new String[] {
                    String.valueOf(0), String.valueOf(DownloadInfo.DOWNLOAD_COMPLETE)
            };
            cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null, selection, selectionArgs, orderBy);
        } else if (PAUSE == runOrPause) {

            // Held means control 1 or the pause status, restricted to rows not paused by hand, so
            // rows the user paused are never offered for restarting by this query.
            String selection = "(control = ? or status = ? ) and handpause = 0";

            String orderBy = "wifistatus ASC, _id DESC";
            String[] selectionArgs = new String[] {
                    String.valueOf(1),
                    String.valueOf(DownloadInfo.DOWNLOAD_PAUSE)
            };
            cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null, selection, selectionArgs, orderBy);
        }
        return cursor;
    }

    /**
     * Set by checkAction each time it schedules a check.
     */
    static long lastCheckActionTime =0 ;

    /**
     * Cached number of rows; -1 means not loaded yet, and the increase and decrease calls return
     * -1 without changing it until getDownloadCountFast has loaded it.
     */
    private static AtomicInteger downloadCount = new AtomicInteger(-1);

    static long lastDoCheckActionTime;

    /**
     * Adds poolSize and returns the new count, or -1 while the count is unloaded.
     */
    static int increaseDownloadCount(int poolSize) {
        int count = downloadCount.get();
        if (count < 0)
        return -1;
        return downloadCount.addAndGet(poolSize);
    }

    /**
     * Subtracts poolSize one step at a time and returns the result, or -1 while unloaded; a
     * positive poolSize also emits ACTION_DOWNLOAD_DELETE through the listener.
     */
    static int decreaseDownloadCount(Context context, int poolSize) {
        int count = downloadCount.get();
        if (count < 0)
        return -1;
        for (int i = 0; i < poolSize; ++i)
        downloadCount.decrementAndGet();
        if (poolSize > 0) {
            downloadAction(context, new Intent(ACTION_DOWNLOAD_DELETE));
        }
        return downloadCount.get();
    }

    /**
     * Loads the count from the provider on first use, then answers from the cached value, which
     * changes only through the increase and decrease calls.
     */
    public static int getDownloadCountFast(Context context) {
        if (downloadCount.get() < 0) {
            synDownloadCountFromDB(context);
        }
        return downloadCount.get();
    }

    private static final void synDownloadCountFromDB(Context context) {
        int count = getDownloadCount(context);
        downloadCount.set(count);
    }

    /**
     * Counts every row; any failure while querying is caught and reported as 0.
     */
    private static int getDownloadCount(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null, null, null, null);
            return cursor.getCount();
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Holds every running, unfinished row whose wifistatus is auto-update; called by
     * addDownloadForNew after a successful insert. controlIds also writes handpause 0, so these
     * rows stay eligible for checkActionToDB to restart.
     */
    private static void pauseAllAutoUpdateRunning(Context context) {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            cursor = getAutoUpdateRunning(context);
            if (cursor != null) {
                int idindex = cursor.getColumnIndex("_id");
                while (cursor.moveToNext()) {

                    ids.add(cursor.getInt(idindex));
                }

            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Fail to pause All AutoUpdate Running!", e);
        } finally {
            if (cursor != null)
            cursor.close();
        }
        controlIds(context, ids, 1, true);
    }

    /**
     * Rows with control 0, status other than DownloadInfo.DOWNLOAD_COMPLETE and wifistatus 3; the
     * caller closes the cursor.
     */
    private static Cursor getAutoUpdateRunning(Context context) {
        Cursor cursor;
        String selection = "control = ? and status <> ? and wifistatus = ?";
        String orderBy = "wifistatus";
        String[] selectionArgs = new String[] {
                String.valueOf(0), String.valueOf(DownloadInfo.DOWNLOAD_COMPLETE),
                String.valueOf(WIFI_STATUS_AUTO_UPDATE)
        };
        cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null, selection, selectionArgs, orderBy);
        return cursor;
    }

    private static void controlIds(Context context, List<Integer> ids, int toDo, boolean ishandPause) {
        if (ids == null || ids.size() == 0) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        if (ishandPause) {
            values.put("handpause", 0);
        }
        values.put("control", toDo);
        StringBuffer selection = new StringBuffer();
        // Builds an IN list from the ids, e.g. [4, 7, 9] gives _ID in (4,7,9); the ids are
        // integers, so no quoting is needed.
        selection.append("_ID in (" + String.valueOf(ids.get(0)));
        for (int i = 1; i < ids.size(); i++) {
            selection.append("," + ids.get(i));
        }
        selection.append(")");
        resolver.update(uri, values, selection.toString(), null);
    }

    /**
     * handpause is left unchanged, so rows that were not paused by hand remain candidates for
     * checkActionToDB to start again.
     */
    public static void pauseAllDownload(Context context) {
        // set control to 1 (paused) for all running, unfinished downloads
        List<Integer> ids = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            String selection = "control = ? and status <> ?";
            String[] selectionArgs = new String[] {
                    String.valueOf(0), String.valueOf(DownloadInfo.DOWNLOAD_COMPLETE)
            };
            cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null) {
                int idindex = cursor.getColumnIndex("_id");
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(idindex));
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "pauseAllDownload exception=" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        controlIds(context, ids, 1, false);
    }

    /**
     * Deletes every row and then every file those rows pointed to; paths are gathered and the
     * cursor closed before the bulk delete, and a file that fails to delete is logged without
     * stopping the rest.
     */
    public static void deleteAllDownloads(Context context) {
        LogHelper.i(TAG, "deleteAllTable(");
        List<String> files = new ArrayList<String>();
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(Downloads.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                int colIndex = cursor.getColumnIndex("_data");
                while (cursor.moveToNext()) {
                    String filename = cursor.getString(colIndex);
                    if (!TextUtils.isEmpty(filename)) {
                        files.add(filename);
                    }
                }
                cursor.close();
                cursor = null;
            }
            resolver.delete(Downloads.CONTENT_URI, null, null);
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteAllTable", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        for (String name : files) {
            try {
                File file = new File(name);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "deleteAllTable(file:" + name, e);
            }
        }
    }

    /**
     * Frees space by deleting rows with status 200 and destination 2, oldest lastmod first,
     * together with their files, until at least targetBytes are freed or the rows run out. Returns
     * true if any bytes were counted.
     */
    public static final boolean discardPurgeableFiles(Context context, long targetBytes) {
        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                "( status = '200' AND destination = '2' )", null, "lastmod");
        if (cursor == null) {
            return false;
        }
        long totalFreed = 0;
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast() && totalFreed < targetBytes) {
                String filename = cursor.getString(cursor.getColumnIndex("_data"));
                File file = new File(filename);
                // The size is taken before deleting; a missing file has length 0, so its row goes
                // without adding to the total. E.g. with a 10 MiB target and files of 4 and 8 MiB,
                // both go and 12 MiB is reported.
                totalFreed += file.length();
                file.delete();
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                Uri downloadUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
                context.getContentResolver().delete(downloadUri, null, null);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        if (totalFreed > 0) {
            LogHelper.v("Downloads", "Purged files, freed " + totalFreed + " for " + targetBytes + " requested");
        }
        return totalFreed > 0;
    }

    /**
     * Pauses by hand every row of the package, and of the version when one is given, through
     * doAction; wifistatus 3 is turned into 1 there.
     */
    public static synchronized boolean pauseDownload(Context context, String packageName, String versionCode, int wifistatus) {
        return doAction(context, packageName, versionCode, DownloadInfo.PAUSE, wifistatus);
    }

    /**
     * Deletes every matching row through doAction; the 0 passed as wifistatus is not read on the
     * delete path.
     */
    public static synchronized boolean deleteDownload(Context context, String packageName, String versionCode) {
        return doAction(context, packageName, versionCode, DownloadInfo.DELETE, 0);
    }

    /**
     * Repoints every row whose _data equals oldPath to newPath; a null or empty path on either
     * side does nothing.
     */
    public static void setAppFilePath(Context context, String oldPath, String newPath) {
        if (newPath == null || "".equals(newPath))
        return;
        if (oldPath == null || "".equals(oldPath))
        return;

        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_data", newPath);
        resolver.update(uri, contentValues, "_data = ?", new String[] { oldPath });
    }

    /**
     * Deletes all rows of the package whatever their version and returns the count removed, or 0
     * after a logged failure.
     */
    private static int removeDownload(Context context, DownloadInfo info) {
        int rows = 0;
        String packageName = info.getPackageName();
        try {
            LogHelper.d(TAG, "removeDownload(packageName:" + packageName);
            ContentResolver resolver = context.getContentResolver();
            rows = resolver.delete(uri, pkgName_Selection, new String[] { packageName });
        } catch (Exception e) {
            LogHelper.e(TAG, "removeDownload(package:" + packageName, e);
        }
        return rows;
    }

    /**
     * Returns the first matching row as a DownloadInfo, or null when nothing matches or the query
     * fails.
     */
    public static DownloadInfo getDownloadInfo(Context context, String packageName, String versionCode) {
        DownloadInfo info = null;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // An empty version or "-1" means any version of the package; which of several rows
            // comes first is left to the provider.
            if (TextUtils.isEmpty(versionCode) || versionCode.equalsIgnoreCase("-1")) {
                cursor = resolver.query(uri, null, pkgName_Selection,
                        new String[] { packageName }, null);
            } else {
                cursor = resolver.query(uri, null, pkgName_verCode_Selection,
                        new String[] { packageName, versionCode }, null);
            }

            info = getDownloadInfo(cursor);
        } catch (Exception e) {
            LogHelper.e(TAG, "Fail to getDownloadInfo for: packageName=" + packageName, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return info;
    }

    /** The downloads that stopped for lack of space (file error 492), to resume once space is back. */
    public static List<DownloadInfo> getNoSpaceDownloadInfo(Context context) {
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {"_id"}, "status=?",
                    new String[] {"492"}, "_id ASC");
            while (cursor != null && cursor.moveToNext()) {
                // Each id is read back through the synchronized single-row lookup, one extra query
                // per row; rows that vanish in between give null and are skipped.
                DownloadInfo info = getDownloadInfo(context, cursor.getInt(0));
                if (info != null) {
                    infos.add(info);
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Fail to getNoSpaceDownloadInfo", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Reads one row by appending its id to Downloads.CONTENT_URI.
     */
    public static synchronized DownloadInfo getDownloadInfo(Context context, Integer downloadid) {
        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadid);
        return getDownloadInfo(context, uri);
    }

    /**
     * Reads the first row of any uri, logging and returning null on failure.
     */
    public static synchronized DownloadInfo getDownloadInfo(Context context, Uri uri) {
        DownloadInfo info = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            info = getDownloadInfo(cursor);
        } catch (Exception e) {
            LogHelper.e(TAG, "Fail to getDownloadInfo for: uri=" + DownloadHelpers.uri, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Maps the first cursor row onto the DownloadInfo from getInstance for its package and
     * version; returns null for a null or empty cursor and leaves closing to the caller.
     */
    private static DownloadInfo getDownloadInfo(Cursor cursor) {
        DownloadInfo info = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String packageName = cursor.getString(cursor.getColumnIndex("pkgname"));
            String versionCode = cursor.getString(cursor.getColumnIndex("versioncode"));
            String appName = cursor.getString(cursor.getColumnIndex("title"));
            String iconAddr = cursor.getString(cursor.getColumnIndex("iconaddr"));
            String installPath = cursor.getString(cursor.getColumnIndex("_data"));
            String downloadUrl = cursor.getString(cursor.getColumnIndex("uri"));

            int state = Helpers.checkErrorCode(cursor.getInt(cursor.getColumnIndex("status")));
            int control = cursor.getInt(cursor.getColumnIndex("control"));
            int handPause = cursor.getInt(cursor.getColumnIndex("handpause"));

            // A pause not made by hand is reported as ready, so only user pauses show as paused.
            if(handPause==0 && state==DownloadInfo.DOWNLOAD_PAUSE) { 
                state = DownloadInfo.DOWNLOAD_READY;
            }
            
            long currentSize = cursor.getLong(cursor.getColumnIndex("current_bytes"));
            long totalSize = cursor.getLong(cursor.getColumnIndex("total_bytes"));
            long appSize = cursor.getLong(cursor.getColumnIndex("appsize"));

            int progress = 0;
            // Progress is computed only when both sizes are non-zero; a result of 100, which
            // getProgresss gives only once current bytes reach the total, overrides the status as
            // complete.
            if (totalSize != 0 && currentSize != 0) {
                progress = getProgresss(currentSize, totalSize);
                if (progress == 100) {
                    state = DownloadInfo.DOWNLOAD_COMPLETE;
                }
            }

            int wifi = cursor.getInt(cursor.getColumnIndex("wifistatus"));
            int startUpdate = cursor.getInt(cursor.getColumnIndex("startupdate"));
            String lmd5 = "";
            String tmd5 = "";
            info = DownloadInfo.getInstance(packageName, versionCode);
            info.setSmart(startUpdate);
            // md5 columns are read only for patch rows (startupdate 1); for a full-package row the
            // info's md5 values are not set here.
            if (startUpdate == 1) {
                lmd5 = cursor.getString(cursor.getColumnIndex("lmd5"));
                tmd5 = cursor.getString(cursor.getColumnIndex("tmd5"));
                info.setLmd5(lmd5);
                info.setTmd5(tmd5);
            }
            info.setVersionCode(versionCode);
            info.setId(id);
            info.setAppName(appName);
            info.setIconAddr(iconAddr);
            info.setInstallPath(installPath);
            info.setDownloadUrl(downloadUrl);
            String appSizeStr = String.valueOf(appSize);
            info.setAppSize(appSizeStr);
            info.setCurrentBytes(currentSize);
            info.setTotalBytes(totalSize);
            info.setProgress(progress);
            info.setWifistatus(wifi);
            info.setDownloadStatus(state);
            info.setDownloadControl(control);
            info.setHandpause(handPause);
        }
        return info;
    }
    
    /**
     * Ids of all rows in ascending order; empty on failure.
     */
    static List<Integer> getAllDownloadId(Context context) {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            ContentResolver resovle = context.getContentResolver();
            if (resovle != null) {
                cursor = resovle.query(uri, null, null, null, "_id ASC");
            }

            if (cursor != null) {
                int idColunm = cursor.getColumnIndex("_id");
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(idColunm));
                }

            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Fail to getAllDownloadId:", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ids;
    }

    public static Long getTotalBytes() {
        return DownloadThread.getTotalBytes();
    }

    /**
     * Reads every row as a DownloadInfo, patch rows first and then by wifistatus. With
     * isMyDownloadActivity true it skips the icon, path, url and version fields and returns only
     * infos whose isChanged reports a change, calling saveState on each one returned; with false
     * every row is returned.
     */
    public static List<DownloadInfo> getAllDownloadInfo(Context context, boolean isMyDownloadActivity) {
        List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
        Cursor cursor = null;
        try {
            ContentResolver resovle = context.getContentResolver();
            if (resovle != null) {
                cursor = resovle.query(uri, null, null, 
                        null, "startupdate DESC, wifistatus ASC");
            }
            if (cursor != null) {
                int idColunm = cursor.getColumnIndex("_id");
                int packageNameColunm = cursor.getColumnIndex("pkgname");
                int versionCodeColunm = cursor.getColumnIndex("versioncode");
                int downloadUrlColunm = cursor.getColumnIndex("uri");
                int installPathColunm = cursor.getColumnIndex("_data");
                int appNameColumn = cursor.getColumnIndex("title");
                int iconAddrColumn = cursor.getColumnIndex("iconaddr");
                int appSizebyteColunm = cursor.getColumnIndex("appsize");
                int wifiStatusColunm = cursor.getColumnIndex("wifistatus");
                int controlColunm = cursor.getColumnIndex("control");
                int currentByteColunm = cursor.getColumnIndex("current_bytes");
                int totalByteColunm = cursor.getColumnIndex("total_bytes");
                int statusColunm = cursor.getColumnIndex("status");
                int handPauseColunm = cursor.getColumnIndex("handpause");
                int startUpdateColumn = cursor.getColumnIndex("startupdate");
                int lmd5Column = cursor.getColumnIndex("lmd5");
                int tmd5Column = cursor.getColumnIndex("tmd5");
                while (cursor.moveToNext()) {

                    String packageName = cursor.getString(packageNameColunm);
                    String versionCode = cursor.getString(versionCodeColunm);
                    DownloadInfo downloadInfo = DownloadInfo.getInstance(packageName, versionCode);
                    int id = cursor.getInt(idColunm);
                    
                    String appName = cursor.getString(appNameColumn);
                    downloadInfo.setId(id);
                    downloadInfo.setAppName(appName);

                    String iconAddr = "";
                    String installPath = "";
                    String downloadUrl = "";
                    if (!isMyDownloadActivity) {
                        iconAddr = cursor.getString(iconAddrColumn);
                        installPath = cursor.getString(installPathColunm);
                        downloadUrl = cursor.getString(downloadUrlColunm);
                        downloadInfo.setVersionCode(versionCode);
                        downloadInfo.setIconAddr(iconAddr);
                        downloadInfo.setInstallPath(installPath);
                        downloadInfo.setDownloadUrl(downloadUrl);
                    }
                    int state = Helpers.checkErrorCode(cursor.getInt(statusColunm));
                    int handpause = cursor.getInt(handPauseColunm);
                    int control = cursor.getInt(controlColunm);
                    if(handpause==0 && state==DownloadInfo.DOWNLOAD_PAUSE) { 
                        state = DownloadInfo.DOWNLOAD_READY;
                    }
                    // A hand pause always shows as paused, whatever the stored status, on top of
                    // the ready mapping above.
                    if(handpause==1) { 
                        state = DownloadInfo.DOWNLOAD_PAUSE;
                    }
                    long currentByte = cursor.getLong(currentByteColunm);
                    long totalByte = cursor.getLong(totalByteColunm);
                    long appSize = cursor.getLong(appSizebyteColunm);
                    
                    downloadInfo.setAppSize(String.valueOf(appSize));
                    // Zero sizes are not written, so a zero in the row does not overwrite a size
                    // the info already holds.
                    if (currentByte != 0 ) {
                        downloadInfo.setCurrentBytes(currentByte);
                    }
                    if (totalByte != 0 ) {
                        downloadInfo.setTotalBytes(totalByte);
                    }
                    int progress = 0;
                    if (totalByte != 0 && currentByte != 0) {
                        progress = getProgresss(currentByte, totalByte);
                        if (progress == 100) {
                            state = DownloadInfo.DOWNLOAD_COMPLETE;
                        }
                    }
                    downloadInfo.setProgress(progress);
                    int wifi = cursor.getInt(wifiStatusColunm);
                    int startUpdate = cursor.getInt(startUpdateColumn);
                    downloadInfo.setSmart(startUpdate);
                    if (startUpdate == 1) {
                        String lmd5 = cursor.getString(lmd5Column);
                        String tmd5 = cursor.getString(tmd5Column);
                        downloadInfo.setLmd5(lmd5);
                        downloadInfo.setTmd5(tmd5);
                    }
                    
                    downloadInfo.setWifistatus(wifi);
                    downloadInfo.setDownloadStatus(state);
                    downloadInfo.setDownloadControl(control);
                    downloadInfo.setHandpause(handpause);
                    // Unchanged infos are skipped before saveState, so only returned infos have
                    // their state saved.
                    if(isMyDownloadActivity && !downloadInfo.isChanged()) {
                        continue;
                    }
                    downloadInfo.saveState();
                    downloadInfos.add(downloadInfo);
                }
                
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Fail to getAllDownloadInfo:", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return downloadInfos;
    }

    /**
     * True when a row exists for the exact package and version; as a side effect the first match's
     * id is written into info, which startDownload4ExistItem then relies on.
     */
    private static boolean itemExistence(Context context, DownloadInfo info) {
        Cursor cursor = null;
        try {
            String selection = pkgName_verCode_Selection;
            cursor = context.getContentResolver().query(uri, null, selection,
                    new String[] { info.getPackageName(), info.getVersionCode() }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex("_id");
                int id = cursor.getInt(idIndex);
                info.setId(id);
                return true;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "itemExistence(package:" + info.getPackageName(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Reuses an existing row for the same package and version by resetting it in place; otherwise
     * inserts a new one, as a patch when possible.
     */
    public static void addDownload(Context context, DownloadInfo newInfo, boolean needFeedback) {
        if (itemExistence(context, newInfo)) {
            startDownload4ExistItem(context, newInfo);
            return;
        }
        doAddDownload(context, newInfo, needFeedback);
    }

    public static void addDownloadForNew(Context context, DownloadInfo info, boolean needFeedback) {
        if (!(info.needPay() || info.isUpdateSelf(context))) {
            info.setDownloadUrl("http://norequest/");
        }
        
        String stateKey = info.getPackageName()+"#"+info.getVersionCode();
        AppStatusBean appStatusBean = DataModel.getAppStatusBean(stateKey);
        // Only a caller that moves the bean's transient status from none to insert-pending goes
        // on, so a second add of the same key during an insert does nothing; the finally block
        // moves it back to none even when startDownload throws.
        if(appStatusBean.checkAndSetTransientStatus(AppStatusBean.TRANSIENT_STATUS_NONE, AppStatusBean.TRANSIENT_STATUS_DOWNLOAD_INSERT_PENDING, 100)){
            //to add the state to DB
            try{
                // A null result means no volume had room or the insert failed; both lead to the
                // no-space warning with doStatus 2.
                String result = startDownload(context, info, needFeedback);
                if (result != null) {
                    if(AbstractLocalManager.getUnExistAppMap().containsKey(info.getPackageName())){
                        AbstractLocalManager.getUnExistAppMap().remove(info.getPackageName());
                    }
                    appStatusBean.setControl(info.getDownloadControl());
                    // The cached bean shows pending for rows limited to Wi-Fi (wifistatus 1 or
                    // more) and running otherwise; for patch rows the total is the patch size.
                    if (info.getWifistatus() >= WIFI_STATUS_WAIT_FOR_WIFI) {
                        appStatusBean.setStatus(DownloadInfo.DOWNLOAD_PENDING);
                    } else {
                        appStatusBean.setStatus(DownloadInfo.DOWNLOAD_RUN);
                    }
                    appStatusBean.setTotalBytes(info.getTotalBytes());
                    if (info.getSmart() == 1) {
                        appStatusBean.setTotalBytes(info.getPatchBytes());
                    }
                    appStatusBean.setWifiStatus(info.getWifistatus());
                    DataModel.putAppStatusBean(stateKey, appStatusBean);
                    
                    //to change the download target state
                    DownloadHelpers.pauseAllAutoUpdateRunning(context);
                    // After auto-update rows are held, checkAction rebalances the slots in 500 ms
                    // and starts the service if needed.
                    checkAction(context);
                }else{
                    //空间不够
                    showStorageSpaceWarning(context,2); 
                }
            }finally{
                //make state list valid
                appStatusBean.checkAndSetTransientStatus(AppStatusBean.TRANSIENT_STATUS_DOWNLOAD_INSERT_PENDING, AppStatusBean.TRANSIENT_STATUS_NONE);
            }
        }
    }

    public static void setDownloadActionListener(DownloadActionListener listener) {
        mDownloadActionListener = listener;
    }

    /**
     * Receives each intent built by this class together with the context passed to downloadAction.
     */
    public static interface DownloadActionListener {
        void onAction(Context context, Intent intent);
    }

    /**
     * Returns the stored limit, or when none is stored 0 with only-WLAN on and 10 MiB otherwise.
     */
    public static long getDownloadLimitSize() {
        long mDownloadLimitSize = isDownloadOnlyWlan() ? DOWNLOAD_LIMIT_ONLY_WLAN : DOWNLOAD_LIMIT_FIRST;
        return Setting.getLong(DOWNLOAD_LIMIT_SIZE, mDownloadLimitSize);
    }
    
    /**
     * Saved and committed at once; checkWifiStatus reads it on its next call.
     */
    public static void setDownloadOnlyWlan(boolean set) {
        Setting.putBoolean(KEY_DOWNLOADSET_ONLYWLAN, set);
        Setting.commit();
    }
    
    public static boolean isDownloadOnlyWlan() {
        return Setting.getBoolean(KEY_DOWNLOADSET_ONLYWLAN, false);
    }
    
    /**
     * Stores the limit that getDownloadLimitSize reads back.
     */
    public static void setDownloadLimitSite(long downloadLimitSize) {
        Setting.putLong(DOWNLOAD_LIMIT_SIZE, downloadLimitSize);
        Setting.commit();
    }
    
    /**
     * Resets the stored limit to 0.
     */
    public static void setDownloadLimitSiteDefault() {
        setDownloadLimitSite(DOWNLOAD_LIMIT_ONLY_WLAN);
    }
    /**
     * Counts rows not paused by hand whose status is not 200; 0 on a null resolver, a null cursor
     * or any failure.
     */
    public static int getOnGoingCount(Context context) {
        Cursor cursor = null;
        try {
            ContentResolver resover = context.getContentResolver();
            if (resover == null) {
                return 0;
            }
            String selection = "handpause<> 1 and status<> 200";
            cursor = resover.query(Downloads.CONTENT_URI, null, selection,null, null);
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getOnGoingCount exception="+e, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Resets an existing row, whose id itemExistence set, to ready and not paused by hand, with
     * the info's wifistatus and url, and control 0 only when canRunNow finds a free slot. Returns
     * whether a row was updated; the service start or failure intent is sent whatever the update
     * returned.
     */
    public static boolean startDownload4ExistItem(Context context, DownloadInfo info) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return false;
        }

        String packageName = info.getPackageName();
        int wifistatus = info.getWifistatus();
        
        ContentValues contentValues = new ContentValues();

        int newState = DownloadInfo.DOWNLOAD_READY;
        contentValues.put("status", newState);

        String downloadurl = info.getDownloadUrl();
        // An empty url becomes the placeholder, so the column is never written empty here.
        if (TextUtils.isEmpty(downloadurl)) {
            contentValues.put("uri", "http://norequest/");
        } else {
            contentValues.put("uri", downloadurl);
        }
        
        contentValues.put("handpause", 0);
        contentValues.put("wifistatus", info.getWifistatus());

        boolean isrun = DownloadHelpers.canRunNow(context, wifistatus);

        if (isrun) {
            contentValues.put("control", 0);
        } else {
            contentValues.put("control", 1);
        }
        // A negative id is taken as no row, so nothing is written and false returned.
        int id = info.getId();
        if (id < 0)
        return false;

        int rows = resolver.update(Uri.withAppendedPath(uri, Integer.toString(id)), contentValues, null,
                null);
        // With a network the service is started and ACTION_DOWNLOAD_RESUME sent; without one only
        // ACTION_DOWNLOAD_FAILED with the no-connection type goes out.
        boolean isConnected = Tool.isNetworkAvailable(context);
        if (isConnected) {
            Intent i = new Intent(context, DownloadService.class);
            context.startService(i);
            downloadAction(context, new Intent(ACTION_DOWNLOAD_RESUME));
        } else {
            Intent intent = new Intent(ACTION_DOWNLOAD_FAILED);
            intent.putExtra("errorType", DOWNLOAD_FAILED_TYPE_NO_CONNECTION);
            downloadAction(context, intent);
            LogHelper.e(TAG, packageName + " resume fail on network error!");
        }
        return rows <= 0 ? false : true;
    }
    /**
     * True only when a network is up, checkWifiStatus allows the wifistatus, and fewer rows run
     * than the limit, e.g. on Wi-Fi with 2 running rows a third may start but not a fourth. A
     * failed count query does not block: it returns true.
     */
    private static boolean canRunNow(Context context, int wifistatus) {

        boolean isConnected = Tool.isNetworkAvailable(context);
        if (!isConnected) {
            return false;
        }
        boolean isWifi = Tool.isWifi(context);
        if (!checkWifiStatus(isWifi, wifistatus)) {
            return false;
        }
        int wifiThreadLiminal = 1;
        if (isWifi) {
            wifiThreadLiminal = 3;
        }

        Cursor cursor = null;
        try {
            cursor = DownloadHelpers.getRunandPause(context, DownloadHelpers.RUNNING);
            // Counts control 0 rows not yet complete, the same set checkActionToDB balances.
            if (cursor != null && cursor.getCount() >= wifiThreadLiminal) {
                return false;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Like startDownload4ExistItem but restarts the row from zero as a full package: startupdate
     * and current_bytes go to 0, total_bytes to the info's total, and the icon address is
     * rewritten. Returns whether a row was updated.
     */
    public static boolean restartDownload(Context context, DownloadInfo info) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return false;
        }

        String packageName = info.getPackageName();

        int wifistatus = info.getWifistatus();
        ContentValues contentValues = new ContentValues();

        int newState = DownloadInfo.DOWNLOAD_READY;
        contentValues.put("status", newState);

        String downloadurl = info.getDownloadUrl();
        if (TextUtils.isEmpty(downloadurl)) {
            contentValues.put("uri", "http://norequest/");
        } else {
            contentValues.put("uri", downloadurl);
        }
        
        contentValues.put("handpause", 0);
        contentValues.put("wifistatus", info.getWifistatus());
        contentValues.put("iconaddr", info.getIconAddr());
        boolean isrun = DownloadHelpers.canRunNow(context, wifistatus);

        if (isrun) {
            contentValues.put("control", 0);
        } else {
            contentValues.put("control", 1);
        }
        // Clearing the patch flag on the info as well keeps it in step with the row.
        info.setSmart(0);
        contentValues.put("startupdate", 0);
        contentValues.put("current_bytes", 0);
        contentValues.put("total_bytes", info.getTotalBytes());

        int id = info.getId();

        int rows = resolver.update(Uri.withAppendedPath(uri, Integer.toString(id)), contentValues, null,
                null);
        boolean isConnected = Tool.isNetworkAvailable(context);
        if (isConnected) {
            Intent i = new Intent(context, DownloadService.class);
            context.startService(i);
            downloadAction(context, new Intent(ACTION_DOWNLOAD_RESUME));
        } else {
            Intent intent = new Intent(ACTION_DOWNLOAD_FAILED);
            intent.putExtra("errorType", DOWNLOAD_FAILED_TYPE_NO_CONNECTION);
            downloadAction(context, intent);
            LogHelper.e(TAG, packageName + " resume fail on network error!");
        }
        return rows <= 0 ? false : true;
    }

    /**
     * Continues an existing row through doAction, or inserts a new one without feedback when none
     * exists and then reports true.
     */
    public static boolean resumeDownload(Context context, DownloadInfo info) {
        if (itemExistence(context, info)) {
            return doAction(context, info.getPackageName(), info.getVersionCode(), 
                    DownloadInfo.CONTINUE, info.getWifistatus());
        }
        doAddDownload(context, info, false);
        return true;
    }

    /**
     * Turns bytes into a 0-100 percentage in steps that grow as the file shrinks: 1 from 5 MiB up,
     * 2 from 3 MiB, 4 from 1 MiB, 5 below. Returns 0 when nothing is downloaded, 1 for an unknown
     * total, 100 only once currentByte reaches totalByte, and at least 1 for any started download.
     */
    public static int getProgresss(long currentByte, long totalByte) {
        int progres = 0;
        if (currentByte == 0) {
            return progres;
        }
        if (totalByte == 0) {
            // unknown total size: report minimal progress
            return 1;
        }

        // Checked first so a full count gives exactly 100; below it the bands top out at 99, 98,
        // 96 or 95, which callers rely on when treating 100 as complete.
        if (currentByte >= totalByte) {
            progres = 100;
            return progres;
        }
        int maxScale = 0;
        int windowSize = 0;
        if (totalByte >= _5M) {
            maxScale = 100;
            windowSize = 1;
        } else if (totalByte >= _3M) {
            maxScale = 50;
            windowSize = 2;
        } else if (totalByte >= _M) {
            maxScale = 25;
            windowSize = 4;
        } else if (totalByte <= 0) {
            return progres;
        } else {
            maxScale = 20;
            windowSize = 5;
        }

        // The product is a long; e.g. 1 MiB of a 2 MiB file gives 25 * 1048576 / 2097152 = 12,
        // times 4 is 48.
        int progress = (int) (maxScale * currentByte / totalByte);
        // A started download that rounds to 0 still shows 1, e.g. 1000 of 500000 bytes gives 20 *
        // 1000 / 500000 = 0, so 1 is returned.
        if (progress <= 0) {
            progress = 1;
            return progress;
        }

        progress = windowSize * progress;
        return progress;
    }

    /**
     * Builds one insert for startBatchDownload with the same columns and storage choice as
     * startDownload, but always with control 1, so new batch rows wait until checkActionToDB
     * starts them. Returns null when no volume has room, and sets the info's install path as a
     * side effect.
     */
    private static ContentProviderOperation buildContentProviderOperation(DownloadInfo info) {
        
        if (TextUtils.isEmpty(info.getDownloadUrl())) {
            info.setDownloadUrl("http://norequest/");
        }
        info.setAppName(Tool.replceTagToNull(info.getAppName()));
        long appSize = info.getTotalBytes();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
        builder.withValue("apk_from", "com.lenovo.appstore");
        builder.withValue("pkgname", info.getPackageName());
        builder.withValue("versioncode", info.getVersionCode());
        builder.withValue("versionname", info.getVersionName());
        builder.withValue("appsize", info.getTotalBytes());
        builder.withValue("title", info.getAppName());
        builder.withValue("appname", info.getAppName());
        builder.withValue("iconaddr", info.getIconAddr());
        builder.withValue("wifistatus", info.getWifistatus());
        builder.withValue("startupdate", info.getSmart());

        builder.withValue("uri", info.getDownloadUrl());
        builder.withValue("useragent", USER_AGENT);
        builder.withValue("mimetype", APP_DEFAULT_MIME_TYPE);
        builder.withValue("referer", info.getReferer());
        builder.withValue("download_activity_id", info.getActivityId());
        builder.withValue("force_free_down_flag", info.getForceFreeDownFlag());
        builder.withValue("download_source_from", info.getSourceFrom());
        builder.withValue("current_bytes", 0);
        builder.withValue("handpause", 0);

        // Inserted held; the caller rebalances afterwards.
        builder.withValue("control", 1);

        if (info.getSmart() == 1) { // patch
            builder.withValue("lmd5", info.getLmd5());
            builder.withValue("tmd5", info.getTmd5());
            builder.withValue("total_bytes", info.getPatchBytes());
        } else { // full pack
            builder.withValue("total_bytes", info.getTotalBytes());
        }
  
        // Three times the full size is asked for, even for a patch, e.g. a 20 MiB app needs 60 MiB
        // beyond a volume's headroom; an unknown size asks for 50 MiB.
        long needSpace = 0;
        if (appSize > 0) {
            needSpace = appSize * 3;
        } else {
            needSpace = DEFAULT_SIZE;
        }

        String downloadDirPath = "";
        String downloadDir = APP_DOWNLOAD_FOLDER + File.separator;
        // Volumes are tried in a fixed order: primary external, second SD card, EMMC, any other
        // external volume with room for 100 MiB plus the need, then internal storage with
        // destination 4. E.g. 100 MiB free on the primary minus 60 MiB headroom leaves 40 MiB,
        // less than a 60 MiB need, so the next volume is tried.
        if ((AppUtil.getExtStorageAvailableSpace() - (SD_SIZE)) > needSpace) {

            builder.withValue("destination", 0);
            downloadDirPath = Environment.getExternalStorageDirectory() + File.separator + downloadDir;
            File externalDownDir = new File(downloadDirPath);
            if (!externalDownDir.exists()) {
                externalDownDir.mkdirs();
            } else if (!externalDownDir.isDirectory()) {
                externalDownDir.delete();
                externalDownDir.mkdirs();
            }

        } else if ((AppUtil.getSdcard2StorageAvailableSpace() - (SD_SIZE)) > needSpace) {
            builder.withValue("destination", 0);
            downloadDirPath = AppUtil.getSdcard2StorageDirectory() + File.separator
                    + downloadDir;

            File externalDownDir = new File(downloadDirPath);
            if (!externalDownDir.exists()) {
                externalDownDir.mkdirs();
            } else if (!externalDownDir.isDirectory()) {
                externalDownDir.delete();
                externalDownDir.mkdirs();
            }
        } else if ((AppUtil.getEMMCStorageAvailableSpace() - (EMMCS_SIZE)) > needSpace) {// EMMC
            builder.withValue("destination", 0);
            downloadDirPath = AppUtil.getEMMCStorageDirectory() + File.separator + downloadDir;

            File externalDownDir = new File(downloadDirPath);
            if (!externalDownDir.exists()) {
                externalDownDir.mkdirs();
            } else {
                if (!externalDownDir.isDirectory()) {
                    externalDownDir.delete();
                    externalDownDir.mkdirs();
                }
            }
        } else {
            //add for other disk space
            String path = AppUtil.getOtherExternaltStorageAvailableSpaceDirectory(EMMCS_SIZE+needSpace);
            // The returned path may or may not end in a separator; both forms give the same
            // folder.
            if(!TextUtils.isEmpty(path)){
                builder.withValue("destination", 0);
                downloadDirPath = path.endsWith(File.separator)?(path+downloadDir):(path+File.separator+downloadDir);
                 File internalDownloadDir = new File(downloadDirPath);
                 if (!internalDownloadDir.exists())
                     internalDownloadDir.mkdirs();
                 else if (!internalDownloadDir.isDirectory()) {
                 internalDownloadDir.delete();
                 internalDownloadDir.mkdirs();
                 }
            }else{
                // Internal storage uses its directory directly, without the relative download
                // folder.
                if ((AppUtil.getInternalStorageAvailableSpace() - PHONE_SIZE) > needSpace) {// internal Phone
                    builder.withValue("destination", 4);
                    downloadDirPath = AppUtil.getInternalStorageDirectory() + File.separator;
                } else {
                    LogHelper.e(TAG, "space not enough for : " + needSpace);
                    return null;
                }
            }
        }

        String installPath = "";
        // File names are package-version-millis plus the patch extension or .lca, so repeated
        // inserts of one version get distinct paths.
        if (info.getSmart() == 1) {
            installPath = downloadDirPath + info.getPackageName() + "-" + info.getVersionCode() + "-"
                    + System.currentTimeMillis() + "." + LeStorePatchUtil.getPatchFileExt();
        } else {
            installPath = downloadDirPath + info.getPackageName() + "-" + info.getVersionCode() + "-"
                    + System.currentTimeMillis() + ".lca";
        }

        builder.withValue("_data", installPath);
        builder.withValue("no_integrity", true);
        info.setInstallPath(installPath);
        return builder.build();
    }

    /**
     * Reads one row and hands it to the listener as ACTION_DOWNLOAD_COMPLETED with a DownloadInfo
     * extra; read errors are swallowed, and nothing is sent when the row is missing or has no
     * package name.
     */
    static void sendIntentIfRequested(Context context, int downloadId) {
        DownloadInfo info = null;
        Uri mUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadId);
        Cursor cursor = context.getContentResolver().query(mUri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String pkageName = cursor.getString(cursor.getColumnIndex("pkgname"));
                    String verCode2 = cursor.getString(cursor.getColumnIndex("versioncode"));
                    int state = Helpers.checkErrorCode(cursor.getInt(cursor
                            .getColumnIndex("status")));
                    int handPause = cursor.getInt(cursor.getColumnIndex("handpause"));
                    // Unlike the other readers, a pause not made by hand maps to pending rather
                    // than ready, and a hand pause always maps to paused.
                    if(handPause==0) {
                        if(state==DownloadInfo.DOWNLOAD_PAUSE) {
                            state=DownloadInfo.DOWNLOAD_PENDING;
                        }
                    }else {
                        state=DownloadInfo.DOWNLOAD_PAUSE;
                    }
                    long currentSize = cursor.getLong(cursor
                            .getColumnIndex("current_bytes"));
                    long totalSize = cursor.getLong(cursor.getColumnIndex("total_bytes"));
                    int progress = 0;
                    if (totalSize != 0 && currentSize != 0) {
                        progress = getProgresss(currentSize, totalSize);
                        // Here a progress of 100 or more counts as complete.
                        if (progress >= 100) {
                            state = DownloadInfo.DOWNLOAD_COMPLETE;
                        }
                    }
                    int manaulPause = cursor.getInt(cursor.getColumnIndex("wifistatus"));
                    String appName = cursor.getString(cursor.getColumnIndex("title"));
                    String downloadUrl = cursor.getString(cursor.getColumnIndex("uri"));
                    String installPath = cursor.getString(cursor.getColumnIndex("_data"));

                    info = DownloadInfo.getInstance(pkageName, verCode2);
                    info.setVersionCode(verCode2);
                    info.setId(downloadId);
                    info.setCurrentBytes(currentSize);
                    info.setTotalBytes(totalSize);
                    info.setProgress(progress);
                    info.setWifistatus(manaulPause);
                    info.setDownloadStatus(state);
                    info.setAppName(appName);
                    info.setDownloadUrl(downloadUrl);
                    info.setInstallPath(installPath);               
                }
            } catch (Exception e) {
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        if (info!=null && !TextUtils.isEmpty(info.getPackageName())) {
            Intent intent  = new Intent(ACTION_DOWNLOAD_COMPLETED);
            intent.putExtra("DownloadInfo", info);
            downloadAction(context, intent);
        }
    }
    
    /**
     * False when internal storage has under 20 MiB. Otherwise free space on the primary, second
     * SD, EMMC and other external volumes is summed in that order and true returned once the sum
     * passes 50 MiB. A final sum strictly between 10 KiB and 50 MiB gives false; 10 KiB or less,
     * or exactly 50 MiB, gives true. E.g. 25 MiB internal and 30 MiB external in total gives
     * false.
     */
    public static boolean checkStorageFreeSpace() {
        if (AppUtil.getInternalStorageAvailableSpace() < INTERNAL_STORAGE_SPACE_WARNING_THRESHOLD) {
            return false;
        }
        long sdFreeSpace = 0;
        sdFreeSpace += AppUtil.getExtStorageAvailableSpace();
        if (sdFreeSpace > EXTENTAL_STORAGE_SPACE_WARNING_THRESHOLD) {
            return true;
        }
        sdFreeSpace += AppUtil.getSdcard2StorageAvailableSpace();
        if (sdFreeSpace > EXTENTAL_STORAGE_SPACE_WARNING_THRESHOLD) {
            return true;
        }
        sdFreeSpace += AppUtil.getEMMCStorageAvailableSpace();
        if (sdFreeSpace > EXTENTAL_STORAGE_SPACE_WARNING_THRESHOLD) {
            return true;
        }
        sdFreeSpace += AppUtil.getOtherExternaltStorageAvailableSpace();
        if (sdFreeSpace > EXTENTAL_STORAGE_SPACE_WARNING_THRESHOLD) {
            return true;
        }else if(sdFreeSpace>EXTENTAL_STORAGE_SPACE_VALID_THRESHOLD && sdFreeSpace<EXTENTAL_STORAGE_SPACE_WARNING_THRESHOLD){
            return false;
        }
        return true;
    }

    // doStatus: 0 = delete, 1 = pause, 2 = resume
    private static synchronized boolean doAction(Context context, String packageName, String versionCode, int doStatus, int pauseStatus) {
        // Applies one action to every row of the package, and of the version when given: delete,
        // hand pause or resume. Returns false for an empty package, a null resolver or cursor, or
        // any exception; otherwise schedules checkAction and returns true, even when no row
        // matched.
        if (TextUtils.isEmpty(packageName))
            return false;

        ContentResolver cr = context.getContentResolver();
        if (cr == null)
            return false;

        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(versionCode) || versionCode.equalsIgnoreCase("-1")) {
                cursor = cr.query(uri, null, pkgName_Selection, new String[] { packageName }, null);
            } else {
                cursor = cr.query(uri, null, pkgName_verCode_Selection, new String[] { packageName,
                        versionCode }, null);
            }
            if (null == cursor) {
                return false;
            }

            // Each matching row is handled on its own, so with no version given all versions of
            // the package are deleted, paused or resumed together.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));

                Uri uri = Uri.withAppendedPath(DownloadHelpers.uri, Integer.toString(id));
                String appName = Tool.replceTagToNull(cursor.getString(cursor.getColumnIndex("title")));
                int oldstatus = cursor.getInt(cursor.getColumnIndex("status"));
                int status = Helpers.checkErrorCode(oldstatus);
                long currentByte = cursor.getLong(cursor.getColumnIndex("current_bytes"));

                LogHelper.i(TAG, "doAction(appName:" + appName + ", status:" + status + " => "+ DownloadInfo.getStatusString(doStatus));
                // One ACTION_DOWNLOAD_DELETE intent goes out per deleted row.
                if (doStatus == DownloadInfo.DELETE) {// delete
                    int ret = cr.delete(uri, null, null);
                    LogHelper.d(TAG, packageName + " deleted,rows=" + ret);
                    DownloadHelpers.downloadAction(context, new Intent(ACTION_DOWNLOAD_DELETE));
                    
                } else if (DownloadInfo.PAUSE == doStatus) { // pause
                    ContentValues values = new ContentValues();
                    values.put("control", 1);
                    // A row still ready moves to the pause status; other statuses stay, and only
                    // control and handpause change.
                    if (status == DownloadInfo.DOWNLOAD_READY) {
                        values.put("status", DownloadInfo.DOWNLOAD_PAUSE);
                    }
                    values.put("handpause", 1);
                    // An auto-update row paused by hand becomes a download waiting for Wi-Fi, so
                    // pauseAllAutoUpdateRunning no longer matches it.
                    if (pauseStatus == WIFI_STATUS_AUTO_UPDATE) {
                        values.put("wifistatus", WIFI_STATUS_WAIT_FOR_WIFI);
                    }
                    cr.update(uri, values, null, null);
                    LogHelper.d(TAG, packageName + " paused");
                    
                } else if (DownloadInfo.CONTINUE == doStatus) { // resume
                    ContentValues values = new ContentValues();
                    // A row with no bytes yet, an old raw status of 412, or a negative checked
                    // status is reset to ready with the placeholder url; other rows keep their
                    // status and url.
                    if (currentByte == 0) {
                        values.put("status", DownloadInfo.DOWNLOAD_READY);
                        values.put("uri", "http://norequest/");
                    }
                    if (oldstatus == 412 || status < 0) {
                        values.put("status", DownloadInfo.DOWNLOAD_READY);
                        values.put("uri", "http://norequest/");
                    }
                    values.put("handpause", 0);
                    // The caller's wifistatus replaces the row's, and clearing the hand pause lets
                    // the balancing pick the row up.
                    values.put("wifistatus", pauseStatus);
                    // Control 0 only when a slot is free on an allowed network; otherwise the row
                    // waits at control 1 for checkActionToDB.
                    boolean isrun = canRunNow(context, pauseStatus);
                    if (isrun) {
                        values.put("control", 0);
                    } else {
                        values.put("control", 1);
                    }
                    cr.update(uri, values, null, null);
                    boolean isConnected = Tool.isNetworkAvailable(context);
                    if (isConnected) {
                        Intent i = new Intent(context, DownloadService.class);
                        context.startService(i);
                        LogHelper.d(TAG, packageName + " continue as status:" + status+"  old status:"+oldstatus);
                    } else {
                        Intent intent = new Intent(ACTION_DOWNLOAD_FAILED);
                        intent.putExtra("errorType", DOWNLOAD_FAILED_TYPE_NO_CONNECTION);
                        downloadAction(context, intent);
                        LogHelper.d(TAG, packageName + " continue fail on network error!");
                    }
                    // ACTION_DOWNLOAD_RESUME is sent for every resumed row, with or without a
                    // network.
                    DownloadHelpers.downloadAction(context, new Intent(ACTION_DOWNLOAD_RESUME));
                    
                } else {
                    LogHelper.i(TAG, packageName + " unkonow do status:" + doStatus);
                }
            }

        } catch (Exception e) {
            LogHelper.e(TAG, "Error check download status.", e);
            // After a failed continue or delete, a no-space warning goes out only when
            // checkStorageFreeSpace fails; the pause path never sends it.
            if ((DownloadInfo.CONTINUE == doStatus || doStatus == DownloadInfo.DELETE) && !checkStorageFreeSpace()) {
                showStorageSpaceWarning(context,doStatus);
            }
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        checkAction(context);
        return true;
    }
    
    private static void showStorageSpaceWarning(Context context,int doStatus) {
        showStorageSpaceWarning(context, null, doStatus);
    }

    /**
     * Emits ACTION_DOWNLOAD_FAILED with the no-space type and the given doStatus, plus the
     * DownloadInfo when one is given.
     */
    public static void showStorageSpaceWarning(Context context, DownloadInfo info, int doStatus) {
        Intent intent = new Intent(ACTION_DOWNLOAD_FAILED);
        if (info != null) {
            intent.putExtra("DownloadInfo", info);
        }
        intent.putExtra("errorType", DOWNLOAD_FAILED_TYPE_NO_SPACE);
        intent.putExtra("doStatus", doStatus);
        downloadAction(context, intent);
    }
    
    /**
     * Queues a BatchDownloadTask at the front of the business-3 handler's queue, ahead of work
     * already posted there; a failure to post is only logged.
     */
    public static void addBatchDownload(final Context context, List<Application> applications, final int did,
            final String referer, final int wifistatus, final boolean needFeedback, 
            final OnBatchDownloadResultListener downloadListener) {
        try {
            AppUtil.getBusiness3Handler().postAtFrontOfQueue(new BatchDownloadTask(context, applications,
                    needFeedback, wifistatus, referer, downloadListener, did));
       } catch (Exception e) {
           LogHelper.w(TAG, "errMessage ", e);
       }
    }
    
    /**
     * Inserts many downloads in one provider batch and returns how many rows were created. Infos
     * with an existing row are restarted in place and not counted; building stops at the first
     * info no volume has room for, so later infos are not tried. For each created row the
     * AppStatusBean is updated and ACTION_DOWNLOAD_START sent without feedback.
     */
    static int startBatchDownload (Context context, List<DownloadInfo> infos, boolean needFeedback) {
        if (infos == null || infos.isEmpty()) {
            return 0;
        }
        int downloadSize = 0;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        List<DownloadInfo> downInfos = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : infos) {
            if (itemExistence(context, info)) {
                startDownload4ExistItem(context, info);
                continue;
            }
            if (!(info.needPay() || info.isUpdateSelf(context))) {
                info.setDownloadUrl("http://norequest/");
            }
            // Operations and infos are appended together, so result i of the batch belongs to
            // downInfos.get(i).
            ContentProviderOperation upOpt = buildContentProviderOperation(info);
            if(upOpt != null){
                operations.add(upOpt);
                downInfos.add(info);
            }else{//空间不够
                break;
            }
        }
        ContentProviderResult[] results=null;
        try {
            // A remote or apply failure is printed and leaves results null, so no row is counted
            // and the warning below fires when any operation was built.
            results = context.getContentResolver().applyBatch(uri.getAuthority(), operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        if (results != null) {
            for (int i = 0; i < results.length; i++) {
                // Results without a uri are skipped and not counted.
                if (results[i] == null || results[i].uri == null)
                    continue;
                 ContentProviderResult e = results[i];
                 downloadSize++;
                    DownloadInfo newInfo = downInfos.get(i);
                    String filePath = newInfo.getInstallPath();
                    
                    String uriPath = e.uri.toString();
                    ContentValues value = new ContentValues();
                    value.put("app", newInfo.getPackageName() + "#" + newInfo.getVersionCode());
                    value.put("uri", uriPath);
                    value.put("inf", filePath);
                    if (newInfo.getSmart() == 1) {
                        value.put("len", newInfo.getPatchBytes() + "|smart");
                    } else {
                        value.put("len", newInfo.getTotalBytes());
                    }
                    LeTracer.debugDownload("jQ", value);
                    String stateKey = newInfo.getPackageName()+"#"+newInfo.getVersionCode();
                    AppStatusBean appStatusBean = DataModel.getAppStatusBean(stateKey);
                     // Moves the transient status from insert-pending back to none for each
                     // created row.
                     appStatusBean.checkAndSetTransientStatus(AppStatusBean.TRANSIENT_STATUS_DOWNLOAD_INSERT_PENDING, AppStatusBean.TRANSIENT_STATUS_NONE);
                     if(AbstractLocalManager.getUnExistAppMap().containsKey(newInfo.getPackageName())){
                         AbstractLocalManager.getUnExistAppMap().remove(newInfo.getPackageName());
                     }
                     appStatusBean.setControl(newInfo.getDownloadControl());
                     if (newInfo.getWifistatus() >= WIFI_STATUS_WAIT_FOR_WIFI) {
                         appStatusBean.setStatus(DownloadInfo.DOWNLOAD_PENDING);
                     } else {
                         appStatusBean.setStatus(DownloadInfo.DOWNLOAD_RUN);
                     }
                     appStatusBean.setTotalBytes(newInfo.getTotalBytes());
                     if (newInfo.getSmart() == 1) {
                         appStatusBean.setTotalBytes(newInfo.getPatchBytes());
                     }
                     appStatusBean.setWifiStatus(newInfo.getWifistatus());
                     DataModel.putAppStatusBean(stateKey, appStatusBean);

                     Intent intent = new Intent(ACTION_DOWNLOAD_START);
                     intent.putExtra("DownloadInfo", newInfo);
                     intent.putExtra("needFeedback", false);
                     downloadAction(context, intent);
            }
        }
        // Batch rows were inserted held, so with feedback requested the balancing runs at once on
        // this thread instead of after 500 ms.
        if (downloadSize > 0 && needFeedback) {
            DownloadHelpers.checkActionToDB(context);
        }
        // The warning fires when fewer rows were created than operations built; an info stopped
        // for lack of space at build time adds no operation, so it does not trigger this on its
        // own.
        if(operations.size()!=downloadSize){
            showStorageSpaceWarning(context,2);
        }

        return downloadSize;
    }
    
    /**
     * Inserts one row for the info and returns its uri as text, or null with the info's status set
     * to -2 when no volume has room or the insert fails. Unlike the batch path, control starts at
     * 0 when canRunNow finds a free slot.
     */
    private static String startDownload(Context context, DownloadInfo new_info, boolean needFeedback) {
        // itemExistence matches package and version, but removeDownload then deletes every row of
        // the package.
        if (itemExistence(context, new_info)) {
            removeDownload(context, new_info);
        }
        if (TextUtils.isEmpty(new_info.getDownloadUrl())) {
            new_info.setDownloadUrl("http://norequest/");
        }
        new_info.setAppName(Tool.replceTagToNull(new_info.getAppName()));
        ContentValues values = new ContentValues();

        String installPath = "";
        long appSize = new_info.getTotalBytes();

        values.put("apk_from", "com.lenovo.appstore");
        values.put("pkgname", new_info.getPackageName());
        values.put("versioncode", new_info.getVersionCode());
        values.put("versionname", new_info.getVersionName());
        values.put("appsize", new_info.getTotalBytes());
        values.put("title", new_info.getAppName());
        values.put("appname", new_info.getAppName());
        values.put("iconaddr", new_info.getIconAddr());
        values.put("wifistatus", new_info.getWifistatus());
        values.put("startupdate", new_info.getSmart());

        values.put("uri", new_info.getDownloadUrl());
        values.put("useragent", USER_AGENT);
        values.put("mimetype", APP_DEFAULT_MIME_TYPE);
        values.put("referer", new_info.getReferer());
        values.put("download_activity_id", new_info.getActivityId());
        values.put("force_free_down_flag", new_info.getForceFreeDownFlag());
        values.put("download_source_from", new_info.getSourceFrom());
        values.put("current_bytes", 0);
        values.put("handpause", 0);
        
        boolean isrun = DownloadHelpers.canRunNow(context, new_info.getWifistatus());

        if (isrun) {
            values.put("control", 0);
        } else {
            values.put("control", 1);
        }

        if (new_info.getSmart() == 1) { // patch
            values.put("lmd5", new_info.getLmd5());
            values.put("tmd5", new_info.getTmd5());
            values.put("total_bytes", new_info.getPatchBytes());
        } else { // full pack
            values.put("total_bytes", new_info.getTotalBytes());
        }
  
        // Same space rule as buildContentProviderOperation: three times the full size, or 50 MiB
        // when unknown.
        long needSpace = 0;
        if (appSize > 0) {
            needSpace = appSize * 3;
        } else {
            needSpace = DEFAULT_SIZE;
        }

        String downloadDirPath = "";
        String downloadDir = APP_DOWNLOAD_FOLDER + File.separator;
        // Same volume order and headroom as buildContentProviderOperation.
        if ((AppUtil.getExtStorageAvailableSpace() - (SD_SIZE)) > needSpace) {

            values.put("destination", 0);
            downloadDirPath = Environment.getExternalStorageDirectory() + File.separator + downloadDir;
            File externalDownDir = new File(downloadDirPath);
            if (!externalDownDir.exists()) {
                externalDownDir.mkdirs();
            } else if (!externalDownDir.isDirectory()) {
                externalDownDir.delete();
                externalDownDir.mkdirs();
            }

        } else if ((AppUtil.getSdcard2StorageAvailableSpace() - (SD_SIZE)) > needSpace) {
            values.put("destination", 0);
            downloadDirPath = AppUtil.getSdcard2StorageDirectory() + File.separator
                    + downloadDir;

            File externalDownDir = new File(downloadDirPath);
            if (!externalDownDir.exists()) {
                externalDownDir.mkdirs();
            } else if (!externalDownDir.isDirectory()) {
                externalDownDir.delete();
                externalDownDir.mkdirs();
            }
        } else if ((AppUtil.getEMMCStorageAvailableSpace() - (EMMCS_SIZE)) > needSpace) {// EMMC
            values.put("destination", 0);
            downloadDirPath = AppUtil.getEMMCStorageDirectory() + File.separator + downloadDir;

            File externalDownDir = new File(downloadDirPath);
            if (!externalDownDir.exists()) {
                externalDownDir.mkdirs();
            } else {
                if (!externalDownDir.isDirectory()) {
                    externalDownDir.delete();
                    externalDownDir.mkdirs();
                }
            }
        } else {
            //add for other disk space
            String path = AppUtil.getOtherExternaltStorageAvailableSpaceDirectory(EMMCS_SIZE+needSpace);
            if(!TextUtils.isEmpty(path)){
                values.put("destination", 0);
                downloadDirPath = path.endsWith(File.separator)?(path+downloadDir):(path+File.separator+downloadDir);
                 File internalDownloadDir = new File(downloadDirPath);
                 if (!internalDownloadDir.exists())
                     internalDownloadDir.mkdirs();
                 else if (!internalDownloadDir.isDirectory()) {
                 internalDownloadDir.delete();
                 internalDownloadDir.mkdirs();
                 }
            }else{
                if ((AppUtil.getInternalStorageAvailableSpace() - PHONE_SIZE) > needSpace) {// internal Phone
                    values.put("destination", 4);
                    downloadDirPath = AppUtil.getInternalStorageDirectory() + File.separator;
                }else {
                     LogHelper.e(TAG, "No space for file to download.");
                    new_info.setDownloadStatus(-2);
                    return null;
                }
            }
        }

        if (new_info.getSmart() == 1) {
            installPath = downloadDirPath + new_info.getPackageName() + "-"
                    + new_info.getVersionCode() + "-" + System.currentTimeMillis() + "."
                    + LeStorePatchUtil.getPatchFileExt();

        } else {
            installPath = downloadDirPath + new_info.getPackageName() + "-"
                    + new_info.getVersionCode() + "-" + System.currentTimeMillis()
                    + ".lca";

        }

        values.put("_data", installPath);
        values.put("no_integrity", true);
        new_info.setInstallPath(installPath);

        // The insert returns the new row's uri, from which the id is taken.
        Uri downloadUri = context.getContentResolver().insert(uri, values);
        if (downloadUri == null) {
            LogHelper.e(TAG, "Fail to resolve download uri from: " + uri);
            new_info.setDownloadStatus(-2);
            return null;
        }
        String strUri = downloadUri.toString();
        // The id is the uri text after Downloads.CONTENT_URI and a slash, e.g. that prefix
        // followed by /57 gives 57; Integer.valueOf throws if anything else is left.
        new_info.setId(Integer.valueOf(strUri.replace(Downloads.CONTENT_URI + "/", "")));
        
        ContentValues value = new ContentValues();
        value.put("app", new_info.getPackageName() + "#" + new_info.getVersionCode());
        // The trace gets only the uri path here, while the batch path passes the full uri text.
        value.put("uri", downloadUri.getPath());
        value.put("inf", installPath);
        if (new_info.getSmart() == 1) {
            value.put("len", new_info.getPatchBytes() + "|smart");
        } else {
            value.put("len", new_info.getTotalBytes());
        }
        LeTracer.debugDownload("jQ", value);
        
        // The listener gets ACTION_DOWNLOAD_START with the info and the caller's needFeedback
        // flag.
        Intent intent = new Intent(ACTION_DOWNLOAD_START);
        intent.putExtra("DownloadInfo", new_info);
        intent.putExtra("needFeedback", needFeedback);
        downloadAction(context, intent);
        
        return downloadUri.toString();
    }
    
    /**
     * Builds a fresh AppStatusBean from the first matching row with control, status and progress,
     * using the same ready and complete mapping as getDownloadInfo. A bean with defaults comes
     * back when no row matches; null on a null cursor or an exception.
     */
    public static AppStatusBean getAppStatus(Context context, String packageName, String versionCode) {
        AppStatusBean appStatusBean = new AppStatusBean();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        String selection = null;
        try {
            if (versionCode == null || versionCode.length() == 0 || versionCode.equalsIgnoreCase("-1")) {
                selection = pkgName_Selection;
                cursor = cr.query(uri, null, selection, new String[] { packageName }, null);
            } else {
                selection = pkgName_verCode_Selection;
                cursor = cr.query(uri, null, selection, new String[] { packageName, versionCode }, null);
            }
            if (null == cursor) {
                return null;
            }
            if (cursor.moveToFirst()) {
                int status = Helpers.checkErrorCode(cursor.getInt(cursor.getColumnIndex("status")));
                int control = cursor.getInt(cursor.getColumnIndex("control"));
                appStatusBean.setControl(control);
                int handPause = cursor.getInt(cursor.getColumnIndex("handpause"));
                if(handPause==0) {
                    if(status==DownloadInfo.DOWNLOAD_PAUSE) {
                        status = DownloadInfo.DOWNLOAD_READY;
                    }
                }

                long currentbyte = cursor.getLong(cursor
                        .getColumnIndex("current_bytes"));
                long totalbyte = cursor.getLong(cursor.getColumnIndex("total_bytes"));
                int progress = 0;
                if (totalbyte != 0 && currentbyte != 0) {
                    progress = getProgresss(currentbyte, totalbyte);
                    if (progress == 100) {
                        status = DownloadInfo.DOWNLOAD_COMPLETE;
                    }
                }
                appStatusBean.setStatus(status);
                appStatusBean.setProgress(progress);
                LogHelper.i(TAG, "getAppStatus(status : "+ DownloadStatusTool.getStateText(status,handPause,control));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAppStatus(package:" + packageName, e);
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return appStatusBean;
    }
    
    /**
     * Deletes this app's own download rows whose version code is at most the installed one and
     * whose status is 200 or above, together with each row's file and, for files AppUtil.isLcaFile
     * accepts, the apk path built from it. Failures are logged, and the time taken is logged in
     * every case.
     */
    public static void trimSelfDatabase(Context context){
        long startTime = System.currentTimeMillis();
        Cursor downloadCursor = null;
        try{
            ContentResolver cr = context.getContentResolver();
            int version = Tool.getAppStoreVersionCode(context);
            downloadCursor = cr.query(Downloads.CONTENT_URI, new String[]{"_id","_data"},
                    "pkgname = '" + context.getPackageName() +
                    "' and versioncode <= "  + version + " and status >= 200 ", null, "lastmod");      
            if (downloadCursor == null) {
                LogHelper.e("Downloads", "null cursor in trimDatabase");
                return;
            }
      
            while (downloadCursor.moveToNext()) {
                int idColunm = downloadCursor.getColumnIndexOrThrow("_id");
                
                String lcaFile = downloadCursor.getString(downloadCursor.getColumnIndexOrThrow("_data"));
                Uri contentUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadCursor.getLong(idColunm));
                cr.delete(contentUri, null, null);
                
                if(!TextUtils.isEmpty(lcaFile)){
                    File f = new File(lcaFile);
                    if(f.exists()){
                        f.delete();
                    }
                    if(AppUtil.isLcaFile(lcaFile)){// also delete the apk built from the lca file
                        String apkFile = AppUtil.buildApkPath(lcaFile);
                        f = new File(apkFile);
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }
                
                LogHelper.d("jdoe", "delete low version appstore!!");
            }
        }catch(Exception e){
            LogHelper.e("Downloads", "delete low version appstore", e);
        }finally{
            if (downloadCursor != null && !downloadCursor.isClosed()) {
                downloadCursor.close();
            }
            LogHelper.d("jdoe", "trimSelfDatabase cost " + (System.currentTimeMillis() - startTime) + "ms");
        }
    }
    
    /**
     * Deletes rows with status 200 whose package and version match one of infos; their files are
     * kept. Each row is compared with the infos until the first match.
     */
    public static void trimExceptionDownloadTask(Context context, List<DownloadInfo> infos){
        
        Cursor cursor = null;

        try {
            // Remove finished records that match the given download infos.
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(Downloads.CONTENT_URI, new String[]{
                    "_id", "pkgname", "versioncode"},
                "status = '200'", null, "lastmod");
            
            if (cursor == null) {
                LogHelper.e("Downloads", "null cursor in trimExceptionDownloadTask");
                return;
            }
            while (cursor.moveToNext()) {
                long downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                String pkgName = cursor.getString(cursor.getColumnIndexOrThrow("pkgname"));
                String verCode = cursor.getString(cursor.getColumnIndexOrThrow("versioncode"));
                for(DownloadInfo info : infos){
                    if(info.getPackageName().equals(pkgName) && info.getVersionCode().equals(verCode)){
                        cr.delete(ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadId), null, null);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            LogHelper.d("DownloadHelpers", "download service trimExceptionDownloadTask() error.", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    /**
     * Running total of bytes saved by patch downloads, kept in Setting under savedSize.
     */
    public static final long getSavedSize() {
        return Setting.getLong("savedSize", 0);
    }

    /**
     * Adds the full size minus the patch size when that exceeds 10 KiB, e.g. a 20 MiB app with a 5
     * MiB patch adds 15 MiB; smaller or negative savings are ignored.
     */
    static void addAppSavedSizeToPreferences(Application app) {
        Long savedSize = ToolKit.convertLong(app.getSize()) - app.getPatchSize();
        if (savedSize > 10*1024) {
            long lastsavedSize = getSavedSize();
            setSavedSize(lastsavedSize + savedSize);
        }
    }
    
    /**
     * Overwrites and commits the total.
     */
    public static final void setSavedSize(long savedSize) {
        Setting.putLong("savedSize", savedSize);
        Setting.commit();
    }

    
    public static void clearDownloadFiles(Context context){
        // keep every file still referenced by a download record (and its apk), delete the rest
        Set<String> usedFilePath = DownloadHelpers.getAllFilePath(context);
        // Each referenced path also protects the apk path AppUtil.buildApkPath derives from it;
        // stored paths are lower case and so are the compared file paths, so matching ignores
        // case.
        Set<String> deleteFilePath = new HashSet<String>();
        for (String name : usedFilePath) {
            deleteFilePath.add(AppUtil.buildApkPath(name));
        }
        usedFilePath.addAll(deleteFilePath);
        
        // Three download folders under the storage roots and two internal directories are scanned;
        // only their direct entries are checked.
        File dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + APP_DOWNLOAD_FOLDER);
        if (dir.exists()) {
            File[] packs = dir.listFiles();
            for (File file : packs == null ? new File[0] : packs) {

                if (!usedFilePath.contains(file.getAbsolutePath().toLowerCase())) {
                    file.delete();
                }
            }
        }

        dir = new File(AppUtil.getSdcard2StorageDirectory() + File.separator
                + APP_DOWNLOAD_FOLDER);
        if (dir.exists()) {
            File[] packs = dir.listFiles();
            for (File file : packs == null ? new File[0] : packs) {
                if (!usedFilePath.contains(file.getAbsolutePath().toLowerCase())) {
                    file.delete();
                }
            }
        }

        dir = new File(AppUtil.getEMMCStorageDirectory() + File.separator
                + APP_DOWNLOAD_FOLDER);
        if (dir.exists()) {
            File[] packs = dir.listFiles();
            for (File file : packs == null ? new File[0] : packs) {
                if (!usedFilePath.contains(file.getAbsolutePath().toLowerCase())) {
                    file.delete();
                }
            }
        }
        dir = new File(AppUtil.getInternalStorageOldDownloadDirectory());
        if (dir.exists()) {
            File[] internalFiles = dir.listFiles();
            for (File file : internalFiles) {
                if (!usedFilePath.contains(file.getAbsolutePath().toLowerCase())) {
                    file.delete();
                }
            }
        }
        dir = new File(AppUtil.getInternalStorageDirectory());
        if (dir.exists()) {
            File[] internalFiles = dir.listFiles();
            for (File file : internalFiles) {
                if (!usedFilePath.contains(file.getAbsolutePath().toLowerCase())) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Lower-cased _data paths of every row; empty on failure.
     */
    public static Set<String> getAllFilePath(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        Set<String> filepaths = new HashSet<String>();
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if(cursor!=null){
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("_data");
                    String filePath = cursor.getString(index);
                    filepaths.add(filePath.toLowerCase());
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Error getAllFilePath()", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return filepaths;
    }

    /** The downloads as an array (the web bridge's list of downloads). */
    public static DownloadInfo[] getDownloadInfos(Context context) {
        // A full read of every row, with all fields, turned into an array.
        List<DownloadInfo> infos = getAllDownloadInfo(context, false);
        return infos == null ? null : infos.toArray(new DownloadInfo[infos.size()]);
    }

    /** Pauses the download by hand and gives the service intent that makes the service pick the change up. */
    public static Intent createPauseIntent(Context context, DownloadInfo info) {
        // The intent is returned unstarted; the caller decides when to send it to DownloadService.
        pauseDownload(context, info.getPackageName(), info.getVersionCode(), info.getWifistatus());
        return new Intent(context, DownloadService.class);
    }

    /** Starts the download of one app version, after the given delay, as addDownload does. */
    public static class DownloadBuilder {
        private final Context context;
        private String packageName;
        private String iconUrl;
        private String name;
        private String webId;
        /**
         * Kept as an int and passed as is to DownloadInfo.getInstance in start.
         */
        private int versionCode;
        private long delayTime;

        public DownloadBuilder(Context context) {
            this.context = context;
        }

        public DownloadBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public DownloadBuilder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public DownloadBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public DownloadBuilder setVersioncode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public DownloadBuilder setWebId(String webId) {
            this.webId = webId;
            return this;
        }

        public DownloadBuilder setDelayTime(long delayTime) {
            this.delayTime = delayTime;
            return this;
        }

        /**
         * Fills the info with icon and name when set (webId is only logged) and calls addDownload
         * with feedback, either at once on the calling thread or after delayTime ms on the main
         * thread.
         */
        public void start() {
            final DownloadInfo info = DownloadInfo.getInstance(packageName, versionCode);
            if (iconUrl != null) {
                info.setIconAddr(iconUrl);
            }
            if (name != null) {
                info.setAppName(name);
            }
            LogHelper.d(TAG, "start download " + info.keyValue() + " from " + webId);
            Runnable add = new Runnable() {
                @Override
                public void run() {
                    addDownload(context, info, true);
                }
            };
            if (delayTime > 0) {
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(add, delayTime);
            } else {
                add.run();
            }
        }
    }
}
