/*
 * Serves HTTP GET requests under /api/v1/music by querying the Android MediaStore audio tables
 * through the resolver field and writing the results as JSON. _doGet splits the request path into
 * segments and sends each request to one handler: all tracks, one track by numeric id, ringtones,
 * albums, the songs of one album, artists or one artist's albums, genres with song counts, or a
 * version string. The track handlers share the projection field and build the same object for each
 * track, combining music metadata with file metadata. That file metadata includes a storage URI
 * and a domain taken from the host parameter or the connection's local address. The list handlers
 * wrap their rows as {"total": n, "data": [...]} and close each cursor before writing. POST
 * requests are handed to doDelete only when _method is delete.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.utils.PinyinUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only instance state is baseUri and projection, and no shown code reassigns either one.
 * doGetAlbum and doGetMusicByArtist each declare a local array named projection that shadows the
 * field inside those methods.
 */
public class MusicGetSrvlt extends BaseServlet {

    private static final long serialVersionUID = -6289279863691713608L;
    private static final String TAG = "MusicGetSrvlt";
    /**
     * External audio table that doGetAllMusic, doGetMusicByAlbum and doGetMusicByMusicId query.
     * doVersion names the same URI directly, and doGetAllRingtones uses the internal table
     * instead.
     */
    private Uri baseUri = Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Columns shared by the four track handlers. Every column they look up with getColumnIndex
     * must appear here: for an absent name getColumnIndex returns -1, and getString(-1) then
     * throws instead of returning null.
     */
    private String[] projection = { MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.COMPOSER,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.BOOKMARK };

    /**
     * JSON keys for the music half of each track object. Genre, bitrate, sampling rate, stream
     * size, channel and desc are always put with null. With org.json, put(name, null) removes the
     * mapping, so those keys never appear in the output. The same happens to any other key whose
     * cursor value is null.
     */
    private static final String MUSIC_ID = "music_id";
    private static final String MUSIC_NAME = "music_name";
    private static final String MUSIC_ALBUM = "music_album";
    private static final String MUSIC_ARTIST = "music_artist";
    private static final String MUSIC_FIRST_CHAR = "music_firstchar";
    private static final String MUSIC_DURATION = "music_duration";
    private static final String MUSIC_COMPOSER = "music_composer";
    private static final String MUSIC_GENRE = "music_genre";
    private static final String MUSIC_PUBLISHDATE = "music_publishdate";
    private static final String MUSIC_BITRATE = "music_bitrate";
    private static final String MUSIC_SAMPLING_RATE = "music_sampling_rate";
    private static final String MUSIC_STREAM_SIZE = "music_strean_size";
    private static final String MUSIC_CHANNEL = "music_channel";
    private static final String MUSIC_TRACK = "music_track";
    private static final String MUSIC_BOOKMARK = "music_bookmark";
    private static final String MUSIC_DESC = "music_desc";

    /**
     * Keys for the file half of each track object. They go into the same JSONObject as the MUSIC_
     * keys, so a single object carries both sets, and FILE_ID repeats the MUSIC_ID value.
     */
    private static final String FILE_ID = "file_id";
    private static final String FILE_TITLE = "file_title";
    private static final String FILE_NAME = "file_name";
    private static final String FILE_SIZE = "file_size";
    private static final String FILE_HASH = "file_hash";
    private static final String FILE_EXT = "file_ext";
    private static final String FILE_TYPE = "file_type";
    private static final String FILE_MIME = "file_mimetype";
    private static final String FILE_PATH = "file_device_path";
    private static final String FILE_STATUS = "file_save_status";
    private static final String FILE_STOREKEY = "file_storekey";
    private static final String FILE_DOMAIN = "file_domain";
    private static final String FILE_URI = "file_uri";
    private static final String FILE_CREATE = "file_createtime";
    private static final String FILE_UPLOAD = "file_uploadtime";
    private static final String FILE_EDIT = "file_edittime";

    /**
     * Album keys, filled by doGetAlbum and by the album branch of doGetMusicByArtist.
     */
    private static final String ALBUM_ID = "album_id";
    private static final String ALBUM_NAME = "album_name";
    private static final String ALBUM_FIRSTCHAR = "album_firstchar";
    private static final String ALBUM_ARTISTS = "album_artists";
    private static final String ALBUM_MUSICNUM = "album_musicnum";

    /**
     * Keys for the plain artist list in doGetMusicByArtist.
     */
    private static final String ARTIST_ID = "artist_id";
    private static final String ARTISTS_NAME = "artists_name";
    private static final String ARTISTS_FIRSTCHAR = "artists_firstchar";

    /**
     * Genre keys written by doGetGenre.
     */
    private static final String GENRE_NAME = "genre_name";
    private static final String GENRE_FIRSTCHAR = "genre_firstchar";
    private static final String GENRE_MUSICNUM = "genre_musicnum";
    private static final String GENRE_ID = "genre_id";

    /**
     * THUMBNAIL maps to a nested object that holds the other THUMB_ keys. Only doGetAlbum builds
     * it, and only when the album art file exists.
     */
    private static final String THUMBNAIL = "thumbnail";
    private static final String THUMB_TYPE = "thumbnail_type";
    private static final String THUMB_DOMAIN = "thumbnail_domain";
    private static final String THUMB_URI = "thumbnail_uri";
    private static final String THUMB_WIDTH = "thumbnail_width";
    private static final String THUMB_HEIGHT = "thumbnail_height";

