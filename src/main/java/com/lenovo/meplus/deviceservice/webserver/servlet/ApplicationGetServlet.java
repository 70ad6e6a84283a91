/*
 * Serves the /api/v1/app endpoints from a servlet running inside an Android app's context. It
 * lists installed packages, returns details, icons, version codes and counts for them, and,
 * through POST routes, streams an uploaded package file to external storage and passes install,
 * delete, visibility and update-notification requests to an AppManageListener taken from the
 * context cast to IJettyService. Each handler splits the request URI on '/', requires the first
 * three segments to be api, v1 and app, and dispatches on the fourth. Listing data merges content
 * provider rows at AppUris.APP_URI, keyed by package_name, with live PackageManager data. Replies
 * are JSON with success 1 or the body built by the inherited doGenerateErr helpers, and failures
 * are signalled by that body rather than an HTTP error status. getAllApps may replace the shared
 * resolver field, which getApp and getAppInfo then query.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.AppManageListener;
import com.lenovo.meplus.deviceservice.webserver.IJettyService;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.AppUris;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from BaseServlet: context, resolver, getParameterMap, the
 * doGenerateErr variants, millisToUTCDate, isSpaceAvailable, calculateContentRange and the ERROR_
 * codes.
 */
public class ApplicationGetServlet extends BaseServlet {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "ApplicationGetServlet";

    /**
     * Column names of the app content provider. The same strings are also the JSON keys in
     * replies, so renaming one changes both the query projection and the wire format.
     */
    private static final String APP_NAME = "app_name";
    private static final String PACKAGE_NAME = "package_name";
    private static final String VERSION_NAME = "version_name";
    private static final String VERSION_CODE = "version_code";
    private static final String FIRST_INSTALL_TIME = "install_time";
    private static final String PATH = "path";
    private static final String IS_SYSTEM = "is_system";
    private static final String IS_SDCARD = "is_sdcard";
    private static final String SIZE = "size";
    private static final String ICON = "icon";
    private static final String IS_HIDDEN = "is_hidden";
    private static final String CAN_HIDE = "can_hide";
    private static final String IGNORE_UPDATE = "ignore_update";
    private static final String CAN_MOVE = "can_move";
    private static final String SHA1 = "sha1";
    private static final String CERT_MD5 = "cert_md5";

    /**
     * Key under which getAppInfo and getAllApps put their JSON array of app objects.
     */
    private static final String DATA = "apps";
    /**
     * Key for the raw on-device path of the package file, sent next to the URL-encoded path key.
     */
    private static final String LOCAL_PATH = "local_path";
    /**
     * Projection passed to the provider by getApp and getAllApps. Every column they later look up
     * with getColumnIndex must be listed here, since a column missing from the projection gives
     * index -1.
     */
    private String[] project = {
            APP_NAME, PACKAGE_NAME, VERSION_NAME, VERSION_CODE, FIRST_INSTALL_TIME, PATH,
            IS_SYSTEM, IS_SDCARD, SIZE, ICON, IS_HIDDEN, CAN_HIDE, IGNORE_UPDATE, CAN_MOVE,
            SHA1, CERT_MD5
    };

    /**
     * Keys that appear only in JSON output; they are not provider columns and are not part of
     * project.
     */
    private static final String PACKAGE_SIZE = "package_size";
    private static final String IS_INLAUNCHER = "is_inlauncher";

    /**
     * Holds one provider row in getAllApps and is looked up by package name while each listing
     * entry is built; icon is treated as a file path on the device, not as a URL.
     */
    final class AppInfo {
        public String icon;
        public String can_hide;
        public String ignore_update;
        public String can_move;
        public String sha1;
        public String cert_md5;
    }

