/*
 * Handles POST requests that change the device's default phone ringtone, either by pointing it at
 * an audio row already in the media store or by accepting a multipart upload and saving it to
 * external storage. _doPost checks that the path is /api/v1/ringtone and dispatches on the _method
 * parameter: "put" goes to updateRingtone, and anything else goes to updateRingtone2. Both write a
 * JSON reply, built inline or through the inherited error helpers, and both work through the
 * inherited resolver and context. The upload path waits for the media scanner to index the saved
 * file. It then passes the file path, task id and source device id to a listener obtained from the
 * hosting service.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.IJettyService;
import com.lenovo.meplus.deviceservice.webserver.RingtoneListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.json.JSONException;
import org.json.JSONObject;

public class RingtoneServlet extends BaseServlet {
    private static final String TAG = "RingtoneServlet";

    /**
     * Put under "action" in every JSON result object built inline by the two update methods,
     * whether the result reports success 1 or 0.
     */
    private static final String SERVLET_ACTION = "REQUEST_SERVERLET_ACTION";

    private static final long serialVersionUID = 1L;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * GET requests are accepted, but nothing is written to the response.
     */
    @Override
    public void _doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    }

    @Override
    public void _doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Log.d(TAG, "doPost");
        long t1 = System.currentTimeMillis();
        String method = request.getRequestURI();
        Log.d(TAG, "doPost " + method);
        // Lets browser pages served from any origin call this endpoint and read its reply.
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setCharacterEncoding("utf-8");
        response.setContentType("text/html");
        // Tokenizing on "/" drops empty segments, so "/api/v1/ringtone" yields "api", "v1" and
        // "ringtone". Only the first three tokens are compared, case-insensitively, so any further
        // segments are ignored.
        StringTokenizer mStringTokenizer = new StringTokenizer(method, "/");
        String api = mStringTokenizer.nextToken();
        String v1 = mStringTokenizer.nextToken();
        String ringtone = mStringTokenizer.nextToken();
        if (!"api".equalsIgnoreCase(api) || !"v1".equalsIgnoreCase(v1) ||
                !"ringtone".equalsIgnoreCase(ringtone)) {
            response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER,
                    "invalid parameter"));
            return;
        }
        // Lets a POST act as a PUT; the comparison is case-insensitive, and a missing _method
        // parameter falls through to the upload path.
        if ("put".equalsIgnoreCase(request.getParameter("_method"))) {
            updateRingtone(request, response);
        } else {
            updateRingtone2(request, response);
            // Only the upload path has its elapsed time logged.
            Log.d(TAG, "time used " + (System.currentTimeMillis() - t1));
        }
    }

    /**
     * Reads file_id and type, then looks the id up in the chosen media store table. If a row
     * exists, it sets that item as the default ringtone, flags it, and reads the default back. It
     * reports success 1 only when the read-back URI equals the one it set.
     */
    private void updateRingtone(HttpServletRequest request, HttpServletResponse response) {
        Log.d(TAG, "updateRingtone");
        try {
            Uri mUri;
            Map<String, String> parameters = new HashMap<String, String>();
            getParameterMap(request, parameters);
            // String.valueOf turns a missing file_id into the text "null" rather than a null
            // reference, so the query below always gets a non-null argument.
            String musicID = String.valueOf(parameters.get("file_id"));
            String type = parameters.get("type");
            Log.d(TAG, "music id is " + musicID + "and type is : " + type);
            // A type of "ringtone" (any case) selects the internal audio table; any other value,
            // or no type, selects external storage.
            if ("ringtone".equalsIgnoreCase(type)) {
                mUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
            } else {
                mUri = Media.EXTERNAL_CONTENT_URI;
            }
            // The DATA column is never read; the query only tests whether a row with this _id
            // exists.
            Cursor cursor = resolver.query(
                    mUri, new String[] {
                        Media.DATA
                    },
                    "_id = ?", new String[] {
                        musicID
                    }, null);

            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG, "set ringtone");
                Uri uri = ContentUris.withAppendedId(mUri, Long.valueOf(musicID));
                Log.d(TAG, "set ringt uri " + uri);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                        uri);

                // If the flag update throws UnsupportedOperationException, this is only logged;
                // the ringtone already set above stays in place.
                try {
                    ContentValues values = new ContentValues(2);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
                    values.put(MediaStore.Audio.Media.IS_ALARM, "1");
                    resolver.update(uri, values, null, null);
                } catch (UnsupportedOperationException ex) {
                    Log.e(TAG, "couldn't set ringtone flag for id " + musicID);
                }

                // The default is read back so that the reply reflects what the system actually
                // stored, not just what was requested.
                Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_RINGTONE);
                Log.d(TAG, "get ringt uri " + defaultUri);

                JSONObject ret = new JSONObject();
                JSONObject res = new JSONObject();
                ret.put("action", SERVLET_ACTION);
                if (defaultUri.equals(uri)) {
                    res.put("success", 1);
                    // The URI string is written to Settings.System.RINGTONE only after the
                    // read-back matches.
                    Settings.System.putString(resolver, Settings.System.RINGTONE, uri.toString());
                } else {
                    res.put("success", 0);
                }
                ret.put("result", res);
                response.getWriter().write(ret.toString());
            } else {
                Log.d(TAG, "not find the music");
                // The not-found case replies with error code 109.
                response.getWriter().write(doGenerateErr(109,
                        "Audio not exsits"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires mounted storage and 10 MB free, then parses the multipart body. The body supplies a
     * JSON post_field with the task and device ids, plus file parts that are saved to a fixed
     * folder and each set as the default ringtone once indexed. All three values must be present
     * at the end before the listener is notified.
     */
    private void updateRingtone2(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Log.d(TAG, "updateRingtone2");

        String state = Environment.getExternalStorageState();
        // When storage is not mounted, the actual storage state is reported through
        // doGenerateSdcardErr.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            response.getWriter().write(doGenerateSdcardErr(state));
            return;
        }

        // 10 * 1024 * 1024 = 10,485,760 bytes must be free; a non-zero result is itself the error
        // code sent back.
        int spaceErrCode = isSpaceAvailable(10 * 1024 * 1024);
        if (spaceErrCode != 0) {
            Log.i(TAG, "not enough space left");
            response.getWriter().write(doGenerateErr(spaceErrCode));
            return;
        }

        File sdDir = Environment.getExternalStorageDirectory();
        String tmp = sdDir + "/tmp/";
        String path = sdDir + "/MagicPlusDefault/";
        File dir2 = new File(tmp);
        File dir = new File(path);
        // mkdir creates only the last path level; its parent is the storage root, which is known
        // to be mounted at this point.
        if (!dir2.isDirectory()) {
            dir2.mkdir();
        }
        if (!dir.isDirectory()) {
            dir.mkdir();
        }

        // All three values stay null unless the multipart parse fills them; a non-multipart
        // request therefore ends in the invalid-parameter reply.
        String task_id = null;
        String deviceId = null;
        String fileName = null;

        try {
            boolean isMultipart = ServletFileUpload.isMultipartContent(request);
            if (isMultipart) {

                DiskFileItemFactory factory = new DiskFileItemFactory();
                factory.setRepository(dir2);
                factory.setSizeThreshold(1000 * 1024);
                ServletFileUpload upload = new ServletFileUpload(factory);
                upload.setFileSizeMax(99999999999L);// set file max size
                upload.setSizeMax(99999999999L); // set request max size

                // The streaming iterator yields parts in request order, so post_field may come
                // before or after the file; the values are only checked once the loop ends.
                FileItemIterator iter = upload.getItemIterator(request);

                while (iter.hasNext()) {
                    FileItemStream item = iter.next();

                    if (item.isFormField()) {
                        String name = item.getFieldName();
                        Log.d(TAG, "getFieldName = " + name);
                        if ("post_field".equalsIgnoreCase(name)) {
                            InputStreamReader inReader = new InputStreamReader(item.openStream(), "UTF-8");
                            Scanner scanner = new Scanner(inReader);
                            StringBuffer buffer = new StringBuffer();
                            // Only the first line of post_field is read, so the JSON must fit on
                            // one line. Missing keys make optString return an empty string, which
                            // later fails the TextUtils.isEmpty check.
                            if (scanner.hasNextLine()) {
                                buffer.append(scanner.nextLine());
                            }
                            scanner.close();
                            try {
                                String content = buffer.toString();
                                Log.d(TAG, "content = " + content);
                                JSONObject object = new JSONObject(content);
                                task_id = object.optString("task_id");
                                deviceId = object.optString("src_device_id");
                            } catch (Exception e) {
                                Log.d(TAG, "post_field error :" + e.toString());
                            }
                        }
                    } else {
                        if (!item.isFormField() && (item.getName().length() > 0)) {
                            String fileName2 = item.getName();
                            // Strips any client-side directory by cutting after the last "\" or
                            // "/". For example, "C:\music\a.mp3" becomes "a.mp3" and "x/y/b.mp3"
                            // becomes "b.mp3".
                            fileName2 = fileName2.substring(Math.max(fileName2.lastIndexOf("\\"),
                                    fileName2.lastIndexOf("/")) + 1);
                            Log.d(TAG, "fileName = " + fileName2);
                            // The canonical path must have the destination folder as its direct
                            // parent; names such as ".." fail this check and the part is skipped.
                            File target = new File(path + fileName2).getCanonicalFile();
                            if (fileName2.length() == 0 || target.getParentFile() == null
                                    || !target.getParentFile().equals(dir.getCanonicalFile())) {
                                Log.d(TAG, "invalid file name " + fileName2);
                                continue;
                            }
                            BufferedInputStream in = new BufferedInputStream(item.openStream());
                            // fileName keeps the last file written, and an existing file with the
                            // same name is overwritten.
                            fileName = path + fileName2;
                            FileOutputStream outStream = new FileOutputStream(new File(fileName));
                            BufferedOutputStream out = new BufferedOutputStream(outStream);
                            // Passing true makes Streams.copy close both streams when it finishes.
                            Streams.copy(in, out, true);
                            File f = new File(path + fileName2);

                            if (f.exists()) {
                                // The scan broadcast asks the media scanner to index the new file,
                                // so that a media store row with an id eventually exists for it.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(f);
                                intent.setData(uri);
                                context.sendBroadcast(intent);

                                Log.d(TAG, "file path " + f.getAbsolutePath());
                                Cursor mCursor = null;
                                // poll until the media scanner has indexed the new file
                                while (true) {
                                    // The row is looked up by absolute path, and each pass
                                    // re-queries immediately. The loop exits only after a row is
                                    // found, and each miss closes its cursor before the next
                                    // attempt.
                                    mCursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
                                            new String[] {
                                                Media._ID
                                            },
                                            Media.DATA + "=?", new String[] {
                                                f.getAbsolutePath()
                                            }, null);
                                    if (mCursor != null && mCursor.moveToFirst()) {
                                        Log.d(TAG, "##########################################");
                                        // Unlike updateRingtone, this path sets no IS_RINGTONE
                                        // flag and does not read the default back.
                                        String id = mCursor.getString(0);
                                        Uri ringtoneUri = ContentUris.withAppendedId(
                                                Media.EXTERNAL_CONTENT_URI, Long.valueOf(id));
                                        RingtoneManager.setActualDefaultRingtoneUri(context,
                                                RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                                        mCursor.close();
                                        break;
                                    } else {
                                        if (mCursor != null) {
                                            mCursor.close();
                                        }
                                        continue;
                                    }

                                }

                                Log.d(TAG, "file size = " + f.length());

                            } else {
                                Log.d(TAG, "ringtone not exists");
                            }

                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception clears fileName, so the request ends with the invalid-parameter reply
            // even if a file was already saved.
            Log.d(TAG, "Exception " + e);
            fileName = null;
        }

        Log.d(TAG, "task=" + task_id + ", deviceId=" + deviceId + ",file=" + fileName);

        // All three of task_id, deviceId and fileName must be non-empty before the listener is
        // told about the change.
        if (TextUtils.isEmpty(task_id) == true || TextUtils.isEmpty(deviceId) == true
                || TextUtils.isEmpty(fileName) == true) {

            response.getWriter().write(
                    doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
            return;
        }

        // The inherited context must implement IJettyService, or this cast throws
        // ClassCastException.
        RingtoneListener rtl = ((IJettyService) context).getRingtoneListener();
        if (rtl != null) {
            try {
                Log.d(TAG, "onRingtoneFinished and " + fileName);
                // A RemoteException from the listener is only printed, and success is still
                // reported to the client.
                rtl.onRingtoneChanged(task_id, deviceId, fileName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            try {
                JSONObject ret = new JSONObject();
                JSONObject res = new JSONObject();
                res.put("success", 1);
                res.put("task_id", task_id);
                ret.put("action", SERVLET_ACTION);
                ret.put("result", res);
                response.getWriter().write(ret.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "ringtone,task id=" + task_id + " src_device_id=" + deviceId
                    + " file_path=" + fileName);

            // Error code 99 is sent when no listener is registered, even though the ringtone may
            // already have been changed above.
            response.getWriter().write(doGenerateErr(99,
                    "no working listener"));
            return;
        }
    }
};
