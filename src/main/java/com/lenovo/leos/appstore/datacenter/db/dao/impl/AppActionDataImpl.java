/*
 * Reads and writes rows of the LocalApps SQLite table, where each row holds one app's package
 * name, version, name, APK path, md5, ignore-update value, launch count, usage time and a flag bit
 * field. Every method takes the SQLiteDatabase from its caller, so opening, closing and
 * transactions are left to that caller. Writers build ContentValues and return how many rows they
 * inserted, updated or deleted, and most updates match on packageName alone. Readers run one of
 * the fixed SQL strings below and copy each cursor row into AppAction, App or MonitApp objects or
 * plain strings. On an exception a reader logs it and returns what it has gathered so far, which
 * is null or a possibly partial collection, and it closes the cursor in finally.
 */
package com.lenovo.leos.appstore.datacenter.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.data.MonitApp;
import com.lenovo.leos.appstore.datacenter.db.entity.AppAction;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地应用数据库操作
 */
public class AppActionDataImpl {
    private static final String TAG = "AppActionDataImpl";
    private static final String TABLE_NAME = "LocalApps";
    /**
     * The 128 here is the same bit as AppAction.FLAG_MONIT_LAUNCH, which queryNeedMonitLaunchApps
     * checks again in Java, so if one changes, change the other too.
     */
    private static final String QUERY_NEED_MONIT_LAUNCH_APPS = "SELECT * FROM " + TABLE_NAME +
            " where (flag&128) != 0";
    /**
     * Rows whose md5 is NULL also drop out, because comparing NULL with '' is never true in SQL.
     */
    private static final String QUERY_ALL_BY_MD5_NOT_NULL = "SELECT * FROM "+ TABLE_NAME+
            " where md5 <> ''";
    private static final String QUERY_ALL = "SELECT * FROM "+ TABLE_NAME;
    /**
     * The wanted ignoreUpdate value is bound by the caller of this query, and rows must equal it
     * exactly.
     */
    private static final String QUERY_ALL_BY_IGNOREUPDATE = "SELECT * FROM "+ TABLE_NAME +
            " where ignoreUpdate = ?";
    private static final String QUERY_BY_PKGNAME = "SELECT * FROM "+ TABLE_NAME +
            " where packageName = ?";
    private static final String QUERY_BY_PKGNAME_VERCODE ="SELECT * FROM "+ TABLE_NAME +
            " where packageName = ? and versionCode = ?";
    /**
     * Both usage queries leave out apps that were never launched (launchCount 0); the second one
     * also puts the most launched first.
     */
    private static final String QUERY_ALL_BY_USAGE_NOT_NULL ="SELECT * FROM "+ TABLE_NAME + " where "
            + "launchCount > 0";
    private static final String QUERY_ALL_BY_USAGE_COUNT ="SELECT * FROM "+ TABLE_NAME + " where "
            + "launchCount > 0"+" order by launchCount desc";

    /**
     * Inserts each item in list order through insertAppAction and returns how many inserts
     * succeeded. A failed insert adds 0 but does not stop the loop, and an empty list returns 0.
     */
    public int inserAppActionList(List<AppAction> localAppList,SQLiteDatabase db) {
        int num = 0;
        for (int i = 0; i < localAppList.size(); i++) {
            AppAction app = localAppList.get(i);
            num += insertAppAction(app, db);
        }
        return num;
    }
    
    /**
     * 批量将App对应的packageName,versionCode,name,apkPath插入数据库
     */
    public int inserAppList(List<App> localAppList,SQLiteDatabase db) {
        int num = 0;
        // One AppAction is reused for every element. Each pass overwrites only the five fields
        // below and writes the row before the next pass changes them, so md5, ignoreUpdate,
        // launchCount, usageTime and flags keep whatever a new AppAction starts with.
        AppAction appAction = new AppAction();
        for (int i = 0; i < localAppList.size(); i++) {
            App app = localAppList.get(i);
            appAction.setPackageName(app.getPackageName());
            appAction.setVersionCode(app.getVersionCode());
            appAction.setAppName(app.getAppName());
            appAction.setApkPath(app.getApkPath());
            appAction.setVersionName(app.getVersionName());
            num += insertAppAction(appAction, db);
        }
        return num;
    }
    
