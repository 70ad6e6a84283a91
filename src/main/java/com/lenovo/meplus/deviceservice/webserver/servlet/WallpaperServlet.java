/*
 * Serves an HTTP endpoint that changes the device wallpaper, either from an image already in the
 * media store or from an image uploaded as multipart form data. GET and POST both reach _doGet,
 * which checks that the path starts with api/v1/wallpaper and then picks a branch by the _method
 * parameter. Each branch decodes the image at a reduced sample size fitted to the wallpaper
 * manager's desired dimensions, crops a centred region, hands it to WallpaperManager and writes a
 * JSON result or an error. The upload branch also saves the file under the external storage root
 * and reports the task id, source device id and saved path to the service's wallpaper listener.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.app.WallpaperManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.IJettyService;
import com.lenovo.meplus.deviceservice.webserver.WallpaperListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited context, resolver and error helpers; the upload branch casts context to
 * IJettyService, so the servlet must be given a context of that type.
 */
public class WallpaperServlet extends BaseServlet {

    /**
     * update wallpaper service <br/>
     * http://host:port/api/v1/wallpaper
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = "WallpaperServlet";

    /**
     * Echoed as the action field of each success JSON this servlet writes, beside the nested
     * result object.
     */
    private static final String SERVLET_ACTION = "REQUEST_SERVERLET_ACTION";

    public WallpaperServlet(){
    }

    /**
     * Routes by the first three path segments of the request URI, compared case-insensitively; for
     * example /api/v1/wallpaper?_method=put reaches updateWallpaper, while a multipart POST to
     * /api/v1/wallpaper reaches updateWallpaper2.
     */
    @Override
    public void _doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        long t0 = System.currentTimeMillis();
        String path_info = req.getRequestURI();
        Log.d(TAG, "doGet " + path_info);

        // Lets browser pages from any origin read the response.
        resp.setHeader("Access-Control-Allow-Origin", "*");
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("text/html");

        // Empty tokens are skipped, so a leading slash yields no blank segment; the URI needs at
        // least three segments because nextToken is called three times in a row.
        StringTokenizer st = new StringTokenizer(path_info, "/");

        String api = st.nextToken();
        String ver = st.nextToken();
        String action = st.nextToken();

