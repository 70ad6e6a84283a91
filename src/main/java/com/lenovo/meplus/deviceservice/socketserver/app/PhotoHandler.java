/*
 * Answers photo requests that arrive over a socket session by querying the device media library
 * and writing "REP_PHOTO" replies that carry the request's sequence number. sendSocketMessage
 * parses the JSON tag, stores the context and content resolver in fields, and dispatches on
 * "action" to the listing, single-photo, thumbnail, new-photo-count or wallpaper routines. The
 * listings split images into camera and non-camera sets by matching lowercased file paths, page
 * with a limit clause added to the sort order, skip rows whose files are gone, and build one JSON
 * record per photo. The "photo" preferences hold a "timestamp" value that is shared between
 * routines: the camera listing and the new-photo check both reset it to the current time, and the
 * new-photo check counts camera-folder images taken after the stored value. Thumbnails are rotated
 * by EXIF data, resized and sent as JPEG bytes, while wallpaper requests subsample the image and
 * center-crop it to the wallpaper manager's desired size.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.socketserver.MessageCallback;
import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;
import com.lenovo.meplus.deviceservice.socketserver.utils.PinyinUtil;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call to sendSocketMessage refreshes the context and resolver fields before it dispatches,
 * so the private handlers work only when reached through that method.
 */
public class PhotoHandler extends RequestBase implements MessageCallback {
    /**
     * All queries run against image rows on the external volume, and the ids sent to clients are
     * _id values from this table.
     */
    private static final Uri mediaUri = Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri thumbnailUri = Images.Thumbnails.EXTERNAL_CONTENT_URI;

    /**
     * Projection for listings below JELLY_BEAN. Rows are read by column name through
     * getColumnIndex, so the order here matters only to the index comments.
     */
    private static final String[] columnsFull = {Images.Media._ID,    //0
            Images.Media.DATA,
            Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME,
            Images.Media.DESCRIPTION, Images.Media.DATA, Images.Media.DATE_ADDED, Images.Media.DATE_MODIFIED, //6
            Images.Media.DATE_TAKEN, Images.Media.DISPLAY_NAME, Images.Media.LATITUDE,
            Images.Media.LONGITUDE, Images.Media.MIME_TYPE, Images.Media.ORIENTATION, Images.Media.SIZE,
            Images.Media.TITLE};//15

    /**
     * Same projection plus WIDTH and HEIGHT, used from JELLY_BEAN on. The listing code reads these
     * two columns only under the same version test, so the projection choice and that test must
     * stay in step.
     */
    private static final String[] columnsWithSize = {Images.Media._ID,//0
            Images.Media.DATA,
            Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME,
            Images.Media.DESCRIPTION, Images.Media.DATA, Images.Media.DATE_ADDED, Images.Media.DATE_MODIFIED, //6
            Images.Media.DATE_TAKEN, Images.Media.DISPLAY_NAME, Images.Media.LATITUDE,
            Images.Media.LONGITUDE, Images.Media.MIME_TYPE, Images.Media.ORIENTATION, Images.Media.SIZE,
            Images.Media.TITLE,//15
            Images.Media.WIDTH, Images.Media.HEIGHT};

    //count(*) 获得数量
    private static final String[] countColumns = {" count(*) ", "datetaken"};

    private static final String[] thumbnailColumns = new String[]{Thumbnails.IMAGE_ID, Thumbnails.DATA, Thumbnails.WIDTH, Thumbnails.HEIGHT};
    private static final String[] columnsWithCount = {Images.Media._ID, Images.Media.DATA,
            Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME,
            Images.Media.DESCRIPTION, Images.Media.DATA, Images.Media.DATE_ADDED, Images.Media.DATE_MODIFIED, Images.Media.DATE_TAKEN, Images.Media.DISPLAY_NAME, Images.Media.LATITUDE, Images.Media.LONGITUDE, Images.Media.MIME_TYPE, Images.Media.ORIENTATION, Images.Media.SIZE, Images.Media.TITLE, " count(*) "};

    /**
     * Both fields are overwritten on every sendSocketMessage call and are read by all the request
     * handlers.
     */
    private ContentResolver resolver;
    private Context context;

    /**
     * 根据图片EXIF中的方向信息重新生成Bitmap，所用矩阵不做变换
     *
     * @param path   图片路径
     * @param bitmap 原始Bitmap
     * @return 处理后的Bitmap
     */
    static private Bitmap rotateByExif(String path, Bitmap bitmap) {
        // A null path returns the bitmap unchanged.
        if (path != null) {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                // When the file has no orientation tag the value is ORIENTATION_UNDEFINED, which
                // matches none of the rotate branches, so the input is returned.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("REQ_PHOTO", "orientation " + orientation);

                // Only the three rotate values produce a new bitmap; every other orientation
                // value, flips included, falls through and returns the input.
                if (orientation != ExifInterface.ORIENTATION_FLIP_HORIZONTAL
                        && orientation != ExifInterface.ORIENTATION_FLIP_HORIZONTAL
                        && orientation != ExifInterface.ORIENTATION_FLIP_VERTICAL) {
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(180);
                        // Rotating by 180 keeps the width and height. The filter flag asks for
                        // smoothed resampling.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(270);
                        // A 270 or 90 degree turn swaps the dimensions; for example, a 512x384
                        // thumbnail comes back as 384x512.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }
            } catch (Throwable throwable) {

            }
        }
        // Reached both after a rotation and after a swallowed failure, such as an unreadable file
        // or a null bitmap. In the failure case the argument is returned as given, which may be
        // null.
        return bitmap;
    }

