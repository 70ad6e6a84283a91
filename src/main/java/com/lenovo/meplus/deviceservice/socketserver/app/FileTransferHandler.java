/*
 * Serves file requests arriving on a socket session. The "action" field of each message's JSON tag
 * chooses upload, download, delete or thumbnail fetch, and every reply is a REP_FILE message
 * carrying the request's sequence number. An upload is a two-step exchange: a query step picks the
 * target directory and final name and stores a timestamped temp path on the session. Chunk
 * messages then write at their offsets into a RandomAccessFile kept on the session until the last
 * chunk lands, and the temp file is renamed to the final path. sendSocketMessage stores the
 * context and content resolver in fields the other handlers read, so it must run before any of
 * them.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.socketserver.FileSender;
import com.lenovo.meplus.deviceservice.socketserver.MeplusSocketClientHandler;
import com.lenovo.meplus.deviceservice.socketserver.MessageCallback;
import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;
import com.lenovo.meplus.deviceservice.socketserver.utils.AppUris;
import com.lenovo.meplus.deviceservice.socketserver.utils.FileUtils2;
import com.lenovo.meplus.deviceservice.socketserver.utils.ReceivedUris;

import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the two MessageCallback entry points only sendSocketMessage does work; sendCoreMessage is
 * empty, and closeSession releases per-session upload state.
 */
public class FileTransferHandler extends RequestBase implements MessageCallback {
    /**
     * Session attribute holding the open RandomAccessFile of the upload in progress; it is set on
     * the first chunk and removed on the last chunk or in closeSession. Both keys are built from
     * MeplusSocketClientHandler.class plus a name, so they match only when both parts match.
     */
    private final AttributeKey outStreamKey = new AttributeKey(
            MeplusSocketClientHandler.class, "upload_file_outstream");
    /**
     * Session attribute holding the temp file path chosen by handleQueryInfo; handleUpload reads
     * it on every chunk, so the query step must come before the first chunk of a file.
     */
    private final AttributeKey tempNameKey = new AttributeKey(
            MeplusSocketClientHandler.class, "upload_file_tempname");

    /**
     * Replaced on every sendSocketMessage call and read by the thumbnail, delete and upload code,
     * so it reflects the context of the most recent message.
     */
    private ContentResolver resolver;
    private Context context;

    /**
     * Reads file_HKey as the file path and offset as the resume position, then either replies with
     * an error code or streams the file through FileSender with a header of path, size and MIME
     * type.
     */
    private void handleDownload(IoSession session, SocketMessage message) {
        String params = message.getTag();
        Log.d("REQ_FILE", "handledownload, parameters:" + params);
        try {
            JSONObject json = new JSONObject();
            JSONObject jsonObject = new JSONObject(params);
            String path = jsonObject.getString("file_HKey");
            String offset = jsonObject.getString("offset");
            String deletesrc = jsonObject.optString("deleted");
            String pkgName = null;
            String rescan = null;
            // Both keys share one try block, so a missing packagename also leaves rescan null; a
            // missing key is silently ignored rather than reported.
            try {
                pkgName = jsonObject.getString("packagename");
                rescan = jsonObject.getString("rescan");
            } catch (JSONException e) {
            }
            File file = new File(path);
            if (!file.exists()) {
                // A missing file with a rescan request starts the rescan service for the given
                // package, but the client still gets the not-exist reply.
                if (rescan != null) {
                    Intent intent = new Intent("com.lenovo.leplus.providers.RESCAN");
                    intent.putExtra("package_name", pkgName);
                    context.startService(intent);
                }
                Log.e("REQ_FILE", "file " + path + " not exist.");
                session.write(new SocketMessage("REP_FILE",
                        errorJsonWithMessage(20113, "file not exist"), message.getSequence(),
                        null));
            } else if (file.isDirectory()) {
                Log.e("REQ_FILE", "this is directory");
                session.write(new SocketMessage("REP_FILE",
                        errorJsonWithMessage(20112, "this is directory"), message.getSequence(),
                        null));
            } else {
                String mimeType = getMimeType(file);
                json.put("file_HKey", path);
                json.put("filesize", String.valueOf(file.length()));
                json.put("mimetype", mimeType);
                // The offset string goes through Long.parseLong; a non-numeric value throws
                // NumberFormatException, which neither this method nor sendSocketMessage catches.
                FileSender.sendFile(session, "REP_FILE", json, message.getSequence(), path,
                        Long.parseLong(offset));
                // optString yields an empty string when "deleted" is absent, so the source is
                // removed only when the flag is literally "true" in any case, and only after
                // sendFile has returned.
                if ("true".equalsIgnoreCase(deletesrc) && file != null && file.exists()) {
                    file.delete();
                }
            }
        } catch (JSONException e) {
            Log.e("REQ_FILE", "exception:" + e.toString());
            session.write(new SocketMessage("REP_FILE", errorJsonWithMessage(20114,
                    "exception:" + e.toString()), message.getSequence(), null));
        }
    }

