/*
 * Applies download-change notifications to the app-status model kept in DataModel. notifyObserver
 * posts each change to one background HandlerThread, where a key of the form pkgname#versioncode
 * is found for the download uri. The key comes from the static uri-to-key map or from a
 * content-resolver query whose result is then cached. The changed columns are merged into a
 * DownloadInfo, which updateDownloadStatus copies into the AppStatusBean stored under that same
 * key. The handler must be obtained through getDownloadServiceHandler, which starts the thread on
 * first use.
 */
package com.lenovo.leos.appstore.observer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.download.Helpers;

import java.util.HashMap;

public final class AppStatusHelper{
    private static final String TAG = "AppStatusHelper";
    /**
     * Started only inside getDownloadServiceHandler; the null check on appStatusHandler there
     * keeps start() from being called twice, which HandlerThread rejects with an exception.
     */
    private final static HandlerThread appStatusHandlerThread = new HandlerThread("appStatusHandlerThread"); 
    /**
     * Null until the first getDownloadServiceHandler call; after that every notification is queued
     * on the same looper.
     */
    private static Handler appStatusHandler;
    // used to save package info in order to lookup spKey by uri
    private static HashMap<Uri, String> uriToSpKeyMap;

    /**
     * Add item to uriToSpKeyMap
     * @param uri download uri
     * @param cursor query cursor
     */
    public static void addToUriSpKeyMap(Uri uri, Cursor cursor) {
        // The map is created lazily, so getSpKey has to treat a null map as a cache miss.
        if (uriToSpKeyMap == null) {
            uriToSpKeyMap = new HashMap<Uri, String>();
        }
        String pkgname = null, vercode = null;
        try{
            // If either column is absent the exception leaves pkgname null and nothing is cached;
            // a null versioncode still gives a key such as "com.a#null".
            pkgname = cursor.getString(cursor.getColumnIndex("pkgname"));
            vercode = cursor.getString(cursor.getColumnIndex("versioncode"));
        }catch(Exception e){/*Ignore column not found exception*/}
        if (pkgname != null) {
            uriToSpKeyMap.put(uri, pkgname+"#"+vercode);
        }
    }
    
    /**
     * Used by lookupSpKey so a key found by a database query is not looked up again for the same
     * uri.
     */
    private static void addToUriSpKeyMap(Uri uri, String spKey){
        if (uriToSpKeyMap == null) {
            uriToSpKeyMap = new HashMap<Uri, String>();
        }
        uriToSpKeyMap.put(uri, spKey);
    }
    
    /**
     * Only columns present in changes overwrite fields; absent columns keep the values already
     * held by the in-memory or database DownloadInfo.
     */
    static DownloadInfo getDownloadInfoFromChanges(Context ctx, String spKey, Uri downloadUri, ContentValues changes) {
        // download info from memory
        DownloadInfo downloadInfo = DownloadInfo.getInstance(spKey);
        if (downloadInfo == null) {
            LogHelper.d(TAG, "Could not get DownloadInfo from memory, get it from database.");
            downloadInfo = DownloadHelpers.getDownloadInfo(ctx, downloadUri);
        }
        if (downloadInfo == null) {
            return null;
        }
        
        Integer activityID = changes.getAsInteger("download_activity_id");
        if (activityID != null) {
            downloadInfo.setActivityId(activityID);
        }
        
        Integer forceFreeDownFlag =  changes.getAsInteger("force_free_down_flag");
        if (forceFreeDownFlag != null) {
            downloadInfo.setForceFreeDownFlag(forceFreeDownFlag);
        }
        
        String description = changes.getAsString("description");
        if (!TextUtils.isEmpty(description)) {
            downloadInfo.setDataflowErrorMessage(description);
        }

        Integer downStatus = changes.getAsInteger("status");
        if (downStatus != null) {
            // The value is normalised by Helpers.checkErrorCode first, and it is this normalised
            // value that the control check below compares with 192.
            downStatus = Helpers.checkErrorCode(downStatus);
            downloadInfo.setDownloadStatus(downStatus);
            LogHelper.d(TAG, "COLUMN_STATUS update: " + downStatus);
        }
        
        Integer downloadControl = changes.getAsInteger("control");
        if (downloadControl != null) {
            downloadInfo.setDownloadControl(downloadControl);
            // Status is rewritten only when control 1 and status 192 arrive in the same change
            // set; a control change alone leaves the status untouched because downStatus is then
            // null.
            if (downloadControl == 1
                    && downStatus != null && downStatus == 192) {
                downloadInfo.setDownloadStatus(193);
            }
            LogHelper.d(TAG, "COLUMN_CONTROL update: " + downloadControl);
        }
        
        // Handled after control, so with control 1, status 192 and handpause 0 in one change the
        // status goes 192 to 193 and then on to 190.
        Integer handtopause = changes.getAsInteger("handpause");
        if (handtopause != null) {
            downloadInfo.setHandpause(handtopause);
            LogHelper.d(TAG, "COLUMN_HANDTOPAUSE update: " + handtopause);
            
            // 手动暂停标记清除时，将状态193改为190
            if(handtopause == 0 && downloadInfo.getDownloadStatus() == 193){
                downloadInfo.setDownloadStatus(190);
            }
        }
        
        Long totalBytes = changes.getAsLong("total_bytes");
        if (totalBytes != null) {
            downloadInfo.setTotalBytes(totalBytes);
            LogHelper.d(TAG, "COLUMN_TOTAL_BYTES update: " + totalBytes);
        }

        Long currentBytes = changes.getAsLong("current_bytes");
        if (currentBytes != null) {
            downloadInfo.setCurrentBytes(currentBytes);
            LogHelper.d(TAG, "COLUMN_CURRENT_BYTES update: " + currentBytes);
            // Progress uses the total already stored, which a total_bytes value in the same change
            // has just replaced, so the total step must stay before this one.
            int progress = DownloadHelpers.getProgresss(currentBytes, downloadInfo.getTotalBytes());
            downloadInfo.setProgress(progress);
            LogHelper.d(TAG, "calculate progress: " + progress);
        }
        
        Integer wifiStatus = changes.getAsInteger("wifistatus");
        if (wifiStatus != null) {
            downloadInfo.setWifistatus(wifiStatus);
            LogHelper.d(TAG, "COLUMN_WIFISTATUS update: " + wifiStatus);
        }
        
        Integer smartUpdate = changes.getAsInteger("startupdate");
        if (smartUpdate != null) {
            downloadInfo.setSmart(smartUpdate);
            LogHelper.d(TAG, "COLUMN_SMART_UPDATE update: " + smartUpdate);
        }

        return downloadInfo;
    }
    