    /**
     * 根据id获得对应图片的路径
     */
    public static String getImagePath(ContentResolver cr, long id) {
        String path = null;
        // Appending the id addresses a single row, so at most one path is read.
        Uri uri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, id);
        String[] imgFullPathProjection = {Thumbnails.DATA};
        Cursor cursor = cr.query(uri, imgFullPathProjection, null, null, null);
        if (cursor != null) {
            try {
                // If no row matches, path stays null, and rotateByExif treats a null path as "no
                // rotation".
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                // The cursor is closed in finally even if getString throws.
                cursor.close();
            }
        }
        return path;
    }


    /**
     * 获得新的照片
     */
    private void getNewPhotos(IoSession session, SocketMessage msg) {
        // The "photo" preferences hold one millisecond timestamp that getCameraPhotos also writes.
        // A value of 0 means no baseline has been recorded yet.
        SharedPreferences preferences = context.getSharedPreferences("photo", Context.MODE_PRIVATE);
        Long timeStamp = preferences.getLong("timestamp", 0);
        Log.d("REQ_PHOTO", "doGetNewPhotos#####read " + timeStamp);


        int count = 0;
        String[] defaultPhotosColumn = new String[]{" count(*) "};
        // With no baseline nothing is counted and count stays 0; the call only records a baseline
        // for next time.
        if (timeStamp != 0) {
            // Uses the same camera-folder path filter as getCameraPhotos plus datetaken later than
            // the stored time. Both values are milliseconds, so a stored 1000 counts only rows
            // with datetaken of 1001 or more.
            String sql = "(lower(_data) LIKE '%/photo/%' OR lower(_data) LIKE '%/camera/%' OR lower(_data) LIKE '%/my pictures/%' OR lower(_data) LIKE '%/dcim/%') And datetaken>" + timeStamp;
            Log.d("REQ_PHOTO", "sql  " + sql);
            Cursor cursor = resolver.query(mediaUri, defaultPhotosColumn, sql, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // count(*) yields one row, and its column 0 holds the number.
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        // The baseline moves to now whether or not the count query returned anything. Each call
        // therefore counts only images taken since the previous new_photo call or camera listing.
        Long currentTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("timestamp", currentTime);
        // commit writes synchronously before the reply goes out, so a request that follows right
        // away already sees the new baseline.
        editor.commit();
        Log.d("REQ_PHOTO", "doGetNewPhotos write timeStamp " + timeStamp);

        try {
            JSONObject result = new JSONObject();
            result.put("count", count);
            // The reply carries the previous baseline, not the one just stored, which marks the
            // start of the window the count covers.
            result.put("timeStamp", timeStamp);
            session.write(new SocketMessage("REP_PHOTO", result.toString(), msg.getSequence(), null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据照片的id获得对应的图片
     *
     * @param id 图片的ID
     */
    private void getPhotoById(IoSession session, SocketMessage msg, String id) {
        Log.d("REQ_PHOTO", "doGetPhotoById");
        // The id is bound as a selection argument, and " limit 0,1" appended to the sort order
        // caps the result at one row.
        Cursor cursor = resolver.query(mediaUri, columnsFull,
                " _id = ? ", new String[]{String.valueOf(id)}, Images.Media.BUCKET_DISPLAY_NAME + " limit 0,1");
        if (cursor != null) {
            try {
                // If no row matches, nothing is written to the session.
                if (cursor.moveToFirst()) {
                    JSONObject result = null;
                    String album_name = cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME));    //相册名称
                    String album_id = cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_ID));    //相册ID
                    int photo_idIndex = cursor.getColumnIndex(Images.Media._ID);    //图片的ID
                    int photo_nameIndex = cursor.getColumnIndex(Images.Media.DISPLAY_NAME);    //图片的名字
                    int photo_descIndex = cursor.getColumnIndex(Images.Media.DESCRIPTION);    //图片的描述信息
                    int photo_orientationIndex = cursor.getColumnIndex(Images.Media.ORIENTATION);    //orientation
                    int photo_uriIndex = cursor.getColumnIndex(Images.Media.DATA);    //图片的URI
                    int file_titleIndex = cursor.getColumnIndex(Images.Media.TITLE);    //file_title
                    int file_sizeIndex = cursor.getColumnIndex(Images.Media.SIZE);    //file size
                    int file_mimetypeIndex = cursor.getColumnIndex(Images.Media.MIME_TYPE);    //mimetype
                    int file_create_timeIndex = cursor.getColumnIndex(Images.Media.DATE_TAKEN);    //create time
                    int file_upload_timeIndex = cursor.getColumnIndex(Images.Media.DATE_MODIFIED);    //update time
                    int photo_longitudeIndex = cursor.getColumnIndex(Images.Media.LONGITUDE);
                    int photo_latitudeIndex = cursor.getColumnIndex(Images.Media.LATITUDE);
                    String photo_id = cursor.getString(photo_idIndex);
                    String photo_name = cursor.getString(photo_nameIndex);
                    String photo_firstchar = PinyinUtil.getFirstChar(photo_name);
                    String photo_desc = cursor.getString(photo_descIndex);
                    String photo_orientation = cursor.getString(photo_orientationIndex);
                    String photo_uri = cursor.getString(photo_uriIndex);
                    // The DATA path is used both for the file name and for reading the image size
                    // from disk.
                    File f = new File(photo_uri);
                    String file_title = cursor.getString(file_titleIndex);
                    String file_name = f.getName();
                    String file_size = cursor.getString(file_sizeIndex);
                    // File.hashCode is derived from the path string, so this value changes when
                    // the file moves, not when its contents change.
                    String file_hash = Integer.toString(f.hashCode());            //file hash
                    // The extension is the text after the last dot, so "IMG_1.jpg" gives "jpg"; a
                    // name without a dot yields the whole name.
                    String[] file_ext_arrays = file_name.split("\\.");
                    String file_ext = file_ext_arrays[file_ext_arrays.length - 1];    //file ext
                    String file_mimetype = cursor.getString(file_mimetypeIndex);
                    String file_device_path = cursor.getString(photo_uriIndex);
                    String file_created = cursor.getString(file_create_timeIndex);
                    String file_uploaded = cursor.getString(file_upload_timeIndex);
                    // 图片宽
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    // If decoding fails they are -1, and that value is sent as is.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                    String photo_width = Integer.toString(options.outWidth);
                    String photo_height = Integer.toString(options.outHeight);
                    result = new JSONObject();
                    result.put("photo_id", photo_id);
                    result.put("photo_name", photo_name);
                    result.put("photo_firstchar", photo_firstchar);
                    result.put("photo_width", photo_width);
                    result.put("photo_height", photo_height);
                    result.put("photo_desc", photo_desc);
                    result.put("photo_orientation", photo_orientation);
                    String longitude = cursor.getString(photo_longitudeIndex);
                    String latitude = cursor.getString(photo_latitudeIndex);
                    result.put("photo_longitude", longitude);
                    result.put("photo_latitude", latitude);

                    result.put("file_id", photo_id);   //使用照片ID作为文件ID
                    result.put("file_title", file_title);
                    result.put("file_name", file_name);
                    result.put("file_size", file_size);
                    result.put("file_hash", file_hash);
                    result.put("file_ext", file_ext);
                    result.put("file_type", "photo");
                    result.put("file_mimetype", file_mimetype);
                    result.put("file_device_path", file_device_path);
                    result.put("file_save_status", "1");
                    result.put("file_storekey", "A");
                    // Android's org.json removes a key that is put with a null value, so
                    // file_domain and thumbnail_domain never appear in the output. A null
                    // description or null coordinates disappear the same way.
                    result.put("file_domain", null);
                    result.put("file_uri", photo_uri);
                    result.put("file_createtime", file_created);
                    // DATE_MODIFIED is stored in seconds, and appending three zeros as text turns
                    // it into milliseconds; for example, "42" becomes "42000". DATE_TAKEN, used
                    // for file_createtime, is already in milliseconds.
                    result.put("file_uploadtime", file_uploaded + "000");
                    result.put("file_edittime", file_uploaded + "000");

                    JSONArray thumbnailList = new JSONArray();
                    JSONObject photo_thumbnail = new JSONObject();
                    photo_thumbnail.put("thumbnail_type", "image/jpeg");
                    photo_thumbnail.put("thumbnail_domain", null);
                    // The thumbnail entry advertises a fixed 96x96 size. The real size is chosen
                    // later by the w and h of a get_thumbnail request.
                    photo_thumbnail.put("thumbnail_width", "96");
                    photo_thumbnail.put("thumbnail_height", "96");
                    thumbnailList.put(photo_thumbnail);
                    result.put("thumbnail", thumbnailList);
                    result.put("album_name", album_name);
                    result.put("album_id", album_id);
                    // A single photo is wrapped under "data" as an object, whereas the listings
                    // put an array under the same key.
                    JSONObject data = new JSONObject();
                    data.put("data", result);
                    String jsonStr = data.toString();
                    session.write(new SocketMessage("REP_PHOTO", jsonStr, msg.getSequence(), null));
                }
            } catch (JSONException ex) {
            } finally {
                // A JSONException ends the request without a reply. The cursor is closed either
                // way.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 获得系统相机拍的照片
     *
     * @param pageNum 起始位置
     * @param start   获取的数目
     */
    private void getCameraPhotos(IoSession session, SocketMessage msg, String pageNum, String start) {
        Log.d("REQ_PHOTO", "doGetCameraPhotos");
        String status = Environment.getExternalStorageState();
        //若果SDCard不提供，返回提示，并退出操作
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            // If external storage is not mounted, the reply is an error built from the storage
            // state string, and no query is made.
            session.write(new SocketMessage("REP_PHOTO", errorJsonForReason(status), msg.getSequence(), null));
            return;
        }

        String sortorder = null;
        // 只接受数字，避免拼接进排序语句
        if (!TextUtils.isEmpty(pageNum) && !TextUtils.isEmpty(start)
                && TextUtils.isDigitsOnly(pageNum) && TextUtils.isDigitsOnly(start)) {
            // Paging applies only when both values are non-empty digit strings. For example,
            // pageNum "20" and start "10" give "datetaken desc limit 20,10", which skips 20 rows
            // and returns at most 10. Any other input returns every matching row, newest first.
            sortorder = Images.Media.DATE_TAKEN + " desc" + " limit " + pageNum + "," + start;
        } else {
            sortorder = Images.Media.DATE_TAKEN + " desc";
        }

        int totalCount = 0;
        int invalidCount = 0;
        String[] defaultPhotosColumn = new String[]{" count(*) "};
        // Counts all camera-folder images regardless of the page. A path qualifies when its
        // lowercased form contains one of the four folder segments, as ".../DCIM/Camera/a.jpg"
        // does. This cursor is opened before the try and closed in its finally.
        Cursor cursorCount = resolver.query(mediaUri, defaultPhotosColumn, "lower(_data) LIKE '%/photo/%' OR lower(_data) LIKE '%/camera/%' OR lower(_data) LIKE '%/my pictures/%' OR lower(_data) LIKE '%/dcim/%'", null, null);

        Cursor cursor = null;
        // Below JELLY_BEAN the WIDTH and HEIGHT columns are not requested, so the loop decodes
        // sizes from the files instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            cursor = resolver.query(mediaUri, columnsFull,
                    "lower(_data) LIKE '%/photo/%' OR lower(_data) LIKE '%/camera/%' OR lower(_data) LIKE '%/my pictures/%' OR lower(_data) LIKE '%/dcim/%'", null, sortorder);
        } else {

            cursor = resolver.query(mediaUri, columnsWithSize,
                    "lower(_data) LIKE '%/photo/%' OR lower(_data) LIKE '%/camera/%' OR lower(_data) LIKE '%/my pictures/%' OR lower(_data) LIKE '%/dcim/%'", null, sortorder);
        }

        try {
            JSONArray resultArray = new JSONArray();
            JSONObject result = null;
            int count = 0;
            if (cursor != null) {
                // count is the number of rows in this page, taken before missing files are
                // removed.
                count = cursor.getCount();
                if (cursor.moveToFirst()) {
                    int album_nameIndex = cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);    //相册名称
                    int album_idIndex = cursor.getColumnIndex(Images.Media.BUCKET_ID);    //相册ID

                    int photo_idIndex = cursor.getColumnIndex(Images.Media._ID);    //图片的ID
                    int photo_nameIndex = cursor.getColumnIndex(Images.Media.DISPLAY_NAME);    //图片的名字

                    int photo_descIndex = cursor.getColumnIndex(Images.Media.DESCRIPTION);    //图片的描述信息

                    int photo_orientationIndex = cursor.getColumnIndex(Images.Media.ORIENTATION);    //orientation

                    int photo_uriIndex = cursor.getColumnIndex(Images.Media.DATA);    //图片的URI


                    int file_titleIndex = cursor.getColumnIndex(Images.Media.TITLE);    //file_title

                    int file_sizeIndex = cursor.getColumnIndex(Images.Media.SIZE);    //file size

                    int file_mimetypeIndex = cursor.getColumnIndex(Images.Media.MIME_TYPE);    //mimetype

                    int file_create_timeIndex = cursor.getColumnIndex(Images.Media.DATE_TAKEN);    //create time

                    int file_upload_timeIndex = cursor.getColumnIndex(Images.Media.DATE_MODIFIED);    //update time

                    int photo_longitudeIndex = cursor.getColumnIndex(Images.Media.LONGITUDE);
                    int photo_latitudeIndex = cursor.getColumnIndex(Images.Media.LATITUDE);

                    // These column indexes stay -1 on older platforms. They are read only under
                    // the same version test, so -1 is never passed to getInt.
                    int width = -1;
                    int height = -1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        width = cursor.getColumnIndex(Images.Media.WIDTH);
                        height = cursor.getColumnIndex(Images.Media.HEIGHT);
                    }

                    do {
                        String album_name = cursor.getString(album_nameIndex);    //相册名称
                        String album_id = cursor.getString(album_idIndex);    //相册ID
                        String photo_id = cursor.getString(photo_idIndex);    //图片的ID
                        String photo_name = cursor.getString(photo_nameIndex);//图片的名称
                        String photo_firstchar = PinyinUtil.getFirstChar(photo_name);//图片名称的首字母
                        String photo_desc = cursor.getString(photo_descIndex);//图片的描述
                        String photo_orientation = cursor.getString(photo_orientationIndex);//orientation
                        String photo_uri = cursor.getString(photo_uriIndex);    //图片的URI
                        File f = new File(photo_uri);
                        long file_length = f.length();
                        // A row whose file is absent or empty is skipped and counted as invalid.
                        // The broadcast asks the media scanner to look at that path again.
                        if (!f.exists() || file_length <= 0) {
                            invalidCount++;
                            Uri uri = Uri.fromFile(f);
                            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            context.sendBroadcast(scanFileIntent);
                            // Inside a do-while, continue jumps to the moveToNext condition, so
                            // skipping a row still advances the cursor.
                            continue;
                        }

                        String file_title = cursor.getString(file_titleIndex);
                        String file_name = f.getName();
                        String photo_size = cursor.getString(file_sizeIndex);
                        // A stored size of "0" falls back to the length measured on disk; any
                        // other stored value, including null, is passed on unchanged.
                        String file_size = "0".equalsIgnoreCase(photo_size) ? String.valueOf(file_length) : photo_size;
                        String file_hash = Integer.toString(f.hashCode());            //file hash
                        String[] file_ext_arrays = file_name.split("\\.");
                        String file_ext = file_ext_arrays[file_ext_arrays.length - 1];    //file ext
                        String file_mimetype = cursor.getString(file_mimetypeIndex);
                        String file_create_time = cursor.getString(file_create_timeIndex);
                        String file_upload_time = cursor.getString(file_upload_timeIndex);
                        String longitude = cursor.getString(photo_longitudeIndex);
                        String latitude = cursor.getString(photo_latitudeIndex);
                        // 图片宽
                        String photo_width = null;
                        String photo_height = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            int widthvalue = cursor.getInt(width);
                            int heightvalue = cursor.getInt(height);
                            photo_width = Integer.toString(widthvalue);
                            photo_height = Integer.toString(heightvalue);
                            // A stored width or height of 0 or less triggers a bounds-only decode
                            // of the file. A failed decode then reports -1.
                            if (widthvalue <= 0 || heightvalue <= 0) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                                photo_width = Integer.toString(options.outWidth);
                                photo_height = Integer.toString(options.outHeight);
                            }
                        } else {
                            //在低版本规则
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Below JELLY_BEAN every row is decoded for bounds, which reads each
                            // listed file from disk.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                            photo_width = Integer.toString(options.outWidth);
                            photo_height = Integer.toString(options.outHeight);
                        }

                        result = new JSONObject();
                        result.put("photo_id", photo_id);
                        result.put("photo_name", photo_name);
                        result.put("photo_firstchar", photo_firstchar);
                        result.put("photo_width", photo_width);
                        result.put("photo_height", photo_height);
                        result.put("photo_desc", photo_desc);
                        result.put("photo_orientation", photo_orientation);
                        result.put("photo_longitude", longitude);
                        result.put("photo_latitude", latitude);

                        result.put("file_id", photo_id);   //使用照片ID作为文件ID
                        result.put("file_title", file_title);
                        result.put("file_name", file_name);
                        result.put("file_size", file_size);
                        result.put("file_hash", file_hash);
                        result.put("file_ext", file_ext);
                        result.put("file_type", "photo");
                        result.put("file_mimetype", file_mimetype);
                        result.put("file_device_path", photo_uri);
                        result.put("file_save_status", "1");
                        result.put("file_storekey", "A");
                        result.put("file_uri", photo_uri);
                        result.put("file_createtime", file_create_time);
                        result.put("file_uploadtime", file_upload_time + "000");
                        result.put("file_edittime", file_upload_time + "000");
                        JSONArray resultArr = new JSONArray();
                        // Only the camera listing adds a thumbnail path, and that path ends in the
                        // photo id.
                        String photo_uri_str = "/api/v1/photo/thumbnail/" + photo_id;
                        JSONObject photo_thumbnail = new JSONObject();
                        photo_thumbnail.put("thumbnail_type", "image/jpeg");
                        photo_thumbnail.put("thumbnail_uri", photo_uri_str);
                        photo_thumbnail.put("thumbnail_width", "96");
                        photo_thumbnail.put("thumbnail_height", "96");
                        resultArr.put(photo_thumbnail);
                        result.put("thumbnail", resultArr);
                        result.put("album_name", album_name);
                        result.put("album_id", album_id);
                        resultArray.put(result);
                    }
                    while (cursor.moveToNext());
                }
            }
            // The total comes from the separate count query; if that cursor is null or empty, the
            // total stays 0.
            if (cursorCount != null) {
                if (cursorCount.moveToFirst()) {
                    totalCount = cursorCount.getInt(0);
                }
            }
            JSONObject data = new JSONObject();
            data.put("data", resultArray);
            // Missing files are detected only within the fetched page, so the total is reduced by
            // that page's misses alone. For example, 50 matches with a 10-row page holding 2
            // missing files give total 48 and thisnum 8.
            data.put("total", totalCount - invalidCount);
            data.put("thisnum", count - invalidCount);
            // Listing camera photos also resets the new-photo baseline to now, so a later
            // new_photo request counts only images taken after this listing.
            SharedPreferences preferences = context.getSharedPreferences("photo", Context.MODE_PRIVATE);
            Long currentTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("timestamp", currentTime);
            editor.commit();
            String jsonStr = data.toString();
            Log.d("REQ_PHOTO", "write timeStamp " + currentTime + ", message params length:" + jsonStr.length());
            session.write(new SocketMessage("REP_PHOTO", jsonStr, msg.getSequence(), null));
        } catch (JSONException e) {
        } finally {
            // A JSONException ends the request without a reply. Both cursors are closed in every
            // case.
            if (cursor != null) {
                cursor.close();
            }
            if (cursorCount != null) {
                cursorCount.close();
            }
        }
    }

    /**
     * 根据图片ID获得缩略图
     *
     * @param thumbwidth  缩略图的宽度
     * @param thumbheight 缩略图的高度
     * @param id          图片的ID
     */
    private void getPhotoThumbnailById(IoSession session, SocketMessage msg, String id, String thumbwidth, String thumbheight) {
        Log.d("REQ_PHOTO", "doGetPhotoThumbnailById ");
        Bitmap thumbnail = null;
        // A non-numeric id makes Long.valueOf throw NumberFormatException.
        long origId = Long.valueOf(id);
        // 获取缩略图
        thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, origId,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
        /* MINI_KIND, origWidth=512, origHeight=384 */
        String path = getImagePath(resolver, origId);
        // Rotation happens before sizing, so the requested w and h are clamped against the rotated
        // dimensions. When no thumbnail exists, this returns null.
        Bitmap bitmap = rotateByExif(path, thumbnail);
        int width = 0;
        int height = 0;
        // The requested size applies only when a thumbnail exists and both w and h are digit
        // strings; otherwise the rotated bitmap's own size is kept.
        if (thumbnail != null && thumbwidth != null && thumbheight != null && TextUtils.isDigitsOnly(thumbwidth) && TextUtils.isDigitsOnly(thumbheight)) {
            // For example, w "120" on a 384-wide bitmap gives 120, while "0" or "1000" give 384.
            width = boundedDimension(thumbwidth, bitmap.getWidth());
            height = boundedDimension(thumbheight, bitmap.getHeight());
        } else if (thumbnail != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        //重新指定bitmap的大小
        Bitmap newbitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // extractThumbnail center-crops and scales to width x height, and OPTIONS_RECYCLE_INPUT
        // lets it recycle its input, so bitmap must not be used after that call. A null result
        // leads to the error reply below.
        if (newbitmap != null) {
            Log.i("REQ_PHOTO", "use new thumbnail and get the data");
            //change the bitmap to byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The JPEG bytes travel as the message's binary part, and "size" in the JSON repeats
            // their byte count.
            newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // Once compressed, only the bytes are needed, so the bitmap is released at once.
            newbitmap.recycle();
            int size = baos.size();
            JSONObject bodyJson = new JSONObject();
            try {
                bodyJson.put("size", size);
                bodyJson.put("mimetype", "image/jpeg");
                bodyJson.put("photoid", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            session.write(new SocketMessage("REP_PHOTO", bodyJson.toString(), msg.getSequence(), baos.toByteArray()));
        } else {
            Log.i("REQ_PHOTO", "use generated thumbnail and get the data failed");
            // When there was no thumbnail, width and height stayed 0 and no bitmap came back, so
            // the client receives code 20353.
            String bodyJson = errorJsonWithMessage(20353, "get thumbnail data failed");
            session.write(new SocketMessage("REP_PHOTO", bodyJson, msg.getSequence(), null));
        }
    }

    /**
     * Returns value when it parses to 1..max, and max otherwise. Digit strings too long for an int
     * throw NumberFormatException and also give max: ("120", 384) gives 120, ("0", 384) gives 384,
     * and ("99999999999", 384) gives 384.
     */
    private static int boundedDimension(String value, int max) {
        try {
            int v = Integer.parseInt(value);
            return (v > 0 && v <= max) ? v : max;
        } catch (NumberFormatException e) {
            return max;
        }
    }

    /**
     * 设置壁纸
     *
     * @param file_id 图片的ID
     */
    private void setWallpaper(IoSession session, SocketMessage msg, String file_id) {
        Log.d("REQ_PHOTO", "updateWallpaper");
        Cursor tmp_cursor = null;
        try {
            Log.d("REQ_PHOTO", "photo id is " + file_id);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            // The id is bound as a selection argument, and only the file path column is read.
            tmp_cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, "_id=?", new String[]{file_id}, null);
            if (tmp_cursor != null && tmp_cursor.moveToFirst()) {
                String img_path = tmp_cursor.getString(0);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image size, so no pixels are held before the
                // sample ratio is known.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(img_path, options);
                // oldHeight receives the decoded width and oldWidth the decoded height. The ratio
                // code below pairs them to match, with oldHeight set against desiredWidth.
                int oldHeight = options.outWidth;
                int oldWidth = options.outHeight;
                Log.d("REQ_PHOTO", "img height " + oldWidth + ", width " + oldHeight);
                // 计算缩放比
                int desiredHeight = wallpaperManager.getDesiredMinimumHeight();
                int desiredWidth = wallpaperManager.getDesiredMinimumWidth();
                Log.d("REQ_PHOTO", "desiredHeight " + desiredHeight + ",desiredWidth " + desiredWidth);
                //超过桌面壁纸允许的最大分辨率时，取桌面高宽的1.2倍为图片最大值；若未超过，则按原图显示
                if (desiredHeight <= 0 || desiredWidth <= 0) {
                    desiredHeight = oldWidth;
                    desiredWidth = oldHeight;
                }

                Log.d("REQ_PHOTO", "final desiredHeight " + desiredHeight + ",desiredWidth " + desiredWidth);

                // Each ratio is the truncated number of times the image exceeds 1.2 times the
                // target on that axis. For a 4000x3000 image and a 1080x1920 target,
                // (int)(4000/1296) is 3 and (int)(3000/2304) is 1.
                int widthRatio = (int) (oldHeight / (desiredWidth * 1.2));
                // Truncation gives 0 for an image smaller than 1.2 times the target, and
                // inSampleSize needs at least 1.
                widthRatio = widthRatio <= 0 ? 1 : widthRatio;
                int heightRatio = (int) (oldWidth / (desiredHeight * 1.2));
                heightRatio = heightRatio <= 0 ? 1 : heightRatio;
                Log.d("REQ_PHOTO", "widthRatio " + widthRatio + ", heightRatio " + heightRatio);
                // The larger ratio wins, so both axes shrink toward the target; in the example it
                // is 3. The decoder rounds inSampleSize down to a power of two, so 3 decodes the
                // image at 2000x1500.
                int ratio = widthRatio < heightRatio ? heightRatio : widthRatio;
                options.inJustDecodeBounds = false;
                options.inSampleSize = ratio;

                Log.d("REQ_PHOTO", "ratio " + ratio);
                Bitmap bitmap = BitmapFactory.decodeFile(img_path, options);
                Log.d("REQ_PHOTO", "compress height " + options.outHeight + ",width " + options.outWidth);
                //计算截取的尺寸
                int half_width = (options.outWidth - desiredWidth) / 2;
                int half_height = (options.outHeight - desiredHeight) / 2;
                Log.d("REQ_PHOTO", "X " + half_width + ",Y " + half_height);
                int width = desiredWidth;
                int height = desiredHeight;
                int x = half_width;
                int y = half_height;
                // A negative offset means the decoded image is smaller than the target on that
                // axis, so that axis is kept whole from 0. In the example the crop is 1080x1500 at
                // (460, 0).
                if (x < 0) {
                    x = 0;
                    width = options.outWidth;
                }
                if (y < 0) {
                    y = 0;
                    height = options.outHeight;
                }

                // createBitmap may return the source itself when the crop covers all of it. The
                // isRecycled checks below keep the second recycle from running on an already
                // released bitmap.
                Bitmap cropBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
                // setBitmap can throw IOException, which is answered below with error 109.
                wallpaperManager.setBitmap(cropBitmap);
                Log.d("REQ_PHOTO", "set wallpaper success ");
                if (!cropBitmap.isRecycled()) {
                    cropBitmap.recycle();
                }
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                JSONObject data = new JSONObject();
                JSONObject resultData = new JSONObject();
                resultData.put("success", 1);
                data.put("action", "REQUEST_SERVERLET_ACTION");
                data.put("result", resultData);
                session.write(new SocketMessage("REP_PHOTO", data.toString(), msg.getSequence(), null));
            } else {
                // An id with no matching row is answered with code 109.
                session.write(new SocketMessage("REP_PHOTO", errorJsonWithMessage(109, "Image not exsits"), msg.getSequence(), null));
            }
        } catch (IOException e) {
            e.printStackTrace();
            session.write(new SocketMessage("REP_PHOTO", errorJsonWithMessage(109, "set wallpaper failed"), msg.getSequence(), null));
        } catch (JSONException e) {
            // A JSONException here ends the request without a reply.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError from either decode or the crop is caught and reported with code
            // 109 instead of ending the process.
            Log.e("REQ_PHOTO", "OutOfMemoryError " + e);
            session.write(new SocketMessage("REP_PHOTO", errorJsonWithMessage(109, "OutOfMemoryError"), msg.getSequence(), null));
        } finally {
            if (tmp_cursor != null) {
                tmp_cursor.close();
            }
        }
    }


    /**
     * 获得非相机随拍的照片
     *
     * @param pageNum 起始位置
     * @param start   获取的数目
     */
    private void getNonCameraPhotos(IoSession session, SocketMessage msg, String pageNum, String start) {
        Log.d("REQ_PHOTO", "doGetNonCameraPhotos");
        String status = Environment.getExternalStorageState();
        //若果SDCard不提供，返回提示，并退出操作
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            session.write(new SocketMessage("REP_PHOTO", errorJsonForReason(status), msg.getSequence(), null));
            return;
        }

        String sortorder = null;
        // 只接受数字，避免拼接进排序语句
        if (!TextUtils.isEmpty(pageNum) && !TextUtils.isEmpty(start)
                && TextUtils.isDigitsOnly(pageNum) && TextUtils.isDigitsOnly(start)) {
            // Same paging rule as the camera listing: "start" is the row offset and "size" the
            // maximum row count.
            sortorder = Images.Media.DATE_TAKEN + " desc" + " limit " + pageNum + "," + start;
        } else {
            sortorder = Images.Media.DATE_TAKEN + " desc";
        }

        int totalCount = 0;
        String[] defaultPhotosColumn = new String[]{" count(*) "};
        // Counts images whose lowercased path contains none of the four folder segments, the
        // complement of the camera filter. Together the two listings cover every row with a
        // non-null path.
        Cursor cursorCount = resolver.query(mediaUri, defaultPhotosColumn,
                "NOT lower(_data) LIKE '%/photo/%' AND NOT lower(_data) LIKE '%/camera/%' AND NOT lower(_data) LIKE '%/my pictures/%' AND NOT lower(_data) LIKE '%/dcim/%'",
                null, null);
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            cursor = resolver.query(mediaUri, columnsFull,
                    "NOT lower(_data) LIKE '%/photo/%' AND NOT lower(_data) LIKE '%/camera/%' AND NOT lower(_data) LIKE '%/my pictures/%' AND NOT lower(_data) LIKE '%/dcim/%'",
                    null, sortorder);
        } else {
            cursor = resolver.query(mediaUri, columnsWithSize,
                    "NOT lower(_data) LIKE '%/photo/%' AND NOT lower(_data) LIKE '%/camera/%' AND NOT lower(_data) LIKE '%/my pictures/%' AND NOT lower(_data) LIKE '%/dcim/%'",
                    null, sortorder);
        }

        try {
            JSONArray resultArray = new JSONArray();
            JSONObject result = null;
            int count = 0;
            // Counts missing or empty files found in this page, just as the camera listing does.
            int invalidCount = 0;
            if (cursor != null) {
                count = cursor.getCount();
                if (cursor.moveToFirst()) {
                    int album_nameIndex = cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);    //相册名称
                    int album_idIndex = cursor.getColumnIndex(Images.Media.BUCKET_ID);    //相册ID
                    int photo_idIndex = cursor.getColumnIndex(Images.Media._ID);    //图片的ID
                    int photo_nameIndex = cursor.getColumnIndex(Images.Media.DISPLAY_NAME);    //图片的名字
                    int photo_descIndex = cursor.getColumnIndex(Images.Media.DESCRIPTION);    //图片的描述信息
                    int photo_orientationIndex = cursor.getColumnIndex(Images.Media.ORIENTATION);    //orientation
                    int photo_uriIndex = cursor.getColumnIndex(Images.Media.DATA);    //图片的URI
                    int file_titleIndex = cursor.getColumnIndex(Images.Media.TITLE);    //file_title
                    int file_sizeIndex = cursor.getColumnIndex(Images.Media.SIZE);    //file size
                    int file_mimetypeIndex = cursor.getColumnIndex(Images.Media.MIME_TYPE);    //mimetype
                    int file_create_timeIndex = cursor.getColumnIndex(Images.Media.DATE_TAKEN);    //create time
                    int file_upload_timeIndex = cursor.getColumnIndex(Images.Media.DATE_MODIFIED);    //update time
                    int photo_longitudeIndex = cursor.getColumnIndex(Images.Media.LONGITUDE);
                    int photo_latitudeIndex = cursor.getColumnIndex(Images.Media.LATITUDE);

                    int width = -1;
                    int height = -1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        width = cursor.getColumnIndex(Images.Media.WIDTH);
                        height = cursor.getColumnIndex(Images.Media.HEIGHT);
                    }

                    do {
                        String album_name = cursor.getString(album_nameIndex);    //相册名称
                        String album_id = cursor.getString(album_idIndex);    //相册ID
                        String photo_id = cursor.getString(photo_idIndex);    //图片的ID
                        String photo_name = cursor.getString(photo_nameIndex);//图片的名称
                        String photo_firstchar = PinyinUtil.getFirstChar(photo_name);//图片名称的首字母
                        String photo_desc = cursor.getString(photo_descIndex);//图片的描述
                        String photo_orientation = cursor.getString(photo_orientationIndex);//orientation
                        String photo_uri = cursor.getString(photo_uriIndex);    //图片的URI
                        File f = new File(photo_uri);
                        long file_length = f.length();
                        if (!f.exists() || file_length <= 0) {
                            invalidCount++;
                            Uri uri = Uri.fromFile(f);
                            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            context.sendBroadcast(scanFileIntent);
                            continue;
                        }

                        String file_title = cursor.getString(file_titleIndex);
                        String file_name = f.getName();
                        String photo_size = cursor.getString(file_sizeIndex);
                        String file_size = "0".equalsIgnoreCase(photo_size) ? String.valueOf(file_length) : photo_size;
                        String file_hash = Integer.toString(f.hashCode());            //file hash
                        String[] file_ext_arrays = file_name.split("\\.");
                        String file_ext = file_ext_arrays[file_ext_arrays.length - 1];    //file ext
                        String file_mimetype = cursor.getString(file_mimetypeIndex);
                        String file_create_time = cursor.getString(file_create_timeIndex);
                        String file_upload_time = cursor.getString(file_upload_timeIndex);
                        String longitude = cursor.getString(photo_longitudeIndex);
                        String latitude = cursor.getString(photo_latitudeIndex);
                        // 图片宽
                        String photo_width = null;
                        String photo_height = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            int widthvalue = cursor.getInt(width);
                            int heightvalue = cursor.getInt(height);
                            photo_width = Integer.toString(widthvalue);
                            photo_height = Integer.toString(heightvalue);
                            String info = "width = " + widthvalue + ",height = " + heightvalue;
                            // Logs the stored size of each row before any fallback decode.
                            Log.i("REQ_PHOTO", info);
                            if (widthvalue <= 0 || heightvalue <= 0) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                                photo_width = Integer.toString(options.outWidth);
                                photo_height = Integer.toString(options.outHeight);
                            }
                        } else {
                            //在低版本规则
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                            photo_width = Integer.toString(options.outWidth);
                            photo_height = Integer.toString(options.outHeight);
                        }

                        result = new JSONObject();
                        result.put("photo_id", photo_id);
                        result.put("photo_name", photo_name);
                        result.put("photo_firstchar", photo_firstchar);
                        result.put("photo_width", photo_width);
                        result.put("photo_height", photo_height);
                        result.put("photo_desc", photo_desc);
                        result.put("photo_orientation", photo_orientation);
                        result.put("photo_longitude", longitude);
                        result.put("photo_latitude", latitude);

                        result.put("file_id", photo_id);   //使用照片ID作为文件ID
                        result.put("file_title", file_title);
                        result.put("file_name", file_name);
                        result.put("file_size", file_size);
                        result.put("file_hash", file_hash);
                        result.put("file_ext", file_ext);
                        result.put("file_type", "photo");
                        result.put("file_mimetype", file_mimetype);
                        result.put("file_device_path", photo_uri);
                        result.put("file_save_status", "1");
                        result.put("file_storekey", "A");
                        result.put("file_uri", photo_uri);
                        result.put("file_createtime", file_create_time);
                        result.put("file_uploadtime", file_upload_time + "000");
                        result.put("file_edittime", file_upload_time + "000");
                        JSONArray resultArr = new JSONArray();
                        // Entries in this listing carry only a type and the fixed 96x96 size, with
                        // no thumbnail path.
                        JSONObject photo_thumbnail = new JSONObject();
                        photo_thumbnail.put("thumbnail_type", "image/jpeg");
                        photo_thumbnail.put("thumbnail_width", "96");
                        photo_thumbnail.put("thumbnail_height", "96");
                        resultArr.put(photo_thumbnail);
                        result.put("thumbnail", resultArr);
                        result.put("album_name", album_name);
                        result.put("album_id", album_id);
                        resultArray.put(result);
                    }
                    while (cursor.moveToNext());
                }
            }
            if (cursorCount != null) {
                if (cursorCount.moveToFirst()) {
                    totalCount = cursorCount.getInt(0);
                }
            }
            JSONObject data = new JSONObject();
            data.put("data", resultArray);
            // Same adjustment as the camera listing: only misses inside the fetched page are
            // subtracted from the total.
            data.put("total", totalCount - invalidCount);
            data.put("thisnum", count - invalidCount);
            // Unlike getCameraPhotos, this listing leaves the new-photo baseline untouched.
            String jsonStr = data.toString();
            session.write(new SocketMessage("REP_PHOTO", jsonStr, msg.getSequence(), null));
        } catch (JSONException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorCount != null) {
                cursorCount.close();
            }
        }
    }

    /**
     * Core messages are accepted and ignored; this handler answers only socket messages.
     */
    @Override
    public void sendCoreMessage(Context context, IoSession session, CoreMessage msg) throws IOException {

    }

    @Override
    public void sendSocketMessage(Context context, IoSession session, SocketMessage msg)
            throws IOException {
        long startTime = System.currentTimeMillis();
        // Both fields must be set before dispatch, because every handler reads the context and
        // resolver from them.
        this.context = context;
        this.resolver = context.getContentResolver();
        // The request parameters arrive as JSON in the message tag.
        String content = msg.getTag();
        try {
            JSONObject json = new JSONObject(content);
            // A missing "action" or a missing required parameter makes getString throw
            // JSONException, which is caught below, so the request gets no reply.
            String action = json.getString("action");
            // Actions match case-insensitively. get_thumbnail needs "id", "w" and "h" all present,
            // though w and h may be non-numeric and then fall back to the bitmap size.
            if ("get_thumbnail".equalsIgnoreCase(action))//根据id获得缩略图
            {
                String photoID = json.getString("id");
                String widthStr = json.getString("w");
                String heightStr = json.getString("h");
                getPhotoThumbnailById(session, msg, photoID, widthStr, heightStr);
            } else if ("get_camera_photos".equalsIgnoreCase(action))    //获得系统相机的照片
            {
                // The JSON "start" becomes the paging offset and "size" the row count, matching
                // the "limit offset,count" order used in the sort clause.
                getCameraPhotos(session, msg, json.getString("start"), json.getString("size"));
            } else if ("get_noncamera_photos".equalsIgnoreCase(action))    //获得非系统相机的照片
            {
                getNonCameraPhotos(session, msg, json.getString("start"), json.getString("size"));
            } else if ("new_photo".equalsIgnoreCase(action)) {
                // new_photo reads no parameters; its result depends only on the stored baseline.
                getNewPhotos(session, msg);
            } else if ("get_photo".equalsIgnoreCase(action))    //根据id获得照片
            {
                getPhotoById(session, msg, json.getString("id"));
            } else if ("set_wallpaper".equalsIgnoreCase(action)) {
                setWallpaper(session, msg, json.getString("file_id"));
            } else {
                // Any other action is answered with code 20353.
                session.write(new SocketMessage("REP_PHOTO", errorJsonWithMessage(20353, "invalid action"), msg.getSequence(), null));
            }
            long endTime = System.currentTimeMillis();
            // The elapsed time is logged only when dispatch finishes without a JSONException.
            Log.d("REQ_PHOTO", action + "***cost time " + (endTime - startTime));
        } catch (JSONException e) {
            Log.d("REQ_PHOTO", "parse params exception:" + e.toString());
        }
    }

    /**
     * No per-session state is kept here, so closing a session needs no cleanup.
     */
    @Override
    public void closeSession(IoSession session) {

    }

}
