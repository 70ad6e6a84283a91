/*
 * Lists document files found on the device's storage volumes and returns the record of one
 * document from the media store, replying over the socket session as REP_DOC messages.
 * sendSocketMessage stores the Context and its ContentResolver, parses the JSON tag and dispatches
 * "get_docs" to getAllDocs or "get_doc" to getDocById. getAllDocs finds volume paths and feeds
 * each one to the recursive scanFiles, which appends one JSON object per matching file to a shared
 * array. Every reply, success or error, carries the request's sequence number so the peer can pair
 * it with its request.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.socketserver.MessageCallback;
import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;
import com.lenovo.meplus.deviceservice.socketserver.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentHandler extends RequestBase implements MessageCallback {

    private final static String TAG = "REQ_DOC";
    /**
     * Set on each sendSocketMessage call and read by getAllDocs, so getAllDocs must not run before
     * the first request has been dispatched.
     */
    private Context context;
    /**
     * Set alongside context and used only by getDocById; calling getDocById directly before any
     * sendSocketMessage would find it unset.
     */
    private ContentResolver resolver;

    // Collects document files, descending at most two directory levels below the root.
    public void scanFiles(File file, int scanDepth, JSONArray jsonArray) {
        // A root that is not a directory adds nothing, and listFiles returning null (for example,
        // an unreadable directory) also ends this level quietly.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }

            int max = files.length;
            for (int i = 0; i < max; i++) {
                File f = files[i];
                // A hidden directory, or one whose name contains "log", fails this test and drops
                // into the else branch, where the same name checks skip it, so such directories
                // are never entered. The check is case-sensitive: "Logs" is scanned and "catalog"
                // is not.
                if (f.isDirectory()
                    && !f.getName().startsWith(".")
                    && !f.getName().contains("log")) {
                    // The root is depth 0, its subfolders depth 1, and theirs depth 2. A folder
                    // met while scanning depth 2 would be depth 3, so it is skipped here and not
                    // descended into.
                    if (scanDepth + 1 > 2) {
                        continue;
                    }

                    scanFiles(f, scanDepth + 1, jsonArray);
                    // Directories never reach the extension check below; they only recurse.
                    continue;
                } else {
                    if (f == null) {
                        continue;
                    }

                    String name = f.getName();
                    if (name.contains("log") || name.startsWith(".")) {
                        continue;
                    }
                }

                // The text after the last dot is upper-cased before it is looked up in
                // documentExtensions, so only files whose extension is listed there are reported.
                if (!arrayContains(documentExtensions, FileUtils2.getNameAfterLastDot(
                    f.getName()).toUpperCase())) {
                    continue;
                }

                try {
                    JSONObject obj = new JSONObject();
                    // The title is everything before the last dot, so "q3.report.docx" gives
                    // "q3.report".
                    obj.put("file_title",
                        f.getName().substring(0, f.getName().lastIndexOf(".")));
                    obj.put("file_size", String.valueOf(f.length()));
                    // The extension is the last dot-separated piece: "q3.report.docx" splits into
                    // three parts and index 2 gives "docx".
                    String fileExt = f.getName().split("\\.")[f.getName().split(
                        "\\.").length - 1];
                    obj.put("file_ext", fileExt);
                    obj.put("file_device_path", f.getAbsolutePath());
                    // This is the last-modified time in epoch milliseconds, sent under the
                    // creation-time key.
                    obj.put("file_createtime", f.lastModified());
                    jsonArray.put(obj);
                } catch (JSONException e) {

                }
            }
        }
    }

    private void getAllDocs(IoSession session, SocketMessage request) {
        Log.d(TAG, "doGetAllDoc");
        JSONArray jsonArray = new JSONArray();
        try {
            StorageManager sm = (StorageManager) context.getSystemService(
                Context.STORAGE_SERVICE);
            // getVolumeList is not public API, so it is reached through reflection
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            // Each volume object is queried, again by reflection, for its mount path. Volumes
            // without a path are skipped, and all volumes append to the same jsonArray.
            Parcelable[] volumes = (Parcelable[]) getVolumeList.invoke(sm);
            if (volumes != null) {
                for (Parcelable volume : volumes) {
                    Method getPath = volume.getClass().getMethod("getPath");
                    String path = (String) getPath.invoke(volume);
                    if (path == null) {
                        continue;
                    }

                    try {
                        StatFs statFs = new StatFs(path);
                        // Casting the block count to long before multiplying keeps large volumes
                        // from overflowing int. For example, 4,000,000 blocks × 4096 bytes is
                        // about 16.4 billion, far above the int maximum.
                        long total = (long) statFs.getBlockCount() * statFs.getBlockSize();
                        // Volumes reporting no capacity are not scanned.
                        if (total <= 0) {
                            continue;
                        }
                        scanFiles(new File(path), 0, jsonArray);
                    } catch (IllegalArgumentException e) {
                        Log.i(TAG, e.toString());
                    }
                }

                // The success reply is {"data":[...], "success":1}. An empty array is still a
                // success.
                JSONObject obj = new JSONObject();
                obj.put("data", jsonArray);
                Log.d(TAG, "######### " + String.valueOf(jsonArray.length()));
                obj.put("success", 1);
                session.write(new SocketMessage("REP_DOC", obj.toString(), request.getSequence(), null));
                return;
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.toString());
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                String path = Environment.getExternalStorageDirectory().getPath();
                StatFs statFs = new StatFs(path);
                long total = (long) statFs.getBlockCount() * statFs.getBlockSize();
                if (total > 0) {
                    scanFiles(new File(path), 0, jsonArray);
                }

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("data", jsonArray);
                    obj.put("success", 1);
                    session.write(new SocketMessage("REP_DOC", obj.toString(), request.getSequence(), null));
                    return;
                } catch (JSONException je) {
                    Log.e(TAG, je.toString());
                    return;
                }
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.toString());
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.toString());
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        session.write(new SocketMessage("REP_DOC",
            errorJsonWithMessage(20653, "failed to get document"), request.getSequence(), null));
    }

    @Override
    public void sendCoreMessage(Context context, IoSession session, CoreMessage request)
        throws IOException {

    }

    @Override
    public void sendSocketMessage(Context context, IoSession session, SocketMessage msg)
        throws IOException {
        // The start time is used only for the timing log after dispatch.
        long start = System.currentTimeMillis();
        // The Context and ContentResolver are refreshed on every request before dispatch, because
        // both helpers read these fields.
        this.context = context;
        resolver = context.getContentResolver();

        String parameters = msg.getTag();

        try {
            Log.d(TAG, "handle, parameters:" + parameters);

            JSONObject jsonObject = new JSONObject(parameters);
            // getString throws JSONException when "action" (or "id" for get_doc) is missing, and
            // the catch below turns that into a 20352 "invalid parameter" reply.
            String action = jsonObject.getString("action");
            if ("get_docs".equalsIgnoreCase(action)) {
                getAllDocs(session, msg);
            } else if ("get_doc".equalsIgnoreCase(action)) {
                String fileId = jsonObject.getString("id");
                Log.d(TAG, "doc id " + fileId);
                getDocById(session, msg, fileId);
            } else {
                session.write(
                    new SocketMessage("REP_DOC",
                        errorJsonWithMessage(20353, "invalid action"), msg.getSequence(), null));
            }
            long end = System.currentTimeMillis();
            Log.d(TAG, action + "***cost time " + (end - start));
        } catch (JSONException e) {
            Log.d(TAG, "parse params exception:" + e.toString());
            session.write(
                new SocketMessage("REP_DOC",
                    errorJsonWithMessage(20352, "invalid parameter"), msg.getSequence(), null));
        }

    }

    @Override
    public void closeSession(IoSession session) {

    }

    /**
     * Looks up one row of the external MediaStore Files table by its _ID and replies with its
     * metadata. The ContentResolver must already be set by sendSocketMessage.
     */
    public void getDocById(IoSession session, SocketMessage req, String fileId) {
        Log.d(TAG, "GetDocByFileId and fileId is " + fileId);

        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), null,
                BaseColumns._ID + "=?", new String[]{fileId,}, null);
            JSONObject resultObj = new JSONObject();
            // A null cursor or an empty result both produce the 20652 "not find the document"
            // reply. The cursor is closed here before the early return.
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                session.write(new SocketMessage("REP_DOC",
                    errorJsonWithMessage(20652, "not find the document"),
                    req.getSequence(), null));
                return;
            } else {
                int _id = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int _display_name = cursor.getColumnIndex(
                    MediaStore.Files.FileColumns.DISPLAY_NAME);
                int title = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
                int _size = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                int mime_type = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                int _data = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int date_added = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                int date_modified = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                String filePath = cursor.getString(_data);
                File file = new File(filePath);
                String id = cursor.getString(_id);
                String fileTitle = cursor.getString(title);
                String fileName = cursor.getString(_display_name);
                String sizes = cursor.getString(_size);
                // The hash is the java.io.File hashCode of the stored path, so it depends only on
                // the path string and not on the file contents.
                String fileHash = Integer.toString(file.hashCode());
                // The extension is the last dot-separated piece of the full path, so
                // "/sdcard/a.report.pdf" gives "pdf". A path with no dot yields the whole path.
                String fileTypes = filePath.split("\\.")[filePath.split("\\.").length - 1];
                String mmineType = cursor.getString(mime_type);
                String filePaths = cursor.getString(_data);
                String addTime = cursor.getString(date_added);
                String editTime = cursor.getString(date_modified);

                resultObj.put("file_id", id);
                resultObj.put("file_title", fileTitle);
                resultObj.put("file_name", fileName);
                resultObj.put("file_size", sizes);
                resultObj.put("file_hash", fileHash);
                resultObj.put("file_ext", fileTypes);
                // file_type, file_save_status and file_storekey are fixed values, the same for
                // every document returned.
                resultObj.put("file_type", "document");
                resultObj.put("file_mimetype", mmineType);
                resultObj.put("file_device_path", filePaths);
                resultObj.put("file_save_status", "1");
                resultObj.put("file_storekey", "A");
                resultObj.put("file_uri", filePaths);
                resultObj.put("file_createtime", addTime);
                resultObj.put("file_uploadtime", editTime);
                resultObj.put("file_edittime", editTime);
            }
            if (cursor != null) {
                cursor.close();
            }
            // The success reply wraps the record as {"data":{...}}, with no "success" key, unlike
            // the get_docs reply.
            JSONObject json = new JSONObject();
            json.put("data", resultObj);
            session.write(new SocketMessage("REP_DOC", json.toString(), req.getSequence(), null));

        } catch (JSONException e) {
            e.printStackTrace();
            session.write(new SocketMessage("REP_DOC",
                errorJsonWithMessage(20653, "failed to get document"), req.getSequence(), null));
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
            session.write(new SocketMessage("REP_DOC",
                errorJsonWithMessage(20653, "failed to get document"), req.getSequence(), null));
        } finally {
            // The finally block closes the cursor on every exit path. The isClosed check avoids
            // closing a cursor that the not-found branch or the normal path has already closed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
