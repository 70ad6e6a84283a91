/*
 * Creates and versions a SQLite database of received-file records, each with a time, name,
 * category and saved path. An upgrade drops the table and recreates it empty.
 */
package com.lenovo.magicplus.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.magicplus.util.Logger;

public class ReceivedDBHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade runs only when a database stored at a lower version is opened, so it is reached
     * only after this number is raised.
     */
    private static int VERSION = 1;
    private static String DB_NAME = "received.db";

    public ReceivedDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("AppsReceivedService","ReceivedDBHelper : "+"onCreate()");
        // The _id column name is the one Android's CursorAdapter requires for cursors over this
        // table.
        db.execSQL("CREATE TABLE IF NOT EXISTS receivedfile (_id INTEGER primary key autoincrement, receivedTime BIGINT,name TEXT,"
                +"category TEXT,savedPath TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("AppsReceivedService","ReceivedDBHelper : "+"onUpgrade()");
        db.execSQL("DROP TABLE IF EXISTS receivedfile");
        onCreate(db);
    }

}
