/*
 * Stand-in for the host: the phone's media provider (authority "media"), which Robolectric lacks.
 * It keeps the images table (the MediaStore columns the app reads) in an in-memory SQLite
 * database: query, insert, and delete (which, as on a phone, also deletes the row's file). The
 * thumbnails table is empty. It also answers the scan the platform makes for a camera intent's
 * file:// output (MediaStore.scanFile: call "scan_file" with the path) with the file's own uri.
 * Register it with Robolectric.setupContentProvider(MediaStoreHost.class, "media").
 */
package com.lenovo.magicplus.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import java.io.File;

public class MediaStoreHost extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, mime_type TEXT,"
                + " latitude REAL, longitude REAL, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " _data TEXT, orientation INTEGER, bucket_id TEXT, bucket_display_name TEXT, _size INTEGER)");
        return true;
    }

    private static boolean isImages(Uri uri) {
        return uri.getPath().endsWith("/images/media");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return isImages(uri) ? db.query("images", projection, selection, args, null, null, sortOrder) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return isImages(uri) ? ContentUris.withAppendedId(uri, db.insert("images", null, values)) : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (!isImages(uri)) {
            return 0;
        }
        try (Cursor files = db.query("images", new String[] {"_data"}, selection, args, null, null, null)) {
            while (files.moveToNext()) {
                new File(files.getString(0)).delete();
            }
        }
        return db.delete("images", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