    private void doGetMusicByGenre(HttpServletRequest req,
            HttpServletResponse resp) throws IOException {

    }

    /**
     * Writes every genre that has at least one mapped song, with its name, first char and song
     * count. It does not read the host parameter or any paging parameters.
     */
    private void doGetGenre(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("text/html");

        Uri genreUri = Audio.Genres.EXTERNAL_CONTENT_URI;
        // Under UNION ALL, SQLite names the result columns after the first select, so the alias
        // count given here is the name the loop later finds with getColumnIndex("count").
        String[] projection1 = { Audio.Genres._ID, Audio.Genres.NAME, " -1 as count " };
        // The selection closes the provider's WHERE clause and appends a
        // union with the genres grouped by their song count.
        // The "_id<0" half matches no genre, so every row comes from the union. The three
        // projected columns have to line up with the union's select, which gives the audio_genres
        // columns plus count. The constant -1 only fills the count slot of the empty half. The
        // inner join leaves out genres with no mapped song.
        Cursor cursor = resolver
                .query(genreUri,
                        projection1,
                        "_id<0)"
                                + " union all select * from " + "(select audio_genres.*," +
                                " count(*) as count from audio_genres inner join audio_genres_map"
                                + " on (audio_genres._id=audio_genres_map.genre_id)"
                                + " group by audio_genres_map.genre_id "
                                , null, null);
        PrintWriter out = resp.getWriter();

        try {
            JSONArray dataArr = new JSONArray();

            int totalnum = 0;

            // With a null cursor or zero rows, the loop is skipped and the response is
            // {"total":0,"data":[]}.
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    JSONObject dataObj = new JSONObject();
                    String name = cursor
                            .getString(cursor
                            .getColumnIndex(Audio.Genres.NAME));
                    // The first char comes from PinyinUtil for the genre name. A null name is
                    // passed on as is.
                    String firstChar = PinyinUtil.getFirstChar(name);
                    // The count is read with getString, so clients receive it as a JSON string
                    // such as "12" rather than a number.
                    String count = cursor.getString(cursor
                            .getColumnIndex("count"));
                    dataObj.put(GENRE_NAME, name);
                    dataObj.put(GENRE_FIRSTCHAR, firstChar);
                    dataObj.put(GENRE_MUSICNUM, count);
                    dataArr.put(dataObj);
                }
                // total is the number of genre rows, which is the same as the length of dataArr.
                totalnum = cursor.getCount();
            }

            // The cursor is closed before the JSON is serialized, because only dataArr is needed
            // after the loop.
            if (null != cursor) {
                cursor.close();
            }

            JSONObject result = new JSONObject();
            result.put("total", totalnum);
            result.put("data", dataArr);

            resp.setStatus(HttpServletResponse.SC_OK);
            out.write(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists all external albums with their name, artist and song count. It adds a thumbnail object
     * whose size is read from the album art file, when that file exists.
     */
    private void doGetAlbum(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("text/html");

        Uri albumUri = Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { Audio.Albums._ID,
                Audio.Albums.ALBUM, Audio.Albums.ARTIST,
                Audio.Albums.NUMBER_OF_SONGS, Audio.Albums.ALBUM_ART };
        PrintWriter out = resp.getWriter();

        String host = req.getParameter("host");
        if (TextUtils.isEmpty(host)) {
            host = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
        }

        try {
            JSONArray dataArr = new JSONArray();
            // No selection and no sort order, so the result holds every album in the provider's
            // default order.
            Cursor cursor = resolver.query(albumUri, projection, null, null, null);

            int totalnum = 0;

            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    JSONObject dataObj = new JSONObject();
                    String album_name = cursor.getString(cursor
                            .getColumnIndex(Audio.Albums.ALBUM));
                    String album_firstchar = PinyinUtil
                            .getFirstChar(album_name);
                    String artists_name = cursor.getString(cursor
                            .getColumnIndex(Audio.Albums.ARTIST));
                    String album_musicnum = cursor.getString(cursor
                            .getColumnIndex(Audio.Albums.NUMBER_OF_SONGS));
                    // ALBUM_ART holds a file path and can be null for albums without art. In that
                    // case no thumbnail key is added.
                    String iconFilePath = cursor.getString(cursor
                            .getColumnIndex(Audio.Albums.ALBUM_ART));
                    dataObj.put(ALBUM_NAME, album_name);
                    dataObj.put(ALBUM_FIRSTCHAR, album_firstchar);
                    dataObj.put(ALBUM_ARTISTS, artists_name);
                    dataObj.put(ALBUM_MUSICNUM, album_musicnum);
                    Log.d(TAG, "ALBUM_ART is " + iconFilePath);
                    if (null != iconFilePath) {
                        File file = new File(iconFilePath);
                        // The stored path can point to a file that no longer exists, so the
                        // thumbnail is added only after checking the file is on disk.
                        if (file.exists()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // With inJustDecodeBounds set, decodeFile reads only the image header
                            // and fills outWidth and outHeight without allocating pixels. It
                            // returns null, which is why the result is ignored. On a decode error
                            // both sizes are -1, and the thumbnail then reports "-1".
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getPath(),
                                    options);
                            JSONObject thumbnailobj = new JSONObject();
                            // The art path is appended without URL encoding, so "/a/b.jpg" becomes
                            // "/api/v1/file/storage/a/b.jpg". Track file URIs, by contrast, encode
                            // the path.
                            String iconUri = "/api/v1/file/storage" + iconFilePath;
                            // Width and height are sent as strings, for example "300".
                            String width = String.valueOf(options.outWidth);
                            String height = String.valueOf(options.outHeight);
                            // The type is always image/jpeg, whatever the art file's real format.
                            thumbnailobj.put(THUMB_TYPE, "image/jpeg");
                            thumbnailobj.put(THUMB_DOMAIN, host);
                            thumbnailobj.put(THUMB_URI, iconUri);
                            thumbnailobj.put(THUMB_WIDTH, width);
                            thumbnailobj.put(THUMB_HEIGHT, height);
                            dataObj.put(THUMBNAIL, thumbnailobj);
                        }
                    }
                    dataArr.put(dataObj);
                }
                // total counts albums returned, including those without a thumbnail.
                totalnum = cursor.getCount();
            }

