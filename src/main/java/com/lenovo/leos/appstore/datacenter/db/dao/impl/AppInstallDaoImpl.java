/*
 * Keeps install records in the AppInstalledRecords table, where each row ties a packageName,
 * versionCode and userId to an activated value of 0 or 1. insertOrUpdateAppInstallRecord creates a
 * record as not activated, and updates the package's existing not-activated row instead of adding
 * a second one. updateAppInstalledToActivated switches a record to 1 only when package, version
 * and user all match. Activated rows are listed by getActivatedAppRecordList and removed by
 * deleteAppActivateRecords, while deleteAppInstallRecord drops a package's not-yet-activated rows.
 */
package com.lenovo.leos.appstore.datacenter.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.appstore.datacenter.db.entity.AppInstallRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 应用安装记录数据库操作类
 */
public class AppInstallDaoImpl {
    /**
     * These are the stored values of the activated column; every query here binds them as strings.
     */
    private static final int NOT_ACTIVATED = 0;
    private static final int ACTIVATED = 1;

    private static final String tag = "AppInstallDaoImpl";

    private static final String msg = "unknow error";

    /**
     * desc   : 获取已激活记录
     */
    public List<AppInstallRecord> getActivatedAppRecordList(SQLiteDatabase sdb) {
        List<AppInstallRecord> appActivatedRecordList = new ArrayList<AppInstallRecord>();
        Cursor cursor=null;
        try {
             cursor = sdb.rawQuery(
                    "SELECT *  FROM AppInstalledRecords where activated = ? ",
                    new String[]{String.valueOf(ACTIVATED)});
            while (cursor.moveToNext()) {
                // Each row becomes a record of package, version and userId; the activated value
                // itself is not carried over.
                AppInstallRecord record = new AppInstallRecord(cursor.getString(cursor.getColumnIndex("packageName")),
                                cursor.getInt(cursor.getColumnIndex("versionCode")),
                                cursor.getString(cursor.getColumnIndex("userId")));
                appActivatedRecordList.add(record);
            }
        } catch (Exception e) {
            // The error is logged, and the list gathered so far is returned.
            Log.e(tag, msg,e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return appActivatedRecordList;
    }

    /**
     * desc   : 记录安装记录或者更新对应记录
     */
    public int insertOrUpdateAppInstallRecord(AppInstallRecord record, SQLiteDatabase sdb) {
        Cursor cursor=null;
        int versionCode = -1;
        String userId = "";
        boolean isExists = false;
        try {
            cursor = sdb.rawQuery(
                    "SELECT *  FROM AppInstalledRecords where packageName = ? and activated = ? ",
                    new String[]{record.getPackageName(), String.valueOf(NOT_ACTIVATED)});
            // Only the first not-activated row of the package is compared, even if more exist.
            isExists = cursor.moveToFirst();
            if (isExists) {
                versionCode = cursor.getInt(cursor.getColumnIndex("versionCode"));
                userId = cursor.getString(cursor.getColumnIndex("userId"));
            }
        } catch (Exception e) {
            Log.e(tag, msg,e);
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        try {
            if (isExists) {
                // Updates when the version differs, or when both userIds are non-empty and
                // unequal; an empty userId on either side does not by itself cause an update.
                // Example: stored 10/"u1" with incoming 10/"" leaves the row alone, while incoming
                // 11/"" rewrites it to 11 with an empty userId.
                if (versionCode != record.getVersionCode()
                        || (!TextUtils.isEmpty(userId) 
                                && !TextUtils.isEmpty(record.getUserId())
                                && !userId.equals(record.getUserId()))) {
                    ContentValues values = new ContentValues();
                    values.put("versionCode", record.getVersionCode());
                    values.put("userId", record.getUserId());
                    sdb.update("AppInstalledRecords", values,
                            "packageName = ? and activated = ? ",
                            new String[]{record.getPackageName(), String.valueOf(NOT_ACTIVATED)});
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("packageName", record.getPackageName());
                values.put("versionCode", record.getVersionCode());
                values.put("userId", record.getUserId());
                values.put("activated", NOT_ACTIVATED);
                sdb.insert("AppInstalledRecords", "", values);

            }
        } catch (Exception e) {
            Log.e(tag, msg,e);
        }
        // Always returns 0 whatever happened; failures are only logged.
        return 0;
    }

    /**
     * desc   : 删除对应的已激活记录
     */
    public void deleteAppActivateRecords(SQLiteDatabase sdb, List<AppInstallRecord> appRecordList) {
        AppInstallRecord record;
        for (int i = 0; i < appRecordList.size(); i++) {
            record = appRecordList.get(i);
            // There is no try here, so an exception from delete propagates and leaves the
            // remaining records unprocessed. Each delete must match package, version, userId and
            // activated = 1.
            sdb.delete("AppInstalledRecords",
                    "packageName = ? and versionCode = ? and userId = ?  and activated = ? ",
                    new String[]{record.getPackageName(), String.valueOf(record.getVersionCode()), record.getUserId(),
                            String.valueOf(ACTIVATED)});
        }
    }

    public int deleteAppInstallRecord(AppInstallRecord record, SQLiteDatabase sdb) {
        // Removes only the package's not-activated rows, so activated ones stay visible to
        // getActivatedAppRecordList.
        return sdb.delete("AppInstalledRecords",
                "packageName = ? and activated = ? ",
                new String[]{record.getPackageName(), String.valueOf(NOT_ACTIVATED)});
    }

    /**
     * Returns the number of rows switched to activated. It returns 0 when no not-activated row
     * matches all three values, for example when the stored versionCode differs from the record's.
     */
    public int updateAppInstalledToActivated(AppInstallRecord record, SQLiteDatabase sdb) {
        ContentValues values = new ContentValues();
        values.put("activated", ACTIVATED);
        return sdb.update("AppInstalledRecords", values,
                "packageName = ? and versionCode = ? and userId = ? and activated = ? ",
                new String[]{record.getPackageName(), String.valueOf(record.getVersionCode()), record.getUserId(),
                        String.valueOf(NOT_ACTIVATED)});
    }
}