    /**
     * Expects "ids" as a JSON array in string form and "type" to choose the store; a parse failure
     * is only printed, and no reply is sent in that case.
     */
    private void handleDelete(IoSession session, SocketMessage message) {
        String params = message.getTag();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(params);
            String ids = jsonObject.getString("ids");
            String type = jsonObject.getString("type");
            if (ids != null) {
                batchDelete(session, message, ids, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is joined to the name by plain concatenation, so it must end with a separator. For
     * "a.txt" with a.txt and a_1.txt present, the loop tests a_1.txt and then a_2.txt, which is
     * free, and returns "a_2.txt". A dot at index 0 or no dot at all means no extension, so ".cfg"
     * becomes ".cfg_1".
     */
    public String getUniqueFileName(String path, String name) {
        String filepath = path + name;
        File file = new File(filepath);
        if (file.exists()) {
            int i = 1;
            int dotPos = name.lastIndexOf(".");
            String preName = name;
            String extName = "";

            if (dotPos > 0) {
                extName = name.substring(dotPos);
                preName = name.substring(0, dotPos);
            }

            do {
                filepath = path + preName + "_" + i + extName;
                file = new File(filepath);
                i++;
            } while (file.exists());

            // The loop bumps i after each test, so it overshoots the free suffix by one; this step
            // brings it back to the suffix that was actually free.
            i--;
            return preName + "_" + i + extName;
        }

        return name;
    }

    /**
     * Picks the folder for an incoming file: the root is the external storage directory unless
     * sdcard is non-empty. "camera" maps to DCIM/Camera; any other location sorts by the
     * uppercased text after the last dot, checked against the image, audio, video and document
     * extension arrays in that order. The result always ends with "/" so callers can append the
     * file name, and the folder is created if missing.
     */
    public String getSaveDirectory(String location, String sdcard, String filename) {
        String root = Environment.getExternalStorageDirectory().toString();
        if (!TextUtils.isEmpty(sdcard)) {
            root = sdcard;
        }
        Log.d("REQ_FILE", "sdcard path " + sdcard);
        String magicplus = root + "/MagicPlusDefault/";
        String dirName = null;

        if ("camera".equalsIgnoreCase(location)) {
            dirName = root + "/DCIM/Camera/";
        } else {
            Log.d("REQ_FILE", FileUtils2.getNameAfterLastDot(filename));
            // For example "song.mp3" gives "MP3"; if audioExtensions holds it, the file lands in
            // MagicPlusDefault/MyMusic/ under the chosen root.
            if (arrayContains(imageExtensions, FileUtils2.getNameAfterLastDot(filename).toUpperCase())) {
                dirName = magicplus + "MyPhoto/";
            } else if (arrayContains(audioExtensions,
                    FileUtils2.getNameAfterLastDot(filename).toUpperCase())) {
                dirName = magicplus + "MyMusic/";
            } else if (arrayContains(videoExtensions,
                    FileUtils2.getNameAfterLastDot(filename).toUpperCase())) {
                dirName = magicplus + "MyVideo/";
            } else if (arrayContains(documentExtensions,
                    FileUtils2.getNameAfterLastDot(filename).toUpperCase())) {
                dirName = magicplus + "MyDoc/";
            } else {
                dirName = magicplus + "other/";
            }
        }

        File dir = new File(dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dirName;
    }

    @Override
    public void sendCoreMessage(Context context, IoSession session, CoreMessage message)
            throws IOException {

    }

    /**
     * Entry point for each socket message. It stores the context and resolver before dispatching
     * because every handler depends on them. The action match ignores case; an unknown action gets
     * error 20353. A tag that fails to parse, or lacks "action", is only logged, and no reply is
     * sent.
     */
    @Override
    public void sendSocketMessage(Context context, IoSession session, SocketMessage message)
            throws IOException {
        long starttime = System.currentTimeMillis();
        this.context = context;
        resolver = context.getContentResolver();
        String params = message.getTag();

        try {
            Log.d("REQ_FILE", "handle message #" + message.getSequence() + ", parameters:" + params);
            JSONObject jsonObject = new JSONObject(params);
            String action = jsonObject.getString("action");

            if ("upload".equalsIgnoreCase(action)) {
                handleUpload(session, message);
            } else if ("download".equalsIgnoreCase(action)) {
                handleDownload(session, message);
            } else if ("delete".equalsIgnoreCase(action)) {
                handleDelete(session, message);
            } else if ("get_img".equalsIgnoreCase(action)) {
                // For get_img, type and id are read here; a missing key throws into the catch
                // below and no reply is sent.
                String type = jsonObject.getString("type");
                String id = jsonObject.getString("id");
                handleGetThumbnail(session, message, type, id);
            } else {
                session.write(new SocketMessage("REP_FILE", errorJsonWithMessage(20353,
                        "invalid action"), message.getSequence(), null));
            }
            // The cost time is logged only when no JSONException escaped the dispatch.
            long endtime = System.currentTimeMillis();
            Log.d("REQ_FILE", action + "***cost time " + (endtime - starttime));
        } catch (JSONException e) {
            Log.d("REQ_FILE", "parse params exception:" + e.toString());
        }
    }

    /**
     * Releases the open upload stream, if any. The temp file on disk and the tempNameKey attribute
     * stay where they are. handleUpload also calls this after a write failure.
     */
    @Override
    public void closeSession(IoSession session) {
        RandomAccessFile outStream = (RandomAccessFile) session.removeAttribute(outStreamKey);
        if (outStream != null) {
            try {
                outStream.close();
            } catch (IOException e) {
                Log.e("REQ_FILE", e.toString());
            }
        }
    }

    /**
     * First step of an upload. It resolves the target folder, picks the final name and records a
     * temp path on the session for the chunks that follow. "location" wins over "dstpath"; a
     * dstpath is used as given and needs a trailing separator, because the name is concatenated to
     * it. "force" is required, and only the value "false" triggers renaming to a free name;
     * otherwise an existing file is later replaced.
     */
    public void handleQueryInfo(IoSession session, SocketMessage message) {
        JSONObject retJson = new JSONObject();
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(message.getTag());
            String fileName = jsonObj.getString("filename");
            String rename = jsonObj.getString("force");
            String fullPath = null;
            if (jsonObj.has("location")) {
                String dirName = jsonObj.getString("location");
                String sdcard = jsonObj.optString("sdcard");
                fullPath = getSaveDirectory(dirName, sdcard, fileName);
            } else if (jsonObj.has("dstpath")) {
                fullPath = jsonObj.getString("dstpath");

            }

            if (fullPath == null) {
                session.write(new SocketMessage("REP_FILE", errorJsonWithMessage(20352,
                        "invalid location or dstpath"), message.getSequence(), null));
            } else {
                File directory = new File(fullPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                retJson.put("remote_filepath", fullPath);
                retJson.put("queryfileinfo", "true");

                if ("false".equalsIgnoreCase(rename)) {
                    fileName = getUniqueFileName(fullPath, fileName);
                }

                retJson.put("remote_filename", fileName);

                // The temp file sits in the same folder as the target, so the final renameTo stays
                // on one file system; the millisecond suffix keeps repeated queries for one name
                // apart, e.g. "a.txt_<millis>.tmp".
                String tmpName = fullPath + fileName + "_" + System.currentTimeMillis() + ".tmp";

                session.setAttribute(tempNameKey, tmpName);
                // The offset is always "0", so a fresh query never resumes a partial temp file
                // from an earlier query.
                retJson.put("remote_offset", "0");
                session.write(new SocketMessage("REP_FILE", retJson.toString(),
                        message.getSequence(), null));
            }
        } catch (JSONException e) {
            Log.d("REQ_FILE", "parse params exception:" + e.toString());
            session.write(new SocketMessage("REP_FILE", errorJsonWithMessage(0,
                    "parse params exception:" + e.toString()), message.getSequence(), null));
        }

    }

    /**
     * Runs in two stages. First it looks up a stored thumbnail or icon file by id and streams it
     * with FileSender. If that yields nothing usable, it builds a bitmap in memory and sends its
     * encoded bytes as the message payload. Contacts skip the first stage. If neither stage
     * produces data, it replies with error 20353.
     */
    public void handleGetThumbnail(IoSession session, SocketMessage message, String type, String id) {
        String index = null;
        String idName = null;
        Uri uri = null;
        String[] projection = null;
        // True means the generated-bitmap stage must run; it is cleared only once a stored file is
        // handed to FileSender.
        boolean unionSysThum = true;
        Cursor cursor = null;
        if ("photo".equalsIgnoreCase(type)) {
            uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
            projection = new String[] {
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA,
                    MediaStore.Images.Thumbnails.WIDTH,
                    MediaStore.Images.Thumbnails.HEIGHT
            };
            idName = "image_id";
            index = "_data";
        } else if ("video".equalsIgnoreCase(type)) {
            uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
            projection = new String[] {
                    MediaStore.Video.Thumbnails.VIDEO_ID,
                    MediaStore.Video.Thumbnails.DATA,
                    MediaStore.Video.Thumbnails.WIDTH,
                    MediaStore.Video.Thumbnails.HEIGHT
            };
            idName = "video_id";
            index = "_data";
        } else if ("app".equalsIgnoreCase(type)) {
            uri = AppUris.appUri;
            projection = new String[] {
                "icon"
            };
            // For apps the "icon" column is read as a file path and matched by package name, so id
            // here is a package name rather than a number.
            index = "icon";
            idName = "package_name";
        }

        if (!"contact".equalsIgnoreCase(type)) {
            cursor = resolver.query(uri,
                projection,
                idName + "= ?",
                new String[] { id },
                null);

            if (cursor != null && cursor.moveToFirst()) {
                int index_num = cursor.getColumnIndex(index);
                final String pathName = cursor.getString(index_num);
                Log.d("REQ_FILE", "index:" + index + ", path " + pathName);
                if (pathName != null) {
                    File file = new File(pathName);
                    if (file.exists()) {
                        long size = file.length();
                        // An empty stored file counts as missing, so a zero-length thumbnail falls
                        // through to the generated stage.
                        if (size > 0) {
                            Log.i("REQ_FILE", "use system thumbnail");
                            unionSysThum = false;
                            try {
                                String mimeType = getMimeType(file);
                                JSONObject json = new JSONObject();
                                json.put("filesize", String.valueOf(size));
                                json.put("mimetype", mimeType);
                                FileSender.sendFile(session, "REP_FILE", json,
                                        message.getSequence(), pathName, 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSON failure while building the header re-enables the
                                // fallback, so the client still gets generated data.
                                unionSysThum = true;
                            }
                        }
                    }
                }
            }

            // The cursor is closed whether or not a stored file was used.
            if (cursor != null) {
                cursor.close();
            }
        }

        if (unionSysThum) {
            Log.i("REQ_FILE", "use generated thumbnail");
            Bitmap bitmap = null;
            if ("photo".equalsIgnoreCase(type)) {
                // Photo and video ids must be numeric; Long.parseLong throws NumberFormatException
                // otherwise, and nothing in this method catches it.
                Long id_long = Long.parseLong(id);
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver,
                            id_long,
                            MediaStore.Images.Thumbnails.MINI_KIND, null);
            } else if ("video".equalsIgnoreCase(type)) {
                Long id_long = Long.parseLong(id);
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver,
                            id_long,
                            MediaStore.Video.Thumbnails.MINI_KIND, null);
            } else if ("app".equalsIgnoreCase(type)) {
                BitmapDrawable bd = null;
                Bitmap thumbImage = null;
                try {
                    // The id is used as a package name; an unknown package is logged and leaves
                    // bitmap null, which leads to the failure reply below.
                    Drawable d = context.getPackageManager().getApplicationIcon(id).getCurrent();
                    if (d == null) {
                        bitmap = null;
                    } else {
                        try {
                            // The cast doubles as the type test. A BitmapDrawable gives up its own
                            // bitmap; any other drawable lands in the catch block, which draws it
                            // at its intrinsic size onto a new bitmap, using ARGB_8888 unless the
                            // drawable reports itself opaque, in which case RGB_565.
                            bd = (BitmapDrawable) d;
                        } catch (ClassCastException e) {
                            Log.e("REQ_FILE", e.toString());
                            e.printStackTrace();
                            bd = null;

                            // not a bitmap drawable: render it onto a new bitmap
                            thumbImage = Bitmap.createBitmap(d.getIntrinsicWidth(),
                                    d.getIntrinsicHeight(), d.getOpacity() != PixelFormat.OPAQUE ?
                                            Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(thumbImage);
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                            d.draw(canvas);
                            Log.e("REQ_FILE", "bd is " + bd + ", thumbImage " + thumbImage);
                        }
                        if (bd == null) {
                            bitmap = thumbImage;
                        } else {
                            bitmap = bd.getBitmap();
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("REQ_FILE", e.toString());
                }
            } else if ("contact".equalsIgnoreCase(type)) {
                // The contact id is appended to the contacts URI; the photo stream is decoded
                // first and closed afterwards, only when one was returned.
                Uri uri_contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                        Long.parseLong(id));

                InputStream is =
                        ContactsContract.Contacts.openContactPhotoInputStream(resolver,
                                uri_contact);
                bitmap = BitmapFactory.decodeStream(is);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e("REQ_FILE", e.toString());
                    }
                }
            }

            if (bitmap != null) {
                Log.i("REQ_FILE", "use generated thumbnail and get the data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // App icons are encoded as PNG, which keeps transparency; photos, videos and
                // contacts become JPEG at quality 100.
                if ("app".equalsIgnoreCase(type)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                }
                // App bitmaps can be the drawable's own bitmap, so only the other types are
                // recycled after encoding.
                if (!"app".equalsIgnoreCase(type)) {
                    bitmap.recycle();
                }
                int size = baos.size();

                JSONObject json = new JSONObject();
                try {
                    // This header uses "size" where the stored-file branch uses "filesize"; the
                    // bytes travel in the message payload instead of through FileSender.
                    json.put("size", String.valueOf(size));
                    if ("app".equalsIgnoreCase(type)) {
                        json.put("mimetype", "image/png");
                    } else {
                        json.put("mimetype", "image/jpeg");
                    }
                } catch (JSONException e) {
                    Log.e("REQ_FILE", e.toString());
                }
                session.write(new SocketMessage("REP_FILE", json.toString(), message.getSequence(),
                        baos.toByteArray()));
            } else {
                Log.i("REQ_FILE", "use generated thumbnail and get the data failed");
                session.write(new SocketMessage("REP_FILE", errorJsonWithMessage(20353,
                        "get thumbnail data failed"), message.getSequence(), null));
            }
        }
    }

    /**
     * Handles both upload steps. A "queryfileinfo" of "true" goes to handleQueryInfo. Any other
     * message is a chunk: filename, filesize, offset and length are required, "miniui" is
     * optional, and the payload is written at the offset into the session's temp file. Only the
     * chunk that reaches filesize finishes the upload; earlier chunks get no reply unless they
     * fail.
     */
    public void handleUpload(IoSession session, SocketMessage message) {
        String params = message.getTag();
        Log.d("REQ_FILE", "handleUpload enter.");
        try {
            JSONObject jsonObj = new JSONObject(params);

            if ((!jsonObj.isNull("queryfileinfo"))
                    && "true".equalsIgnoreCase(jsonObj.getString("queryfileinfo"))) {
                handleQueryInfo(session, message);
                return;
            }

            boolean fromSocialShare = false;
            String filename = jsonObj.getString("filename");
            long filesize = jsonObj.getLong("filesize");
            long offset = jsonObj.getLong("offset");
            long length = jsonObj.getLong("length");
            String notify = jsonObj.optString("miniui");
            RandomAccessFile outStream = null;
            String tmpName = (String) session.getAttribute(tempNameKey);
            String savePath = null;

            if (jsonObj.has("location")) {
                String dirName = jsonObj.getString("location");
                String sdcard = jsonObj.optString("sdcard");
                savePath = getSaveDirectory(dirName, sdcard, filename);
                Log.d("REQ_FILE", "savePath " + savePath);
                StatFs statFs = new StatFs(savePath);
                long blockSize = statFs.getBlockSize();
                long freeBlocks = statFs.getAvailableBlocks();
                // Free space is block size times available blocks; with 4096-byte blocks and 1000
                // free, 4,096,000 bytes remain. A 5,000,000-byte file is refused at offset 0 but
                // accepted at offset 1,000,000, since only the remaining 4,000,000 bytes are
                // checked.
                long sdcardRemainSize = blockSize * freeBlocks;
                Log.d("REQ_FILE", "sdcard remain size  " + sdcardRemainSize);
                Log.d("REQ_FILE", "file size  " + filesize);
                if (filesize - offset > sdcardRemainSize) {
                    session.write(new SocketMessage("REP_FILE", errorJson(20552),
                            message.getSequence(), null));
                    return;
                }

                savePath += filename;
                // Only uploads routed by "location" count as received shares for the record and
                // broadcast after completion.
                fromSocialShare = true;
            } else if (jsonObj.has("dstpath")) {
                String dstpath = jsonObj.getString("dstpath");
                StatFs statFs = new StatFs(dstpath);
                long blockSize = statFs.getBlockSize();
                long freeBlocks = statFs.getAvailableBlocks();
                long sdcardRemainSize = blockSize * freeBlocks;
                Log.d("REQ_FILE", "sdcard remain size  " + sdcardRemainSize);
                Log.d("REQ_FILE", "file size  " + filesize);
                if (filesize - offset > sdcardRemainSize) {
                    session.write(new SocketMessage("REP_FILE", errorJson(20552),
                            message.getSequence(), null));
                    return;
                }

                savePath = dstpath + filename;
                File dir = new File(savePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }

            byte[] bufferData = message.getPayload();
            // A payload whose size differs from the declared length is rejected before any write,
            // and the session's stream stays open for a retry.
            if (bufferData.length != length) {
                session.write(new SocketMessage("REP_FILE", errorJsonWithMessage(0,
                        "data length wrong"), message.getSequence(), null));
            } else {
                // data is written into the temp file and moved to savePath once complete
                if (session.getAttribute(outStreamKey) == null) {
                    // Mode "rw" creates the temp file if needed; storing the stream on the session
                    // lets later chunks reuse it, so a session carries one upload at a time.
                    outStream = new RandomAccessFile(tmpName, "rw");
                    Log.d("REQ_FILE", "save to temp file:" + tmpName);
                    session.setAttribute(outStreamKey, outStream);
                } else {
                    outStream = (RandomAccessFile) session.getAttribute(outStreamKey);
                }

                // Seeking to the given offset lets chunks arrive in any order or be resent;
                // writing past the end extends the file.
                outStream.seek(offset);
                outStream.write(bufferData, 0, bufferData.length);

                // Completion is judged only by this sum: with filesize 10 and chunks (0,4), (4,4),
                // (8,2), the third chunk reaches 10, so the stream is closed and the rename
                // begins.
                if (offset + length == filesize) {
                    Log.d("REQ_FILE", "file " + tmpName + " received completely.");
                    outStream.close();
                    session.removeAttribute(outStreamKey);
                    File newFile = null;
                    File tmpFile = null;
                    Boolean result = false;
                    // Serializes the delete-and-rename steps among threads that share this handler
                    // instance.
                    synchronized (this) {
                        newFile = new File(savePath);
                        tmpFile = new File(tmpName);
                        Log.d("REQ_FILE",
                                "file " + savePath + " exist:" + newFile.exists() + ", tmp file "
                                        + tmpName + " exist:" + tmpFile.exists());
                        // An existing target is removed before the rename so the temp file can
                        // take its place; a failed delete is only logged, and the rename result
                        // then decides the reply.
                        if (newFile.exists()) {
                            if (!newFile.delete()) {
                                Log.d("REQ_FILE", "file " + savePath + " delete failed.");
                            }

                            Log.d("REQ_FILE", "file " + savePath + " delete completely.");
                        }

                        Log.d("REQ_FILE",
                                "file " + savePath + " exist:" + newFile.exists() + ", tmp file "
                                        + tmpName + " exist:" + tmpFile.exists());
                        result = tmpFile.renameTo(newFile);
                    }

                    if (!result) {
                        Log.d("REQ_FILE", "rename tmp file " + tmpName + " to file " + savePath
                                + " failed.");
                        session.write(new SocketMessage("REP_FILE", errorJsonWithMessage(0,
                                "rename tmp file " + tmpName + " to file " + savePath + " failed."),
                                message.getSequence(),
                                null));
                    } else {
                        Log.d("REQ_FILE", "file " + tmpName + " rename success.");
                        JSONObject retJson = new JSONObject();
                        // A success reply goes out only for the final chunk; the broadcast that
                        // follows asks the media scanner to index the new file.
                        retJson.put("success", 1);
                        session.write(new SocketMessage("REP_FILE", retJson.toString(), message
                                .getSequence(), null));
                        File file = new File(savePath);
                        Uri uri = Uri.fromFile(file);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        // Records the file in the received-files table with its category, then
                        // broadcasts its saved path, only for location-based uploads with "miniui"
                        // set to "true".
                        if (fromSocialShare && "true".equalsIgnoreCase(notify)) {
                            ContentValues values = new ContentValues();
                            values.put("receivedTime", System.currentTimeMillis());
                            values.put("name", filename);
                            values.put("savedPath", newFile.getAbsolutePath());
                            values.put("category", getCategory(filename));
                            resolver.insert(ReceivedUris.receivedUri, values);
                            Intent intent = new Intent("com.lenovo.magicplus.receivefile");
                            intent.putExtra("savePath", newFile.getAbsolutePath());
                            context.sendBroadcast(intent);
                            Log.d("REQ_FILE", "send intent " + intent.toString());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.d("REQ_FILE", "parse params exception:" + e.toString());
            e.printStackTrace();
            session.write(new SocketMessage("REP_FILE", errorJsonWithMessage(0,
                    "parse params exception:" + e.toString()), message.getSequence(), null));
        } catch (Exception e) {
            Log.d("REQ_FILE", "write file exception:" + e.toString());
            e.printStackTrace();
            closeSession(session);
            session.write(new SocketMessage("REP_FILE", errorJsonWithMessage(0,
                    "exception:" + e.toString()), message.getSequence(), null));
        }
        Log.d("REQ_FILE", "handleUpload leave.");
    }

    /**
     * For photo, music and video, each id is looked up by _ID to get its file path. The media row
     * is deleted by that path, then the file itself. An id counts as deleted only if the row
     * delete removed something; the file delete result is only logged. For "document" the ids are
     * file paths, and success means File.delete returned true.
     */
    public void batchDelete(IoSession session, SocketMessage message, String ids, String type) {
        Log.d("REQ_FILE", "batchDelete and ids is " + ids);
        try {
            JSONArray idArray = new JSONArray(ids);
            JSONObject jsonObject = null;
            int ret = -1;
            Cursor cursor = null;
            boolean isSuccess = false;
            JSONArray successIds = new JSONArray();
            if ("photo".equalsIgnoreCase(type)) {
                for (int i = 0; i < idArray.length(); i++) {
                    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                            MediaStore.Images.ImageColumns.DATA
                    }, MediaStore.MediaColumns._ID + "=?", new String[] {
                        idArray.getString(i)
                    },
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        Log.d("REQ_FILE", "photo and file path is " + cursor.getString(0));
                        ret = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.MediaColumns.DATA + "=?", new String[] {
                                    cursor.getString(0)
                                });
                        File file = new File(cursor.getString(0));
                        if (file != null && file.exists()) {
                            Log.d("REQ_FILE", "delete result is " + file.delete());
                        }
                        Log.d("REQ_FILE", "delete ret is " + ret);
                    }
                    // ret is reset to -1 after each id, so an earlier success never marks a later
                    // id whose lookup found no row.
                    if (ret > 0) {
                        isSuccess = true;
                        successIds.put(idArray.getString(i));
                    }
                    ret = -1;
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (type.equalsIgnoreCase("music")) {
                for (int i = 0; i < idArray.length(); i++) {
                    cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                            MediaStore.Audio.AudioColumns.DATA
                    }, MediaStore.MediaColumns._ID + "=?", new String[] {
                        idArray.getString(i)
                    },
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        Log.d("REQ_FILE", "music and file path is " + cursor.getString(0));
                        ret = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.MediaColumns.DATA + "=?", new String[] {
                                    cursor.getString(0)
                                });
                        File file = new File(cursor.getString(0));
                        if (file != null && file.exists()) {
                            Log.d("REQ_FILE", "delete result is " + file.delete());
                        }
                        Log.d("REQ_FILE", "delete ret is " + ret);
                    }
                    if (ret > 0) {
                        isSuccess = true;
                        successIds.put(idArray.getString(i));
                    }
                    ret = -1;
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (type.equalsIgnoreCase("video")) {
                for (int i = 0; i < idArray.length(); i++) {
                    // The Images DATA constant names the same "_data" column that the video table
                    // uses.
                    cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                            MediaStore.Images.ImageColumns.DATA
                    }, MediaStore.MediaColumns._ID + "=?", new String[] {
                        idArray.getString(i)
                    },
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        Log.d("REQ_FILE", "video and file path is " + cursor.getString(0));
                        ret = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.MediaColumns.DATA + "=?", new String[] {
                                    cursor.getString(0)
                                });
                        File file = new File(cursor.getString(0));
                        if (file != null && file.exists()) {
                            Log.d("REQ_FILE", "delete result is " + file.delete());
                        }
                        Log.d("REQ_FILE", "delete ret is " + ret);
                    }

                    if (ret > 0) {
                        isSuccess = true;
                        successIds.put(idArray.getString(i));
                    }
                    ret = -1;
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            } else if (type.equalsIgnoreCase("document")) {
                for (int i = 0; i < idArray.length(); i++) {
                    File file = new File(idArray.getString(i));
                    if (file != null && file.exists()) {
                        if (file.delete()) {
                            isSuccess = true;
                            successIds.put(idArray.getString(i));
                        }
                    }
                }
            }
            // One success is enough for a success reply listing only the ids that worked; an empty
            // list or unknown type gives error 20705. Parse failures send nothing.
            jsonObject = new JSONObject();
            if (isSuccess) {
                Log.d("REQ_FILE", "delete success");
                jsonObject.put("success", "1");
                jsonObject.put("ids", successIds);
            } else {
                Log.d("REQ_FILE", "error delete");
                jsonObject.put("error_code", "20705");
                jsonObject.put("error", "Delete error.");
            }
            session.write(new SocketMessage("REP_FILE", jsonObject.toString(), message
                    .getSequence(), null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same extension checks and order as getSaveDirectory, so the category matches the
     * folder an upload was sorted into: "doc" pairs with MyDoc, "other" with other.
     */
    public String getCategory(String filename) {
        if (arrayContains(imageExtensions, FileUtils2.getNameAfterLastDot(filename).toUpperCase())) {
            return "photo";
        } else if (arrayContains(audioExtensions,
                FileUtils2.getNameAfterLastDot(filename).toUpperCase())) {
            return "music";
        } else if (arrayContains(videoExtensions,
                FileUtils2.getNameAfterLastDot(filename).toUpperCase())) {
            return "video";
        } else if (arrayContains(documentExtensions,
                FileUtils2.getNameAfterLastDot(filename).toUpperCase())) {
            return "doc";
        } else {
            return "other";
        }
    }

}