    /**
     * Writes one row with all ten columns from localApp. It returns 1 when insert gives a row id
     * and 0 when insert reports -1, which SQLiteDatabase.insert does on failure instead of
     * throwing. No existing row is looked up first, so whether a second row for the same package
     * is accepted depends on the table's constraints.
     */
    public int insertAppAction(AppAction localApp,SQLiteDatabase db) {
        int num = 0;
        ContentValues values = new ContentValues();
        values.put("packageName", localApp.getPackageName());
        values.put("versionCode", localApp.getVersionCode());
        values.put("appName", localApp.getAppName());
        values.put("apkPath", localApp.getApkPath());
        values.put("md5", localApp.getMd5());
        values.put("ignoreUpdate", localApp.getIgnoreUpdate());
        values.put("launchCount", localApp.getLaunchCount());
        values.put("usageTime", localApp.getUsageTime());
        values.put("versionName", localApp.getVersionName());
        values.put("flag", localApp.getFlags());
        long rowId = db.insert(TABLE_NAME, "", values);
        if (rowId != -1) {
            num = 1;
        }
        return num;
    }
    
    /**
     * Clears the whole table and returns how many rows were removed.
     */
    public int deletAllAppAction(SQLiteDatabase db) {
        return db.delete(TABLE_NAME, "", null);
    }
    
    /**
     * Removes every row for the package, whatever its versionCode, and returns the count.
     */
    public int deletAppActionByPkgName(String pkgName,SQLiteDatabase db) {
        return db.delete(TABLE_NAME, "packageName = ?", new String[]{pkgName});
    }

    /**
     * Overwrites every stored column except packageName and versionName on all rows whose
     * packageName matches. It returns the number of rows changed, which is 0 when the package is
     * not stored.
     */
    public int updateAppAction(AppAction localApp,SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("versionCode", localApp.getVersionCode());
        values.put("appName", localApp.getAppName());
        values.put("apkPath", localApp.getApkPath());
        values.put("md5", localApp.getMd5());
        values.put("ignoreUpdate", localApp.getIgnoreUpdate());
        values.put("launchCount", localApp.getLaunchCount());
        values.put("usageTime", localApp.getUsageTime());
        values.put("flag", localApp.getFlags());
        return db.update(TABLE_NAME, values, "packageName = ?", 
                new String[]{localApp.getPackageName()});
    }
    
    /**
     * Partial refresh: versionCode is always written, but appName and apkPath are written only
     * when they are non-empty. So a null or empty name or path keeps the stored value, and all
     * other columns are untouched.
     */
    public int updateAppInfo(AppAction localApp,SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("versionCode", localApp.getVersionCode());
        if (!TextUtils.isEmpty(localApp.getAppName())) {
            values.put("appName", localApp.getAppName());
        }
        if (!TextUtils.isEmpty(localApp.getApkPath())) {
            values.put("apkPath", localApp.getApkPath());
        }
        return db.update(TABLE_NAME, values, "packageName = ?", 
                new String[]{localApp.getPackageName()});
    }

    /**
     * Stores the md5 together with the versionCode it belongs to, keeping the package#version pair
     * that getAllMd5Map builds its keys from in step with the hash.
     */
    public int updateAppMd5(AppAction localApp,SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("versionCode", localApp.getVersionCode());
        values.put("md5", localApp.getMd5());
        return db.update(TABLE_NAME, values, "packageName = ?", 
                new String[]{localApp.getPackageName()});
    }
    
