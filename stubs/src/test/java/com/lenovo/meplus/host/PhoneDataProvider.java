package com.lenovo.meplus.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for the phone's own content providers (media store, messages, call log, calendar):
 * the rows a test inserts are kept in an in-memory SQLite table per URI path (columns typed by the
 * first row), and queries run as SQL on them. Register it with Robolectric.setupContentProvider for the authority to serve.
 */
public class PhoneDataProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(Uri uri) {
        return ("t_" + TextUtils.join("_", rowId(uri) != null ? uri.getPathSegments().subList(0, uri.getPathSegments().size() - 1)
                : uri.getPathSegments())).replaceAll("[^A-Za-z0-9_]", "_");
    }

    /** The row id a URI such as content://sms/3 ends with, or null. */
    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? last : null;
    }

    private static String where(Uri uri, String selection) {
        String id = rowId(uri);
        return id == null ? selection : "_id=" + id + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY");
        for (String key : values.keySet()) {
            if (!"_id".equals(key)) {
                // typed like the phone's tables, so numbers match whether given as text or not
                Object value = values.get(key);
                columns.append(", ").append(key).append(value instanceof Number ? " INTEGER" : " TEXT");
            }
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table(uri) + " (" + columns + ")");
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        try {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
        } catch (RuntimeException noSuchTable) {
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
