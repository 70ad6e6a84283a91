/*
 * Manages one shared SQLite handle for the store's local database, with its file location, schema
 * creation and version upgrades. checkUpgrade runs once per process: it makes sure the file
 * exists, reads the stored schema version, and either builds every table with onCreate or steps
 * the schema forward through onUpgrade. It falls back to a full rebuild whenever the version
 * cannot be brought exactly to VERSION. openDatabase and closeDatabase share dbInst and the
 * dbCount counter, so every open must be paired with one close. Schema changes are serialised on
 * writeLock.
 */
package com.lenovo.leos.appstore.datacenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.appstore.datacenter.db.entity.AppAction;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static-only holder; the private constructor prevents instances, and all state lives in the
 * static fields below.
 */
public final class DBUtil {
    /**
     * Lock that checkUpgrade and clearData hold while they change the schema, so a rebuild and an
     * upgrade cannot run at once.
     */
    public final static byte[] writeLock = new byte[0];
    private static final String TAG = "DBUtil";
    /**
     * Guards dbCount and dbInst together, so a concurrent open and close cannot interleave while
     * the counter and the handle change.
     */
    public static final byte[] dbCountLock = new byte[0];
    /**
     * Number of openDatabase calls not yet matched by a closeDatabase call.
     */
    private static final AtomicInteger dbCount = new AtomicInteger(0);
    /**
     * The single handle returned by every openDatabase call; it is reopened when it is null or has
     * been closed.
     */
    private static SQLiteDatabase dbInst = null;
    /**
     * Target schema version; a stored version that onUpgrade cannot bring exactly to this value
     * makes checkUpgrade rebuild all tables.
     */
    public static final int VERSION = 18;
    /**
     * Set only after a successful check, so a failed attempt is retried on the next call to
     * checkUpgrade.
     */
    static boolean checkedUpgrade = false;

    /**
     * Primary key on packageName gives at most one property row per package.
     */
    static final String CREATE_APP_PROPERTY_TABLE_SQL = " CREATE TABLE '"
            + "AppProperty"
            + "' ( "
            + "'packageName'  TEXT NOT NULL, "
            + "'versionCode'  TEXT, "
            + "'type'  INTEGER, "
            + "'property'  TEXT, "
            + "'stamp'  TEXT, "
            + " PRIMARY KEY ('packageName' ASC));";

    /**
     * Column list of AppProperty without the CREATE TABLE prefix, so a caller can append it to a
     * statement that names its own table.
     */
    static final String CREATE_APP_PROPERTY_TABLE_STRUCT_SQL = " ( "
            + "'packageName'  TEXT NOT NULL, "
            + "'versionCode'  TEXT, "
            + "'type'  INTEGER, "
            + "'property'  TEXT, "
            + "'stamp'  TEXT, "
            + " PRIMARY KEY ('packageName' ASC));";

    static final String CREATE_VISITED_TRAGET_URL_SQL = "CREATE TABLE VisitedCategoryType (id INTEGER PRIMARY KEY AUTOINCREMENT,parent_id INTEGER,server_code TEXT,server_id TEXT,client_code TEXT NOT NULL,type_level INTEGER,category_type TEXT );";

    static final String CREATE_ORDERED_TRAGET_URL_SQL = "CREATE TABLE OrderedVisitedType(client_code TEXT,visits INTEGER,order_time INTEGER);";

    static final String CREATE_VISITED_APPTYPE_TABLE_SQL = "CREATE TABLE VisitedAppType (url_id INTEGER,visit_time INTEGER,visits INTEGER);";

    /**
     * Despite the constant's name, this builds the LocalApps table, keyed on packageName;
     * ignoreUpdate is NOT NULL, so every insert must supply it.
     */
    static final String CREATE_APP_ACTION_TABLE_SQL = " CREATE TABLE '" + "LocalApps" + "' ( "
            + "'packageName'  TEXT NOT NULL, " + "'versionCode'  INTEGER, " + "'appName'  TEXT, " + "'versionName'  TEXT, " + "'md5'  TEXT, "
            + "'ignoreUpdate' Integer NOT NULL, " + "'launchCount'  INTEGER, " + "'usageTime'  INTEGER, " + "'apkPath'  TEXT, " + "'flag'  INTEGER, "
            + " PRIMARY KEY ('packageName' ASC));";