    /**
     * Writes only the two usage columns and leaves version, md5 and flags as they are; returns the
     * number of rows changed.
     */
    public int updateAppUsage(AppAction localApp,SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("launchCount", localApp.getLaunchCount());
        values.put("usageTime", localApp.getUsageTime());
        return db.update(TABLE_NAME, values, "packageName = ?", 
                new String[]{localApp.getPackageName()});
    }
    
    /**
     * Sets only ignoreUpdate, the column that getAllIgnoreUpdateList filters on.
     */
    public int updateIgnoreUpdate(AppAction localApp,SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("ignoreUpdate", localApp.getIgnoreUpdate());
        return db.update(TABLE_NAME, values, "packageName = ?", 
                new String[]{localApp.getPackageName()});
    }

    /**
     * Replaces the whole flag value rather than setting one bit, so localApp must carry every bit
     * that should remain, such as FLAG_MONIT_LAUNCH.
     */
    public int updateAppFlags(AppAction localApp, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("flag", localApp.getFlags());
        return db.update(TABLE_NAME, values, "packageName = ?", 
                new String[]{localApp.getPackageName()});
    }

    /**
     * 按照包名和版本号从数据库查找
     * @return 找到的第一条应用记录,没有则为null
     */
    public AppAction getAppAction(String pkgName,long versionCode,SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // versionCode is bound as its decimal string, for example 42 becomes "42".
            cursor = db.rawQuery(QUERY_BY_PKGNAME_VERCODE, new String[]{pkgName,String.valueOf(versionCode)});
            // The loop body returns on the first row, so at most one matching row is read.
            // versionName is not copied into the result.
            while (cursor.moveToNext()) {
                AppAction localApp = new AppAction();
                localApp.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                localApp.setVersionCode(cursor.getLong(cursor.getColumnIndex("versionCode")));
                localApp.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
                localApp.setApkPath(cursor.getString(cursor.getColumnIndex("apkPath")));
                localApp.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                localApp.setIgnoreUpdate(cursor.getInt(cursor.getColumnIndex("ignoreUpdate")));
                localApp.setLaunchCount(cursor.getInt(cursor.getColumnIndex("launchCount")));
                localApp.setUsageTime(cursor.getInt(cursor.getColumnIndex("usageTime")));
                localApp.setFlags(cursor.getInt(cursor.getColumnIndex("flag")));
                return localApp;
            }
        } catch (Exception e) {
            // A query or column error is logged, and the method then returns null, the same result
            // as no match.
            Log.e(TAG, "getAppAction:", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * 按照包名从数据库查找
     */
    public AppAction getAppAction(String pkgName,SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QUERY_BY_PKGNAME, new String[]{pkgName});
            // A package name alone can match several rows with different versionCode; only the
            // first row the query yields is returned.
            while (cursor.moveToNext()) {
                AppAction appAction = new AppAction();
                appAction.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                appAction.setVersionCode(cursor.getLong(cursor.getColumnIndex("versionCode")));
                appAction.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
                appAction.setApkPath(cursor.getString(cursor.getColumnIndex("apkPath")));
                appAction.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                appAction.setIgnoreUpdate(cursor.getInt(cursor.getColumnIndex("ignoreUpdate")));
                appAction.setLaunchCount(cursor.getInt(cursor.getColumnIndex("launchCount")));
                appAction.setUsageTime(cursor.getInt(cursor.getColumnIndex("usageTime")));
                appAction.setFlags(cursor.getInt(cursor.getColumnIndex("flag")));
                return appAction;
            }
        } catch (Exception e) {
            Log.e(TAG, "getAppAction:", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * 获取本地所有应用信息
     * @return 应用list
     */
    public List<AppAction> getAllAppAction(SQLiteDatabase db) {
        Cursor cursor = null;
        // The list is created before the try so that an error still returns a list, holding any
        // rows read before the failure.
        List<AppAction> localList = new ArrayList<AppAction>();
        try {
            cursor = db.rawQuery(QUERY_ALL, null);
            while (cursor.moveToNext()) {
                AppAction localApp = new AppAction();
                localApp.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                localApp.setVersionCode(cursor.getLong(cursor.getColumnIndex("versionCode")));
                localApp.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
                localApp.setApkPath(cursor.getString(cursor.getColumnIndex("apkPath")));
                localApp.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                localApp.setIgnoreUpdate(cursor.getInt(cursor.getColumnIndex("ignoreUpdate")));
                localApp.setLaunchCount(cursor.getInt(cursor.getColumnIndex("launchCount")));
                localApp.setUsageTime(cursor.getInt(cursor.getColumnIndex("usageTime")));
                localApp.setFlags(cursor.getInt(cursor.getColumnIndex("flag")));
                localList.add(localApp);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllAppAction:", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return localList;
    }

    /**
     * 获取本地所有应用信息
     * @return map 以pkgname为key
     */
    public HashMap<String, AppAction> getAllAppActionMap(SQLiteDatabase db) {
        Cursor cursor = null;
        HashMap<String, AppAction> localMap = new HashMap<String, AppAction>();
        try {
            cursor = db.rawQuery(QUERY_ALL, null);
            while (cursor.moveToNext()) {
                AppAction localApp = new AppAction();
                localApp.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                localApp.setVersionCode(cursor.getLong(cursor.getColumnIndex("versionCode")));
                localApp.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
                localApp.setApkPath(cursor.getString(cursor.getColumnIndex("apkPath")));
                localApp.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                localApp.setIgnoreUpdate(cursor.getInt(cursor.getColumnIndex("ignoreUpdate")));
                localApp.setLaunchCount(cursor.getInt(cursor.getColumnIndex("launchCount")));
                localApp.setUsageTime(cursor.getInt(cursor.getColumnIndex("usageTime")));
                localApp.setFlags(cursor.getInt(cursor.getColumnIndex("flag")));
                // Keyed by packageName: if two rows share a package, the one read later replaces
                // the earlier one.
                localMap.put(localApp.getPackageName(), localApp);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllAppAction:", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return localMap;
    }
    
    /**
     * 获取本地所有用户标记不更新应用信息
     * @return 应用packagename包名list
     */
    public List<String> getAllIgnoreUpdateList(int flag, SQLiteDatabase db) {
        Cursor cursor = null;
        List<String> list = new ArrayList<String>();
        try {
            // Only rows whose ignoreUpdate equals flag exactly are returned; a value that merely
            // contains the same bit does not match.
            cursor = db.rawQuery(QUERY_ALL_BY_IGNOREUPDATE, new String[]{String.valueOf(flag)});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("packageName")));
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllIgnoreUpdateList:", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取本地所有用户标记不更新应用信息
     * @return 应用packagename包名list
     */
    public List<String> getAllIgnoreUpdateList(SQLiteDatabase db) {
        // Delegates with the value 1.
        return getAllIgnoreUpdateList(1, db);
    }
    
    /**
     * 获取所有应用md5信息
     * @return map 键为packagename#versioncode,值为md5
     */
    public Map<String, String> getAllMd5Map(SQLiteDatabase db) {
        Cursor cursor = null;
        Map<String, String> map = new HashMap<String, String>();
        try {
            cursor = db.rawQuery(QUERY_ALL_BY_MD5_NOT_NULL, null);
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                long versionCode = cursor.getLong(cursor.getColumnIndex("versionCode"));
                String md5 = cursor.getString(cursor.getColumnIndex("md5"));
                // Example: packageName com.example.app with versionCode 42 gives the key
                // "com.example.app#42". If two rows share the same pair, the later md5 wins.
                map.put(packageName + "#" + versionCode, md5);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllAppMapForMd5:", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return map;
    }
    
    /**
     * 获取本地所有应用喜好度信息
     * @return 按launchCount降序排列的包名list
     */
    public List<String> getAppUsageList(SQLiteDatabase db) {
        Cursor cursor = null;
        List<String> list = new ArrayList<String>();
        try {
            // The SQL does the ordering (launchCount descending), so index 0 is the most launched
            // app, and ties keep whatever order SQLite returns.
            cursor = db.rawQuery(QUERY_ALL_BY_USAGE_COUNT, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("packageName")));
                // Debug log only: it reads appName and launchCount from the current row without
                // changing the list.
                LogHelper.d(TAG, "launchCount of " + cursor.getString(cursor
                        .getColumnIndex("appName")) + " : " + cursor
                        .getInt(cursor.getColumnIndex("launchCount")));
            }
        } catch (Exception e) {
            Log.e(TAG, "getAppUseAgeList:", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Returns MonitApp objects that hold only packageName and flags, for apps whose flag has the
     * monitor-launch bit set.
     */
    public List<MonitApp> queryNeedMonitLaunchApps(SQLiteDatabase db) {
        Cursor cursor = null;
        List<MonitApp> list = new ArrayList<MonitApp>();
        try {
            cursor = db.rawQuery(QUERY_NEED_MONIT_LAUNCH_APPS, null);
            while (cursor.moveToNext()) {
                MonitApp monitApp = new MonitApp(); 
                monitApp.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                // Flags are read before the bit test below. For example, a stored flag of 129
                // contains the 128 bit, so it passes both the SQL filter and the Java test.
                monitApp.setFlags(cursor.getInt(cursor.getColumnIndex("flag")));
                // 0x80: 需要监控启动的标记位
                if ((monitApp.getFlags() & AppAction.FLAG_MONIT_LAUNCH) != 0) {
                     list.add(monitApp);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "queryNeedMonitLaunchApps",e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * 获取本地所有应用信息,返回map
     * @return map 以pkgname为key,app为value
     */
    public HashMap<String, App> getAllAppMap(SQLiteDatabase db) {
        // Builds App rather than AppAction: versionName is copied, but ignoreUpdate and flag are
        // not. A later row with the same packageName replaces an earlier one.
        Cursor cursor = null;
        HashMap<String, App> localMap = new HashMap<String, App>();
        try {
            cursor = db.rawQuery(QUERY_ALL, null);
            while (cursor.moveToNext()) {
                App localApp = new App();
                localApp.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                localApp.setVersionCode(cursor.getLong(cursor.getColumnIndex("versionCode")));
                localApp.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
                localApp.setApkPath(cursor.getString(cursor.getColumnIndex("apkPath")));
                localApp.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                localApp.setLaunchCount(cursor.getInt(cursor.getColumnIndex("launchCount")));
                localApp.setUsageTime(cursor.getInt(cursor.getColumnIndex("usageTime")));
                localApp.setVersionName(cursor.getString(cursor.getColumnIndex("versionName")));
                localMap.put(localApp.getPackageName(), localApp);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllApplicationMap:", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return localMap;
    }
    
    /**
     * 获取本地有启动记录的应用信息,返回map
     * @return map 以pkgname为key,app为value
     */
    public Map<String, App> getAllAppMapForUsage(SQLiteDatabase db) {
        Cursor cursor = null;
        Map<String, App> localMap = new HashMap<String, App>();
        try {
            // Only apps launched at least once are included, and each App carries just the
            // package, version, name and the two usage values.
            cursor = db.rawQuery(QUERY_ALL_BY_USAGE_NOT_NULL, null);
            while (cursor.moveToNext()) {
                App localApp = new App();
                localApp.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                localApp.setVersionCode(cursor.getLong(cursor.getColumnIndex("versionCode")));
                localApp.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
                localApp.setLaunchCount(cursor.getInt(cursor.getColumnIndex("launchCount")));
                localApp.setUsageTime(cursor.getInt(cursor.getColumnIndex("usageTime")));
                localMap.put(localApp.getPackageName(), localApp);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllAppMapForUsage:", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return localMap;
    }
}
