/*
 * Opens and creates a SQLite database with one table of installed-app records, keyed uniquely by
 * package name. A schema version change drops the table and rebuilds it empty, so stored rows
 * never survive an upgrade.
 */
package com.lenovo.magicplus.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.magicplus.util.Logger;

public class AppsDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened.
     */
    private static int VERSION = 9;
    private static String DB_NAME = "app.db";

    public AppsDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("AppsService","AppsDBHelper : "+"onCreate()");
        // Because package_name is UNIQUE, inserting a second row for the same package fails unless
        // the insert names a conflict strategy.
        db.execSQL("CREATE TABLE IF NOT EXISTS app (id INTEGER primary key autoincrement, package_name text UNIQUE,"
                +"app_name text,version_name text,version_code text,install_time text,path text,is_system text,"
                +"is_sdcard text,size text,is_hidden text,is_inlauncher text,installlocation text,can_hide text,"
                +"ignore_update text,can_move text,sha1 text,cert_md5 text,icon text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("AppsService","AppsDBHelper : "+"onUpgrade()");
        db.execSQL("DROP TABLE IF EXISTS app");
        onCreate(db);
    }

}
