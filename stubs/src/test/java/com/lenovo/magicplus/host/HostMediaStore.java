/*
 * Stand-in for the host's media provider (authority "media"), which Robolectric lacks: SQLite tables
 * for content://media/external/{audio,video,images}/media, .../{video,images}/thumbnails and .../file, with the
 * MediaStore columns the app reads. Rows are what the host's media scanner would have indexed; tests
 * add them with insert(). delete(), as on a phone, also deletes the rows' files. It also answers the
 * scan the platform makes for a camera intent's file:// output (MediaStore.scanFile: call "scan_file"
 * with the path) with the file's own uri.
 * Register it with Robolectric.setupContentProvider(HostMediaStore.class, "media"), and with Scanner.register the host's
 * media scanner, which files the files the app asks it to scan (ACTION_MEDIA_SCANNER_SCAN_FILE) in it.
 */
package com.lenovo.magicplus.host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.util.List;

public class HostMediaStore extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, title TEXT,"
            + " _display_name TEXT, artist TEXT, mime_type TEXT, duration INTEGER, video_id INTEGER,"
            + " bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER, orientation INTEGER,"
            + " latitude REAL, longitude REAL, datetaken INTEGER, image_id INTEGER, is_ringtone INTEGER, is_alarm INTEGER, is_music INTEGER, album TEXT, album_id INTEGER,"
            + " composer TEXT, track INTEGER, year INTEGER, bookmark INTEGER, description TEXT, isprivate INTEGER, width INTEGER,"
            + " height INTEGER, kind INTEGER)";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"audio_media", "video_media", "images_media", "video_thumbnails", "images_thumbnails", "file"}) {
            db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
        }
        return true;
    }

    /** content://media/external/audio/media[/id] -> audio_media (and _id = id). */
    private String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int end = TextUtils.isDigitsOnly(segments.get(segments.size() - 1)) ? segments.size() - 1 : segments.size();
        return TextUtils.join("_", segments.subList(1, end));
    }

    private String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (!TextUtils.isDigitsOnly(last)) {
            return selection;
        }
        return "_id = " + Long.parseLong(last) + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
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
    public int delete(Uri uri, String selection, String[] args) {
        try (Cursor files = db.query(table(uri), new String[] {"_data"}, where(uri, selection), args, null, null, null)) {
            while (files.moveToNext()) {
                if (files.getString(0) != null) {
                    new File(files.getString(0)).delete();
                }
            }
        }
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

    /**
     * The host's media scanner: files a scanned file in the table for its type (audio, video, images, else files)
     * with its path, name, title, size, type and times, as a phone's scanner does; a file scanned again is updated.
     */
    public static class Scanner extends BroadcastReceiver {
        /** Registers the scanner for the phone's scan requests (a file: uri). */
        public static void register(Context context) {
            IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scan.addDataScheme("file");
            context.registerReceiver(new Scanner(), scan);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            File file = new File(intent.getData().getPath());
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            String kind = type == null ? "" : type.substring(0, type.indexOf('/'));
            Uri table = kind.equals("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : kind.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : kind.equals("image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", name);
            row.put("title", dot > 0 ? name.substring(0, dot) : name);
            row.put("_size", file.length());
            row.put("mime_type", type);
            row.put("date_added", System.currentTimeMillis() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            if (context.getContentResolver().update(table, row, "_data = ?", new String[] {file.getPath()}) == 0) {
                context.getContentResolver().insert(table, row);
            }
        }
    }
}