    /**
     * Begins with a closing quote, so it must follow text that opens a quoted table name, such as
     * CREATE TABLE 'name.
     */
    static final String CREATE_APP_ACTION_TABLE_STRUCT_SQL = "' ( " + "'packageName'  TEXT NOT NULL, " + "'versionCode'  INTEGER, " + "'appName'  TEXT, "
            + "'versionName'  TEXT, " + "'md5'  TEXT, " + "'ignoreUpdate' Integer NOT NULL, " + "'launchCount'  INTEGER, " + "'usageTime'  INTEGER, "
            + "'apkPath'  TEXT, " + "'flag'  INTEGER, " + " PRIMARY KEY ('packageName' ASC));";

    private DBUtil() {
    }

    /**
     * Missing file: createNewFile and report 0 to Tracer; existing file: report 1; creation
     * failure: report 2 and return without opening the database.
     */
    public static void checkUpgrade(Context context) {
        if (!checkedUpgrade) {
            File dbFile = getDBFile(context);
            if (!dbFile.exists()) {
                try {
                    dbFile.createNewFile();
                    Tracer.isExistDB(0);
                } catch (IOException e) {
                    Tracer.isExistDB(2);
                    return;
                }
            } else {
                Tracer.isExistDB(1);
            }
            // A freshly created SQLite file reports version 0, which is the signal below to build
            // every table from scratch.
            int newVersion = VERSION;
            SQLiteDatabase tempdbIns = null;
            // The open and every schema change happen under writeLock; an open failure returns
            // early and leaves checkedUpgrade false.
            synchronized (DBUtil.writeLock) {
                try {
                    tempdbIns = openDatabase(dbFile);
                } catch (Exception e1) {
                    LogHelper.e(TAG, "db.checkUpgrade(), open database error", e1);
                    return;
                }

                if (tempdbIns != null) {
                    try {
                        int version = tempdbIns.getVersion();
                        LogHelper.d("zml", "DBUtil.CheckUpgrade(); db.getVersion():" + version + ", newVersion:" + newVersion);
                        // Setting version to newVersion here makes the two comparisons below fall
                        // through, so a new file gets onCreate and then setVersion(VERSION) only.
                        if (version == 0) {
                            /*
                             * when the db is just created, then set the
                             * version to newVersion
                             */
                            version = newVersion;
                            onCreate(tempdbIns);
                        }
                        // Example: stored 17 with VERSION 18 runs upgradeFrom17To18 and ends at
                        // 18. Stored 15 comes back unchanged, because no branch in onUpgrade
                        // matches newVersion 18 from 15, so the tables are rebuilt.
                        if (version < newVersion) {
                            version = onUpgrade(tempdbIns, newVersion);
                            // A partial or failed upgrade is not trusted; dropping and recreating
                            // every table resets the schema to the current layout.
                            if (version != newVersion) {
                                onCreate(tempdbIns);
                                version = newVersion;
                            }
                        }
                        // A stored version newer than VERSION cannot be downgraded step by step,
                        // so the schema is rebuilt at VERSION.
                        if (version > newVersion) {
                            onCreate(tempdbIns);
                            version = newVersion;
                        }
                        // The stored version is written even if onCreate returned false, since its
                        // result is not checked here.
                        tempdbIns.setVersion(version);
                        checkedUpgrade = true;
                    } catch (Exception e) {
                        LogHelper.d(TAG, "db.checkUpgrade()", e);
                    } finally {
                        // Balances the openDatabase call above through the shared counter, whether
                        // or not the check succeeded.
                        closeDatabase();
                    }
                }
            }
        }
    }

