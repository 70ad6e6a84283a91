/*
 * Exposes a SQLite database with three tables (apps, install and log) through a ContentProvider,
 * routing each URI to a table by the code sURIMatcher returns. DatabaseHelper creates the tables
 * and seeds apps from three parallel arrays. Any version upgrade drops and recreates every table,
 * so no data survives it. Insert and delete notify observers, and query attaches a notification
 * URI to the returned cursor. Update rewrites the selection for single-row install URIs.
 */
package com.lenovo.leos.appstore.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class AppsProvider extends ContentProvider {

    /**
     * Match codes returned by sURIMatcher. INSTALL_ID matches "install/<number>" and has its own
     * handling only in update.
     */
    public static final int APPS = 1;

    public static final int INSTALL = 2;

    public static final int LOG = 3;
    public static final int INSTALL_ID = 4;

    /**
     * Parallel to PRE_APPS. initDeafaultValue reads APPID and VERSION_CODE at the same index as
     * the package name, so all three arrays must stay the same length; each holds 36 entries now.
     */
    private static final int[] VERSION_CODE = { 8, 3, 4, 2, 1, 6, 17, 3, 11,// 9
            5, 307, 35, 8, 8, 8, 9, 1, 9,// 18
            1, 14, 3, 11, 19, 1, 1, 4,// 26
            4, 1, 1, 1, 1, 1, 20, 1,// 34
            1, 1 };
    private static final int[] APPID = { 2174, 53771, 2313, 28158, 2144, 2202,
            53863, 2329, 2192, 2231, 2106, 53825, 2297, 2183, 2220, 2257, 2289,
            9620, 27629, 22688, 25946, 26017, 35935, 38558, 38578, 27116, 38159,
            38463, 38486, 38507, 38518, 38528, 38538, 38548, 51296, 100020 };

    private static final String[] PRE_APPS = { "com.lenovo.leos.lephone.music",
            "com.eg.android.AlipayGphone", "com.android.calculator2",
            "com.hexin.app.android", "com.renren.mobile.android",
            "com.sina.mobile.news", "com.android.pushvideo",
            "com.mapabc.minimap", "com.gameMain.android.GAND.GMainASP3_CN",
            "com.pip.android", "com.dianping.v1", "com.sina.weibo.lephone",
            "com.youku.w100", "com.kaixin001.activity",
            "com.lenovo.netresources", "com.sohu.inputmethod.sogou",
            "com.hanvon.inputmethod.calla", "com.tencent.gqq2008.ui",
            "com.autonavi.xmgd.activity", "com.taobao.taobao",
            "tencent.qqgame.lord", "com.youdao.dict", "com.lenovo.lepub",
            "alterforce.jewellust_ch", "goodteamstudio.sohuvideo.full.chs",
            "ctrip.android.view", "com.lenovo.leos.appstore",
            "com.lenovo.bakrestore", "com.lenovo.leos.contentmanager",
            "com.android.mails", "com.android.packageinstaller",
            "com.lenovo.leos.payment", "com.lenovo.leos.pushengine",
            "com.lenovo.leos.pushsetting", "dopool.cctv", "com.hyfsoft" };

    private SQLiteDatabase mDB;
    private static final String DATABASE_NAME = "appstore.db";
    /**
     * Raising this triggers onUpgrade, which wipes all three tables.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String tag = "RK_AppStore";

    private DatabaseHelper dbHelper;

    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI("com.lenovo.provider.appstore.appinfo.magicplus", "apps", APPS);
        sURIMatcher.addURI("com.lenovo.provider.appstore.appinfo.magicplus", "install", INSTALL);
        // The "#" wildcard matches only a numeric segment, which update relies on when it parses
        // the id.
        sURIMatcher.addURI("com.lenovo.provider.appstore.appinfo.magicplus", "install/#", INSTALL_ID);
        sURIMatcher.addURI("com.lenovo.provider.appstore.appinfo.magicplus", "log", LOG);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs only from onCreate, so the seed rows come back on first creation and after every
         * drop and recreate, including a delete of the whole data set.
         */
        private void initDeafaultValue(SQLiteDatabase db) {
            int i = 0;
            for (String pkg : PRE_APPS) {
                ContentValues values = new ContentValues();
                values.put("pkgname", pkg);
                values.put("appid", APPID[i]);
                values.put("version", VERSION_CODE[i]);
                db.insert("apps", "appstore", values);
                i++;
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // UNIQUE ON CONFLICT REPLACE on pkgname and on appid means an insert repeating either
            // value deletes the old row and adds a new one with a fresh _id instead of failing.
            db.execSQL("CREATE TABLE " + "apps" + " ( " +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "pkgname" + " TEXT UNIQUE ON CONFLICT REPLACE," +
                    "appid" + " TEXT UNIQUE ON CONFLICT REPLACE," +
                    "version" + " TEXT," +
                    "apptype" + " TEXT default \"other\"," +
                    "lite_version" + " INTEGER default \"0\"" +
                    ");");
            // A second insert with the same durl replaces the earlier install row.
            db.execSQL("CREATE TABLE " + "install" + " ( " +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "appId" + " TEXT," +
                    "page" + " TEXT," +
                    "durl" + " TEXT UNIQUE ON CONFLICT REPLACE," +
                    "apkname" + " TEXT," +
                    "ispay" + " TEXT" + ");");
            db.execSQL("CREATE TABLE " + "log" + " ( " +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "TAG" + " TEXT," +
                    "msg" + " TEXT," +
                    "time" + ");");
            initDeafaultValue(db);
        }

        /**
         * Drops and rebuilds all three tables and then reseeds apps. It is shared by onUpgrade and
         * by delete on the data-set URI.
         */
        public void onUpdate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS apps");
            db.execSQL("DROP TABLE IF EXISTS install");
            db.execSQL("DROP TABLE IF EXISTS log");
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(tag, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            onUpdate(db);
        }

    }

    @Override
    public boolean onCreate() {
        try {
            dbHelper = new DatabaseHelper(getContext(), DATABASE_NAME, null,
                    DATABASE_VERSION);
            mDB = dbHelper.getWritableDatabase();
        } catch (Error e) {

        }
        return (mDB == null) ? false : true;
    }

    @Override
    public String getType(Uri uri) {
        return "type";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        // The data-set URI resets the whole database. The count stays 0 and no change is notified.
        if (0 == uri.compareTo(DataSet.CONTENT_URI)) {
            dbHelper.onUpdate(mDB);
        } else {
            switch (sURIMatcher.match(uri)) {
            case APPS:
                count = mDB.delete("apps", selection,
                        selectionArgs);
                break;
            case INSTALL:
                count = mDB.delete("install", selection,
                        selectionArgs);
                break;
            case LOG:
                count = mDB.delete("log", selection,
                        selectionArgs);
                break;
            case UriMatcher.NO_MATCH:
                throw new IllegalArgumentException("Unknow Uri");
            // INSTALL_ID lands here, deleting nothing while still sending the notification below.
            default:
                break;
            }
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = -1;
        Uri resultUri = null;
        ContentValues initialValues = (values != null) ? new ContentValues(
                values) : new ContentValues();

        if (sURIMatcher.match(uri) == APPS) {
            rowId = mDB.insert("apps",
                    "app", initialValues);
            if (rowId > 0) {
                // The returned URI is built on the matching DataSet content URI plus the new row
                // id, e.g. row 5 gives that URI with "/5" appended.
                resultUri = Uri.withAppendedPath(DataSet.Apps.CONTENT_URI, ""
                        + rowId);
            }
        } else if (sURIMatcher.match(uri) == INSTALL) {
            rowId = mDB.insert("install",
                    "install", initialValues);
            if (rowId > 0) {
                resultUri = Uri.withAppendedPath(DataSet.Install.CONTENT_URI,
                        "" + rowId);
            }
        }else if (sURIMatcher.match(uri) == LOG) {
            rowId = mDB.insert("log",
                    "log", initialValues);
            if (rowId > 0) {
                resultUri = Uri.withAppendedPath(DataSet.LogDB.CONTENT_URI,
                        "" + rowId);
            }
        } else {
            throw new IllegalArgumentException("Unknown URL:" + uri);
        }

        if (null != resultUri) {
            getContext().getContentResolver().notifyChange(resultUri, null);
        }
        return resultUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        Log.d(tag, String.format("query uri(%s)", uri.toString()));
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;

        if (sURIMatcher.match(uri) == APPS) {
            qb.setTables("apps");
        } else if (sURIMatcher.match(uri) == INSTALL) {
            qb.setTables("install");
        } else if (sURIMatcher.match(uri) == LOG) {
            qb.setTables("log");
        } else {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id DESC" : sortOrder;
        if (mDB == null) {
            mDB = dbHelper.getWritableDatabase();
            if (mDB == null) {
                return c;
            }
        }
        c = qb.query(mDB, projection, selection, selectionArgs,
                /* groupBy */null, /* having */null, orderBy, null);

        if (c != null) {
            // Lets the cursor observe the queried URI so change notifications reach it.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        switch (sURIMatcher.match(uri)) {
        case INSTALL:
        case INSTALL_ID:
            // For an id URI the caller's selection is joined to the id test. Example: "page = ?"
            // on install/7 becomes "( page = ? ) AND  ( _id = 7 ) ". Without a selection only the
            // id test remains.
            if (null != selection) {
                if (sURIMatcher.match(uri) != INSTALL_ID) {
                    selection = "( " + selection + " )";
                } else {
                    selection = "( " + selection + " ) AND ";
                }
            } else {
                // An empty selection on the install URI adds no WHERE clause, so every install row
                // is updated.
                selection = "";
            }
            if(sURIMatcher.match(uri) == INSTALL_ID) {
                // Path segment 0 is "install" and segment 1 is the numeric id.
                long rowId = Long.parseLong(uri.getPathSegments().get(1));
                selection = selection + " ( " + "_id"
                        + " = " + rowId + " ) ";
            }
            count = mDB.update("install", values, selection,
                    selectionArgs);
            break;
        case APPS:
            count = mDB.update("apps", values, selection,
                    selectionArgs);
            break;
        case LOG:
            count = mDB.update("log", values, selection,
                    selectionArgs);
            break;
        }
        return count;
    }

}
