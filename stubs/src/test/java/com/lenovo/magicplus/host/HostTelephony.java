/*
 * Stand-in for the phone's telephony providers (authorities "sms", "mms" and "call_log"), which
 * Robolectric lacks: SQLite tables with the columns the app reads. Rows are what the phone would
 * have stored; tests add them with insert(), which notifies observers as the phone does.
 * Register it with Robolectric.setupContentProvider(HostTelephony.class, "sms") (and "mms", "call_log").
 */
package com.lenovo.magicplus.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class HostTelephony extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT,"
                + " date INTEGER, type INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, msg_box INTEGER,"
                + " read INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE call_log (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER, new INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getAuthority();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