    /**
     * Synchronized so two first callers cannot both start the thread and create two handlers.
     */
    public static synchronized Handler getDownloadServiceHandler(){
        if (appStatusHandler == null) {
            appStatusHandlerThread.start();
            appStatusHandler = new Handler(appStatusHandlerThread.getLooper());
        }
        return appStatusHandler;
    }
    
    static String getSpKey(Uri uri) {
        return uriToSpKeyMap == null ? null : uriToSpKeyMap.get(uri);
    }
    
    static String lookupSpKey(Context ctx, Uri uri) {
        String pkgname = null;
        String vercode = null;
        Cursor cursor = null;
        try {
            // Only the two key columns are requested; any failure, including a null cursor, is
            // swallowed and leaves pkgname null.
            cursor = ctx.getContentResolver().query(uri,
                    new String[] { "pkgname", "versioncode" },
                    null, null, null);
            if (cursor.moveToFirst()) {
                pkgname = cursor.getString(cursor.getColumnIndex("pkgname"));
                vercode = cursor.getString(cursor.getColumnIndex("versioncode"));
            }
        } catch (Exception e) {
            // ignore all exception
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        // A null result is not cached, so the next notification for this uri queries the database
        // again.
        if (pkgname == null) {
            return null;
        }
        // Same pkgname#versioncode format as the cursor-based overload, e.g. "com.a" and "12" give
        // "com.a#12".
        String spKey = pkgname + "#" + vercode;
        addToUriSpKeyMap(uri, spKey);
        return spKey;
    }
    
    /**
     * Notify the appstore the download change
     * 
     * @param context
     * @param uri
     *            indicate which download
     * @param changes
     *            indicate the change
     */
    public static void notifyObserver(final Context context, final Uri uri, final ContentValues changes) {
        LogHelper.d(TAG, "uri is : " + uri);
        Handler serviceHandler = getDownloadServiceHandler();
        // Running on the single handler thread applies changes in posting order and keeps the map
        // and the query off the caller's thread.
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                String spKey = getSpKey(uri);
                if (spKey == null) {
                    spKey = lookupSpKey(context, uri);
                    LogHelper.d(TAG, "Could not get spKey from map, lookup it in the database");
                }
                LogHelper.d(TAG, "spKey is : " + spKey);
                // spKey may still be null here; getDownloadInfoFromChanges then falls back to
                // reading the download from the database by uri.
                DownloadInfo downloadInfo = getDownloadInfoFromChanges(context, spKey, uri, changes);
                if (downloadInfo != null) {
                    updateDownloadStatus(downloadInfo);
                }
            }
        });
    }
    
    public static void updateDownloadStatus(DownloadInfo downloadInfo) {
        try {
            // Rebuilt from the DownloadInfo itself, so the bean key matches the spKey format used
            // when the download was cached.
            String key = downloadInfo.getPackageName() + "#" + downloadInfo.getVersionCode();
            AppStatusBean bean = DataModel.getAppStatusBean(key);
            // A missing bean is replaced by a new one, whose status is then compared below like
            // any other.
            if (bean == null) {
                bean = new AppStatusBean();
            }
            int curStatus = bean.getIntStatus();
            // When the stored bean status is 16 or 8 the bean is not updated, so later progress or
            // status changes for that key are dropped.
            if (16 != curStatus && 8 != curStatus) {
                int intProgress = downloadInfo.getProgress();
                bean.setCurrentBytes(downloadInfo.getCurrentBytes());
                bean.setTotalBytes( downloadInfo.getTotalBytes());
                bean.setProgress(intProgress);
                bean.setWifiStatus(downloadInfo.getWifistatus());
                bean.setSmart(downloadInfo.getSmart());
                bean.setControl(downloadInfo.getDownloadControl());
                bean.setHandpause(downloadInfo.getHandpause());
                bean.setActivityId(downloadInfo.getActivityId());
                bean.setDataflowErrorMessage( downloadInfo.getDataflowErrorMessage());
                bean.setStatus(downloadInfo.getDownloadStatus());
                // The bean is stored again under the key even when it came from DataModel, which
                // also inserts a bean that was just created.
                DataModel.putAppStatusBean(key, bean);
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so one bad update does not end the
            // Runnable with an uncaught exception on the handler thread.
            LogHelper.w("AppStatus", "updateDownloadStatus", e);
        }
    }


}
