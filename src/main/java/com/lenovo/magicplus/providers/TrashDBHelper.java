/*
 * Creates a SQLite database whose softdetail table links software entries, described by category,
 * vendor, names and package, to trash file paths. Any version change drops the table and recreates
 * it, which discards every stored row.
 */
package com.lenovo.magicplus.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.magicplus.util.Logger;

public class TrashDBHelper extends SQLiteOpenHelper {
    /**
     * This database has its own version and file name, so it upgrades independently of app.db even
     * though both numbers are 9.
     */
    private static int VERSION = 9;
    private static String DB_NAME = "filepath.db";

    public TrashDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("AppsTrashService", "TrashDBHelper : " + "onCreate()");
        db.execSQL("CREATE TABLE IF NOT EXISTS softdetail (_id INTEGER primary key autoincrement, category text,vendor text,"
                + "softChinesename text,softEnglishname text,packageName text,trashFilePath text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("AppsTrashService", "TrashDBHelper : " + "onUpgrade()");
        // oldVersion is ignored, so each upgrade resets the table no matter which version it
        // starts from.
        db.execSQL("DROP TABLE IF EXISTS softdetail");
        onCreate(db);
    }

}