    /**
     * Wipes all local data by rebuilding every table and stamping VERSION, under the same
     * writeLock as checkUpgrade.
     */
    public static void clearData(Context context) {
        synchronized (writeLock) {
            SQLiteDatabase clearDbIns = null;
            try {
                clearDbIns = openDatabase(context);
                if (clearDbIns != null) {
                    // The codeStatus collection is emptied before the tables are rebuilt.
                    LeApp.Constant.DBStatus.codeStatus.clear();
                    onCreate(clearDbIns);
                    clearDbIns.setVersion(VERSION);
                }
            } catch (Exception e) {
                LogHelper.d(TAG, "db.clearData()", e);
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Each openDatabase adds one to dbCount and acquires a reference. This lowers the count and
     * releases one reference only when it reaches zero. If the count is already zero, the handle
     * is closed outright.
     */
    public static void closeDatabase() {
        synchronized (dbCountLock) {
            // Reached only when close is called more often than open; the shared handle is then
            // closed instead of released.
            if (dbCount.get() == 0) {
                if (dbInst != null) {
                    if (dbInst.isOpen()) {
                        LogHelper.d(TAG, "db.close()");
                        dbInst.close();
                    }
                }
            } else {
                if (dbCount.decrementAndGet() == 0) {
                    if (dbInst != null) {
                        if (dbInst.isOpen()) {
                            LogHelper.d(TAG, "db.releaseReference()");
                            dbInst.releaseReference();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles that are not the shared instance bypass the counter and are closed directly.
     */
    public static void closeDatabase(SQLiteDatabase tempdbIns) {
        if (tempdbIns != null) {
            if (tempdbIns == dbInst) {
                closeDatabase();
            } else if (tempdbIns.isOpen()) {
                tempdbIns.close();
            }
        }
    }

    /**
     * Ends a transaction only when the handle is open and inside one; any exception is logged
     * rather than thrown.
     */
    public static void endTransaction(SQLiteDatabase db) {
        if (db != null) {
            if (db.isOpen() && db.inTransaction()) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    LogHelper.e(TAG, "db.endTransaction()", e);
                }
            }
        }
    }

    /**
     * Creates the parent directories so that createNewFile in checkUpgrade can succeed on a first
     * run.
     */
    private static File getDBFile(Context context) {
        File file = new File(getDBFilePath(context));
        file.getParentFile().mkdirs();
        return file;
    }

    private static String getDBFilePath(Context context) {
        return context.getDatabasePath("LeStore.db").getPath();
    }

    /**
     * Checks only that the file exists, not that its schema has been created or upgraded.
     */
    public static boolean isDBOk(Context context) {
        String filePath = getDBFilePath(context);
        File dbFile = new File(filePath);
        return dbFile.exists();
    }

    /**
     * Drops and recreates every table in one transaction, so all table data is lost. On any
     * exception the transaction is not marked successful, its changes are rolled back, and false
     * is returned.
     */
    public static boolean onCreate(SQLiteDatabase db) {
        LogHelper.d("zml", "DBUtil.onCreate(); db.getVersion():" + db.getVersion() + ", newVersion:" + VERSION);
        try {
            db.beginTransaction();

            // Every drop uses IF EXISTS, so this works both on an empty file and over any earlier
            // schema.
            db.execSQL("drop table if EXISTS application");
            db.execSQL("drop table if EXISTS category");
            db.execSQL("drop table if EXISTS category_type");
            db.execSQL("drop table if EXISTS category_app");
            db.execSQL("drop table if EXISTS ad");
            db.execSQL("drop table if EXISTS " + "AllPageContents");
            db.execSQL("drop table if EXISTS appdetail");

            // AppActions is the older table that upgradeFrom13To14 migrates; it is dropped here
            // but never recreated.
            db.execSQL("drop table if EXISTS AppActions");
            db.execSQL("drop table if EXISTS " + "LocalApps");
            db.execSQL("drop table if EXISTS " + "AppProperty");


            // The composite key lets the same package and version code appear once per catTypeId.
            db.execSQL("CREATE TABLE 'application' " + "('averageStar'  TEXT, " + "'developerId'  TEXT, " + "'developerName'  TEXT, "
                    + "'discount'  TEXT, " + "'fState'  TEXT, " + "'hState'  TEXT, " + "'iconAddr'  TEXT, " + "'ispay'  TEXT, "
                    + "'lState'  TEXT, " + "'name'  TEXT, " + "'packageName'  TEXT NOT NULL, " + "'price'  TEXT, " + "'publishDate'  TEXT, "
                    + "'size'  TEXT, " + "'vState'  TEXT, " + "'version'  TEXT, " + "'versioncode'  TEXT NOT NULL, " + "'apptype'  TEXT, "
                    + " 'target' TEXT, " + " 'commentsNum' TEXT, " + " 'description' TEXT, " + " 'overflowPrice' TEXT, " + " 'smsSupport' TEXT, "
                    + " 'vcNum' TEXT, " + " 'authorProNum' TEXT, " + " 'snapList' TEXT, " + " 'recommendList' TEXT, " + " 'n1' TEXT, " + " 'n2' TEXT, "
                    + " 'n3' TEXT, " + " 'n4' TEXT, " + " 'catTypeId' TEXT, " + " 'n5' TEXT, " + " 'downloadCount' TEXT, " + " 'chinesize' TEXT, "
                    + " 'noAd' TEXT, " + " 'hasActivity' TEXT, " + " 'hasGameCard' TEXT, " + " 'hasStrategry' TEXT, " + " 'hasBoon' TEXT, "
                    + "PRIMARY KEY ('packageName' ASC, 'versioncode' ASC, 'catTypeId' ASC))");

            db.execSQL("CREATE TABLE 'category_app' ( " + " 'packageName'  TEXT, " + " 'versionCode' TEXT, " + " 'typeId'  TEXT, "
                    + " 'orderId'  INTEGER " + ")");

            db.execSQL("CREATE TABLE 'category_type' ( " + " 'id'  TEXT NOT NULL, " + " 'typeName'  TEXT, " + " 'count'  INTEGER, "
                    + " 'version'  TEXT NOT NULL, " + " 'pageTag'  Integer NOT NULL, " + " PRIMARY KEY ('id' ASC))");

            db.execSQL(" CREATE TABLE '" + "AllPageContents" + "' ( " + "'id'  TEXT NOT NULL, " + "'content'  TEXT NOT NULL, "
                    + "'version'  TEXT NOT NULL, "  + " PRIMARY KEY ('id') );");

            db.execSQL(CREATE_APP_ACTION_TABLE_SQL);

            db.execSQL(CREATE_APP_PROPERTY_TABLE_SQL);

            // These three tables are dropped and recreated after the others; inside the single
            // transaction this order has no effect on the result.
            db.execSQL("drop table if EXISTS VisitedCategoryType");
            db.execSQL("drop table if EXISTS OrderedVisitedType");
            db.execSQL("drop table if EXISTS VisitedAppType");

            db.execSQL(CREATE_VISITED_APPTYPE_TABLE_SQL);
            db.execSQL(CREATE_ORDERED_TRAGET_URL_SQL);
            db.execSQL(CREATE_VISITED_TRAGET_URL_SQL);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            LogHelper.e(TAG, "onCreate", e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Each branch fires only when newVersion is exactly one above the running version. With
     * newVersion 18, only the 17 to 18 branch can match. A failed step leaves version unchanged,
     * which checkUpgrade treats as a reason to rebuild.
     */
    private static int onUpgrade(SQLiteDatabase db, int newVersion) {
        LogHelper.d("zml", "DBUtil.onUpgrade(); db.getVersion():" + db.getVersion() + ", newVersion:" + newVersion);
        int version = db.getVersion();
        if (version == 13 && newVersion == 14) {
            if (upgradeFrom13To14(db)) {
                version = newVersion;
            }
        }
        if (version == 14 && newVersion == 15) {
            if (upgradeFrom14To15(db)) {
                version = newVersion;
            }
        }
        if (version == 15 && newVersion == 16) {
            if (upgradeFrom15To16(db)) {
                version = newVersion;
            }
        }
        if (version == 16 && newVersion == 17) {
            if (upgradeFrom16To17(db)) {
                version = newVersion;
            }
        }
        if (version == 17 && newVersion == 18){
        	if(upgradeFrom17To18(db)) {
        		version = newVersion;
        	}
        }
        return version;
    }

    /**
     * Returns the shared handle for the default database file; the caller must pair it with
     * closeDatabase.
     */
    public static synchronized SQLiteDatabase openDatabase(Context context) {
        File file = getDBFile(context);
        return file != null ? openDatabase(file) : null;
    }

    /**
     * Synchronised on the class and on dbCountLock, so the counter increment and any reopen of
     * dbInst happen as one step.
     */
    public static synchronized SQLiteDatabase openDatabase(File file) {
        synchronized (dbCountLock) {
            dbCount.incrementAndGet();
            // A closed or missing handle is replaced. Callers that still hold the old reference
            // then point at a closed database.
            if (dbInst == null || !dbInst.isOpen()) {
                dbInst = SQLiteDatabase.openOrCreateDatabase(file, null);
                LogHelper.d(TAG, "db.open()");
            }

            // Each open acquires one SQLite reference on top of the count.
            dbInst.acquireReference();
            return dbInst;
        }
    }

    /**
     * Migrates the older per-action rows into one LocalApps row per package. Read errors are
     * logged and whatever was collected is still written. A failure while writing rolls back and
     * returns false.
     */
    private static boolean upgradeFrom13To14(SQLiteDatabase db) {
        Cursor cursor = null;
        List<AppAction> midAppActions = new ArrayList<AppAction>();
        try {
            cursor = db.rawQuery("select * from AppActions", null);
            // Merges several AppActions rows per package into one AppAction. Example: rows (a,
            // "5", ignoreUpdate) and (a, "0", lmd5, "abc") give one entry for a with versionCode
            // 5, ignoreUpdate 1 and md5 "abc". The list keeps packages in first-seen order.
            HashMap<String, AppAction> midAppActionMap = new HashMap<String, AppAction>();
            while (cursor.moveToNext()) {
                // fetch each app info
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                long versioncode = Util.convertLong(cursor.getString(cursor.getColumnIndex("versionCode")));
                String action = cursor.getString(cursor.getColumnIndex("action"));
                String detail = cursor.getString(cursor.getColumnIndex("detail"));
                AppAction appAction = midAppActionMap.get(packageName);
                if (appAction == null) {
                    appAction = new AppAction();
                    midAppActionMap.put(packageName, appAction);
                    midAppActions.add(appAction);
                }
                appAction.setPackageName(packageName);
                // A version code of 0 is skipped, so a later row cannot overwrite a non-zero code
                // already set.
                if (versioncode != 0) {
                    appAction.setVersionCode(versioncode);
                }
                // convert each app info to AppAction
                if ("ignoreUpdate".equals(action)) {
                    appAction.setIgnoreUpdate(1);
                } else if ("lmd5".equals(action)) {
                    appAction.setMd5(detail);
                }
            }

        } catch (Exception e) {
            LogHelper.e(TAG, "upgradeFrom13To14", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Recreating LocalApps, filling it and dropping AppActions all happen in one transaction,
        // so a failure keeps the old table intact.
        try {
            db.beginTransaction();
            db.execSQL("drop table if EXISTS LocalApps");
            db.execSQL(CREATE_APP_ACTION_TABLE_SQL);
            if (midAppActions != null && midAppActions.size() > 0) {
                for (AppAction midAppAction : midAppActions) {
                    ContentValues values = new ContentValues();
                    values.put("packageName", midAppAction.getPackageName());
                    values.put("versionCode", midAppAction.getVersionCode());
                    values.put("ignoreUpdate", midAppAction.getIgnoreUpdate());
                    values.put("md5", midAppAction.getMd5());
                    db.insert("LocalApps", "", values);
                }
            }
            // The source table is dropped only after every insert has run in the same transaction.
            db.execSQL("drop table if EXISTS AppActions");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "upgradeFrom13To14", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Adds the new columns in one transaction; if any ALTER throws, none of them is kept and false
     * is returned.
     */
    private static boolean upgradeFrom14To15(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("ALTER TABLE LocalApps ADD 'versionName' TEXT");

            db.execSQL("ALTER TABLE 'application' ADD 'chinesize' TEXT");
            db.execSQL("ALTER TABLE 'application' ADD  'noAd' TEXT");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "upgradeFrom14To15", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Rebuilds AppProperty empty, discarding its existing rows.
     */
    private static boolean upgradeFrom15To16(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("drop table if EXISTS " + "AppProperty");
            db.execSQL(CREATE_APP_PROPERTY_TABLE_SQL);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "upgradeFrom15To16", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * All four ALTERs share one transaction; an exception from any of them rolls back the rest and
     * returns false.
     */
    private static boolean upgradeFrom16To17(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("ALTER TABLE LocalApps ADD 'versionName' TEXT");

            db.execSQL("ALTER TABLE 'application' ADD 'hasActivity' TEXT");
            db.execSQL("ALTER TABLE 'application' ADD  'hasGameCard' TEXT");
            db.execSQL("ALTER TABLE 'application' ADD  'hasStrategry' TEXT");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "upgradeFrom16To17", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Adds the hasBoon column to application; on failure the version stays 17, so checkUpgrade
     * rebuilds all tables.
     */
    private static boolean upgradeFrom17To18(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("ALTER TABLE 'application' ADD  'hasBoon' TEXT");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "upgradeFrom17To18", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
}