            if (null != cursor) {
                cursor.close();
            }

            JSONObject result = new JSONObject();
            result.put("total", totalnum);
            result.put("data", dataArr);

            resp.setStatus(HttpServletResponse.SC_OK);
            // Same "<" escaping as the track lists, which keeps the JSON values unchanged.
            out.write(result.toString().replace("<", "\\u003c"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every track in external storage, or one page of tracks when both start and size are
     * digit strings. Each track is one object with both the music keys and the file keys.
     */
    private void doGetAllMusic(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {

        Log.d(TAG, "doGetMusic");
        final String storageState = Environment.getExternalStorageState();
        Log.d(TAG, "doGetMusic " + storageState);
        // When storage is not mounted, the body is only the text from doGenerateSdcardErr.
        // Encoding and content type are not set in this branch, so the values _doGet already set
        // apply.
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            try {
                resp.getWriter().write(doGenerateSdcardErr(storageState));
            } catch (IOException e) {
                Log.d(TAG, "IOException " + e.toString());
            }
        } else {
            resp.setCharacterEncoding("utf-8");
            resp.setContentType("text/html");

            PrintWriter out = resp.getWriter();

            String sortorder = null;
            String start = req.getParameter("start");
            String size = req.getParameter("size");
            // Only plain numbers may go into the raw LIMIT clause.
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
                    && TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)) {
                // Example: start=20 and size=10 give the sort order "_id limit 20,10". That sorts
                // by _id ascending, skips 20 rows and returns the next 10. If either parameter is
                // missing or has a non-digit, the sort order stays null and all rows come back in
                // default order.
                sortorder = "_id" + " limit " + start + "," + size;
            }

            // The domain for FILE_DOMAIN, chosen as in doGetAlbum: the host parameter, or the
            // local address and port.
            String host = req.getParameter("host");
            if (TextUtils.isEmpty(host)) {
                host = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
            }

            JSONArray dataArr = new JSONArray();

            try {
                Cursor cursor = resolver.query(baseUri, projection, null, null,
                        sortorder);

                // total is the number of rows in this cursor. With paging it is at most size, not
                // the size of the whole library.
                int totalnum = 0;

                if (null != cursor && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media._ID));
                        String music_name = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String music_album = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        String music_artist = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        // The first char is taken from the title, so it is the title's initial,
                        // not the artist's or the album's.
                        String music_first_char = PinyinUtil
                                .getFirstChar(music_name);
                        String music_duration = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String music_composer = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.COMPOSER));
                        String music_publishdate = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.YEAR));
                        String music_track = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TRACK));
                        String music_bookmark = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.BOOKMARK));
                        String path = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                        // The File object only supplies a name and a hash. Nothing here touches
                        // the disk.
                        File file = new File(path);
                        String file_title = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String file_name = file.getName();
                        String file_size = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.SIZE));
                        // File.hashCode is computed from the path string, so a track keeps the
                        // same hash while its path stays the same, and the hash changes when the
                        // file moves.
                        String file_hash = Integer.toString(file.hashCode());
                        // The extension is the text after the last dot: "song.mp3" gives "mp3" and
                        // "a.tar.gz" gives "gz". A name with no dot, such as "track", gives the
                        // whole name, because split then returns one element.
                        String file_ext = file_name
                                .split("\\.")[file_name.split("\\.").length - 1];
                        // The type is fixed as "music" here. doGetAllRingtones writes "ringtone"
                        // instead.
                        String file_type = "music";
                        String file_mime = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                        // This reads the same DATA column as path, so file_path and the File name
                        // describe the same file.
                        String file_path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                        // URLEncoder escapes the separators too: "/Music/a b.mp3" becomes
                        // "/api/v1/file/storage%2FMusic%2Fa+b.mp3".
                        String file_uri = "/api/v1/file/storage" +
                                URLEncoder.encode(file_path, "utf-8");
                        // DATE_ADDED and DATE_MODIFIED are MediaStore times in seconds. The "000"
                        // appended below turns them into millisecond strings.
                        String file_createtime = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                        String file_edittime = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));

                        JSONObject dataObj = new JSONObject();
                        dataObj.put(MUSIC_ID, id);
                        dataObj.put(MUSIC_NAME, music_name);
                        dataObj.put(MUSIC_ALBUM, music_album);
                        dataObj.put(MUSIC_ARTIST, music_artist);
                        dataObj.put(MUSIC_FIRST_CHAR, music_first_char);

                        Log.d(TAG, "musicDuration IS " + music_duration);
                        // DURATION is in milliseconds and is cut down to whole seconds by integer
                        // division, so "215000" gives 215 and "1999" gives 1. A null or non-digit
                        // value gives 0. The isDigitsOnly check keeps parseInt from receiving text
                        // such as "-5".
                        if (null != music_duration &&
                                TextUtils.isDigitsOnly(music_duration)) {
                            int duration = Integer.parseInt(music_duration) / 1000;
                            dataObj.put(MUSIC_DURATION, duration);
                        } else {
                            dataObj.put(MUSIC_DURATION, 0);
                        }

                        dataObj.put(MUSIC_COMPOSER, music_composer);
                        // Putting null removes the key, so music_genre is absent from every track
                        // object.
                        dataObj.put(MUSIC_GENRE, null);
                        dataObj.put(MUSIC_PUBLISHDATE, music_publishdate);
                        dataObj.put(MUSIC_BITRATE, null);
                        dataObj.put(MUSIC_SAMPLING_RATE, null);
                        dataObj.put(MUSIC_STREAM_SIZE, null);
                        dataObj.put(MUSIC_CHANNEL, null);
                        dataObj.put(MUSIC_TRACK, music_track);
                        dataObj.put(MUSIC_BOOKMARK, music_bookmark);
                        dataObj.put(MUSIC_DESC, null);

                        dataObj.put(FILE_ID, id);
                        dataObj.put(FILE_TITLE, file_title);
                        dataObj.put(FILE_NAME, file_name);
                        dataObj.put(FILE_SIZE, file_size);
                        dataObj.put(FILE_HASH, file_hash);
                        dataObj.put(FILE_EXT, file_ext);
                        dataObj.put(FILE_TYPE, file_type);
                        dataObj.put(FILE_MIME, file_mime);
                        dataObj.put(FILE_PATH, file_path);
                        // The save status is always "1" for every track listed.
                        dataObj.put(FILE_STATUS, "1");
                        // Every record gets the same fixed store key string, whatever the track.
                        dataObj.put(FILE_STOREKEY, "A3DE43F5F029BF887F6C93F8F36C93E1");
                        dataObj.put(FILE_DOMAIN, host);
                        dataObj.put(FILE_URI, file_uri);
                        // Appending three zeros scales seconds to milliseconds as text, so "1500"
                        // becomes "1500000". The upload time reuses the edit time.
                        dataObj.put(FILE_CREATE, file_createtime + "000");
                        dataObj.put(FILE_UPLOAD, file_edittime + "000");
                        dataObj.put(FILE_EDIT, file_edittime + "000");
                        dataArr.put(dataObj);
                    }

                    totalnum = cursor.getCount();
                }

                // The cursor is closed before serialization. Only dataArr and totalnum are used
                // after this point.
                if (null != cursor) {
                    cursor.close();
                }

                JSONObject result = new JSONObject();
                result.put("total", totalnum);
                result.put("data", dataArr);

                resp.setStatus(HttpServletResponse.SC_OK);
                // "<" only occurs inside JSON strings, so the \u003c escape keeps the same data.
                out.write(result.toString().replace("<", "\\u003c"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like doGetAllMusic, with the same paging, host and per-track object, but reads the
     * internal audio table and keeps only rows marked as ringtones. It writes "ringtone" as the
     * file type.
     */
    private void doGetAllRingtones(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {

        Log.d(TAG, "doGetAllRingtones");
        final String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            try {
                resp.getWriter().write(doGenerateSdcardErr(storageState));
            } catch (IOException e) {
                Log.d(TAG, "IOException " + e.toString());
            }
        } else {
            resp.setCharacterEncoding("utf-8");
            resp.setContentType("text/html");

            PrintWriter out = resp.getWriter();

            String sortorder = null;
            String start = req.getParameter("start");
            String size = req.getParameter("size");

            // Only plain numbers may go into the raw LIMIT clause.
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
                    && TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)) {
                // Built the same way as in doGetAllMusic: "start=0&size=5" gives "_id limit 0,5".
                sortorder = "_id" + " limit " + start + "," + size;
            }

            String host = req.getParameter("host");
            if (TextUtils.isEmpty(host)) {
                host = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
            }

            JSONArray dataArr = new JSONArray();

            try {
                // The flag value "1" is bound as a selection argument, so only rows with
                // IS_RINGTONE = 1 are returned.
                Cursor cursor = resolver.query(Audio.Media.INTERNAL_CONTENT_URI,
                        projection, Media.IS_RINGTONE + "=?",
                        new String[] { "1" }, sortorder);

                // With paging, total counts only the ringtones on this page.
                int totalnum = 0;
                if (null != cursor && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media._ID));
                        String music_name = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String music_album = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        String music_artist = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String music_first_char = PinyinUtil
                                .getFirstChar(music_name);
                        String music_duration = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String music_composer = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.COMPOSER));
                        String music_publishdate = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.YEAR));
                        String music_track = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TRACK));
                        String music_bookmark = cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.BOOKMARK));
                        String path = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                        // As with music, the File is used only for its name and its path-based
                        // hash.
                        File file = new File(path);
                        String file_title = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String file_name = file.getName();
                        String file_size = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.SIZE));
                        String file_hash = Integer.toString(file.hashCode());
                        // Same extension rule as for music: the text after the last dot, or the
                        // whole name when there is no dot.
                        String file_ext = file_name
                                .split("\\.")[file_name.split("\\.").length - 1];
                        // This type value is the only file field that tells ringtone records apart
                        // from music records in the output.
                        String file_type = "ringtone";
                        String file_mime = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                        String file_path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                        // Same encoded storage URI form as for music tracks.
                        String file_uri = "/api/v1/file/storage"
                                + URLEncoder.encode(file_path, "utf-8");
                        String file_createtime = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                        String file_edittime = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));

                        JSONObject dataObj = new JSONObject();
                        dataObj.put(MUSIC_ID, id);
                        dataObj.put(MUSIC_NAME, music_name);
                        dataObj.put(MUSIC_ALBUM, music_album);
                        dataObj.put(MUSIC_ARTIST, music_artist);
                        dataObj.put(MUSIC_FIRST_CHAR, music_first_char);
                        Log.d(TAG, "musicDuration IS " + music_duration);
                        // Milliseconds are turned into whole seconds, with 0 as the fallback, the
                        // same as for music.
                        if (null != music_duration && TextUtils.isDigitsOnly(music_duration)) {
                            int duration = Integer.parseInt(music_duration) / 1000;
                            dataObj.put(MUSIC_DURATION, duration);
                        } else {
                            dataObj.put(MUSIC_DURATION, 0);
                        }
                        dataObj.put(MUSIC_COMPOSER, music_composer);
                        dataObj.put(MUSIC_GENRE, null);
                        dataObj.put(MUSIC_PUBLISHDATE, music_publishdate);
                        dataObj.put(MUSIC_BITRATE, null);
                        dataObj.put(MUSIC_SAMPLING_RATE, null);
                        dataObj.put(MUSIC_STREAM_SIZE, null);
                        dataObj.put(MUSIC_CHANNEL, null);
                        dataObj.put(MUSIC_TRACK, music_track);
                        dataObj.put(MUSIC_BOOKMARK, music_bookmark);
                        dataObj.put(MUSIC_DESC, null);

                        dataObj.put(FILE_ID, id);
                        dataObj.put(FILE_TITLE, file_title);
                        dataObj.put(FILE_NAME, file_name);
                        dataObj.put(FILE_SIZE, file_size);
                        dataObj.put(FILE_HASH, file_hash);
                        dataObj.put(FILE_EXT, file_ext);
                        dataObj.put(FILE_TYPE, file_type);
                        dataObj.put(FILE_MIME, file_mime);
                        dataObj.put(FILE_PATH, file_path);
                        dataObj.put(FILE_STATUS, "1");
                        dataObj.put(FILE_STOREKEY, "A3DE43F5F029BF887F6C93F8F36C93E1");
                        dataObj.put(FILE_DOMAIN, host);
                        dataObj.put(FILE_URI, file_uri);
                        // Created, upload and edit times get the same three-zero millisecond
                        // suffix as for music.
                        dataObj.put(FILE_CREATE, file_createtime + "000");
                        dataObj.put(FILE_UPLOAD, file_edittime + "000");
                        dataObj.put(FILE_EDIT, file_edittime + "000");
                        dataArr.put(dataObj);
                    }

                    totalnum = cursor.getCount();
                }

                if (null != cursor) {
                    cursor.close();
                }

                JSONObject result = new JSONObject();
                result.put("total", totalnum);
                result.put("data", dataArr);

                resp.setStatus(HttpServletResponse.SC_OK);
                // The same "<" escaping as the other track lists.
                out.write(result.toString().replace("<", "\\u003c"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * v is either "artist" or "artist/<next segment>", as assembled by _doGet. With "artist/album"
     * the method lists albums, optionally filtered by artist_name. Any other v lists all artists.
     */
    private void doGetMusicByArtist(HttpServletRequest req,
            HttpServletResponse resp, String v) throws IOException {

        resp.setCharacterEncoding("utf-8");
        resp.setContentType("text/html");

        Uri artistUri = Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { Audio.Artists._ID, Audio.Artists.ARTIST };

        String whereclause = null;
        String[] value = null;
        boolean need_replace_albumuri_artist = false;

        // For example, v = "artist/album" splits into ["artist", "album"] and takes the album
        // branch. "artist" alone or "artist/x" keeps the artists table.
        if (null != v) {
            String[] av = v.split("/");
            if (av.length == 2 && av[1].equalsIgnoreCase("album")) {
                artistUri = Audio.Albums.EXTERNAL_CONTENT_URI;
                projection = new String[] { Audio.Albums._ID,
                        Audio.Albums.ALBUM, Audio.Albums.ARTIST,
                        Audio.Albums.NUMBER_OF_SONGS };
                need_replace_albumuri_artist = true;
                // Without artist_name, the album branch lists every album. With it, only albums
                // whose artist column equals the value exactly are listed. The where clause names
                // the column through Audio.Media.ARTIST, which the albums table also exposes under
                // the same name.
                String s = req.getParameter("artist_name");
                if (s != null) {
                    Log.d(TAG, "artist_name is " + s);
                    whereclause = Audio.Media.ARTIST + "= ?";
                    value = new String[] { s };
                }
            }
        }

        PrintWriter out = resp.getWriter();

        try {
            JSONArray dataArr = new JSONArray();

            int totalnum = 0;

            // The query is run against whichever table and projection the branch above selected.
            Cursor cursor = resolver.query(artistUri, projection, whereclause,
                    value, null);

            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    JSONObject dataObj = new JSONObject();
                    // The same flag that picked the albums table also picks the album keys here,
                    // so the keys always match the columns that were queried.
                    if (need_replace_albumuri_artist) {
                        String album_name = cursor.getString(cursor
                                .getColumnIndex(Audio.Albums.ALBUM));
                        String album_firstchar = PinyinUtil
                                .getFirstChar(album_name);
                        String artists_name = cursor.getString(cursor
                                .getColumnIndex(Audio.Albums.ARTIST));
                        String album_musicnum = cursor.getString(cursor
                                .getColumnIndex(Audio.Albums.NUMBER_OF_SONGS));
                        dataObj.put(ALBUM_NAME, album_name);
                        dataObj.put(ALBUM_FIRSTCHAR, album_firstchar);
                        dataObj.put(ALBUM_ARTISTS, artists_name);
                        dataObj.put(ALBUM_MUSICNUM, album_musicnum);
                    } else {
                        String artist_name = cursor.getString(cursor
                                .getColumnIndex(Audio.Artists.ARTIST));
                        // The first char is taken from the artist name for the plain artist list.
                        String artist_firstchar = PinyinUtil
                                .getFirstChar(artist_name);
                        dataObj.put(ARTISTS_NAME, artist_name);
                        dataObj.put(ARTISTS_FIRSTCHAR, artist_firstchar);
                    }
                    dataArr.put(dataObj);
                }
                // total is the number of albums or artists, depending on the branch.
                totalnum = cursor.getCount();
            }

            if (null != cursor) {
                cursor.close();
            }

            JSONObject result = new JSONObject();
            result.put("total", totalnum);
            result.put("data", dataArr);

            resp.setStatus(HttpServletResponse.SC_OK);
            out.write(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the tracks of one album, matched exactly on album_name, using the same per-track
     * object as doGetAllMusic. There is no storage check and no paging.
     */
    private void doGetMusicByAlbum(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        // /api/v1/music/album/music{?album_name=name}

        Log.d(TAG, "doGetMusicByAlbum");
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("text/html");

        PrintWriter out = resp.getWriter();

        String whereclause = null;
        String[] value = null;

        String s = req.getParameter("album_name");
        // An absent album_name lists every external track. An empty value still adds the filter
        // and matches only tracks whose album is the empty string.
        if (s != null) {
            Log.d(TAG, "album_name is " + s);
            whereclause = Audio.Media.ALBUM + "= ?";
            value = new String[] { s };
        }

        // The domain for FILE_DOMAIN is chosen the same way as in the other handlers.
        String host = req.getParameter("host");
        if (TextUtils.isEmpty(host)) {
            host = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
        }

        JSONArray dataArr = new JSONArray();

        try {
            // A null sort order leaves the tracks in the provider's default order.
            Cursor cursor = resolver.query(baseUri, projection, whereclause,
                    value, null);

            int totalnum = 0;

            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media._ID));
                    String music_name = cursor
                            .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String music_album = cursor
                            .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String music_artist = cursor
                            .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String music_first_char = PinyinUtil
                            .getFirstChar(music_name);
                    String music_duration = cursor
                            .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String music_composer = cursor
                            .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.COMPOSER));
                    String music_publishdate = cursor
                            .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.YEAR));
                    String music_track = cursor
                            .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TRACK));
                    String music_bookmark = cursor
                            .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.BOOKMARK));
                    String path = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.DATA));
                    // As in the other track builders, the File supplies only the name and the
                    // path-based hash.
                    File file = new File(path);
                    String file_title = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String file_name = file.getName();
                    String file_size = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.SIZE));
                    String file_hash = Integer.toString(file.hashCode());
                    // "live.flac" gives "flac", and a name without a dot gives the whole name.
                    String file_ext = file_name
                            .split("\\.")[file_name.split("\\.").length - 1];
                    String file_type = "music";
                    String file_mime = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                    String file_path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
                    String file_uri = "/api/v1/file/storage" +
                            URLEncoder.encode(file_path, "utf-8");
                    String file_createtime = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    String file_edittime = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));

                    JSONObject dataObj = new JSONObject();
                    dataObj.put(MUSIC_ID, id);
                    dataObj.put(MUSIC_NAME, music_name);
                    dataObj.put(MUSIC_ALBUM, music_album);
                    dataObj.put(MUSIC_ARTIST, music_artist);
                    dataObj.put(MUSIC_FIRST_CHAR, music_first_char);

                    // "90500" becomes 90 seconds, and a missing or non-digit value becomes 0.
                    if (null != music_duration && TextUtils.isDigitsOnly(music_duration)) {
                        int duration = Integer.parseInt(music_duration) / 1000;
                        dataObj.put(MUSIC_DURATION, duration);
                    } else {
                        dataObj.put(MUSIC_DURATION, 0);
                    }

                    dataObj.put(MUSIC_COMPOSER, music_composer);
                    dataObj.put(MUSIC_GENRE, null);
                    dataObj.put(MUSIC_PUBLISHDATE, music_publishdate);
                    dataObj.put(MUSIC_BITRATE, null);
                    dataObj.put(MUSIC_SAMPLING_RATE, null);
                    dataObj.put(MUSIC_STREAM_SIZE, null);
                    dataObj.put(MUSIC_CHANNEL, null);
                    dataObj.put(MUSIC_TRACK, music_track);
                    dataObj.put(MUSIC_BOOKMARK, music_bookmark);
                    dataObj.put(MUSIC_DESC, null);

                    dataObj.put(FILE_ID, id);
                    dataObj.put(FILE_TITLE, file_title);
                    dataObj.put(FILE_NAME, file_name);
                    dataObj.put(FILE_SIZE, file_size);
                    dataObj.put(FILE_HASH, file_hash);
                    dataObj.put(FILE_EXT, file_ext);
                    dataObj.put(FILE_TYPE, file_type);
                    dataObj.put(FILE_MIME, file_mime);
                    dataObj.put(FILE_PATH, file_path);
                    dataObj.put(FILE_STATUS, "1");
                    dataObj.put(FILE_STOREKEY, "A3DE43F5F029BF887F6C93F8F36C93E1");
                    dataObj.put(FILE_DOMAIN, host);
                    dataObj.put(FILE_URI, file_uri);
                    // Seconds become milliseconds by appending "000", and the upload time repeats
                    // the edit time.
                    dataObj.put(FILE_CREATE, file_createtime + "000");
                    dataObj.put(FILE_UPLOAD, file_edittime + "000");
                    dataObj.put(FILE_EDIT, file_edittime + "000");

                    dataArr.put(dataObj);
                }
                // total is the number of tracks in the album.
                totalnum = cursor.getCount();
            }

            if (null != cursor) {
                cursor.close();
            }

            JSONObject result = new JSONObject();
            result.put("total", totalnum);
            result.put("data", dataArr);

            resp.setStatus(HttpServletResponse.SC_OK);
            out.write(result.toString().replace("<", "\\u003c"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one track by id as {"data": {...}}, without a total field. _doGet passes v only when
     * it is made of digits, and it is bound as a selection argument.
     */
    private void doGetMusicByMusicId(HttpServletRequest req,
            HttpServletResponse resp, String v) throws IOException {
        Log.d(TAG, "doGetMusicByMusicId");
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("text/html");

        PrintWriter out = resp.getWriter();

        String host = req.getParameter("host");
        if (TextUtils.isEmpty(host)) {
            host = "http://" + req.getLocalAddr() + ":" + req.getLocalPort();
        }

        final Cursor cursor = resolver.query(baseUri, projection,
                BaseColumns._ID + "=?", new String[] { v }, null);
        try {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                // _ID is the table key, so at most one row matches and only the first row is read.
                cursor.moveToFirst();
                String music_name = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
                String music_album = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String music_artist = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String music_first_char = PinyinUtil
                        .getFirstChar(music_name);
                String music_duration = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));
                String music_composer = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.COMPOSER));
                String music_publishdate = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.YEAR));
                String music_track = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TRACK));
                String music_bookmark = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.BOOKMARK));
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                File file = new File(path);
                String file_title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE));
                String file_name = file.getName();
                String file_size = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.SIZE));
                // The same path-based hash as in the list handlers, so the value matches the one
                // the lists give for this track.
                String file_hash = Integer.toString(file.hashCode());
                String file_ext = file_name
                        .split("\\.")[file_name.split("\\.").length - 1];
                String file_type = "music";
                String file_mime = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                String file_path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                String file_uri = "/api/v1/file/storage" +
                        URLEncoder.encode(file_path, "utf-8");
                String file_createtime = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                String file_edittime = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));

                JSONObject dataObj = new JSONObject();
                // The music id and the file id echo the requested text v rather than reading the
                // _id column.
                dataObj.put(MUSIC_ID, v);
                dataObj.put(MUSIC_NAME, music_name);
                dataObj.put(MUSIC_ALBUM, music_album);
                dataObj.put(MUSIC_ARTIST, music_artist);
                dataObj.put(MUSIC_FIRST_CHAR, music_first_char);

                // DURATION in milliseconds becomes whole seconds, with 0 as the fallback.
                if (null != music_duration && TextUtils.isDigitsOnly(music_duration)) {
                    int duration = Integer.parseInt(music_duration) / 1000;
                    dataObj.put(MUSIC_DURATION, duration);
                } else {
                    dataObj.put(MUSIC_DURATION, 0);
                }

                dataObj.put(MUSIC_COMPOSER, music_composer);
                dataObj.put(MUSIC_GENRE, null);
                dataObj.put(MUSIC_PUBLISHDATE, music_publishdate);
                dataObj.put(MUSIC_BITRATE, null);
                dataObj.put(MUSIC_SAMPLING_RATE, null);
                dataObj.put(MUSIC_STREAM_SIZE, null);
                dataObj.put(MUSIC_CHANNEL, null);
                dataObj.put(MUSIC_TRACK, music_track);
                dataObj.put(MUSIC_BOOKMARK, music_bookmark);
                dataObj.put(MUSIC_DESC, null);

                dataObj.put(FILE_ID, v);
                dataObj.put(FILE_TITLE, file_title);
                dataObj.put(FILE_NAME, file_name);
                dataObj.put(FILE_SIZE, file_size);
                dataObj.put(FILE_HASH, file_hash);
                dataObj.put(FILE_EXT, file_ext);
                dataObj.put(FILE_TYPE, file_type);
                dataObj.put(FILE_MIME, file_mime);
                dataObj.put(FILE_PATH, file_path);
                dataObj.put(FILE_STATUS, "1");
                dataObj.put(FILE_STOREKEY, "A3DE43F5F029BF887F6C93F8F36C93E1");
                dataObj.put(FILE_DOMAIN, host);
                dataObj.put(FILE_URI, file_uri);
                dataObj.put(FILE_CREATE, file_createtime + "000");
                dataObj.put(FILE_UPLOAD, file_edittime + "000");
                dataObj.put(FILE_EDIT, file_edittime + "000");

                JSONObject result = new JSONObject();
                result.put("data", dataObj);

                resp.setContentType("text/html");
                resp.setStatus(HttpServletResponse.SC_OK);
                out.write(result.toString().replace("<", "\\u003c"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including when no row matched or
            // a JSONException was thrown.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Check the current music version.
     *
     * @return The current version.
     */
    private String doVersion() {
        // The version is the latest DATE_ADDED value followed by the total row count, both as
        // decimal text.
        Log.w(TAG, "doVersion ");
        String version = null;
        // Gives " date_added desc limit 1 ", so the first row is the most recently added track.
        String orderClause = new StringBuilder().append(" ")
                .append(MediaStore.Audio.Media.DATE_ADDED).append(" desc")
                .append(" limit 1 ").toString();
        String[] columns = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATE_ADDED };

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (null != uri) {
            Cursor cursor = resolver.query(uri, columns, null, null, orderClause);
            // -1 marks "no row read". It stays -1 for a null cursor or an empty table.
            long dateLatestMusic = -1;
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    // Index 1 is DATE_ADDED, because columns lists _ID first and DATE_ADDED
                    // second.
                    dateLatestMusic = cursor.getLong(1);
                }
                cursor.close();
            }

            if (-1 == dateLatestMusic) {
                Log.w(TAG, "cant determine the add date, use current time instead");
                // The fallback is the current time in milliseconds, while DATE_ADDED is in
                // seconds, so an empty library gives a longer leading number.
                dateLatestMusic = System.currentTimeMillis();
            }
            version = String.valueOf(dateLatestMusic);

            // Append the total row count, so that adding or removing records
            // changes the version even when the latest date added stays.
            String[] cols = { "count(*)" };
            // Using count(*) as the only projected column returns a single row that holds the row
            // count.
            Cursor cTotalcount = resolver.query(uri, cols, null, null, null);
            if (null != cTotalcount) {
                if (cTotalcount.moveToFirst()) {
                    // Example: a latest value of 5000 and 12 rows give the version "500012".
                    version += String.valueOf(cTotalcount.getLong(0));
                }
                cTotalcount.close();
            }
        }

        Log.w(TAG, "The current music version is: " + version);
        return version;
    }

    /**
     * Only defers to BaseServlet initialization; this class has no setup of its own.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    @Override
    public void _doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // Requests are routed only by the path of the request URI. Parameters are read later by
        // the handlers.
        String uri = req.getRequestURI();
        StringTokenizer t;
        String a = null;
        String v = null;
        String s = null;

        Log.d(TAG, "doGet " + uri);
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("text/html");
        // This header lets pages from any origin read these responses in a browser.
        resp.setHeader("Access-Control-Allow-Origin", "*");

        // StringTokenizer skips empty segments, so "/api/v1/music/album" yields api, v1, music and
        // album. Each of the three calls below needs a segment; on a shorter path nextToken throws
        // NoSuchElementException.
        t = new StringTokenizer(uri, "/");
        a = t.nextToken();
        v = t.nextToken();
        s = t.nextToken();

        if ("api".equalsIgnoreCase(a) && "v1".equalsIgnoreCase(v)
                && "music".equalsIgnoreCase(s)) {

            String options = null;
            try {
                // When the path ends at /music, the tokenizer throws, options stays null and the
                // full list is served.
                options = t.nextToken();
            } catch (NoSuchElementException ex) {
                // No option segment given.
            }

            if (TextUtils.isEmpty(options)) {
                doGetAllMusic(req, resp);
            } else if (TextUtils.isDigitsOnly(options)) {
                doGetMusicByMusicId(req, resp, options);
            } else if ("ringtone".equalsIgnoreCase(options)) {
                doGetAllRingtones(req, resp);
            } else if ("version".equalsIgnoreCase(options)) {
                String version = doVersion();
                // The version is written as plain text with no JSON wrapper.
                resp.getWriter().print(version);
            } else if ("artist".equalsIgnoreCase(options)) {
                try {
                    // Only one more segment is joined: "/api/v1/music/artist/album" gives
                    // "artist/album", and any further segments are ignored.
                    options = options + "/" + t.nextToken();
                } catch (NoSuchElementException ex) {
                    // No segment after artist.
                }
                doGetMusicByArtist(req, resp, options);
            } else if ("album".equalsIgnoreCase(options)) {
                try {
                    // "/api/v1/music/album/music" goes to the album's songs. "/api/v1/music/album"
                    // or any other next segment goes to the album list.
                    options = t.nextToken();
                } catch (NoSuchElementException ex) {
                    options = null;
                }
                if ("music".equalsIgnoreCase(options)) {
                    doGetMusicByAlbum(req, resp);
                } else {
                    doGetAlbum(req, resp);
                }
            } else if ("genre".equalsIgnoreCase(options)) {
                try {
                    // "/api/v1/music/genre/music" goes to doGetMusicByGenre. Anything else lists
                    // the genres.
                    options = t.nextToken();
                } catch (NoSuchElementException ex) {
                    options = null;
                }
                if ("music".equalsIgnoreCase(options)) {
                    doGetMusicByGenre(req, resp);
                } else {
                    doGetGenre(req, resp);
                }
            }
        } else {
            // Any path that does not begin with api/v1/music gets the invalid-parameter error
            // body. An option segment that none of the branches above matches gets an empty body
            // instead.
            resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER,
                    "invalid parameter"));
        }
    }

    @Override
    public void _doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        resp.setContentType("text/html");
        // The status is set to 200 before dispatch, so a POST without _method=delete returns an
        // empty 200 response.
        resp.setStatus(HttpServletResponse.SC_OK);

        String method = req.getParameter("_method");
        Log.d(TAG, "" + method);
        // The _method parameter lets a POST stand in for a delete; its comparison ignores case.
        if ("delete".equalsIgnoreCase(method)) {
            doDelete(req, resp);
        }
    }
}