        if ("api".equalsIgnoreCase(api)
                && "v1".equalsIgnoreCase(ver)
                && "wallpaper".equalsIgnoreCase(action)) {
            String method = req.getParameter("_method");

            // Only the value put, in any case, selects the media-store branch; a missing _method
            // is null and falls to the upload branch.
            if ("put".equalsIgnoreCase(method)) {
                updateWallpaper(req, resp);
            } else {
                updateWallpaper2(req, resp);
                Log.d(TAG, "time used " + (System.currentTimeMillis()-t0));
            }

        } else {
            resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
        }
    }

    /**
     * POST has no logic of its own, so requests sent by POST follow the same routing as GET.
     */
    @Override
    public void _doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        Log.d(TAG, "doPost");

        _doGet(req, resp);
    }

    /**
     * Sets the wallpaper from an image already indexed in the media store, found by the _ID given
     * as file_id, and replies with success 1, or with error 109 when no row matches or an
     * IOException or OutOfMemoryError occurs.
     */
    private void updateWallpaper(HttpServletRequest req, HttpServletResponse resp) {
        Log.d(TAG, "updateWallpaper");
        Cursor ca = null;
        try {
            Map<String, String> params = new HashMap<String, String>();
            getParameterMap(req, params);
            // A missing file_id becomes the text null via String.valueOf, which matches no _ID row
            // and so ends in the image-not-exists error.
            String fid = String.valueOf(params.get("file_id"));
            Log.d(TAG, "photo id is " + fid);
            WallpaperManager manager = WallpaperManager.getInstance(context);
            String[] proja = { MediaStore.Images.Media.DATA };
            // Asks only for the DATA column, the file path, and binds the id as a selection
            // argument rather than placing it in the clause text.
            ca = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proja, MediaStore.Images.Media._ID
                    + "=?", new String[] { fid }, null);
            if (ca != null && ca.moveToFirst()) {
                String path = ca.getString(0);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the header: with inJustDecodeBounds the decode returns no
                // pixels and just fills outWidth and outHeight, from which the sample size is
                // computed.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                int imgHeight = options.outHeight;
                int imgWidth = options.outWidth;
                Log.d(TAG, "img height " + imgHeight + ", width " + imgWidth);

                int desiredHeight = manager.getDesiredMinimumHeight();
                int desiredWidth = manager.getDesiredMinimumWidth();
                Log.d(TAG, "desiredHeight " + desiredHeight + ",desiredWidth " + desiredWidth);
                // When the manager reports no usable size the image's own size is used, so both
                // ratios below truncate to 0, are raised to 1, and the image is decoded at full
                // size.
                if (desiredHeight <= 0 || desiredWidth <= 0) {
                    desiredHeight = imgHeight;
                    desiredWidth = imgWidth;
                }
                Log.d(TAG, "final desiredHeight " + desiredHeight + ",desiredWidth " + desiredWidth);

                // Each ratio is how many times the image exceeds 1.2 times the target on that
                // axis, truncated; for a 4608x2592 image and a 1920x1080 target, 4608/2304 and
                // 2592/1296 both give 2.
                int widthRatio = (int) (imgWidth / (desiredWidth * 1.2));
                // Images smaller than 1.2 times the target give 0 here, and a sample size below 1
                // is raised to 1 so that axis is decoded at full size.
                if (widthRatio <= 0) {
                    widthRatio = 1;
                }
                int heightRatio = (int) (imgHeight / (desiredHeight * 1.2));
                if (heightRatio <= 0) {
                    heightRatio = 1;
                }
                Log.d(TAG, "widthRatio " + widthRatio+", heightRatio " +heightRatio);
                // The larger ratio wins, so the stronger reduction is applied to both axes and the
                // aspect ratio is kept.
                if (widthRatio < heightRatio) {
                    widthRatio = heightRatio;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = widthRatio;
                Log.d(TAG, "ratio " + widthRatio);
                // Second pass decodes pixels at that sample size; outWidth and outHeight now hold
                // the decoded size used for cropping.
                bitmap = BitmapFactory.decodeFile(path, options);
                Log.d(TAG, "compress height " + options.outHeight + ",width " + options.outWidth);
                // Offsets centre the crop: with the 2304x1296 result of the example above, X is
                // (2304-1920)/2 = 192 and Y is (1296-1080)/2 = 108.
                int X = (options.outWidth - desiredWidth)/2;
                int Y = (options.outHeight - desiredHeight)/2;
                Log.d(TAG, "X "+X+",Y "+Y);
                // When the decoded image is narrower or shorter than the target, that axis starts
                // at 0 and takes the full decoded length, so the crop rectangle stays inside the
                // bitmap.
                if (X<0) {
                    X = 0;
                    desiredWidth = options.outWidth;
                }
                if (Y<0) {
                    Y = 0;
                    desiredHeight = options.outHeight;
                }
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, X, Y, desiredWidth, desiredHeight);

                manager.setBitmap(bitmap2);
                Log.d(TAG, "set wallpaper success ");
                // Both bitmaps are recycled only after setBitmap has taken the image, freeing this
                // request's pixel memory.
                if (!bitmap2.isRecycled()) {
                    bitmap2.recycle();
                }
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // The success body nests success 1 under result beside the action name.
                JSONObject result = new JSONObject();
                JSONObject resultObject = new JSONObject();
                resultObject.put("success", 1);
                result.put("action", SERVLET_ACTION);
                result.put("result", resultObject);
                resp.getWriter().write(result.toString());
            } else {
                resp.getWriter().write(doGenerateErr(109, "Image not exsits"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                resp.getWriter().write(doGenerateErr(109, "IOException"));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError " + e);
            try {
                resp.getWriter().write(doGenerateErr(109, "OutOfMemoryError"));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            // The cursor is closed on every path, errors included.
            if (ca != null) {
                ca.close();
            }
        }
    }

    /**
     * Handles a multipart upload: saves each file part under MagicPlusDefault on external storage,
     * sets it as the wallpaper, then reports the task to the wallpaper listener and replies with
     * success, or with an error when storage, parsing, decoding or the required fields fail.
     */
    private void updateWallpaper2(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Log.d(TAG, "updateWallpaper2");
        String state = Environment.getExternalStorageState();
        // Rejects the request before reading the body when external storage is not mounted,
        // reporting the storage state.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            resp.getWriter().write(doGenerateSdcardErr(state));
            return;
        }
        // A non-zero result is itself the error code written back.
        int sdspace = isSpaceAvailable(10485760L);
        if (sdspace != 0) {
            Log.i(TAG, "not enough space left");
            resp.getWriter().write(doGenerateErr(sdspace));
            return;
        }
        File storage_root = Environment.getExternalStorageDirectory();
        // tmp is the repository given to the upload factory; MagicPlusDefault holds the saved
        // images, and its path is what the listener receives.
        String basePath = storage_root + "/tmp/";
        String saveBasePath = storage_root + "/MagicPlusDefault/";
        File baseFile = new File(basePath);
        File saveFile = new File(saveBasePath);
        // mkdir creates only the final directory under the storage root.
        if (!baseFile.isDirectory()) {
            baseFile.mkdir();
        }
        if (!saveFile.isDirectory()) {
            saveFile.mkdir();
        }
        // Filled while parsing and checked only after the loop, so post_field may come before or
        // after the file part.
        String task_id = null;
        String src_device_id = null;
        String file_path = null;

        try {
            // A body that is not multipart skips the loop, leaving all three values null and
            // ending in the invalid parameter reply.
            if (ServletFileUpload.isMultipartContent(req)) {

                DiskFileItemFactory factory = new DiskFileItemFactory();

                factory.setRepository(baseFile);

                factory.setSizeThreshold(1024 * 1000);

                ServletFileUpload upload = new ServletFileUpload(factory);

                upload.setFileSizeMax(99999999999L);
                upload.setSizeMax(99999999999L);

                // The streaming iterator yields parts in body order, and each part's stream must
                // be read before moving on, which is why every part is handled inside the loop.
                FileItemIterator iter = upload.getItemIterator(req);
                while (iter.hasNext()) {
                    FileItemStream item = iter.next();
                    if (item.isFormField()) {
                        String name = item.getFieldName();
                        Log.d(TAG, "getFieldName = " + name);
                        // Only the first line of post_field is read, and it must be a JSON object;
                        // optString turns a missing key into an empty string, which fails the
                        // final check.
                        if ("post_field".equalsIgnoreCase(name)) {
                            InputStreamReader stream = new InputStreamReader(item.openStream(), "UTF-8");
                            Scanner scanner = new Scanner(stream);
                            StringBuffer buffer = new StringBuffer();
                            if (scanner.hasNextLine()) {
                                buffer.append(scanner.nextLine());
                            }
                            scanner.close();
                            try {
                                String json = buffer.toString();
                                Log.d(TAG, "content = " + json);
                                JSONObject object = new JSONObject(json);
                                task_id = object.optString("task_id");
                                src_device_id = object.optString("src_device_id");
                            } catch (Exception e) {
                                Log.d(TAG, "post_field error :" + e.toString());
                            }
                        }
                    } else {
                        if (!item.isFormField() && item.getName().length() > 0) {
                            String itemName = item.getName();
                            // Strips any client-side directory from the name on either separator,
                            // so C:\pics\a.jpg and pics/a.jpg both give a.jpg.
                            int separator = Math.max(itemName.lastIndexOf("\\"), itemName.lastIndexOf("/"));
                            String fileName = itemName.substring(separator + 1);
                            Log.d(TAG, "fileName = " +fileName);
                            File target = new File(saveBasePath + fileName);
                            // Rejects names that would not land directly inside MagicPlusDefault
                            // after canonical resolution, such as an empty name, . or ..; such
                            // parts are skipped and the loop goes on.
                            if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)
                                    || !saveFile.getCanonicalFile().equals(target.getCanonicalFile().getParentFile())) {
                                Log.d(TAG, "invalid file name " + itemName);
                                continue;
                            }
                            InputStream in = new BufferedInputStream(item.openStream());
                            // With several file parts each is saved and set in turn, and file_path
                            // ends as the last one saved, which is the path passed to the
                            // listener.
                            file_path = saveBasePath +fileName;
                            OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(
                                    file_path)));
                            // The true flag closes the output stream after copying, so the file is
                            // complete before it is decoded.
                            Streams.copy(in, out, true);
                            
                            File file = new File(saveBasePath + fileName);
                            // Same bounds-then-sample decode and centred crop as updateWallpaper,
                            // applied to the saved file.
                            if (file.exists()) {
                                WallpaperManager manager = WallpaperManager.getInstance(context);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                Bitmap bitmap = BitmapFactory.decodeFile(saveBasePath + fileName, options);
                                int imgHeight = options.outHeight;
                                int imgWidth = options.outWidth;
                                Log.d(TAG, "img height " + imgHeight + ", width " + imgWidth);

                                int desiredHeight = manager.getDesiredMinimumHeight();
                                int desiredWidth = manager.getDesiredMinimumWidth();
                                Log.d(TAG, "desiredHeight " + desiredHeight + ",desiredWidth " + desiredWidth);
                                if (desiredHeight <= 0 || desiredWidth <= 0) {
                                    desiredHeight = imgHeight;
                                    desiredWidth = imgWidth;
                                }
                                options.inJustDecodeBounds = false;
                                int widthRatio = (int) (imgWidth / (desiredWidth * 1.2));
                                if (widthRatio <= 0) {
                                    widthRatio = 1;
                                }
                                int heightRatio = (int) (imgHeight / (desiredHeight * 1.2));
                                if (heightRatio <= 0) {
                                    heightRatio = 1;
                                }
                                if (widthRatio < heightRatio) {
                                    widthRatio = heightRatio;
                                }
                                options.inSampleSize = widthRatio;
                                Log.d(TAG, "ratio " + widthRatio);
                                bitmap = BitmapFactory.decodeFile(saveBasePath + fileName, options);
                                // A file that is not a decodable image ends the request with error
                                // 109 and skips the listener; the saved file stays on disk.
                                if (bitmap == null) {
                                    resp.getWriter().write(doGenerateErr(109, "Image decode failed"));
                                    return;
                                }
                                Log.d(TAG, "compress height " + options.outHeight + ",width " + options.outWidth);
                                int X = (options.outWidth - desiredWidth)/2;
                                int Y = (options.outHeight - desiredHeight)/2;
                                Log.d(TAG, "X "+X+",Y "+Y);
                                if (X<0) {
                                    X = 0;
                                    desiredWidth = options.outWidth;
                                }
                                if (Y<0) {
                                    Y = 0;
                                    desiredHeight = options.outHeight;
                                }
                                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, X, Y, desiredWidth, desiredHeight);

                                manager.setBitmap(bitmap2);
                                Log.d(TAG, "set wallpaper success ");
                                if (!bitmap2.isRecycled()) {
                                    bitmap2.recycle();
                                }
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                Log.d(TAG, "file size = " + file.length());
                            } else {
                                Log.d(TAG, "Image not exists");
                            }
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError " + e);
            try {
                resp.getWriter().write(doGenerateErr(109, "OutOfMemoryError"));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        } catch (FileUploadException e) {
            Log.e(TAG, "FileUploadException " + e);
            resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
            return;
        }
        Log.d(TAG, "task=" + task_id + ", deviceId = " + src_device_id + ",file=" + file_path);
        // The listener is called only when the JSON gave both ids and at least one file was saved.
        if (!TextUtils.isEmpty(task_id) && !TextUtils.isEmpty(src_device_id) && !TextUtils.isEmpty(file_path)) {
            WallpaperListener listener = ((IJettyService) context).getWallpaperListener();
            if (listener != null) {
                try {
                    Log.d(TAG, "onWallpaperFinished and " + file_path);
                    // The listener call may cross a process boundary, hence RemoteException; a
                    // failure there is only printed and the success reply is still written.
                    listener.onWallpaperChanged(task_id, src_device_id, file_path);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject result = new JSONObject();
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("success", 1);
                    // Unlike the put branch, the reply echoes task_id so the caller can match it
                    // to its request.
                    resultObject.put("task_id", task_id);
                    result.put("action", SERVLET_ACTION);
                    result.put("result", resultObject);
                    resp.getWriter().write(result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "wallpaper,task id=" + task_id + " src_device_id=" + src_device_id
                        + " file_path=" + file_path);
                // Without a listener the wallpaper is already set and the file saved, yet the
                // reply is error 99.
                resp.getWriter().write(doGenerateErr(99, "no working listener"));
            }
        } else {
            resp.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
        }
    }

    /**
     * Adds nothing beyond the parent's initialisation.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
}
