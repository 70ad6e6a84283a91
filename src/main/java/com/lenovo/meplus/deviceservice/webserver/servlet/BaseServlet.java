/*
 * Base servlet that gates each request, counts it against the service and supplies shared helpers
 * to subclasses. The final doGet, doPost and doDelete, and the overridable doHead, wrap a call to
 * the matching underscore hook between servletAdded and servletRemoved on the context, which must
 * be an IJettyService. A request is passed to the hook only if isPermited accepts it, otherwise it
 * gets a 401. init must run first, since it loads the context and ContentResolver from servlet
 * context attributes. The other helpers build JSON error bodies, flatten request parameters,
 * convert timestamps, check free space, parse Range headers and manage a timestamped export
 * directory on external storage.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.TokenManager;
import com.lenovo.meplus.deviceservice.webserver.IJettyService;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.FileUtils2;
import com.lenovo.meplus.deviceservice.socketserver.utils.FileTypeInfo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "BaseServlet";
    /**
     * Free-space margin added by isSpaceAvailable for payloads of at most MEDIUM_SIZE (5 MiB);
     * MAX_REMAIN_SPACE is the 20 MiB margin for larger ones.
     */
    public static final long MIN_REMAIN_SPACE = 5*1024*1024;
    public static final long MAX_REMAIN_SPACE = 20*1024*1024;
    public static final String DEFAULT_DIR = "/MagicPlusDefault/";
    /**
     * Threshold (10 MiB) at which isSpaceAvailable switches from the small to the large margin.
     */
    public static final long MEDIUM_SIZE = 10 * 1024 * 1024;
    protected static final long MAX_UPLOAD_SIZE = 9999999999999L;
    protected static final String SELF_PACKAGE_NAME = "com.lenovo.magicplus";
    protected Context context;
    protected ContentResolver resolver;
    public static final String DEFAULT_EXPORT = ".export/";
    protected static final String TEMP_DIR = "/tmp/";

    private boolean isPermited(HttpServletRequest request) {
        String localhost = request.getLocalAddr();
        Log.i(TAG, localhost);
        if (!("127.0.0.1".equalsIgnoreCase(localhost))) {
            String token = request.getParameter("token");
            Log.i(TAG, "token = " + token);
            if (TokenManager.getInstance().verifyToken(token)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Each field is filled only while still null, so a value a subclass set before super.init is
     * kept.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        if (this.resolver == null) {
            this.resolver = (ContentResolver) getServletContext()
                    .getAttribute("org.mortbay.ijetty.contentResolver");
        }
        if (this.context == null) {
            this.context = (Context) getServletContext().getAttribute("org.mortbay.ijetty.context");
        }
    }

    @Override
    protected final void doDelete(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
        // servletAdded and servletRemoved always run as a pair, because servletRemoved sits in
        // finally and so runs on success, on a 401 and on any exception.
        try {
            ((IJettyService)this.context).servletAdded();
            if (isPermited(req)) {
                Log.i(TAG, "doDelete: URL = " + req.getRequestURI() + ", QS = "
                        + req.getQueryString());
                _doDelete(req, resp);
            } else {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        } catch (ServletException se) {
            Log.w(TAG, "ServletException occured: ", se);
            throw se;
        } catch (IOException ioe) {
            Log.w(TAG, "IOException occured: ", ioe);
            throw ioe;
        } catch (Exception e) {
            Log.e(TAG, "Uncaught Exception occured: ", e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            ((IJettyService)this.context).servletRemoved();
        }
    }

    /**
     * Same wrapper as doDelete, except that the URL is logged before the permission check, so
     * rejected GETs are logged as well.
     */
    @Override
    protected final void doGet(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
        try {
            ((IJettyService)this.context).servletAdded();
            Log.i(TAG, "doGet: URL = " + req.getRequestURI() + ", QS = "
                    + req.getQueryString());
            if (isPermited(req)) {
                _doGet(req, resp);
            } else {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        } catch (ServletException se) {
            Log.w(TAG, "ServletException occured: ", se);
            throw se;
        } catch (IOException ioe) {
            Log.w(TAG, "IOException occured: ", ioe);
            throw ioe;
        } catch (Exception e) {
            Log.e(TAG, "Uncaught Exception occured: ", e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            ((IJettyService)this.context).servletRemoved();
        }
    }

    /**
     * Same wrapper as doDelete, but not final, so a subclass can override it and skip the check
     * and the counting entirely.
     */
    @Override
    protected void doHead(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
        try {
            ((IJettyService)this.context).servletAdded();
            if (isPermited(req)) {
                Log.i(TAG, "doHead: URL = " + req.getRequestURI() + ", QS = "
                        + req.getQueryString());
                _doHead(req, resp);
            } else {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        } catch (ServletException se) {
            Log.w(TAG, "ServletException occured: ", se);
            throw se;
        } catch (IOException ioe) {
            Log.w(TAG, "IOException occured: ", ioe);
            throw ioe;
        } catch (Exception e) {
            Log.e(TAG, "Uncaught Exception occured: ", e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            ((IJettyService)this.context).servletRemoved();
        }
    }

    /**
     * Same wrapper as doDelete, dispatching to _doPost.
     */
    @Override
    protected final void doPost(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
        try {
            ((IJettyService)this.context).servletAdded();
            if (isPermited(req)) {
                Log.i(TAG, "doPost: URL = " + req.getRequestURI() + ", QS = "
                        + req.getQueryString());
                _doPost(req, resp);
            } else {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        } catch (ServletException se) {
            Log.w(TAG, "ServletException occured: ", se);
            throw se;
        } catch (IOException ioe) {
            Log.w(TAG, "IOException occured: ", ioe);
            throw ioe;
        } catch (Exception e) {
            Log.e(TAG, "Uncaught Exception occured: ", e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            ((IJettyService)this.context).servletRemoved();
        }
    }

    /**
     * Default hooks reply 501 Not Implemented; a subclass overrides only the methods it serves.
     */
    protected void _doDelete(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
        resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    protected void _doGet(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
        resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    protected void _doHead(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
        resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    protected void _doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    /**
     * Compares by equals through a List view, so a null value matches a null element.
     */
    protected boolean isContains(String[] container, String value) {
        return Arrays.asList(container).contains(value);
    }

    protected static final int ERROR_FAILED_GET_APP_INFO = 20010;

    /**
     * Only ERROR_NO_SPACE has its own text; any other code gets "unknown error", e.g. 20552 gives
     * success 0, error_code 20552, error "not enough space".
     */
    protected String doGenerateErr(int errCode) {
        String errMsg = "unknown error";

        switch (errCode) {
            case ERROR_NO_SPACE:
                errMsg = "not enough space";
                break;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("success", 0);
            json.put("error_code", errCode);
            json.put("error", errMsg);
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        return json.toString();
    }

    protected String doGenerateErr(int errCode, String errMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", 0);
            json.put("error_code", errCode);
            json.put("error", errMsg);
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        return json.toString();
    }

    protected static final int ERROR_NO_SDCARD = 20763;
    protected static final int ERROR_SDCARD_STATE = 20765;
    /**
     * A status of "shared", in any case, maps to ERROR_SDCARD_STATE (20765) and any other status,
     * null included, to ERROR_NO_SDCARD (20763); the raw status becomes the error text.
     */
    protected String doGenerateSdcardErr(String status) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", 0);
            if ("shared".equalsIgnoreCase(status)) {
                json.put("error_code", ERROR_SDCARD_STATE);
            } else {
                json.put("error_code", ERROR_NO_SDCARD);
            }
            json.put("error", status);
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        return json.toString();
    }

    /**
     * Flattens each parameter into one string entry of the caller's map, overwriting keys already
     * present; multiple values are joined with commas, so a=x&a=y becomes "x,y".
     */
    protected void getParameterMap(HttpServletRequest req, Map<String, String> map) {
        Map<String, String[]> tmpMap = req.getParameterMap();
        String tmpValue = "";
        for (Map.Entry<String, String[]> entry : tmpMap.entrySet()) {
            String tempKey = entry.getKey();
            Object tempValue = entry.getValue();
            // An empty value array leaves tmpValue empty, so the key maps to "".
            if (tempValue == null) {
                tmpValue = "";
            } else if (tempValue instanceof String[]) {
                String[] temp = (String[]) tempValue;
                // join all values with commas, then drop the trailing comma
                tmpValue = "";
                for (int i = 0; i < temp.length; i++) {
                    tmpValue += temp[i] + ",";
                }
                // The guard keeps substring from failing when the array was empty.
                if (tmpValue.length() > 0) {
                    tmpValue = tmpValue.substring(0, tmpValue.length() - 1);
                }
            } else {
                tmpValue = tempValue.toString();
            }
            map.put(tempKey, tmpValue);
            Log.d(TAG, tempKey + "," + tmpValue);
        }
    }

    protected static final String ERROR_CODE = "error_code";
    protected static final String ERROR = "error";
    protected static final String SUCCESS = "success";
    protected static final String TOTAL = "total";
    protected static final String THISNUM = "thisnum";
    protected static final String DATA = "data";

    protected static final int ERROR_SUCCESS = 0;
    protected static final int ERROR_FAILED_TO_DO_REQUEST = 100;
    protected static final int ERROR_NO_WORKING_INSTALLER = 99;

    protected static final String FAILED_TO_DO_REQUEST = "installer failed to do request";
    protected static final String NO_WORKING_INSTALLER = "no working installer";

    protected static final int ERROR_FAILED_GET_APP = 20364;
    protected static final String FAILED_GET_APP = "error get backup apps information";
    protected static final String FAILED_GET_APP_INFO = "failed to get app information";

    protected static final int ERROR_INVALID_PARAMETER = 20352;

    protected static final String INVALID_PARAMETER = "invalid parameter";

    protected static final int ERROR_INVALID_DATA = 20355;

    protected static final String INVALID_DATA = "invalid data";

    protected static final int ERROR_FAILED_GET_PHOTO = 20362;

    protected static final int ERROR_FAILED_GET_VIDEO = 20363;

    protected static final String FAILED_GET_PHOTO = "error get backup photo information";

    protected static final String FAILED_GET_VIDEO = "error get backup video information";

    protected static final int ERROR_FAILED_GET_MUSIC = 20365;
    protected static final String FAILED_GET_MUSIC = "error get backup music information";

    protected static final int ERROR_NO_SPACE = 20552;
    protected static final String NO_SPACE = "not enough space";
    protected static final String NO_SDCARD = "no sdcard found";
    protected static final String SDCARD_STATE = "sdcard not mounted";
    protected static final String UNKNOWN_ERROR = "unknown error";
    protected static final int MAX_IDS_IN_SQL = 499;

    protected static final String FILE_STORAGE = "/api/v1/file/storage";
    protected static final String PHOTO_THUMBNAIL = "/api/v1/photo/thumbnail/";

    /**
     * The 'Z' is a literal, so the pattern is correct only because both converters set the
     * formatter's zone to GMT.
     */
    protected static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Returns DEFAULT_DIR/.export/<current millis><suffix> under external storage, creating both
     * directories as needed; the file itself is not created.
     */
    protected String makeExportFilePath(String suffix, boolean newDir) {
        boolean result =false;
        String exportFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + DEFAULT_DIR;
        File file = new File(exportFilePath);

        if(!file.exists()){
            // Creates only the last path element, so it relies on the external storage root
            // already existing.
            file.mkdir();
        }
        String exportFileDir = exportFilePath + DEFAULT_EXPORT;
        file = new File(exportFileDir);
        Log.d(TAG, "#######export dir " + file.getAbsolutePath());
        // With newDir the existing .export directory is first cleared by
        // FileUtils2.deleteRecursively, and the existence check below then recreates it if it is
        // gone.
        if (newDir && file.exists() && file.isDirectory()) {
            // delete previous export dir
            Log.d(TAG, "#######delete .export dir " + FileUtils2.deleteRecursively(file, false));
        }
        if (!file.exists()) {
            // Tries mkdir up to 10 times with a 200 ms pause after each failure, so creation can
            // block for about two seconds before the path is returned anyway.
            for (int tries = 0; !result && tries < 10; tries++) {
                result = file.mkdir();
                Log.d(TAG, "mkdir .export result " + result);
                if (result) break;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Names are unique only to the millisecond, so two calls in the same millisecond with the
        // same suffix give the same path.
        exportFilePath = exportFileDir + System.currentTimeMillis() + suffix;
        return exportFilePath;
    }

    /**
     * Deletes the entries directly inside .export; File.delete does not remove a subdirectory that
     * still has content.
     */
    protected void deleteExportFiles() {
        String exportDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + BaseServlet.DEFAULT_DIR + BaseServlet.DEFAULT_EXPORT;
        File file = new File(exportDir);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f: files) {
                f.delete();
            }
        }
    }

    /**
     * The MIME type comes from FileTypeInfo.fromPath on the path alone; the file's contents are
     * never read.
     */
    protected String getMimeType(File file) {
        String mimeType = FileTypeInfo.fromPath(file.getPath()).mimeType;
        Log.d(TAG, file.getName() + " MIME type is " + mimeType);
        return mimeType;
    }

    /**
     * Null gives null; otherwise it formats in GMT, e.g. 0 gives "1970-01-01T00:00:00.000Z".
     */
    protected String millisToUTCDate(Long ms) {
        String date = null;
        if(ms == null) return date;
        Date time = new Date(ms);
        SimpleDateFormat format;
        format = new SimpleDateFormat(DATE_FORMAT,
                Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        date = format.format(time);
        return date;
    }

    /**
     * Inverse of millisToUTCDate: null gives null, and a well-formed string gives its epoch
     * milliseconds because the formatter parses in GMT; the calendar step only passes the same
     * instant through.
     */
    protected Long UTCDateTomillis(String date) {
        Long ms = null;
        if(date == null) return ms;
        SimpleDateFormat format;
        format = new SimpleDateFormat(DATE_FORMAT,
                Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date d = format.parse(date);
            Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
            calendar.setTime(d);
            ms = calendar.getTime().getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // A string that does not match DATE_FORMAT yields the current time rather than null or
            // an exception.
            ms = System.currentTimeMillis();
        }
        return ms;
    }

    /**
     * Returns 0 if the payload plus a safety margin fits in the free space on external storage,
     * else ERROR_NO_SPACE (20552).
     */
    public int isSpaceAvailable(long mountedSize) {
        // query available size
        String path = Environment.getExternalStorageDirectory().getPath();
        long fileSize = mountedSize;
        // e.g. 15 MiB needs more than 35 MiB free, 4 MiB needs more than 9 MiB, and exactly 10 MiB
        // takes the small 5 MiB margin.
        if (mountedSize > MEDIUM_SIZE) {
            fileSize += MAX_REMAIN_SPACE;
        } else {
            fileSize += MIN_REMAIN_SPACE;
        }
        StatFs st = new StatFs(path);
        // Casting before the multiply makes it a long multiplication, so large volumes do not
        // overflow int.
        long availableSpace = (long) st.getAvailableBlocks()
                * st.getBlockSize();
        // The comparison is strict, so a need exactly equal to the free space is rejected.
        if (fileSize < availableSpace) {
            return 0;
        }
        return ERROR_NO_SPACE;
    }

    /**
     * Parses a Range value such as "bytes=a-b" against totalSize and returns size, start, end and
     * pushSize; with no range the whole file is used: start 0, end and size totalSize, pushSize
     * -1.
     */
    protected Map<String, Long> calculateContentRange(String range, long totalSize) {
        long startPos = 0;
        long endPos = totalSize;
        long size = endPos;
        long pushsize = -1;
        if (!TextUtils.isEmpty(range)) {
            String rangebytes = range.trim();
            // take the part after "=" and split it into start and end
            String[] part = rangebytes.substring(rangebytes.indexOf("=") + 1)
                    .trim().split("-");
            // String.split drops trailing empty strings, so "100-" splits to one element and goes
            // to the open-ended branch below, while "-200" keeps its leading empty element.
            if (part.length == 2) {
                // Suffix form: with totalSize 1000, "bytes=-200" gives start 800, size 200, end
                // left at 1000 and pushSize -1.
                if (part[0].length() == 0) {
                    startPos = totalSize - Long.valueOf(part[1].trim());
                    size = totalSize - startPos;
                } else {
                    // Explicit form: with totalSize 1000, "bytes=100-499" gives start 100, end
                    // 499, size and pushSize 400, while "bytes=100-2000" clamps end to 999, giving
                    // 900.
                    startPos = Long.valueOf(part[0].trim());
                    long end = Long.valueOf(part[1].trim());
                    endPos = end >= totalSize ? totalSize - 1 : end;
                    size = pushsize = endPos - startPos + 1;
                }
            } else {
                // Open-ended form: with totalSize 1000, "bytes=100-" gives start 100, size 900,
                // end 1000 and pushSize -1; a bound that is not a number makes Long.valueOf throw
                // NumberFormatException, which the do* wrappers report as a 500.
                startPos = Long.valueOf(part[0].trim());
                size = endPos - startPos;
            }
        }
        // Callers read the results by the keys "size", "start", "end" and "pushSize"; only the
        // explicit a-b form sets pushSize to anything other than -1.
        Map<String, Long> map = new HashMap<String, Long>();
        map.put("size", size);
        map.put("start", startPos);
        map.put("end", endPos);
        map.put("pushSize", pushsize);
        return map;
    }
}