    /**
     * Asks the app manage listener to delete an application.
     */
    @Override
    public void _doDelete(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Expects a URI starting /api/v1/app. The first three segments are read without checking,
        // so a shorter URI makes nextToken throw NoSuchElementException out of this method.
        String requestURI = request.getRequestURI();
        Log.d(TAG, "doDelete " + requestURI);

        response.setCharacterEncoding("utf-8");
        response.setContentType("text/html");
        response.setHeader("Access-Control-Allow-Origin", "*");

        StringTokenizer st = new StringTokenizer(requestURI, "/");
        String part1 = st.nextToken();
        String part2 = st.nextToken();
        String part3 = st.nextToken();

        if ("api".equalsIgnoreCase(part1)
                && "v1".equalsIgnoreCase(part2)
                && "app".equalsIgnoreCase(part3)) {
            Map<String, String> params = new HashMap<String, String>();
            // Fills params through the inherited helper; task_id, src_device_id and package_name
            // must all be non-empty.
            getParameterMap(request, params);

            String task_id = params.get("task_id");
            String src_device_id = params.get("src_device_id");
            String package_name = params.get("package_name");
            if (!TextUtils.isEmpty(task_id) && !TextUtils.isEmpty(src_device_id) &&
                    !TextUtils.isEmpty(package_name)) {
                // The listener comes from the servlet's context, which must be an IJettyService; a
                // null listener means nothing is there to handle the request.
                AppManageListener listener =
                        ((IJettyService) context).getAppManageListener();
                if (listener != null) {
                    try {
                        // A RemoteException here is only printed; the method still goes on to
                        // reply with success 1.
                        listener.onAppStatus(task_id, src_device_id, package_name);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "Delete,task id=" + task_id
                            + " src_device_id=" + src_device_id
                            + " package_name=" + package_name);
                    response.setStatus(HttpServletResponse.SC_OK);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("success", 1);
                        response.getWriter().write(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "Delete,task id=" + task_id
                            + " src_device_id=" + src_device_id
                            + " package_name=" + package_name);
                    response.setStatus(HttpServletResponse.SC_OK);
                    // The error reply still uses status 200; callers tell failure apart by the
                    // body.
                    response.getWriter().write(
                            doGenerateErr(ERROR_NO_WORKING_INSTALLER, "no working installer"));
                }
            } else {
                try {
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.getWriter().write(
                            doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Unlike the other error replies in this method, this branch sets no status before
            // writing.
            response.getWriter().write(
                    doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
        }
    }

    /**
     * Returns app information from the database and the package manager.
     */
    @Override
    public void _doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Start time for the duration logged at the end of the api branch.
        long t1 = System.currentTimeMillis();
        String requestURI = request.getRequestURI();

        Log.d(TAG, "doGet " + requestURI);
        response.setCharacterEncoding("utf-8");
        response.setContentType("text/html");
        response.setHeader("Access-Control-Allow-Origin", "*");

        // Segments are api/v1/app/<action>/<arg>. StringTokenizer skips the leading slash, so no
        // empty first token appears.
        StringTokenizer st = new StringTokenizer(requestURI, "/");
        String part1 = st.nextToken();
        final String part2 = st.nextToken();
        final String part3 = st.nextToken();

        if ("api".equalsIgnoreCase(part1)
                && "v1".equalsIgnoreCase(part2)
                && "app".equalsIgnoreCase(part3)) {
            //check if there is anything else
            String action = null;
            // A missing fourth segment is normal: it leaves action null and selects the full
            // listing.
            try {
                action = st.nextToken();
            } catch (NoSuchElementException e) { }
            if (TextUtils.isEmpty(action)) {
                getAllApps(request, response);
            } else {
                if ("summary".equalsIgnoreCase(action)) {
                    getAppSummary(request, response);
                } else if ("version".equalsIgnoreCase(action)) {
                    getAppsVersion(request, response);
                } else if ("icon".equalsIgnoreCase(action)) {
                    String packagename=null;

                    // For /api/v1/app/icon/<name> the name is URL-decoded once before lookup. When
                    // the segment is absent, nothing is written to the response.
                    try {
                         packagename = st.nextToken();
                    } catch (NoSuchElementException e) { }
                    if (!TextUtils.isEmpty(packagename)) {
                        String decodepkgname = URLDecoder.decode(packagename,"UTF-8");
                        getAppIcon(decodepkgname, request, response);
                    }
                } else {
                    // Any other fourth segment is taken as a package name, so a package literally
                    // named summary, version or icon can't be looked up through this route.
                    Log.d(TAG, "packagename " + action);
                    getApp(action, request, response);
                }
            }
            Log.d(TAG, "time used " + (System.currentTimeMillis() - t1));
        } else {
            response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER,
                    "invalid parameter"));
        }
    }

    /**
     * Answers ?package_names=a|b with one key per requested package that is installed, valued by
     * its versionCode as a string. Names that are not installed are simply absent: a|zz with only
     * a installed at version 7 gives {success:1, a:"7"}.
     */
    private void getAppsVersion(HttpServletRequest request, HttpServletResponse response) {
        try {
            String pkgNames = request.getParameter("package_names");
            Log.d(TAG, "package_names is " + pkgNames);
            // Only a missing parameter is rejected. An empty string passes, splits into one empty
            // name that matches nothing, and yields success with no package keys.
            if (pkgNames == null) {
                response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER,
                        "invalid parameter"));
                return;
            }
            JSONObject json = new JSONObject();
            json.put("success", 1);
            // Both '|' and space act as separators; consecutive separators produce empty names,
            // which match no package.
            pkgNames = pkgNames.replace("|", " ");
            if (pkgNames != null) {
                String[] packagenames = pkgNames.split(" ");
                if (packagenames != null && packagenames.length > 0) {
                    // The map is used as a set, so duplicate names collapse and each installed
                    // package is checked with one lookup.
                    Map<String, String> names = new HashMap<String, String>();
                    for (String str : packagenames) {
                        names.put(str, null);
                    }
                    // Flag 0 returns basic PackageInfo, which is enough for packageName and
                    // versionCode.
                    List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
                    int pkgcount = packages.size();
                    for (int j = 0; j < pkgcount; j++) {
                        PackageInfo packageInfo = packages.get(j);
                        String packageName = packageInfo.packageName;
                        if (names.containsKey(packageName)) {
                            json.put(packageName, String.valueOf(packageInfo.versionCode));
                        }
                    }
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.getWriter().write(json.toString());
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when building or writing the JSON failed; the error body goes out with
        // status 200.
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().write(
                    doGenerateErr(ERROR_FAILED_GET_APP_INFO,
                            "failed to get app information"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts installed packages by the FLAG_SYSTEM bit: set counts as system, clear counts as
     * user. Each package increments exactly one counter, so the two numbers add up to the list
     * size.
     */
    private void getAppSummary(final HttpServletRequest request, final HttpServletResponse response) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        int pkgcount = packages.size();
        int mSystemAppCountNumber = 0;
        int mUserAppCountNumber = 0;
        for (int j = 0; j < pkgcount; j++) {
            PackageInfo packageInfo = packages.get(j);
            if (((packageInfo.applicationInfo.flags &
                    ApplicationInfo.FLAG_SYSTEM) != 0)) {
                mSystemAppCountNumber++;
            } else {
                mUserAppCountNumber++;
            }
        }
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            PrintWriter out = response.getWriter();
            JSONObject json = new JSONObject();
            json.put("success", 1);
            json.put("system_app_count", mSystemAppCountNumber);
            json.put("user_app_count", mUserAppCountNumber);
            out.write(json.toString());
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().write(
                    doGenerateErr(ERROR_FAILED_GET_APP_INFO,
                            "failed to get app information"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the application icon as PNG bytes. Only a BitmapDrawable can be encoded here; any
     * other drawable type, or an unknown package, falls through to the JSON error reply.
     */
    private void getAppIcon(String packageName, HttpServletRequest request, HttpServletResponse response) {
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(packageName);
            BitmapDrawable iconDrawable = null;
            if (drawable != null) {
                try {
                    // The cast is tried and its ClassCastException caught, which leaves
                    // iconDrawable null for drawables that are not bitmaps.
                    iconDrawable = (BitmapDrawable) drawable;
                } catch (ClassCastException e) {
                    Log.i(TAG, e.toString());
                }

                if (iconDrawable != null) {
                    Bitmap bitmap = iconDrawable.getBitmap();
                    if (bitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Quality 100 has no effect for lossless PNG. The whole image is buffered
                        // first so that Content-Length can be set before any byte is sent.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        int contentLength = baos.size();

                        response.setHeader("Pragma", "Pragma");
                        // Expires is set 60 000 ms after now, one minute, and max-age is given the
                        // same number, 60000.
                        Date now = new Date();
                        response.setDateHeader("Last-Modified", now.getTime());
                        response.setDateHeader("Expires", now.getTime() + 60 * 1000);
                        response.setHeader("Cache-Control", "public");
                        response.addHeader("Cache-Control", "max-age=" + 60 * 1000);
                        response.setHeader("Pragma", "Pragma");

                        response.setContentType("image/png");
                        response.setStatus(HttpServletResponse.SC_OK);
                        // The length is the size of the buffered PNG, so it matches the bytes
                        // written below exactly.
                        response.setHeader("Content-Length", String.valueOf(contentLength));
                        try {
                            OutputStream outputStream = response.getOutputStream();
                            byte[] bytes = baos.toByteArray();
                            outputStream.write(bytes);
                            outputStream.flush();
                            // Returning here skips the error reply. An IOException while writing
                            // falls through to it after the image headers have already been set.
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.toString());
        }
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().write(
                    doGenerateErr(ERROR_FAILED_GET_APP_INFO,
                            "failed to get app information"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one JSON object for pkgname from three sources: its provider row for extra columns,
     * the launcher activity list and the installed package list. If the package is not installed,
     * the JSON error reply is sent instead.
     */
    private void getApp(String pkgname,HttpServletRequest request, HttpServletResponse response) {
        final String[] projects = project;
        Cursor cursor = null;
        String icon = null;
        String can_hide = null;
        String ignore_update = null;
        String can_move = null;
        String sha1 = null;
        String cert_md5 = null;
        try {
            // Uses the shared resolver field, which getAllApps may have reset to the context's
            // resolver. pkgname is bound as a selection argument, not spliced into the selection
            // text.
            cursor =
            resolver.query(AppUris.APP_URI, projects, PACKAGE_NAME + "=?", new
                    String[]{ pkgname },
                    null);
            if (cursor != null) {
                Log.d(TAG, "CURSOR is not null");
                // Only the first matching row is read. With no row all provider values stay null,
                // and org.json put with a null value removes the key, so those keys are missing
                // from the reply.
                if (cursor.moveToFirst()) {
                    icon = cursor.getString(cursor.getColumnIndex(ICON));
                    can_hide = cursor.getString(cursor.getColumnIndex(CAN_HIDE));
                    ignore_update = cursor.getString(cursor
                            .getColumnIndex(IGNORE_UPDATE));
                    can_move = cursor.getString(cursor
                            .getColumnIndex(CAN_MOVE));
                    sha1 = cursor.getString(cursor
                            .getColumnIndex(SHA1));
                    cert_md5 = cursor.getString(cursor
                            .getColumnIndex(CERT_MD5));
                }
            }
        } catch (Exception e ) {
            Log.i(TAG, e.toString());
        } finally {
            if (cursor != null)
            cursor.close();
        }

        //for check is_in_launcher
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        boolean inLauncher = false;
        int n = apps.size();
        for (int i = 0; i < n; i++) {
            String name = apps.get(i).activityInfo.applicationInfo.packageName;
            if (pkgname.equals(name)) {
                inLauncher = true;
                break;
            }
        }

        // Linear search over all installed packages; the first whose name equals pkgname produces
        // the reply and returns.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        int pkgcount = packages.size();
        for (int j = 0; j < pkgcount; j++) {
            PackageInfo packageInfo = packages.get(j);
            try {
                if (pkgname.equals(packageInfo.packageName)) {
                    String rAppName = packageInfo.applicationInfo.loadLabel(
                            context.getPackageManager()).toString();
                    String rPackageName = packageInfo.packageName;
                    String rVersionName = packageInfo.versionName;
                    int rVersionCode = packageInfo.versionCode;
                    long rFirstInstallTime = packageInfo.firstInstallTime;
                    long rLastInstallTime = packageInfo.lastUpdateTime;
                    String rpath = packageInfo.applicationInfo.sourceDir;

                    JSONObject json = new JSONObject();
                    json.put(APP_NAME, rAppName);
                    json.put(PACKAGE_NAME, rPackageName);
                    json.put(VERSION_NAME, rVersionName);
                    json.put(VERSION_CODE, String.valueOf(rVersionCode));
                    // The install_time key is filled from lastUpdateTime, not firstInstallTime,
                    // through the inherited UTC formatter.
                    json.put(FIRST_INSTALL_TIME, millisToUTCDate(rLastInstallTime));
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        json.put(IS_SYSTEM, "n");
                    } else {
                        json.put(IS_SYSTEM, "y");
                    }

                    // Path, local path and size are added only when sourceDir exists on disk. The
                    // path is URL-encoded into a file-serving URL, so /data/app/x.apk becomes
                    // /api/v1/file/storage/%2Fdata%2Fapp%2Fx.apk.
                    if (rpath != null) {
                        File file = new File(rpath);
                        if (file.exists()) {
                            json.put(PATH, "/api/v1/file/storage/" + URLEncoder.encode(rpath,"utf-8"));
                            json.put(LOCAL_PATH, rpath);
                            json.put(PACKAGE_SIZE, file.length());
                        }
                    }
                    // A disabled application is reported as hidden.
                    if (!packageInfo.applicationInfo.enabled) {
                        json.put(IS_HIDDEN, "y");
                    } else {
                        json.put(IS_HIDDEN, "n");
                    }

                    if ((packageInfo.applicationInfo.flags &
                            ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
                        json.put(IS_SDCARD, "n");
                    } else {
                        json.put(IS_SDCARD, "y");
                    }

                    if (inLauncher) {
                        json.put(IS_INLAUNCHER, "y");
                    } else {
                        json.put(IS_INLAUNCHER, "n");
                    }

                    // A provider icon path is served through the file URL. Otherwise the icon URL
                    // points at the /api/v1/app/icon route that getAppIcon answers.
                    if (!TextUtils.isEmpty(icon)) {
                        String tmpUrl = icon;
                        json.put(ICON, "/api/v1/file/storage/" +
                                URLEncoder.encode(tmpUrl, "utf-8"));
                    } else {
                        json.put(ICON, "/api/v1/app/icon/" +
                                URLEncoder.encode(rPackageName, "utf-8"));
                    }
                    json.put(CAN_HIDE, can_hide);
                    json.put(IGNORE_UPDATE, ignore_update);
                    json.put(CAN_MOVE, can_move);
                    json.put(SHA1, sha1);
                    json.put(CERT_MD5, cert_md5);

                    //send result
                    json.put("success", 1);
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.getWriter().write(json.toString());
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().write(
                    doGenerateErr(ERROR_FAILED_GET_APP_INFO,
                            "failed to get app information"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the requested provider columns for every row. body must be a JSON array of column
     * names: ["package_name","sha1"] yields apps:[{package_name:…, sha1:…}, …].
     */
    private void getAppInfo(HttpServletRequest request, HttpServletResponse response, String
            body) {
        Cursor cursor = null;
        try {
            try {
                Log.d(TAG, "body " + body);
                JSONArray jsonArray = new JSONArray(body);
                int len = jsonArray.length();
                // The parsed array is used directly as the projection, so each name must be a
                // provider column.
                String[] field = new String[jsonArray.length()];
                for (int i = 0; i < len; i++) {
                    field[i] = jsonArray.getString(i);
                    Log.d(TAG, "######## " + field[i]);
                }

                JSONArray resultJsonArray = new JSONArray();
                cursor =
                        resolver.query(AppUris.APP_URI, field, null, null, null);

                // Column indices are looked up once and reused for every row. An empty result
                // still replies success with an empty apps array.
                if (cursor != null && cursor.moveToFirst()) {
                    int appNum = field.length;
                    int []allIndex= new int[appNum];
                    for (int i = 0; i < field.length; i++)
                        allIndex[i] = cursor.getColumnIndex(field[i]);
                    do {
                        JSONObject authorJson = new JSONObject();
                        String values[] = new String[appNum];
                        for (int i = 0; i < appNum; i++) {
                            values[i] = cursor.getString(allIndex[i]);
                            // Keys follow the request order in field; a null cell removes that key
                            // from the row's object under org.json put rules.
                            authorJson.put(field[i], values[i]);
                        }
                        resultJsonArray.put(authorJson);
                    } while (cursor.moveToNext());
                }
                JSONObject object = new JSONObject();
                object.put("success", 1);
                object.put(DATA, resultJsonArray);
                response.setStatus(HttpServletResponse.SC_OK);
                response.getWriter().write(object.toString());
            } catch (JSONException e) {
                Log.i(TAG, e.toString());
                try {
                    response.getWriter().write(
                            doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
                } catch (IOException e1) {
                    Log.i(TAG, e1.toString());
                }
            } catch (IOException e) {
                Log.i(TAG, e.toString());
            }
        } finally {
            // The cursor is closed on every path, the JSON error path included.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Lists installed packages, optionally paged by the start and size parameters, each merged
     * with its provider row. The reply carries total, thisnum and the apps array.
     */
    private void getAllApps(final HttpServletRequest request, final HttpServletResponse response) {
        final String[] projects = project;
        Map<String, AppInfo> infomap = new HashMap<String, AppInfo>();
        Cursor cursor = null;
        try {
            // Unlike getApp, this reads its ContentResolver from a servlet context attribute, not
            // from the shared resolver field.
            ContentResolver contentResolver =
                    (ContentResolver) this.getServletContext().getAttribute
                            ("org.mortbay.ijetty.contentResolver");
            cursor = contentResolver.query(AppUris.APP_URI, projects, null, null, null);

            String rPackageName = null;
            String can_hide = null;
            String icon = null;
            String ignore_update = null;
            String can_move = null;
            String sha1 = null;
            String cert_md5 = null;
            if (cursor != null && cursor.moveToFirst()) {
                // Each index is bound to the column passed to getColumnIndex, whatever the
                // variable name says: nameIndex reads ICON, versionNameIndex PACKAGE_NAME,
                // versionCodeIndex CAN_HIDE and firstInstallIndex IGNORE_UPDATE.
                int nameIndex = cursor.getColumnIndex(ICON);
                int versionNameIndex = cursor.getColumnIndex(PACKAGE_NAME);
                int versionCodeIndex = cursor.getColumnIndex(CAN_HIDE);
                int firstInstallIndex = cursor.getColumnIndex(IGNORE_UPDATE);
                int sha1Index = cursor.getColumnIndex(SHA1);
                int cert_md5Index = cursor.getColumnIndex(CERT_MD5);
                // isCanMove is a device-wide check, so it is evaluated once for all provider rows
                // rather than once per row.
                can_move = "n";
                if (isCanMove()) {
                    can_move = "y";
                }
                Log.d(TAG, "can move " + can_move);
                do {
                    rPackageName = cursor.getString(versionNameIndex);
                    icon = cursor.getString(nameIndex);
                    can_hide = cursor.getString(versionCodeIndex);
                    ignore_update = cursor.getString(firstInstallIndex);
                    sha1 = cursor.getString(sha1Index);
                    cert_md5 = cursor.getString(cert_md5Index);
                    AppInfo info = new AppInfo();
                    info.can_hide = can_hide;
                    info.icon = icon;
                    info.ignore_update = ignore_update;
                    info.can_move = can_move;
                    info.sha1 = sha1;
                    info.cert_md5 = cert_md5;
                    // Rows are keyed by package name; if a package name repeats, the last row read
                    // wins.
                    infomap.put(rPackageName, info);
                } while (cursor.moveToNext());
            } else {
                // With no cursor or no rows, the shared resolver field is replaced by the
                // context's ContentResolver, which later getApp and getAppInfo calls use.
                resolver = context.getContentResolver();
            }
        } catch (Exception e ) {
            Log.i(TAG, e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        //for check is_in_launcher
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        Map<String, Object> appenginfo = new HashMap<String, Object>();
        for (int i = 0, n = apps.size(); i < n; i++) {
            String name = apps.get(i).activityInfo.applicationInfo.packageName;
            appenginfo.put(name, null);
        }

        //get all the application package infos
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        int pkgcount = packages.size();
        // Paging applies only when start and size are both non-empty: start=10 and size=20 select
        // indices 10 to 29 of the installed list.
        String start=request.getParameter("start");
        String size=request.getParameter("size");

        int nStart=0;
        int nEnd = pkgcount;

        try {
            if (!TextUtils.isEmpty(start)&&!TextUtils.isEmpty(size)) {
                nStart= Integer.parseInt(start);
                nEnd= Integer.parseInt(size) + nStart;
            }
        } catch (Exception e){
            Log.i(TAG,e.toString());
        }

        try {
            JSONArray affectArray = new JSONArray();
            // Bounds are clamped to the list. A start past the end leaves nStart >= nEnd, so the
            // loop runs zero times and apps is empty; if start plus size overflows int, nEnd turns
            // negative with the same result.
            if (nStart < 0)
                nStart = 0;
            if (nEnd > pkgcount)
                nEnd = pkgcount;
            int count = 0;
            PackageManager pm = context.getPackageManager();
            // Together these flags add rescan=true to at most one icon URL per request: the first
            // existing provider icon seen at or after the first system package on this page.
            boolean mNeedRescan = true;
            boolean mHasSysIcon = false;
            for (int j = nStart; j < nEnd; j++) {
                PackageInfo packageInfo = packages.get(j);
                String rAppName = packageInfo.applicationInfo.loadLabel(pm).toString();
                String rPackageName = packageInfo.packageName;
                String rVersionName = packageInfo.versionName;
                int rVersionCode = packageInfo.versionCode;
                long rFirstInstallTime = packageInfo.firstInstallTime;
                long rLastInstallTime = packageInfo.lastUpdateTime;
                String rpath = packageInfo.applicationInfo.sourceDir;
                // One hard-coded package is left out of the listing and not counted in thisnum,
                // but it still takes a slot in the paging window, so such a page returns one fewer
                // entry.
                if ("com.lenovo.magicplus".equalsIgnoreCase(rPackageName))
                    continue;

                count++;
                JSONObject json = new JSONObject();
                json.put(APP_NAME, rAppName);
                json.put(PACKAGE_NAME, rPackageName);
                json.put(VERSION_NAME, rVersionName);
                json.put(VERSION_CODE, String.valueOf(rVersionCode));
                // As in getApp, install_time carries lastUpdateTime.
                json.put(FIRST_INSTALL_TIME, millisToUTCDate(rLastInstallTime));
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    json.put(IS_SYSTEM, "n");
                } else {
                    json.put(IS_SYSTEM, "y");
                    // Set before the icon step, so a system package's own icon can already carry
                    // the rescan flag.
                    mHasSysIcon = true;
                }

                if (rpath != null) {
                    File file = new File(rpath);
                    if (file.exists()) {
                        json.put(PATH, "/api/v1/file/storage/" + URLEncoder.encode(rpath,"utf-8"));
                        json.put(LOCAL_PATH, rpath);
                        json.put(PACKAGE_SIZE, file.length());
                    }
                }

                if (!packageInfo.applicationInfo.enabled) {
                    json.put(IS_HIDDEN, "y");
                } else {
                    json.put(IS_HIDDEN, "n");
                }

                if ((packageInfo.applicationInfo.flags &
                        ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
                    json.put(IS_SDCARD, "n");
                } else {
                    json.put(IS_SDCARD, "y");
                }

                if (appenginfo.containsKey(rPackageName)) {
                    json.put(IS_INLAUNCHER, "y");
                } else {
                    json.put(IS_INLAUNCHER, "n");
                }

                // Re-evaluated for each listed package, which repeats the reflection and StatFs
                // work in isCanMove.
                if (isCanMove()) {
                    json.put(CAN_MOVE, "y");
                } else {
                    json.put(CAN_MOVE, "n");
                }

                // Packages with no provider row get no can_hide, ignore_update, sha1 or cert_md5
                // keys and fall back to the icon route.
                AppInfo info = infomap.get(rPackageName);
                boolean noIcon = true;
                if (info != null) {
                    String tmpUrl = info.icon;
                    // The provider icon path is used only while that file still exists; the
                    // package name is appended without encoding as a query parameter.
                    if (!TextUtils.isEmpty(tmpUrl) && (new File(tmpUrl).exists())) {
                        String iconurl = "/api/v1/file/storage/" +
                            URLEncoder.encode(tmpUrl, "utf-8") + "?packagename=" + rPackageName;
                        if (mHasSysIcon && mNeedRescan) {
                            mNeedRescan = false;
                            iconurl = iconurl + "&rescan=true";
                        }
                        json.put(ICON, iconurl);
                        noIcon = false;
                    }
                    json.put(CAN_HIDE, info.can_hide);
                    json.put(IGNORE_UPDATE, info.ignore_update);
                    json.put(SHA1, info.sha1);
                    json.put(CERT_MD5, info.cert_md5);
                }
                if (noIcon)
                    json.put(ICON, "/api/v1/app/icon/" +
                            URLEncoder.encode(rPackageName, "utf-8"));

                affectArray.put(json);
            }

            // total is the installed package count minus one, independent of paging; thisnum
            // counts the objects on this page.
            JSONObject json = new JSONObject();
            json.put("success", 1);
            json.put("total",pkgcount - 1);
            json.put("thisnum",count);
            json.put(DATA, affectArray);
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().write(json.toString());
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().write(
                    doGenerateErr(ERROR_FAILED_GET_APP_INFO,
                            "failed to get app information"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles app visibility, update notification and app info requests;
     * anything else is an install upload.
     */
    @Override
    public void _doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // A POST with _method=delete is passed to _doDelete before any of the headers here are
        // set.
        String requestURI = request.getRequestURI();
        Log.d(TAG, "doPost " + requestURI);
        if ("delete".equals(request.getParameter("_method"))) {
            _doDelete(request, response);
            return;
        }
        response.setCharacterEncoding("utf-8");
        response.setContentType("text/html");
        response.setHeader("Access-Control-Allow-Origin","*");
        // Status 200 is set up front, so every reply below, errors included, goes out as 200.
        response.setStatus(HttpServletResponse.SC_OK);

        StringTokenizer st = new StringTokenizer(requestURI, "/");
        String part1 = st.nextToken();
        String part2 = st.nextToken();
        String part3 = st.nextToken();

        if ("api".equalsIgnoreCase(part1)
                && "v1".equalsIgnoreCase(part2)
                && "app".equalsIgnoreCase(part3)) {
            String action = null;
            try {
                action = st.nextToken();
            } catch (NoSuchElementException e) { }
            // A missing or unrecognised fourth segment falls through to doInstall, since
            // equalsIgnoreCase(null) is false.
            if ("visibility".equalsIgnoreCase(action)) {
                doVisibility(request, response);
            } else if ("update_notification".equalsIgnoreCase(action)) {
                doUpdateNotification(request, response);
            } else if ("appinfo".equalsIgnoreCase(action)) {
                Map<String, String> params = new HashMap<String, String>();
                getParameterMap(request, params);
                // The fields parameter must hold a JSON array of column names; when it is missing,
                // getAppInfo receives null.
                String bodyString = params.get("fields");
                Log.d(TAG, "field " + bodyString);
                getAppInfo(request, response, bodyString);
            }else {
                doInstall(request, response);
            }
        } else {
            response.getWriter().write(
                    doGenerateErr(ERROR_INVALID_PARAMETER,
                            "invalid parameter"));
        }
    }

    /**
     * Returns true when, on API 11 or later, primary external storage is not emulated. Otherwise
     * it returns true only when external storage is mounted and more than one storage volume
     * reports a non-zero total size.
     */
    private boolean isCanMove() {
        boolean split = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // isExternalStorageEmulated exists only from API 11, hence the version gate.
            if (!Environment.isExternalStorageEmulated()) {
                split = true;
            } else {
                split = false;
            }
        } else {
            split = false;
        }

        if (!split) {
            String path = "";
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                path = Environment.getExternalStorageDirectory()
                        .getPath();
                Log.d(TAG, "externalPath " + path);
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                int countVolume = 0;
                try {
                    Parcelable[] parcelableArray = null;
                    // getVolumeList and the volume's getPath are called by reflection; failing to
                    // find or invoke them is caught and leaves the count reached so far.
                    Method method_getVolumeList
                            = StorageManager.class.getMethod("getVolumeList");
                    parcelableArray = (Parcelable[])
                            method_getVolumeList.invoke(storageManager);
                    if (parcelableArray != null) {
                        for (Parcelable parcelable : parcelableArray) {
                            Class<?> classStorageVolume = parcelable.getClass();
                            Method method_getPath = classStorageVolume.getMethod("getPath");
                            String tmpPath = (String) method_getPath.invoke(parcelable);
                            Log.d(TAG, "############path " + tmpPath);
                            if (path != null && tmpPath != null) {
                                StatFs statFs = new StatFs(tmpPath);
                                // The cast comes before the multiplication so the product is
                                // computed in long: 4 000 000 blocks of 4096 bytes is about
                                // 16.4e9, beyond int range.
                                long tmpTotal = (long)statFs.getBlockCount() * statFs.getBlockSize();
                                Log.d(TAG, "total " + tmpTotal);
                                // Only volumes with non-zero size count: an emulated internal
                                // volume plus a mounted card gives 2 and returns true, while a
                                // single volume gives 1 and returns false.
                                if(tmpTotal > 0) {
                                    countVolume++;
                                }
                            }
                        }
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                if (countVolume > 1)
                    split = true;
                else
                    split = false;
            }
        }
        return split;
    }

    /**
     * Takes a multipart upload of a package file and writes it under tmp on external storage. It
     * passes the file path to the listener's onAppEvent only when the bytes received equal the
     * declared data_length and the task and device ids are present.
     */
    private void doInstall(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String state = Environment.getExternalStorageState();
        // Without mounted external storage, the reply is the storage error for the current state
        // string.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            response.getWriter()
                    .write(doGenerateSdcardErr(state));
            return;
        }
        // Requires 10 MiB free, 10 * 1024 * 1024 = 10485760 bytes; a non-zero code from
        // isSpaceAvailable is sent back as the error.
        long space = 10; // 10 M
        int ret = isSpaceAvailable(space * 1024 * 1024);
        if (ret != 0) {
            Log.i(TAG, "not enough space left");
            response.getWriter().write(doGenerateErr(ret));
            return;
        }

        String tmpDir = Environment.getExternalStorageDirectory() + "/tmp/";
        File dir = new File(tmpDir);
        // mkdir creates only the last level; its parent is the external storage root, already
        // checked as mounted above.
        if (!dir.isDirectory()) {
            dir.mkdir();
        }

        String taskId = null;
        String srcDeviceId = null;
        String filePath = null;
        // The Range header supplies the offset, read later as the start entry, at which the file
        // data is written.
        Map<String, Long> range = calculateContentRange(request.getHeader("Range"), 0);
        RandomAccessFile raf = null;
        BufferedInputStream bufInputStream = null;
        long fileSize = 0;
        long dataLength = 0;
        File file = null;
        String location = null;
        try {
            // A body that is not multipart skips parsing entirely and leaves fileSize 0, so the
            // invalid data reply is sent.
            if (ServletFileUpload.isMultipartContent(request)) {
                DiskFileItemFactory dfif = new DiskFileItemFactory();
                dfif.setRepository(dir);
                dfif.setSizeThreshold(1000 * 1024);
                ServletFileUpload servletFileUpload = new ServletFileUpload(dfif);
                servletFileUpload.setFileSizeMax(9999999999999L);
                servletFileUpload.setSizeMax(9999999999999L);

                // Parts are read in body order, but their order doesn't matter, since all checks
                // run after the loop.
                FileItemIterator iter = servletFileUpload.getItemIterator(request);
                String content = null;
                while (iter.hasNext()) {
                    FileItemStream fis = iter.next();
                    if (fis.isFormField()) {
                        String getFieldName = fis.getFieldName();
                        Log.d(TAG, "getFieldName = " + getFieldName);
                        // post_field holds a one-line JSON object; only its first line is read.
                        // optString turns missing keys into empty strings, which fail the later
                        // isEmpty checks.
                        if ("post_field".equalsIgnoreCase(getFieldName)) {
                            InputStreamReader inRead = new InputStreamReader(
                                    fis.openStream(), "UTF-8");
                            Scanner scanner = new Scanner(inRead);
                            StringBuffer buffer = new StringBuffer();
                            if (scanner.hasNextLine())
                                buffer.append(scanner.nextLine());
                            scanner.close();

                            try {
                                content = buffer.toString();
                                Log.d(TAG, "content = " + content);
                                JSONObject json = new JSONObject(content);
                                taskId = json.optString("task_id");
                                srcDeviceId = json.optString("src_device_id");
                                location = json.optString("location");
                            } catch (Exception e) {
                                Log.d(TAG, "post_field error :" + e.toString());
                            }
                        } else if ("data_length".equalsIgnoreCase(getFieldName)) {
                            InputStreamReader inRead = new InputStreamReader(
                                    fis.openStream(), "UTF-8");
                            Scanner scanner = new Scanner(inRead);
                            StringBuffer buffer = new StringBuffer();
                            if (scanner.hasNextLine()) {
                                buffer.append(scanner.nextLine());
                            }
                            scanner.close();
                            try {
                                content = buffer.toString();
                                Log.d(TAG, "content = " + content);
                                dataLength = Long.parseLong(content);
                            } catch (Exception e) {
                                Log.d(TAG, "data_length error :" + e.toString());
                            }
                        }
                    } else {
                        //save file data
                        if (!fis.isFormField() && fis.getName().length() > 0) {
                            String name = fis.getName()
                                    .substring(Math.max(fis.getName().lastIndexOf("\\"),
                                            fis.getName().lastIndexOf("/")) + 1);
                            Log.d(TAG, "fileName = " + name);
                            if (fis.getName().lastIndexOf("\\") == -1) {
                                name = fis.getName()
                                        .substring(fis.getName().lastIndexOf("/") + 1);
                            }
                            bufInputStream = new BufferedInputStream(fis.openStream());
                            filePath = tmpDir + name;
                            file = new File(filePath);
                            // An existing file with the same name is deleted first, so an earlier
                            // copy is replaced rather than extended.
                            if (file.exists()) {
                                file.delete();
                            }
                            raf = new RandomAccessFile(filePath, "rw");
                            // Writing starts at the Range start. fileSize counts only the bytes of
                            // this request, so for the later check data_length must give the
                            // length of this piece.
                            raf.seek(range.get("start"));
                            byte[] buf = new byte[8192];
                            int len = 0;
                            while ((len = bufInputStream.read(buf)) > 0) {
                                raf.write(buf, 0, len);
                                fileSize += len;
                            }
                            // Closed here and again in finally; a second close on a
                            // RandomAccessFile has no effect.
                            raf.close();
                            if (file.exists()) {
                                Log.d(TAG, "###############file size = " + file.length());
                            } else {
                                Log.d(TAG, "##################file size = ");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or writing replies invalid parameter, and the finally
            // block still closes the file.
            e.printStackTrace();
            response.getWriter().write(
                    doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
            return;
        } finally {
            if (null != raf) {
                raf.close();
            }
        }
        // All five conditions must hold: 3145728 bytes written with data_length 3145728 and both
        // ids set reaches the listener, while 3145727 bytes gets invalid data.
        if (fileSize > 0 && fileSize == dataLength
                && !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(srcDeviceId)
                && !TextUtils.isEmpty(filePath)) {
            AppManageListener listener = ((IJettyService) context).getAppManageListener();
            if (listener != null) {
                try {
                    // Reaching here means post_field parsed, so location is a string, empty when
                    // that key was missing.
                    listener.onAppEvent(taskId, srcDeviceId, filePath, location);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                    response.getWriter().write(doGenerateErr(ERROR_NO_WORKING_INSTALLER, "no working installer"));
                    return;
                }
                Log.d(TAG, "Install,task id=" + taskId
                        + " src_device_id=" + srcDeviceId
                        + " file_path=" + filePath);
                try {
                    JSONObject json = new JSONObject();
                    json.put("success", 1);
                    response.getWriter().write(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "Install failed,return error code " +
                        "99,task id=" + taskId
                        + " src_device_id=" + srcDeviceId
                        + " file_path=" + filePath);
                response.getWriter().write(
                        doGenerateErr(ERROR_NO_WORKING_INSTALLER, "no working installer"));
            }
        } else {
            Log.i(TAG, "Install failed,return error code 20355");
            response.getWriter().write(
                    doGenerateErr(ERROR_INVALID_DATA, "invalid data"));
        }
    }

    /**
     * Forwards an action and a JSON array of package names to the listener's checkAppPermissions;
     * a zero result means success.
     */
    private void doVisibility(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        int result = 0;
        getParameterMap(request, params);
        String action = params.get("action");
        String names = params.get("package_names");
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(names)) {
            JSONArray jsonArray = null;
            int len = 0;
            try {
                // Unparsable package_names leaves len 0, which leads to the no working installer
                // reply rather than invalid parameter.
                jsonArray = new JSONArray(names);
                len = jsonArray.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppManageListener listener =
                    ((IJettyService) context).getAppManageListener();
            if (listener != null && len > 0) {
                String[] package_names = new String[len];
                for (int i = 0; i < len; i++) {
                    try {
                        // An element that can't be read as a string leaves null at that position
                        // in the array passed on.
                        package_names[i] = jsonArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    result = listener.checkAppPermissions(action, package_names);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A RemoteException is handled like any non-zero result.
                    result = -1;
                }
                Log.d(TAG, "Install,task id=" + action + " names =" + names);
                if (result == 0) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("success", 1);
                        response.getWriter().write(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.getWriter().write(
                            doGenerateErr(ERROR_FAILED_TO_DO_REQUEST, "installer failed to do request"));
                }
            } else {
                Log.d(TAG, "Install,task id=" + action + " names =" + names);
                response.getWriter().write(
                        doGenerateErr(ERROR_NO_WORKING_INSTALLER, "no working installer"));
            }
        } else {
            response.getWriter().write(
                    doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
        }
    }

    /**
     * Same flow as doVisibility, with ignore in place of action and queryAppPermissions as the
     * call. Zero means success; anything else, including a RemoteException mapped to -1, sends the
     * failed-request error.
     */
    private void doUpdateNotification(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        int result = 0;
        getParameterMap(request, params);
        String ignore = params.get("ignore");
        String names = params.get("package_names");
        if (!TextUtils.isEmpty(ignore) && !TextUtils.isEmpty(names)) {
            JSONArray jsonArray = null;
            int len = 0;
            try {
                // As in doVisibility, bad JSON leaves len 0 and yields the no working installer
                // reply.
                jsonArray = new JSONArray(names);
                len = jsonArray.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppManageListener listener =
            ((IJettyService)context).getAppManageListener();
            if (listener != null && len > 0) {
                String[] package_names = new String[len];
                for (int i = 0; i < len; i++) {
                    try {
                        package_names[i] = jsonArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    result = listener.queryAppPermissions(ignore, package_names);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    result = -1;
                }
                Log.d(TAG, "Install,task id=" + ignore + " names =" + names);
                if (result == 0) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("success", 1);
                        response.getWriter().write(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.getWriter().write(
                            doGenerateErr(ERROR_FAILED_TO_DO_REQUEST, "installer failed to do request"));
                }
            } else {
                Log.d(TAG, "Install,task id=" + ignore + " names =" + names);
                response.getWriter().write(
                        doGenerateErr(ERROR_NO_WORKING_INSTALLER, "no working installer"));
            }
        } else {
            response.getWriter().write(
                    doGenerateErr(ERROR_INVALID_PARAMETER,
                            "invalid parameter"));
        }
    }

    /**
     * Adds nothing to the inherited initialisation.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
}
