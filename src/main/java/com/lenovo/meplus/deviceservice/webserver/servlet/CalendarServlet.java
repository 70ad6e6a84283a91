/*
 * Serves a JSON-over-HTTP calendar API for the device: it reads and writes events, reminders,
 * attendees and calendars through the inherited content resolver, and answers each request with a
 * JSON body or an error from doGenerateErr. _doGet and _doPost split the request path into
 * api/v1/calendar plus a sub-path. They dispatch to listings, nested per-calendar dumps, iCalendar
 * import and export, and batch insert, update or delete handlers chosen by a "_method" parameter.
 * Import stores an uploaded .ics file in a tmp folder on external storage and parses it on a
 * background thread. Export builds an ical4j Calendar from all non-deleted events and writes it to
 * a file whose URL is returned. A cancellation flag on the IJettyService context is set by the
 * cancel sub-paths, cleared at the start of each import and export, and polled by the export loop
 * between events.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.IJettyService;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.model.parameter.Rsvp;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.Trigger;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtStamp;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.AttendeeContract;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.EventInfo;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.CalendarContract;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.EventContract;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.EventTimes;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.ICalDateUtils;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.CalendarReminders;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;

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
 * Keeps no instance state of its own: every handler works through the context and resolver
 * inherited from BaseServlet, and the only fields declared here are constants.
 */
public class CalendarServlet extends BaseServlet {

    private static final long serialVersionUID = 5265599240669396130L;

    private static final String TAG = "CalendarServlet";

    /**
     * Sentinel row id. The insert helpers return it when no row was created, importEvents uses it
     * to mean no calendar was found, and the calendar listings emit it when the cursor has no _id
     * column.
     */
    private static final long ID_NULL = -1;

    /**
     * JSON field names used in request and response bodies. Most database columns appear as
     * literals in the code instead. CALENDAR_ID, REMINDER_METHOD and REMINDER_MINUTES are also
     * used as column names in selections and content values, so renaming one of those changes
     * database access as well as the wire format.
     */
    private static final String EVENTS = "events";

    private static final String EVENT = "event";

    private static final String EVENT_ID = "event_id";

    private static final String CALENDAR_ID = "calendar_id";

    private static final String TITLE = "title";

    private static final String DTSTART = "dtstart";

    private static final String DTEND = "dtend";

    private static final String IS_ALL_DAY = "is_allday";

    private static final String LOCATION = "location";

    private static final String DESCRIPTION = "description";

    private static final String ORGANIZER = "organizer";

    private static final String RRULE = "rrule";

    private static final String REMINDERS = "reminders";

    private static final String ATTENDEES = "attendees";

    private static final String AVAILABILITY = "availability";

    private static final String ACCESS_LEVEL = "access_level";

    private static final String MODIFY_TIME = "modify_time";

    private static final String CREATE_TIME = "create_time";

    private static final String DURATION = "duration";

    private static final String TIME_ZONE = "time_zone";

    private static final String REMINDER = "reminder";

    private static final String REMINDER_ID = "reminder_id";

    private static final String REMINDER_METHOD = "method";

    private static final String REMINDER_MINUTES = "minutes";

    private static final String ATTENDEE = "attendee";

    private static final String ATTENDEE_ID = "attendee_id";

    private static final String ATTENDEE_NAME = "name";

    private static final String ATTENDEE_EMAIL = "email";

    private static final String ATTENDEE_STATUS = "status";

    private static final String ATTENDEE_RELATIONSHIP = "relationship";

    private static final String ATTENDEE_TYPE = "type";

    private static final String ACCOUNT = "account";

    /**
     * Shares the value "name" with ATTENDEE_NAME; the two never meet in one object, since this one
     * is written only into calendar objects and the other only into attendee objects.
     */
    private static final String CALENDAR_NAME = "name";

    private static final String CALENDAR_DISPLAY_NAME = "display_name";

    private static final String CALENDAR_OWNER_ACCOUNT = "owner_account";

    private static final String TRANSPARENCY = "transparency";

    private static final String VISIBILITY = "visibility";

    /**
     * Message text for the error replies of insertEvents, and of importEvents when the upload does
     * not qualify for parsing.
     */
    private static final String INSERT_EVENT_ERROR = "insert event error";

    /**
     * Written as the PRODID property of every exported calendar document.
     */
    private static final String PRODUCT_ID = "-//Example Vendor//Android MagicPlus//TW";

    /**
     * Integer flags stored into the allDay and hasAlarm columns and sent as the "success" value in
     * JSON replies.
     */
    public static final int FALSE = 0;

    public static final int TRUE = 1;

    /**
     * Routes GET requests. The path is tokenized on '/', so "/api/v1/calendar/event" yields api,
     * v1, calendar and event. The first three tokens are taken without a guard, so the path must
     * have at least three segments.
     */
    @Override
    public void _doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Start time, used only for the timing log after dispatch.
        long start = System.currentTimeMillis();
        String requestUri = request.getRequestURI();
        Log.i(TAG, "doGet " + requestUri);
        response.setCharacterEncoding("utf-8");
        response.setContentType("text/html");
        // Allows any origin to read the reply, so a browser page served from elsewhere can call
        // this API.
        response.setHeader("Access-Control-Allow-Origin", "*");

        StringTokenizer st = new StringTokenizer(requestUri, "/");
        String apiString = st.nextToken();
        String versionString = st.nextToken();
        String typeString = st.nextToken();

        if ("api".equalsIgnoreCase(apiString)
                && "v1".equalsIgnoreCase(versionString)
                && "calendar".equalsIgnoreCase(typeString)) {
            // The fourth segment is optional. When it is absent it stays null, every
            // equalsIgnoreCase test below is false, and the request falls through to the full
            // calendar dump at the end.
            String subTypeString = null;
            try {
                subTypeString = st.nextToken();
            } catch (NoSuchElementException e) {
            }

            // The event, reminder and attendee sub-paths return flat lists across all calendars;
            // account returns calendars without their events.
            if (EVENT.equalsIgnoreCase(subTypeString)) {
                getAllEvents(request, response);
            } else if (REMINDER.equalsIgnoreCase(subTypeString)) {
                getAllReminders(request, response);
            } else if (ATTENDEE.equalsIgnoreCase(subTypeString)) {
                getAllAttendees(request, response);
            } else if ("export".equalsIgnoreCase(subTypeString)) {
                // A fifth segment "cancel" under export does not export. It raises the shared flag
                // that exportEvents checks between events and replies {"success":1}. Any other or
                // missing fifth segment runs a full export.
                String sub3 = null;
                try {
                    sub3 = st.nextToken();
                } catch (NoSuchElementException e) {
                }
                if ("cancel".equalsIgnoreCase(sub3)) {
                    ((IJettyService) context).setCancelled(true);
                    JSONObject resonse = new JSONObject();
                    try {
                        resonse.put("success", TRUE);
                        response.getWriter().write(resonse.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    exportEvents(request, response);
                }
            } else if ("import".equalsIgnoreCase(subTypeString)) {
                String sub3 = null;
                try {
                    sub3 = st.nextToken();
                } catch (NoSuchElementException e) {
                }
                // Same cancel handling as for export. The flag is shared, so cancelling an import
                // also sets the flag that a running export polls.
                if ("cancel".equalsIgnoreCase(sub3)) {
                    ((IJettyService) context).setCancelled(true);
                    JSONObject resonse = new JSONObject();
                    try {
                        resonse.put("success", TRUE);
                        response.getWriter().write(resonse.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    importEvents(request, response);
                }
            } else if (ACCOUNT.equalsIgnoreCase(subTypeString)) {
                getAllCalendars(request, response);
            } else {
                // Without calendar_id, every calendar is returned with all of its events nested.
                // With it, only that calendar's events are returned, optionally paged by start and
                // size; for example "?calendar_id=3&start=0&size=20" returns up to twenty events
                // of calendar 3.
                String calId = request.getParameter(CALENDAR_ID);
                if (TextUtils.isEmpty(calId)) {
                    getFullCalendars(request, response);
                } else {
                    getFullCalendars(request, response, calId);
                }
            }
            // Logs the elapsed milliseconds for every handled sub-path, cancel requests included.
            Log.i(TAG, "time used "
                    + (System.currentTimeMillis() - start));

        } else {
            // Any path not starting with api/v1/calendar gets the invalid-parameter error, still
            // with the headers set above.
            response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
        }
    }

    /**
     * Routes POST requests. Import and export are selected by the fourth path segment alone. Every
     * other sub-path needs a "_method" parameter of put or delete, and the fourth segment then
     * names the resource. With any other _method value, or none, no body is written and only the
     * timing is logged.
     */
    @Override
    public void _doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        long start = System.currentTimeMillis();
        String requestUri = request.getRequestURI();
        Log.d(TAG, "doPost" + requestUri);
        response.setCharacterEncoding("utf-8");
        response.setContentType("text/html");
        response.setHeader("Access-Control-Allow-Origin", "*");
        StringTokenizer st = new StringTokenizer(requestUri, "/");
        String apiString = st.nextToken();
        String versionString = st.nextToken();
        String typeString = st.nextToken();

        if ("api".equalsIgnoreCase(apiString)
                && "v1".equalsIgnoreCase(versionString)
                && "calendar".equalsIgnoreCase(typeString)) {
            String operString = null;
            try {
                operString = st.nextToken();
            } catch (NoSuchElementException e) {
            }
            if ("import".equalsIgnoreCase(operString)) {
                importEvents(request, response);
                Log.d(TAG, "time used " + String.valueOf(System.currentTimeMillis() - start));
            } else if ("export".equalsIgnoreCase(operString)) {
                exportEvents(request, response);
                Log.d(TAG, "time used " + String.valueOf(System.currentTimeMillis() - start));
            } else {
                // The verb is read with getParameter; payload fields are collected by the
                // inherited getParameterMap into a map keyed by field name.
                String realMethod = request.getParameter("_method");
                Log.d(TAG, "method is " + realMethod);
                if ("put".equalsIgnoreCase(realMethod)) {
                    if (EVENT.equalsIgnoreCase(operString)) {
                        Map<String, String> map = new HashMap<String, String>();
                        getParameterMap(request, map);
                        // Only the events field is passed on; device_id and token go to the log.
                        String deviceId = map.get("device_id");
                        String token = map.get("token");
                        String eventArray = map.get(EVENTS);
                        Log.d(TAG, "deviceId " + deviceId);
                        Log.d(TAG, "token " + token);
                        // insertEvents treats each element with a nonzero event_id as an update
                        // and the rest as inserts.
                        insertEvents(request, response, eventArray);
                    } else if (ATTENDEE.equalsIgnoreCase(operString)) {
                        Map<String, String> map = new HashMap<String, String>();
                        getParameterMap(request, map);
                        String attendeeArray = map.get(ATTENDEES);
                        Log.d(TAG, "attendees " + attendeeArray);
                        // Same insert-or-update rule per element, keyed on attendee_id.
                        insertAttendees(request, response, attendeeArray);
                    } else if (REMINDER.equalsIgnoreCase(operString)) {
                        Map<String, String> map = new HashMap<String, String>();
                        getParameterMap(request, map);
                        String reminderArray = map.get(REMINDERS);
                        Log.d(TAG, "reminders " + reminderArray);
                        // Same rule again, keyed on reminder_id.
                        insertReminders(request, response, reminderArray);
                    }
                } else if ("delete".equalsIgnoreCase(realMethod)) {
                    // Each delete form carries "ids", a JSON array of row ids such as [12,15],
                    // which the matching handler deletes one by one.
                    if (EVENT.equalsIgnoreCase(operString)) {
                        Map<String, String> map = new HashMap<String, String>();
                        getParameterMap(request, map);
                        String ids = map.get("ids");
                        deleteEvents(request, response, ids);
                    } else if (REMINDER.equalsIgnoreCase(operString)) {
                        Map<String, String> map = new HashMap<String, String>();
                        getParameterMap(request, map);
                        String ids = map.get("ids");
                        deleteReminders(request, response, ids);
                    } else if (ATTENDEE.equalsIgnoreCase(operString)) {
                        Map<String, String> map = new HashMap<String, String>();
                        getParameterMap(request, map);
                        String ids = map.get("ids");
                        deleteAttendees(request, response, ids);
                    }
                }
                Log.d(TAG, "time used " + (System.currentTimeMillis() - start));
            }
        } else {
            response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
        }
    }

    /**
     * Splits an organizer string into {name, email}, with "" for any part not found, and never
     * returns null. Four shapes are tried in order: a quoted one- or two-word name directly
     * followed by an address in angle brackets; any other text containing a quote; text containing
     * '@', taken whole as the email; and anything else, taken whole as the name. Exceptions from
     * the string operations are caught, leaving whatever slots were filled so far.
     */
    private static String[] getNameAndMail(String str) {
        String[] result = new String[2];
        // Matches a quoted name followed, with no space, by <address>. Splitting such a string on
        // quote and bracket characters gives four parts, ["", name, "", address]: the leading
        // quote and the quote-bracket pair each produce an empty part, and split drops the
        // trailing empty part after '>'.
        String regex = "\"\\w+\\s*\\w+\"<\\w+(.\\w+)@(\\w+.)+[a-z]{2,3}>";
        result[0] = "";
        result[1] = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                if (str.matches(regex)) {
                    String[] s = str.split("[\"<>]");
                    if (s.length == 4) {
                        result[0] = s[1];
                        result[1] = s[3];
                    }
                } else if (str.contains("\"")) {
                    if (str.contains("<") && str.contains(">")) {
                        String[] s = str.split("\"\\s*<");
                        if (s.length == 2) {
                            result[0] = s[0].substring(1);
                            result[1] = s[1].substring(0, s[1].length() - 1);
                        }
                    } else {
                        result[0] = str.substring(str.indexOf("\"") + 1, str.lastIndexOf("\""));
                        result[1] = "";
                    }
                } else if (str.contains("@")) {
                    result[0] = "";
                    result[1] = str;
                } else {
                    result[0] = str;
                    result[1] = "";
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Receives an .ics upload and schedules it for import into the first calendar. The request
     * must have a positive Content-Length, mounted external storage and enough free space. The
     * multipart body supplies a post_field JSON (task_id, src_device_id), a data_length field with
     * the expected byte count, and the file itself. The file is written into sd/tmp at the Range
     * offset; if every check below holds, a background thread parses it and the reply is sent
     * before parsing finishes.
     */
    private void importEvents(HttpServletRequest request, HttpServletResponse response)
            throws IOException {

        File sd = Environment.getExternalStorageDirectory();

        // Passed to calculateContentRange together with the Range header; the "start" entry of the
        // result becomes the write offset for the file part.
        long range_length = 0;
        boolean status = true;
        // A missing, non-numeric or non-positive Content-Length leaves status false. The request
        // is then answered by the error branch at the end without reading the body.
        String contentLength = request.getHeader("Content-Length");
        if (TextUtils.isEmpty(contentLength)) {
            status = false;
        } else {
            long size = 0;
            try {
                size = Long.valueOf(contentLength);
            } catch (NumberFormatException e) {

            }
            if (size <= 0) {
                status = false;
            }
        }
        if (status) {
            String sdState = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
                response.getWriter().write(doGenerateSdcardErr(sdState));
                return;
            }
            // A nonzero result from isSpaceAvailable is itself the error code sent back.
            int errno = isSpaceAvailable(10485760L);
            if (errno != 0) {
                Log.i(TAG, "not enough space left");
                response.getWriter().write(doGenerateErr(errno));
                return;
            }
            ((IJettyService) context).setCancelled(false);
            // readByte counts bytes received in this request, totalByte holds the data_length
            // field, and fullPath is the file written. All three must agree before parsing starts.
            long readByte = 0;
            long totalByte = 0;
            String dataId = null;
            String deviceId = null;
            String fullPath = null;
            // Both names point at the same tmp directory under external storage; the file is later
            // written as destFileName plus the upload's base name. mkdir creates only the last
            // level, which is enough once the storage root is mounted.
            String destDir = sd + "/tmp/";
            String destFileName = sd + "/tmp/";

            File destDirFile = new File(destDir);
            File destFile = new File(destFileName);

            if (!destDirFile.isDirectory()) {
                destDirFile.mkdir();
            }

            if (!destFile.isDirectory()) {
                destFile.mkdir();
            }

            // The Range header lets a client place this request's bytes at a chosen offset in the
            // target file; map.get("start") feeds the seek below.
            String rangeInfo = request.getHeader("Range");
            Map<String, Long> map = calculateContentRange(rangeInfo, range_length);

            try {
                // A request that is not multipart skips the loop entirely, so totalByte stays 0
                // and the reply is the insert-event error.
                if (ServletFileUpload.isMultipartContent(request)) {

                    DiskFileItemFactory factory = new DiskFileItemFactory();
                    factory.setRepository(destDirFile);
                    factory.setSizeThreshold(1024 * 1000);

                    ServletFileUpload upload = new ServletFileUpload(factory);
                    // Limits are set high so the upload library does not reject large parts.
                    upload.setFileSizeMax(9999999999999L);
                    upload.setSizeMax(9999999999999L);

                    FileItemIterator iter = upload.getItemIterator(request);
                    // With the streaming iterator, each part's stream must be consumed before
                    // moving on, which is why every field is read right here inside the loop.
                    while (iter.hasNext()) {
                        FileItemStream item = iter.next();
                        if (item.isFormField()) {
                            String fieldName = item.getFieldName();
                            Log.d(TAG, "getFieldName = " + fieldName);

                            // Only the first line of the field is read. If it is not valid JSON,
                            // the failure is logged, dataId and deviceId stay null, and the later
                            // check refuses the import. optString yields "" for a missing key,
                            // which that check also refuses.
                            if ("post_field".equalsIgnoreCase(fieldName)) {
                                InputStream stream = item.openStream();
                                InputStreamReader streamReader = new InputStreamReader(stream,
                                        "UTF-8");
                                Scanner scanner = new Scanner(streamReader);
                                StringBuffer strBuffer = new StringBuffer();
                                if (scanner.hasNextLine())
                                    strBuffer.append(scanner.nextLine());
                                scanner.close();

                                try {
                                    String content = strBuffer.toString();
                                    Log.d(TAG, "content = " + content);
                                    JSONObject j_obj = new JSONObject(content);
                                    dataId = j_obj.optString("task_id");
                                    deviceId = j_obj.optString("src_device_id");
                                } catch (Exception e) {
                                    Log.d(TAG, "post_field error :" + e.toString());
                                }
                            } else if ("data_length".equalsIgnoreCase(fieldName)) {
                                // The expected file size as decimal text. A parse failure leaves
                                // totalByte at 0, which also refuses the import.
                                InputStream stream = item.openStream();
                                InputStreamReader streamReader = new InputStreamReader(stream,
                                        "UTF-8");
                                Scanner scanner = new Scanner(streamReader);
                                StringBuffer strBuffer = new StringBuffer();
                                if (scanner.hasNextLine())
                                    strBuffer.append(scanner.nextLine());
                                scanner.close();

                                try {
                                    String content = strBuffer.toString();
                                    Log.d(TAG, "content = " + content);
                                    totalByte = Long.parseLong(content);
                                } catch (Exception e) {
                                    Log.d(TAG, "data_length error :" + e.toString());
                                }
                            }
                        } else {
                            // Parts with an empty file name carry no file and are skipped.
                            if (item.isFormField() || item.getName().length() <= 0) {
                                continue;
                            }
                            String itemName = item.getName();
                            // Keeps only the text after the last '/' or '\', so "C:\docs\a.ics" or
                            // "x/y/a.ics" becomes "a.ics". If neither separator occurs, the max is
                            // -1 and the whole name is kept.
                            String fileName = itemName.substring(
                                    Math.max(itemName.lastIndexOf("\\"), itemName.lastIndexOf("/")) + 1);

                            Log.d(TAG, "fileName = " + fileName);
                            // The base name must still resolve to a file directly inside tmp; "."
                            // and ".." are the names that survive the stripping above and fail
                            // here.
                            if (!isInsideDir(destFile, fileName)) {
                                response.getWriter()
                                        .write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
                                return;
                            }

                            BufferedInputStream bis = new BufferedInputStream(item.openStream());
                            RandomAccessFile randomFile = null;
                            // Copies in 8 KiB chunks, adding each chunk length to readByte. With
                            // several file parts the counts add up, and fullPath ends as the last
                            // part's path.
                            int offset = 0;
                            byte data[] = new byte[8192];

                            fullPath = destFileName + fileName;
                            try {
                                randomFile = new RandomAccessFile(fullPath, "rw");
                                // Writes from the Range offset. An existing file of that name is
                                // opened read-write and overwritten from that point on, not
                                // truncated.
                                randomFile.seek(map.get("start"));

                                while ((offset = bis.read(data)) > 0) {
                                    randomFile.write(data, 0, offset);
                                    readByte += offset;
                                }
                            } finally {
                                if (randomFile != null) {
                                    randomFile.close();
                                }
                                bis.close();
                            }

                            // The resulting size is only logged.
                            File file_xx = new File(fullPath);
                            if (file_xx.exists()) {
                                long file_size = file_xx.length();
                                Log.d(TAG, "###############file size = " + file_size);
                            } else {
                                Log.d(TAG, "##################file size = ");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the multipart body or writing the file ends the
                // request with the invalid-parameter error.
                e.printStackTrace();
                response.getWriter()
                        .write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
                return;
            }

            // Imported events all go to the calendar with the lowest _id. ID_NULL remains when the
            // calendars query returns null or no rows.
            Long calendarId = ID_NULL;
            Cursor cursor = resolver.query(CalendarContract.CALENDARS_URI, CalendarContract
                    .PROJECTION, null, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex("_id");
                calendarId = cursor.getLong(idIndex);
            }
            if (cursor != null) {
                cursor.close();
            }

            // With no calendar at all, the import stops before any parsing.
            if (calendarId == ID_NULL) {
                response.getWriter().write(doGenerateErr(20369, "calendar id is null"));
                return;
            } else if (totalByte > 0 && readByte == totalByte && !TextUtils.isEmpty(dataId)
                    && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(fullPath)) {
                // Final copies let the anonymous Runnable capture the path, task id and calendar
                // id.
                final String xpath = fullPath;
                final String X_TASK_ID = dataId;
                final Long X_CAL_ID = calendarId;
                // The parse runs on its own thread, so the success reply below only confirms that
                // the upload was accepted; failures during parsing are logged and never reach the
                // client.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "import task " + X_TASK_ID + " from " + xpath);
                        Scanner scanner = null;
                        try {
                            // The file is read line by line, and each line is handled on its own.
                            scanner = new Scanner(new File(xpath), "UTF-8");
                            ContentValues values = null;
                            String startValue = null;
                            String endValue = null;
                            boolean inAlarm = false;
                            List<EventInfo> attendeeList = new ArrayList<EventInfo>();
                            List<EventTimes> reminderList = new ArrayList<EventTimes>();
                            while (scanner.hasNextLine()) {
                                // Lines are trimmed; a line without a colon, or starting with one,
                                // is skipped.
                                String line = scanner.nextLine().trim();
                                int colon = line.indexOf(':');
                                if (colon <= 0) {
                                    continue;
                                }
                                // Splits "NAME;PARAMS:VALUE" at the first colon and then at the
                                // first semicolon. For example, ATTENDEE;CN="A
                                // B";RSVP=TRUE:mailto:x gives key ATTENDEE, params CN="A
                                // B";RSVP=TRUE and value mailto:x, because later colons stay in
                                // the value.
                                String head = line.substring(0, colon);
                                String value = line.substring(colon + 1);
                                int semicolon = head.indexOf(';');
                                String key = semicolon == -1 ? head : head.substring(0, semicolon);
                                String params = semicolon == -1 ? "" : head.substring(semicolon + 1);

                                // BEGIN:VEVENT starts a fresh row aimed at the chosen calendar. It
                                // also clears the per-event start, end, alarm flag, attendees and
                                // reminders left from the previous event.
                                if ("BEGIN".equalsIgnoreCase(key) && "VEVENT".equalsIgnoreCase(value)) {
                                    values = new ContentValues();
                                    values.put("calendar_id", X_CAL_ID);
                                    startValue = null;
                                    endValue = null;
                                    inAlarm = false;
                                    attendeeList.clear();
                                    reminderList.clear();
                                } else if (values == null) {
                                    // Outside an event values is null, so calendar-level lines
                                    // such as VERSION or PRODID, and anything between events, are
                                    // ignored.
                                    continue;
                                } else if ("BEGIN".equalsIgnoreCase(key)
                                        && "VALARM".equalsIgnoreCase(value)) {
                                    // Inside a VALARM only TRIGGER is used; the inAlarm test below
                                    // stops alarm properties such as DESCRIPTION from overwriting
                                    // the event's own.
                                    inAlarm = true;
                                } else if ("END".equalsIgnoreCase(key)
                                        && "VALARM".equalsIgnoreCase(value)) {
                                    inAlarm = false;
                                } else if ("END".equalsIgnoreCase(key)
                                        && "VEVENT".equalsIgnoreCase(value)) {
                                    // Closes the event. Without DTSTART, neither time column is
                                    // set. With DTEND and no RRULE, the end is stored as dtend.
                                    // With an RRULE, the end becomes a duration instead, unless a
                                    // DURATION line already set one; for example, 09:00 to 10:30
                                    // in a repeating event stores PT1H30M.
                                    if (startValue != null) {
                                        long dtStart = toMillis(startValue);
                                        values.put("dtstart", dtStart);
                                        if (endValue != null) {
                                            long dtEnd = toMillis(endValue);
                                            if (!values.containsKey("rrule")) {
                                                values.put("dtend", dtEnd);
                                            } else if (!values.containsKey("duration")) {
                                                values.put("duration", new Dur(new Date(dtStart),
                                                        new Date(dtEnd)).toString());
                                            }
                                        }
                                    }
                                    // The event's zone is always the device default, whatever TZID
                                    // the file carried.
                                    values.put("eventTimezone",
                                            java.util.TimeZone
                                                    .getDefault().getID());
                                    // hasAlarm reflects whether any TRIGGER was collected for this
                                    // event.
                                    values.put("hasAlarm", reminderList.isEmpty() ? FALSE : TRUE);
                                    // Attendees and reminders need the new event's id, so they are
                                    // inserted only after the event row, using the last path
                                    // segment of the returned uri. If the insert returns null,
                                    // they are dropped together with the event.
                                    Uri uri = resolver.insert(EventContract.EVENTS_URI, values);
                                    if (uri != null) {
                                        long eventId = Long.parseLong(uri.getLastPathSegment());
                                        for (EventInfo attendee : attendeeList) {
                                            insertAttendee(attendee, eventId);
                                        }
                                        for (EventTimes reminder : reminderList) {
                                            insertReminder(reminder, eventId);
                                        }
                                    }
                                    // Resetting values makes every line up to the next
                                    // BEGIN:VEVENT be ignored.
                                    values = null;
                                } else if ("TRIGGER".equalsIgnoreCase(key)) {
                                    // A trigger needs at least one digit. The duration is reduced
                                    // to whole minutes as ((weeks*7+days)*24+hours)*60+minutes,
                                    // ignoring seconds and sign: -PT15M gives 15, -P1D gives 1440
                                    // and -P1DT2H gives 1560. TRIGGER is matched before the
                                    // inAlarm test, so it is taken both inside and outside a
                                    // VALARM.
                                    String digits = value.replaceAll("[^0-9]", "");
                                    if (!TextUtils.isEmpty(digits)) {
                                        EventTimes reminder = new EventTimes();
                                        Dur dur = new Dur(value);
                                        reminder.setAlarmTime(((dur.getWeeks() * 7L + dur.getDays()) * 24
                                                + dur.getHours()) * 60 + dur.getMinutes());
                                        // The snooze slot of EventTimes carries the reminder
                                        // method into insertReminder(EventTimes, long).
                                        reminder.setSnoozeTime(1);
                                        reminderList.add(reminder);
                                    }
                                } else if (inAlarm) {
                                    continue;
                                } else if ("SUMMARY".equalsIgnoreCase(key)) {
                                    // Text properties are stored exactly as they appear after the
                                    // colon.
                                    values.put("title", value);
                                } else if ("LOCATION".equalsIgnoreCase(key)) {
                                    values.put("eventLocation", value);
                                } else if ("DESCRIPTION".equalsIgnoreCase(key)) {
                                    values.put("description", value);
                                } else if ("RRULE".equalsIgnoreCase(key)) {
                                    values.put("rrule", value);
                                } else if ("DURATION".equalsIgnoreCase(key)) {
                                    values.put("duration", value);
                                } else if ("DTSTART".equalsIgnoreCase(key)) {
                                    // An eight-character value is a date in yyyyMMdd form and
                                    // marks the event all day; longer values carry a time.
                                    startValue = value;
                                    values.put("allDay", value.length() == 8 ? TRUE : FALSE);
                                } else if ("DTEND".equalsIgnoreCase(key)) {
                                    endValue = value;
                                } else if ("ORGANIZER".equalsIgnoreCase(key)) {
                                    // A leading "mailto:" in any letter case is removed, leaving
                                    // the address.
                                    values.put("organizer", value.regionMatches(true, 0, "mailto:", 0, 7)
                                            ? value.substring(7) : value);
                                } else if ("ATTENDEE".equalsIgnoreCase(key)) {
                                    // The email goes into the description slot of EventInfo, which
                                    // insertAttendee(EventInfo, long) writes to attendeeEmail. The
                                    // CN parameter is read up to the next semicolon with quotes
                                    // removed, so CN="A B";RSVP=TRUE yields the name A B.
                                    EventInfo attendee = new EventInfo();
                                    attendee.setDescription(value.regionMatches(true, 0, "mailto:", 0, 7)
                                            ? value.substring(7) : value);
                                    int cn = params.indexOf("CN=");
                                    if (cn != -1) {
                                        String name = params.substring(cn + 3);
                                        int end = name.indexOf(';');
                                        attendee.setName((end == -1 ? name : name.substring(0, end))
                                                .replace("\"", ""));
                                    }
                                    attendeeList.add(attendee);
                                }
                            }
                        } catch (ParseException e) {
                            // Any of these exceptions stops the rest of the file, since the try
                            // encloses the whole loop. Events inserted before the failing line
                            // stay in the calendar.
                            Log.i(TAG, "Error:" + e.toString());
                        } catch (IOException e) {
                            Log.i(TAG, "Error:" + e.toString());
                        } catch (IllegalArgumentException e) {
                            Log.i(TAG, "Error:" + e.toString());
                        } finally {
                            // The uploaded file is deleted whether or not parsing finished.
                            if (scanner != null) {
                                scanner.close();
                            }
                            new File(xpath).delete();
                        }
                    }

                    // Date-only values are all-day dates; a trailing Z marks UTC, otherwise local time
                    private long toMillis(String value) throws ParseException {
                        // A new SimpleDateFormat is built on each call, so no formatter state is
                        // shared between calls. Date-only values map to midnight GMT. Values
                        // without Z are read in the device's default zone, because no TZID
                        // parameter reaches this method.
                        SimpleDateFormat format;
                        if (value.length() == 8) {
                            format = new SimpleDateFormat("yyyyMMdd", Locale.US);
                            format.setTimeZone(java.util.TimeZone
                                    .getTimeZone("GMT"));
                        } else if (value.endsWith("Z")) {
                            format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
                            format.setTimeZone(java.util.TimeZone
                                    .getTimeZone("GMT"));
                        } else {
                            format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
                        }
                        // parse reads from the start of the string and ignores characters after a
                        // full match. A value that does not fit throws ParseException, which ends
                        // the whole import loop.
                        return format.parse(value).getTime();
                    }
                }).start();
                // Reached as soon as the parsing thread has started.
                try {
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("success", TRUE);
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.getWriter().write(responseObject.toString());
                } catch (JSONException e) {
                    response.getWriter().write(doGenerateErr(20369, INSERT_EVENT_ERROR));
                }
            } else {
                // Reached when the byte-count, task id, device id or file path check failed.
                response.getWriter().write(doGenerateErr(20369, INSERT_EVENT_ERROR));
                return;
            }
        } else {
            // Requests without a usable Content-Length get error code 133, sent with status 200.
            try {
                response.setStatus(HttpServletResponse.SC_OK);
                response.getWriter().write(
                        doGenerateErr(133, "invalid parameter"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when fileName, after canonicalization, names an entry directly inside dir.
     * With dir tmp, "a.ics" has parent tmp and passes, "../a.ics" has the storage root as parent
     * and fails, and "sub/a.ics" has parent tmp/sub and fails. Empty names, "." and ".." are
     * rejected up front because they name the directory or its parent rather than a file in it.
     */
    private static boolean isInsideDir(File dir, String fileName) throws IOException {
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            return false;
        }
        File parent = new File(dir, fileName).getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    /**
     * Writes every non-deleted event of every calendar into one iCalendar file and replies with a
     * file_url for it. The shared cancel flag is cleared first, so a cancel left from an earlier
     * request cannot stop this one. Attendees and reminders are loaded into maps keyed by event
     * id. Each event row then becomes a VEVENT with at most one VALARM, while a progress broadcast
     * goes out per row. No events gives error 20360, a cancel gives a success reply without a
     * file, and caught failures give error 20365.
     */
    private void exportEvents(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        ((IJettyService) context).setCancelled(false);
        // Unmounted storage is answered with doGenerateSdcardErr before anything is queried.
        String sdState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
            response.getWriter().write(doGenerateSdcardErr(sdState));
            return;
        }

        // Same free-space check as importEvents; a nonzero result is the error code returned.
        int errno = isSpaceAvailable(10485760L);
        if (errno != 0) {
            Log.i(TAG, "not enough space left");
            response.getWriter().write(doGenerateErr(errno));
            return;
        }

        Cursor cursor = null;
        try {
            // The document carries PRODID, VERSION 2.0 and CALSCALE GREGORIAN; events are added to
            // its component list one by one.
            Calendar calendarDoc = new Calendar();
            calendarDoc.getProperties().add(new ProdId(PRODUCT_ID));
            calendarDoc.getProperties().add(Version.VERSION_2_0);
            calendarDoc.getProperties().add(CalScale.GREGORIAN);

            // Loading all attendees and reminders once avoids a query per event; the lookups below
            // use the event's _id.
            HashMap<Long, List<EventInfo>> attendeeMap = getAttendees();
            HashMap<Long, List<EventTimes>> reminderMap = getReminders();

            // Rows flagged deleted are left out, and ordering by _id fixes the progress numbering.
            String where = "deleted<>1";
            cursor = resolver.query(EventContract.EVENTS_URI, EventContract
                    .getProjection(), where, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                // Total for the progress broadcasts, taken before the loop.
                int eventTotalNumber = cursor.getCount();
                int eventNowNumber = 0;
                int id_index = cursor.getColumnIndex("_id");
                int calendarId_index = cursor.getColumnIndex("calendar_id");
                int title_index = cursor.getColumnIndex("title");
                int dtstart_index = cursor.getColumnIndex("dtstart");
                int dtend_index = cursor.getColumnIndex("dtend");
                int allDay_index = cursor.getColumnIndex("allDay");
                int eventLocation_index = cursor.getColumnIndex("eventLocation");
                int description_index = cursor.getColumnIndex("description");
                int organizer_index = cursor.getColumnIndex("organizer");
                int rrule_index = cursor.getColumnIndex("rrule");
                int duration_index = cursor.getColumnIndex("duration");

                do {
                    try {
                        // Checked before each event. On cancel the reply is a plain success, no
                        // file is written, and the finally block closes the cursor.
                        if (((IJettyService) context).isExportCancelled()) {
                            Log.d(TAG, "recieves export cancel request");
                            response.setStatus(HttpServletResponse.SC_OK);
                            JSONObject responseObject = new JSONObject();
                            responseObject.put("success", TRUE);
                            response.getWriter().print(responseObject.toString());
                            return;
                        }
                        ++eventNowNumber;
                        // A broadcast per row carries the total and the 1-based position, for
                        // example total 10 and progress 3 for the third row. It is sent before the
                        // row is converted, so rows skipped below are counted too.
                        Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                        JSONObject message = new JSONObject();
                        try {
                            message.put("msg_type", "CALENDAR_MESSAGE");
                            message.put("action", "EXPORT_PROGRESS");
                            message.put("total", eventTotalNumber);
                            message.put("progress", eventNowNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        intent.putExtra("msg", message.toString());
                        context.sendBroadcast(intent);
                        Log.d(TAG, "send intent " + message.toString());

                        long id;
                        // In a do-while loop, continue jumps to the moveToNext condition, so a
                        // cursor without _id skips every row.
                        if (-1 != id_index) {
                            id = cursor.getLong(id_index);
                        } else {
                            continue;
                        }

                        // UID is "calendar_id-_id", for example "2-57" for event 57 of calendar 2,
                        // or just the event id when the calendar column is absent.
                        String uid = (-1 != calendarId_index) ? cursor.getString(calendarId_index)
                                + "-" + id : String.valueOf(id);

                        String title = "";
                        if (-1 != title_index) {
                            title = cursor.getString(title_index);
                        }
                        Summary xsummary = new Summary(title);

                        String location = "";
                        if (-1 != eventLocation_index) {
                            location = cursor.getString(eventLocation_index);
                        }
                        Location xlocation = new Location(location);

                        boolean allDay = false;
                        if (-1 != allDay_index) {
                            allDay = (cursor.getInt(allDay_index) == 1);
                        }

                        long dt_start = 0;
                        long dt_end = 0;
                        if (-1 != dtstart_index) {
                            dt_start = cursor.getLong(dtstart_index);
                        }

                        if (-1 != dtend_index) {
                            dt_end = cursor.getLong(dtend_index);
                        }
                        String duration = "";
                        if (-1 != duration_index) {
                            duration = cursor.getString(duration_index);
                        }
                        // Repeating events store a duration instead of an end. When dtend reads as
                        // 0, the end is rebuilt from the duration in seconds: PT1H30M gives 5400
                        // s, added to the start as 5,400,000 ms.
                        if (dt_end == 0 && !TextUtils.isEmpty(duration)) {
                            Dur duration1 = new Dur(duration);
                            long duration_time = duration1.getWeeks() * 60 * 60 * 24 * 7 + duration1
                                    .getDays() * 60 * 60 * 24 + duration1.getHours() * 60 * 60 +
                                    duration1.getMinutes() * 60 + duration1.getSeconds();
                            duration_time = duration_time * 1000;
                            dt_end = dt_start + duration_time;
                        }
                        net.fortuna.ical4j.model.property.DtStart dtstart;
                        net.fortuna.ical4j.model.property.DtEnd dtend;

                        // All-day events use DATE values, keeping only the first eight characters
                        // of ICalDateUtils.formatIcalTimestamp. Timed events use
                        // ICalDateUtils.formatIcalDate with "Z" appended, which marks the value as
                        // UTC.
                        if (allDay) {
                            dtstart = new net.fortuna.ical4j.model.property.DtStart();
                            dtstart.getParameters().add(Value.DATE);
                            String startTimestamp = ICalDateUtils.formatIcalTimestamp(dt_start);
                            dtstart.setValue(startTimestamp.substring(0, 8));
                            dtend = new net.fortuna.ical4j.model.property.DtEnd();
                            dtend.getParameters().add(Value.DATE);
                            String endTimestamp = ICalDateUtils.formatIcalTimestamp(dt_end);
                            dtend.setValue(endTimestamp.substring(0, 8));
                        } else {
                            String dtstart_str = ICalDateUtils.formatIcalDate(dt_start).concat("Z");
                            dtstart = new net.fortuna.ical4j.model.property.DtStart(dtstart_str);
                            String dtend_str = ICalDateUtils.formatIcalDate(dt_end).concat("Z");
                            dtend = new net.fortuna.ical4j.model.property.DtEnd(dtend_str);
                        }

                        // DTSTAMP is the export moment, in UTC.
                        DtStamp dtstamp = new DtStamp(new DateTime(true));
                        Uid uidProperty = new Uid(uid);

                        String organizer = "";
                        if (-1 != organizer_index) {
                            organizer = cursor.getString(organizer_index);
                        }

                        // The stored organizer string is split into name and email by
                        // getNameAndMail. An email becomes a mailto URI and a name a CN parameter;
                        // with neither, the ORGANIZER property is empty.
                        String[] array = getNameAndMail(organizer);

                        Organizer organizerProperty = null;
                        if (!TextUtils.isEmpty(array[1])) {
                            organizerProperty = new Organizer(URI.create("mailto:" + array[1]));
                        } else {
                            organizerProperty = new Organizer();
                        }
                        if (!TextUtils.isEmpty(array[0])) {
                            organizerProperty.getParameters().add(
                                    new net.fortuna.ical4j.model.parameter.Cn(array[0]));
                        }

                        // Each attendee becomes an ATTENDEE property. A blank entry gives an empty
                        // value without RSVP. Otherwise the email gets a "mailto:" prefix unless
                        // it already has one, plus RSVP TRUE and the trimmed name as CN. A
                        // URISyntaxException stops the list for this event but keeps the attendees
                        // already added.
                        ArrayList<net.fortuna.ical4j.model.property.Attendee> attendeeArray =
                                new ArrayList<net.fortuna.ical4j.model.property.Attendee>();
                        net.fortuna.ical4j.model.property.Attendee attendeeProperty = null;
                        List<EventInfo> list = attendeeMap.get(id);
                        if (list != null && list.size() > 0) {
                            try {
                                for (EventInfo attendee : list) {
                                    String name = attendee.getName();
                                    String str = attendee.getDescription();
                                    if (TextUtils.isEmpty(name) && TextUtils.isEmpty(str)) {
                                        attendeeProperty =
                                                new net.fortuna.ical4j.model.property.Attendee("");
                                        attendeeArray.add(attendeeProperty);
                                        continue;
                                    }

                                    if (!TextUtils.isEmpty(str)) {
                                        str = str.trim();
                                        if (str.startsWith("mailto:")) {
                                            attendeeProperty =
                                                    new net.fortuna.ical4j.model.property.Attendee(str);
                                        } else {
                                            attendeeProperty =
                                                    new net.fortuna.ical4j.model.property.Attendee(
                                                            "mailto:" + str);
                                        }
                                    } else {
                                        attendeeProperty =
                                                new net.fortuna.ical4j.model.property.Attendee("");
                                    }
                                    attendeeProperty.getParameters().add(new Rsvp(Boolean.valueOf(true)));
                                    if (!TextUtils.isEmpty(name)) {
                                        name = name.trim();
                                        attendeeProperty.getParameters().add(
                                                new net.fortuna.ical4j.model.parameter.Cn(name));
                                    }
                                    attendeeArray.add(attendeeProperty);
                                }
                            } catch (URISyntaxException e) {
                            }
                        }

                        String rrule = null;
                        if (-1 != rrule_index) {
                            rrule = cursor.getString(rrule_index);
                        }
                        RRule rruleProperty = null;
                        // An RRULE the library cannot parse throws ParseException, which is caught
                        // at the end of the loop body, so that event is left out of the file.
                        if (!TextUtils.isEmpty(rrule)) {
                            rruleProperty = new RRule(rrule);
                        }

                        // Every event is exported as CLASS PUBLIC and TRANSP OPAQUE, whatever the
                        // stored visibility or availability.
                        Clazz versionProperty = Clazz.PUBLIC;
                        net.fortuna.ical4j.model.property.Transp transparencyProperty =
                                net.fortuna.ical4j.model.property.Transp.OPAQUE;

                        String description = "";
                        if (-1 != description_index) {
                            description = cursor.getString(description_index);
                        }
                        Description xdescription = new Description(description);

                        // Properties are written in the order they are added to this list.
                        net.fortuna.ical4j.model.PropertyList properties =
                                new net.fortuna.ical4j.model.PropertyList();
                        properties.add(xsummary);
                        properties.add(xlocation);
                        properties.add(dtstart);
                        properties.add(dtend);
                        properties.add(dtstamp);
                        properties.add(uidProperty);
                        properties.add(xdescription);
                        properties.add(organizerProperty);

                        for (net.fortuna.ical4j.model.property.Attendee att : attendeeArray) {
                            properties.add(att);
                        }

                        if (rruleProperty != null)
                            properties.add(rruleProperty);

                        properties.add(versionProperty);
                        properties.add(transparencyProperty);

                        VEvent event = new VEvent(properties);

                        // Only the first reminder of an event is exported, as a DISPLAY alarm. Its
                        // minutes build the trigger text, so 15 gives "-P15M", which Dur reads as
                        // fifteen minutes before the start.
                        List<EventTimes> reminders = reminderMap.get(id);
                        if (reminders != null && reminders.size() > 0) {
                            EventTimes reminder = reminders.get(0);

                            Dur triggerDuration = new Dur(("-P" + reminder.getAlarmTime()) + "M");

                            Trigger trigger = new Trigger(triggerDuration);

                            Action action = Action.DISPLAY;
                            Description description1 = new Description("Reminder");

                            net.fortuna.ical4j.model.PropertyList alarmProps =
                                    new net.fortuna.ical4j.model.PropertyList();
                            alarmProps.add(trigger);
                            alarmProps.add(action);
                            alarmProps.add(description1);

                            net.fortuna.ical4j.model.component.VAlarm alarm =
                                    new net.fortuna.ical4j.model.component.VAlarm(alarmProps);
                            event.getAlarms().add(alarm);
                        }

                        calendarDoc.getComponents().add(event);
                    } catch (ParseException e) {
                    }
                } while (cursor.moveToNext());

                // A validation failure is caught below and reported as export error 20365, with no
                // file written.
                calendarDoc.validate();
                // makeExportFilePath chooses where the .ics file is written.
                String exportPath = makeExportFilePath(".ics", true);
                FileWriter fw = new FileWriter(exportPath);
                try {
                    new net.fortuna.ical4j.data.CalendarOutputter().output(calendarDoc, fw);
                } finally {
                    // Closes the writer even if output throws.
                    fw.close();
                }
                File eventFile = new File(exportPath);
                if (eventFile.exists()) {
                    Log.d(TAG, "file exist and response file_url");
                    response.setStatus(HttpServletResponse.SC_OK);
                    JSONObject tmp = new JSONObject();
                    // The whole absolute path is URL-encoded, slashes included, and appended to
                    // the file storage route, so "/a/b.ics" becomes "%2Fa%2Fb.ics".
                    tmp.put("file_url", "/api/v1/file/storage" + URLEncoder.encode(exportPath, "UTF-8"));
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("success", TRUE);
                    responseObject.put("data", tmp);
                    response.getWriter().print(responseObject.toString());
                    // Deletion is deferred until the VM exits, so the file is still there when the
                    // client requests file_url.
                    eventFile.deleteOnExit();
                    return;
                }
            } else {
                // Reached when the query returns null or no rows.
                response.getWriter().write(
                        doGenerateErr(20360, "no event to export"));
                return;
            }

        } catch (ValidationException e) {
            Log.i(TAG, e.toString());
        } catch (IOException e) {
            Log.i(TAG, e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached after any caught exception, or when the export file is missing after writing.
        response.getWriter().write(doGenerateErr(20365, "export event error"));

    }

    /**
     * Deletes one event row by _id, then its reminders and attendees by event_id, and returns the
     * event delete count. A missing id yields 0, which deleteEvents still accepts, since only a
     * negative count counts as failure. The child deletions run in every case, and their counts
     * are only logged.
     */
    private int deleteEvent(long eventId) {
        String selection = "_id=" + eventId;
        int deleteEvent = resolver.delete(EventContract.EVENTS_URI, selection, null);
        if (deleteEvent < 0) {
            Log.i(TAG, "Failed to delete Event " + eventId + ",result is " + deleteEvent);
        } else if (deleteEvent > 1) {
            Log.i(TAG, "Deleted several Events in one time, please check if it is normal.");
        }
        int deleteReminders = deleteRemindersByEventId(eventId);
        Log.i(TAG, "Event id is" + eventId + ",Delete Reminders Count is " + deleteReminders);
        int deleteAttendees = deleteAttendeesByEventId(eventId, null);
        Log.i(TAG, "Event id is" + eventId + ",Delete Attendees Count is " + deleteAttendees);
        return deleteEvent;

    }

    /**
     * Builds a map from event id to attendees for the exporter, reusing EventInfo slots:
     * description holds attendeeEmail, priority attendeeStatus, count attendeeRelationship and
     * flags attendeeType, matching insertAttendee(EventInfo, long). Rows are kept only when both
     * the _id and event_id columns exist.
     */
    private HashMap<Long, List<EventInfo>> getAttendees() {
        HashMap<Long, List<EventInfo>> attendeesMap = new HashMap<Long, List<EventInfo>>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(AttendeeContract.ATTENDEES_URI, AttendeeContract
                    .PROJECTION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int attendeeIdIndex = cursor.getColumnIndex("_id");
                    int eventIdIndex = cursor.getColumnIndex("event_id");
                    int nameIndex = cursor.getColumnIndex("attendeeName");
                    int emailIndex = cursor.getColumnIndex("attendeeEmail");
                    int statusIndex = cursor.getColumnIndex("attendeeStatus");
                    int relationshipIndex = cursor.getColumnIndex("attendeeRelationship");
                    int typeIndex = cursor.getColumnIndex("attendeeType");
                    EventInfo attendee = new EventInfo();
                    if (-1 != attendeeIdIndex) {
                        attendee.setRowId(cursor.getLong(attendeeIdIndex));
                        if (-1 != eventIdIndex) {
                            long evt_id = cursor.getLong(eventIdIndex);
                            attendee.setEventId(evt_id);
                            if (-1 != nameIndex) {
                                attendee.setName(cursor.getString(nameIndex));
                            }
                            if (-1 != emailIndex) {
                                attendee.setDescription(cursor.getString(emailIndex));
                            }
                            if (-1 != statusIndex) {
                                attendee.setPriority(cursor.getInt(statusIndex));
                            }
                            if (-1 != relationshipIndex) {
                                attendee.setCount(cursor.getInt(relationshipIndex));
                            }
                            if (-1 != typeIndex) {
                                attendee.setFlags(cursor.getInt(typeIndex));
                            }

                            // Appends to the event's list, creating the list on its first
                            // attendee.
                            if (attendeesMap.containsKey(evt_id)) {
                                attendeesMap.get(evt_id).add(attendee);
                            } else {
                                List<EventInfo> list = new ArrayList<EventInfo>();
                                attendeesMap.put(evt_id, list);
                                list.add(attendee);
                            }
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attendeesMap;
    }

    /**
     * Builds a map from event id to reminders, reusing EventTimes slots: startTime holds the
     * reminder _id, endTime the event_id, alarmTime the minutes and snoozeTime the method.
     */
    private HashMap<Long, List<EventTimes>> getReminders() {
        HashMap<Long, List<EventTimes>> remindersMap = new HashMap<Long, List<EventTimes>>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarReminders.remindersUri, CalendarReminders
                    .projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    EventTimes reminder = new EventTimes();
                    int reminderIdIndex = cursor.getColumnIndex("_id");
                    int eventIdIndex = cursor.getColumnIndex("event_id");
                    int alarmTimeIndex = cursor.getColumnIndex("minutes");
                    int snoozeTimeIndex = cursor.getColumnIndex("method");
                    if (-1 != reminderIdIndex) {
                        reminder.setStartTime(cursor.getLong(reminderIdIndex));
                        if (-1 != eventIdIndex) {
                            long evt_id = cursor.getLong(eventIdIndex);
                            reminder.setEndTime(evt_id);
                            if (-1 != alarmTimeIndex) {
                                reminder.setAlarmTime(cursor.getLong(alarmTimeIndex));
                            }
                            if (-1 != snoozeTimeIndex) {
                                reminder.setSnoozeTime(cursor.getLong(snoozeTimeIndex));
                            }
                            if (remindersMap.containsKey(evt_id)) {
                                remindersMap.get(evt_id).add(reminder);
                            } else {
                                List<EventTimes> list = new ArrayList<EventTimes>();
                                remindersMap.put(evt_id, list);
                                list.add(reminder);
                            }
                        }
                    }
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return remindersMap;
    }

    /**
     * Returns every non-deleted event across all calendars as a flat JSON array. Time columns go
     * through millisToUTCDate, and thisnum and total both equal the row count. A row whose JSON
     * build fails is logged and left out, while the counts still include it.
     */
    private void getAllEvents(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        Cursor cursor = null;
        try {
            String where = "deleted<>1";
            cursor = resolver.query(EventContract.EVENTS_URI, EventContract.getProjection(),
                    where, null, "_id ASC");

            JSONArray responseArray = new JSONArray();
            int total = 0;
            if (cursor != null && cursor.moveToFirst()) {
                total = cursor.getCount();
                int id_index = cursor.getColumnIndex("_id");
                int calendarId_index = cursor.getColumnIndex("calendar_id");
                int title_index = cursor.getColumnIndex("title");
                int dtstart_index = cursor.getColumnIndex("dtstart");
                int dtend_index = cursor.getColumnIndex("dtend");
                int allDay_index = cursor.getColumnIndex("allDay");
                int eventLocation_index = cursor.getColumnIndex("eventLocation");
                int description_index = cursor.getColumnIndex("description");
                int organizer_index = cursor.getColumnIndex("organizer");
                int rrule_index = cursor.getColumnIndex("rrule");
                int modify_time_index = cursor.getColumnIndex("modifyTime");
                int create_time_index = cursor.getColumnIndex("createTime");
                int duration_index = cursor.getColumnIndex("duration");
                int timezone_index = cursor.getColumnIndex("eventTimezone");

                int transparency_index = -1;
                int visibility_index = -1;
                int availability_index = -1;
                int access_level_index = -1;
                // Providers with EventContract.SDK_VERSION of 10 or below expose transparency and
                // visibility; later ones expose availability and accessLevel. Only the matching
                // pair is read and sent.
                if (EventContract.SDK_VERSION <= 10) {
                    transparency_index = cursor.getColumnIndex("transparency");
                    visibility_index = cursor.getColumnIndex("visibility");
                } else {
                    availability_index = cursor.getColumnIndex("availability");
                    access_level_index = cursor.getColumnIndex("accessLevel");
                }

                do {
                    try {
                        JSONObject eventObject = new JSONObject();
                        if (-1 != id_index) {
                            eventObject.put(EVENT_ID, cursor.getLong(id_index));
                        }
                        if (-1 != calendarId_index) {
                            eventObject.put(CALENDAR_ID, cursor.getLong(calendarId_index));
                        }
                        if (-1 != title_index) {
                            eventObject.put(TITLE, cursor.getString(title_index));
                        }
                        if (-1 != dtstart_index) {
                            eventObject.put(DTSTART, millisToUTCDate(cursor.getLong
                                    (dtstart_index)));
                        }
                        // The raw dtend column is converted here even for events that keep a
                        // duration instead, whereas getFullEvents derives the end for those.
                        if (-1 != dtend_index) {
                            eventObject.put(DTEND, millisToUTCDate(cursor.getLong(dtend_index)));
                        }
                        if (-1 != allDay_index) {
                            eventObject.put(IS_ALL_DAY, (cursor.getInt(allDay_index) == 1));
                        }
                        if (-1 != eventLocation_index) {
                            eventObject.put(LOCATION, cursor.getString(eventLocation_index));
                        }
                        if (-1 != description_index) {
                            eventObject.put(DESCRIPTION, cursor.getString(description_index));
                        }
                        if (-1 != organizer_index) {
                            eventObject.put(ORGANIZER, cursor.getString(organizer_index));
                        }
                        if (-1 != rrule_index) {
                            eventObject.put(RRULE, cursor.getString(rrule_index));
                        }
                        if (-1 != modify_time_index) {
                            eventObject.put(MODIFY_TIME, millisToUTCDate(cursor.getLong
                                    (modify_time_index)));
                        }
                        if (-1 != create_time_index) {
                            eventObject.put(CREATE_TIME, millisToUTCDate(cursor.getLong
                                    (create_time_index)));
                        }
                        if (-1 != duration_index) {
                            eventObject.put(DURATION, cursor.getString(duration_index));
                        }
                        if (-1 != timezone_index) {
                            eventObject.put(TIME_ZONE, cursor.getString(timezone_index));
                        }

                        if (EventContract.SDK_VERSION <= 10) {
                            if (-1 != transparency_index) {
                                eventObject.put(TRANSPARENCY, cursor.getInt(transparency_index));
                            }
                            if (-1 != visibility_index) {
                                eventObject.put(VISIBILITY, cursor.getInt(visibility_index));
                            }
                        } else {
                            if (-1 != availability_index) {
                                eventObject.put(AVAILABILITY, cursor.getInt(availability_index));
                            }
                            if (-1 != access_level_index) {
                                eventObject.put(ACCESS_LEVEL, cursor.getInt(access_level_index));
                            }
                        }
                        responseArray.put(eventObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            // With no rows, the reply is still a success, with an empty data array and both counts
            // 0.
            try {
                JSONObject responseObject = new JSONObject();
                responseObject.put("thisnum", total);
                responseObject.put("total", total);
                responseObject.put("data", responseArray);
                responseObject.put("success", TRUE);

                response.setStatus(HttpServletResponse.SC_OK);
                response.getWriter().write(responseObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                response.getWriter().write(doGenerateErr(20366, "error get calendars"));
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Lists every reminder row with reminder_id, event_id, minutes and method. A null cursor gives
     * error 20366.
     */
    private void getAllReminders(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarReminders.remindersUri, CalendarReminders
                    .projection, null, null, null);
            if (cursor != null) {
                int total = cursor.getCount();
                JSONArray reminderArray = new JSONArray();
                while (cursor.moveToNext()) {
                    JSONObject reminderObject = new JSONObject();
                    int reminderIdIndex = cursor.getColumnIndex("_id");
                    int eventIdIndex = cursor.getColumnIndex("event_id");
                    int alarmTimeIndex = cursor.getColumnIndex("minutes");
                    int snoozeTimeIndex = cursor.getColumnIndex("method");

                    try {

                        if (-1 != reminderIdIndex) {
                            reminderObject.put(REMINDER_ID, cursor.getLong(reminderIdIndex));
                        }
                        if (-1 != eventIdIndex) {
                            reminderObject.put(EVENT_ID, cursor.getLong(eventIdIndex));
                        }
                        if (-1 != alarmTimeIndex) {
                            reminderObject.put(REMINDER_MINUTES, cursor.getLong(alarmTimeIndex));
                        }
                        if (-1 != snoozeTimeIndex) {
                            reminderObject.put(REMINDER_METHOD, cursor.getLong(snoozeTimeIndex));
                        }

                        reminderArray.put(reminderObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("thisnum", total);
                    responseObject.put("total", total);
                    responseObject.put("data", reminderArray);
                    responseObject.put("success", TRUE);

                    response.setStatus(HttpServletResponse.SC_OK);
                    response.getWriter().write(responseObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.getWriter().write(
                            doGenerateErr(20366, "error get reminders"));
                }
            } else {
                response.getWriter().write(
                        doGenerateErr(20366, "error get reminders"));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists every attendee row as a flat JSON array, with the same fields as getAllAttendees() but
     * without grouping by event.
     */
    private void getAllAttendees(HttpServletRequest request, HttpServletResponse response)
            throws IOException {

        Cursor cursor = null;
        try {
            cursor = resolver.query(AttendeeContract.ATTENDEES_URI, AttendeeContract
                    .PROJECTION, null, null, null);
            if (cursor != null) {
                int total = cursor.getCount();
                JSONArray attendeeArray = new JSONArray();
                while (cursor.moveToNext()) {
                    JSONObject attendeeObject = new JSONObject();
                    int attendeeIdIndex = cursor.getColumnIndex("_id");
                    int eventIdIndex = cursor.getColumnIndex("event_id");
                    int nameIndex = cursor.getColumnIndex("attendeeName");
                    int emailIndex = cursor.getColumnIndex("attendeeEmail");
                    int statusIndex = cursor.getColumnIndex("attendeeStatus");
                    int relationshipIndex = cursor.getColumnIndex("attendeeRelationship");
                    int typeIndex = cursor.getColumnIndex("attendeeType");
                    try {
                        if (-1 != attendeeIdIndex) {
                            attendeeObject.put(ATTENDEE_ID, cursor.getLong(attendeeIdIndex));
                        }
                        if (-1 != eventIdIndex) {
                            attendeeObject.put(EVENT_ID, cursor.getLong(eventIdIndex));
                        }
                        if (-1 != nameIndex) {
                            attendeeObject.put(ATTENDEE_NAME, cursor.getString(nameIndex));
                        }
                        if (-1 != emailIndex) {
                            attendeeObject.put(ATTENDEE_EMAIL, cursor.getString(emailIndex));
                        }
                        if (-1 != statusIndex) {
                            attendeeObject.put(ATTENDEE_STATUS, cursor.getInt(statusIndex));
                        }
                        if (-1 != relationshipIndex) {
                            attendeeObject.put(ATTENDEE_RELATIONSHIP, cursor.getInt
                                    (relationshipIndex));
                        }
                        if (-1 != typeIndex) {
                            attendeeObject.put(ATTENDEE_TYPE, cursor.getInt(typeIndex));
                        }

                        attendeeArray.put(attendeeObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("thisnum", total);
                    responseObject.put("total", total);
                    responseObject.put("data", attendeeArray);
                    responseObject.put("success", TRUE);

                    response.setStatus(HttpServletResponse.SC_OK);
                    response.getWriter().write(responseObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.getWriter().write(
                            doGenerateErr(20366, "error get attendees"));
                }
            } else {
                response.getWriter().write(
                        doGenerateErr(20366, "error get attendees"));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists calendars without their events, ordered by _id. An empty table is reported as error
     * 20366 rather than as an empty list.
     */
    private void getAllCalendars(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarContract.CALENDARS_URI, CalendarContract
                    .PROJECTION, null, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                int total = cursor.getCount();
                int id_index = cursor.getColumnIndex("_id");
                int name_index = cursor.getColumnIndex("name");
                int nameDisplay_index = cursor.getColumnIndex(CalendarContract.DISPLAY_NAME_COLUMN);
                int ownerAccount_index = cursor.getColumnIndex("ownerAccount");

                JSONArray responseArray = new JSONArray();
                do {
                    JSONObject calendarObject = new JSONObject();
                    if (-1 != id_index) {
                        calendarObject.put(CALENDAR_ID, cursor.getLong(id_index));
                    } else {
                        // A cursor without an _id column yields ID_NULL in every object.
                        calendarObject.put(CALENDAR_ID, CalendarServlet.ID_NULL);
                    }
                    if (-1 != name_index) {
                        calendarObject.put(CALENDAR_NAME, cursor.getString(name_index));
                    }
                    if (-1 != nameDisplay_index) {
                        calendarObject.put(CALENDAR_DISPLAY_NAME, cursor.getString(nameDisplay_index));
                    }
                    if (-1 != ownerAccount_index) {
                        calendarObject.put(CALENDAR_OWNER_ACCOUNT, cursor.getString(ownerAccount_index));
                    }

                    responseArray.put(calendarObject);
                } while (cursor.moveToNext());

                try {
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("thisnum", total);
                    responseObject.put("total", total);
                    responseObject.put("data", responseArray);
                    responseObject.put("success", TRUE);

                    response.setStatus(HttpServletResponse.SC_OK);
                    response.getWriter().write(responseObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.getWriter().write(
                            doGenerateErr(20366, "error get calendars"));
                }
            } else {
                response.getWriter().write(doGenerateErr(20366, "error get calendars"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response.getWriter().write(doGenerateErr(20366, "error get calendars"));
        } catch (IOException e) {
            e.printStackTrace();
            response.getWriter().write(doGenerateErr(20366, "error get calendars"));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Builds a map from event id to attendee JSON objects for getFullEvents. In this while loop,
     * continue moves to the next row, so rows are dropped when the _id column is absent. They are
     * also dropped when event_id is absent, since nothing is added then.
     */
    private HashMap<Long, List<JSONObject>> getAllAttendees() {
        HashMap<Long, List<JSONObject>> attendeesMap = new HashMap<Long, List<JSONObject>>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(AttendeeContract.ATTENDEES_URI, AttendeeContract
                    .PROJECTION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int attendeeIdIndex = cursor.getColumnIndex("_id");
                    int eventIdIndex = cursor.getColumnIndex("event_id");
                    int nameIndex = cursor.getColumnIndex("attendeeName");
                    int emailIndex = cursor.getColumnIndex("attendeeEmail");
                    int statusIndex = cursor.getColumnIndex("attendeeStatus");
                    int relationshipIndex = cursor.getColumnIndex("attendeeRelationship");
                    int typeIndex = cursor.getColumnIndex("attendeeType");
                    try {
                        JSONObject attendeeObject = new JSONObject();

                        if (-1 != attendeeIdIndex) {
                            attendeeObject.put(ATTENDEE_ID, cursor.getLong(attendeeIdIndex));
                        } else {
                            continue;
                        }
                        if (-1 != eventIdIndex) {
                            long now_id = cursor.getLong(eventIdIndex);
                            attendeeObject.put(EVENT_ID, now_id);
                            if (-1 != nameIndex) {
                                attendeeObject.put(ATTENDEE_NAME, cursor.getString(nameIndex));
                            }
                            if (-1 != emailIndex) {
                                attendeeObject.put(ATTENDEE_EMAIL, cursor.getString(emailIndex));
                            }
                            if (-1 != statusIndex) {
                                attendeeObject.put(ATTENDEE_STATUS, cursor.getInt(statusIndex));
                            }
                            if (-1 != relationshipIndex) {
                                attendeeObject.put(ATTENDEE_RELATIONSHIP, cursor.getInt
                                        (relationshipIndex));
                            }
                            if (-1 != typeIndex) {
                                attendeeObject.put(ATTENDEE_TYPE, cursor.getInt(typeIndex));
                            }

                            if (attendeesMap.containsKey(now_id)) {
                                attendeesMap.get(now_id).add(attendeeObject);
                            } else {
                                List<JSONObject> list = new ArrayList<JSONObject>();
                                attendeesMap.put(now_id, list);
                                list.add(attendeeObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attendeesMap;
    }

    /**
     * Builds a map from event id to reminder JSON objects for getFullEvents; rows are kept only
     * when both the _id and event_id columns exist.
     */
    private HashMap<Long, List<JSONObject>> getFullReminders() {
        HashMap<Long, List<JSONObject>> remindersMap = new HashMap<Long, List<JSONObject>>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarReminders.remindersUri, CalendarReminders
                    .projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject reminderObject = new JSONObject();
                    int reminderIdIndex = cursor.getColumnIndex("_id");
                    int eventIdIndex = cursor.getColumnIndex("event_id");
                    int alarmTimeIndex = cursor.getColumnIndex("minutes");
                    int snoozeTimeIndex = cursor.getColumnIndex("method");
                    if (-1 != reminderIdIndex) {
                        try {
                            reminderObject.put(REMINDER_ID, cursor.getLong(reminderIdIndex));
                            if (-1 != eventIdIndex) {
                                long evt_id = cursor.getLong(eventIdIndex);
                                reminderObject.put(EVENT_ID, evt_id);
                                if (-1 != alarmTimeIndex) {
                                    reminderObject.put(REMINDER_MINUTES, cursor.getLong
                                            (alarmTimeIndex));
                                }
                                if (-1 != snoozeTimeIndex) {
                                    reminderObject.put(REMINDER_METHOD, cursor.getLong
                                            (snoozeTimeIndex));
                                }
                                if (remindersMap.containsKey(evt_id)) {
                                    remindersMap.get(evt_id).add(reminderObject);
                                } else {
                                    List<JSONObject> list = new ArrayList<JSONObject>();
                                    remindersMap.put(evt_id, list);
                                    list.add(reminderObject);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return remindersMap;
    }

    /**
     * Returns every calendar with its events nested under "events", each event carrying its
     * attendees and reminders. getFullEvents runs its own attendee and reminder queries for each
     * calendar.
     */
    private void getFullCalendars(HttpServletRequest request, HttpServletResponse response) throws
            IOException {
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarContract.CALENDARS_URI, CalendarContract
                    .PROJECTION, null, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                int total = cursor.getCount();
                int id_index = cursor.getColumnIndex("_id");
                int name_index = cursor.getColumnIndex("name");
                int nameDisplay_index = cursor.getColumnIndex(CalendarContract.DISPLAY_NAME_COLUMN);
                int ownerAccount_index = cursor.getColumnIndex("ownerAccount");

                JSONArray responseArray = new JSONArray();
                do {
                    JSONObject calendarObject = new JSONObject();
                    long now_id = CalendarServlet.ID_NULL;
                    if (-1 != id_index) {
                        now_id = cursor.getLong(id_index);
                        calendarObject.put(CALENDAR_ID, now_id);
                    } else {
                        calendarObject.put(CALENDAR_ID, CalendarServlet.ID_NULL);
                    }
                    if (-1 != name_index) {
                        calendarObject.put(CALENDAR_NAME, cursor.getString(name_index));
                    }
                    if (-1 != nameDisplay_index) {
                        calendarObject.put(CALENDAR_DISPLAY_NAME, cursor.getString(nameDisplay_index));
                    }
                    if (-1 != ownerAccount_index) {
                        calendarObject.put(CALENDAR_OWNER_ACCOUNT, cursor.getString(ownerAccount_index));
                    }

                    // The object is added to the array before its events are filled in. The array
                    // holds that same object, so the later put still shows in the output.
                    responseArray.put(calendarObject);

                    // Only calendars with a real id get an events field.
                    if (now_id != CalendarServlet.ID_NULL) {
                        calendarObject.put(EVENTS, getFullEvents(now_id, "_id ASC"));
                    }
                } while (cursor.moveToNext());

                try {
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("thisnum", total);
                    responseObject.put("total", total);
                    responseObject.put("data", responseArray);
                    responseObject.put("success", TRUE);

                    response.setStatus(HttpServletResponse.SC_OK);
                    response.getWriter().write(responseObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.getWriter().write(
                            doGenerateErr(20366, "error get calendars"));
                }
            } else {
                response.getWriter().write(doGenerateErr(20366, "error get calendars"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response.getWriter().write(doGenerateErr(20366, "error get calendars"));
        } catch (IOException e) {
            e.printStackTrace();
            response.getWriter().write(doGenerateErr(20366, "error get calendars"));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }

        }
    }

    /**
     * Returns one calendar's events, optionally paged. total counts all of that calendar's
     * non-deleted events, while thisnum counts the events actually returned.
     */
    private void getFullCalendars(HttpServletRequest request, HttpServletResponse response, String
            calendar_id) throws IOException {
        Cursor cursor = null;
        try {
            String start = request.getParameter("start");
            String size = request.getParameter("size");
            int total = 0;
            // only numeric paging values are placed into the sort clause
            String order = (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size) && TextUtils.isDigitsOnly(start)
                    && TextUtils.isDigitsOnly(size)) ? "_id ASC limit " + start + "," + size
                    : "_id ASC";
            // The count query binds calendar_id as an argument and needs no order; its cursor is
            // closed right after counting.
            cursor = resolver.query(EventContract.EVENTS_URI, EventContract
                            .getProjection(),
                    "deleted<>1 AND " + CALENDAR_ID + "=?",
                    new String[]{calendar_id}, null);

            if (cursor != null && cursor.moveToFirst()) {
                total = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            // The paging clause travels inside the sort argument. For example, start=20 and
            // size=10 give "_id ASC limit 20,10", SQL's offset,count form, which returns rows 21
            // to 30 while total still counts all rows.
            JSONArray eventsArray = getFullEvents(Long.parseLong(calendar_id), order);

            try {
                JSONObject responseObject = new JSONObject();
                responseObject.put("thisnum", eventsArray.length());
                responseObject.put("total", total);
                responseObject.put("data", eventsArray);
                responseObject.put("success", TRUE);

                response.setStatus(HttpServletResponse.SC_OK);
                response.getWriter().write(responseObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                response.getWriter().write(
                        doGenerateErr(20366, "error get calendars"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            response.getWriter().write(doGenerateErr(20366, "error get calendars"));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Converts the non-deleted events of one calendar, in the given order, into JSON objects. Each
     * object gets attendees and reminders arrays, possibly empty, taken from the maps loaded at
     * entry. Rows are skipped when the cursor has no _id column.
     */
    private JSONArray getFullEvents(long cal_id, String order) {
        HashMap<Long, List<JSONObject>> attendeesMap = getAllAttendees();
        HashMap<Long, List<JSONObject>> remindersMap = getFullReminders();

        JSONArray eventArray = new JSONArray();

        Cursor cursor = null;
        try {
            String where = "deleted<>1 AND " + CALENDAR_ID + "=" + cal_id;
            cursor = resolver.query(EventContract.EVENTS_URI, EventContract.getProjection(),
                    where, null, order);
            if (cursor != null && cursor.moveToFirst()) {
                int id_index = cursor.getColumnIndex("_id");
                int calendarId_index = cursor.getColumnIndex("calendar_id");
                int title_index = cursor.getColumnIndex("title");
                int dtstart_index = cursor.getColumnIndex("dtstart");
                int dtend_index = cursor.getColumnIndex("dtend");
                int allDay_index = cursor.getColumnIndex("allDay");
                int eventLocation_index = cursor.getColumnIndex("eventLocation");
                int description_index = cursor.getColumnIndex("description");
                int organizer_index = cursor.getColumnIndex("organizer");
                int rrule_index = cursor.getColumnIndex("rrule");
                int modify_time_index = cursor.getColumnIndex("modifyTime");
                int create_time_index = cursor.getColumnIndex("createTime");
                int duration_index = cursor.getColumnIndex("duration");
                int timezone_index = cursor.getColumnIndex("eventTimezone");

                int transparency_index = -1;
                int visibility_index = -1;
                int availability_index = -1;
                int access_level_index = -1;
                if (EventContract.SDK_VERSION <= 10) {
                    transparency_index = cursor.getColumnIndex("transparency");
                    visibility_index = cursor.getColumnIndex("visibility");
                } else {
                    availability_index = cursor.getColumnIndex("availability");
                    access_level_index = cursor.getColumnIndex("accessLevel");
                }

                long now_id = 0;
                do {
                    try {
                        JSONObject eventObject = new JSONObject();
                        if (-1 != id_index) {
                            now_id = cursor.getLong(id_index);
                            eventObject.put(EVENT_ID, now_id);
                        } else {
                            continue;
                        }

                        if (-1 != calendarId_index) {
                            eventObject.put(CALENDAR_ID, cursor.getLong(calendarId_index));
                        }

                        if (-1 != title_index) {
                            eventObject.put(TITLE, cursor.getString(title_index));
                        }

                        if (-1 != dtstart_index) {
                            eventObject.put(DTSTART, millisToUTCDate(cursor.getLong
                                    (dtstart_index)));
                        }

                        // For all-day events, dtend is set to the start value and duration is
                        // omitted, so the client sees the start as both ends.
                        boolean is_all_day = false;
                        if (-1 != allDay_index) {
                            is_all_day = (cursor.getInt(allDay_index) == 1);
                        }
                        if (-1 != dtend_index) {
                            long dtstart = cursor.getLong(dtstart_index);
                            long dtend = cursor.getLong(dtend_index);

                            if (dtend != 0) {
                                if (is_all_day) {
                                    eventObject.put(DTEND, millisToUTCDate(dtstart));
                                } else {
                                    eventObject.put(DTEND, millisToUTCDate(dtend));
                                }
                            } else {
                                // When no end is stored, a timed event's end is computed from its
                                // duration with Dur.getTime and formatted as
                                // yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in GMT; for example, a 09:00 start
                                // with PT45M gives 09:45. If the duration column is absent, DTEND
                                // is left out.
                                if (is_all_day) {
                                    eventObject.put(DTEND, millisToUTCDate(dtstart));
                                } else {
                                    if (-1 != duration_index) {
                                        String duration = cursor.getString(duration_index);
                                        Dur dt_duration = new Dur(duration);
                                        Date dt_start_date = new Date(dtstart);
                                        Date dt_end_date = dt_duration.getTime(dt_start_date);
                                        SimpleDateFormat format = new SimpleDateFormat
                                                ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                                        format.setTimeZone(java.util.TimeZone
                                                .getTimeZone("GMT"));
                                        String dt_end = format.format(dt_end_date);
                                        eventObject.put(DTEND, dt_end);
                                    }
                                }
                            }
                        }
                        if (-1 != allDay_index) {
                            eventObject.put(IS_ALL_DAY, is_all_day);
                        }
                        if (-1 != eventLocation_index) {
                            eventObject.put(LOCATION, cursor.getString(eventLocation_index));
                        }
                        if (-1 != description_index) {
                            eventObject.put(DESCRIPTION, cursor.getString(description_index));
                        }
                        if (-1 != organizer_index) {
                            eventObject.put(ORGANIZER, cursor.getString(organizer_index));
                        }
                        if (-1 != rrule_index) {
                            eventObject.put(RRULE, cursor.getString(rrule_index));
                        }
                        if (-1 != modify_time_index) {
                            eventObject.put(MODIFY_TIME, millisToUTCDate(cursor.getLong
                                    (modify_time_index)));
                        }
                        if (-1 != create_time_index) {
                            eventObject.put(CREATE_TIME, millisToUTCDate(cursor.getLong
                                    (create_time_index)));
                        }

                        if (!is_all_day && -1 != duration_index) {
                            eventObject.put(DURATION, cursor.getString(duration_index));
                        }

                        if (-1 != timezone_index) {
                            eventObject.put(TIME_ZONE, cursor.getString(timezone_index));
                        }
                        if (EventContract.SDK_VERSION <= 10) {
                            if (-1 != transparency_index) {
                                eventObject.put(TRANSPARENCY, cursor.getInt(transparency_index));
                            }
                            if (-1 != visibility_index) {
                                eventObject.put(VISIBILITY, cursor.getInt(visibility_index));
                            }
                        } else {
                            if (-1 != availability_index) {
                                eventObject.put(AVAILABILITY, cursor.getInt(availability_index));
                            }
                            if (-1 != access_level_index) {
                                eventObject.put(ACCESS_LEVEL, cursor.getInt(access_level_index));
                            }
                        }

                        JSONArray attendeeArray = new JSONArray();
                        // Looking up now_id in both maps means events with no attendees or
                        // reminders still get empty arrays.
                        List<JSONObject> attendee_list = attendeesMap.get(now_id);
                        if (attendee_list != null) {
                            for (JSONObject obj : attendee_list) {
                                attendeeArray.put(obj);
                            }
                        }
                        eventObject.put(ATTENDEES, attendeeArray);

                        JSONArray reminderArray = new JSONArray();
                        List<JSONObject> reminder_list = remindersMap.get(now_id);
                        if (reminder_list != null) {
                            for (JSONObject obj : reminder_list) {
                                reminderArray.put(obj);
                            }
                        }
                        eventObject.put(REMINDERS, reminderArray);

                        eventArray.put(eventObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return eventArray;
    }

    /**
     * Deletes attendees by id in array order and stops at the first negative count; rows deleted
     * before that stay deleted. An id with no row counts 0 and passes. A non-JSON ids string or a
     * non-numeric element ends the request with "delete failed".
     */
    private void deleteAttendees(HttpServletRequest request, HttpServletResponse response, String
            ids) throws IOException {
        if (TextUtils.isEmpty(ids)) {
            response.getWriter().write(
                    doGenerateErr(20367, "invalid parameter"));
        } else {
            try {
                JSONArray jsonArray = new JSONArray(ids);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    long id = jsonArray.getLong(i);
                    int deleteAttendee = deleteAttendee(id);
                    if (deleteAttendee < 0) {
                        response.getWriter().write(
                                doGenerateErr(20369, "delete failed"));
                        return;
                    }
                }
                JSONObject responseObject = new JSONObject();
                responseObject.put("success", TRUE);
                response.setStatus(HttpServletResponse.SC_OK);
                response.getWriter().write(responseObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                response.getWriter().write(doGenerateErr(20369, "delete failed"));
                return;
            }
        }
    }

    /**
     * For each element, a missing or zero attendee_id inserts a new attendee under the given
     * event_id and adds the new row id to the reply. Any other id updates that row, and updated
     * ids are not listed. The first failure stops the batch, leaving earlier changes in place. For
     * example, [{"event_id":5,"name":"A"},{"attendee_id":9,"status":1}] inserts one row, updates
     * row 9 and replies with a one-element attendee_id array.
     */
    private void insertAttendees(HttpServletRequest request, HttpServletResponse response, String
            array)
            throws IOException {
        if (TextUtils.isEmpty(array)) {
            response.getWriter().write(
                    doGenerateErr(20367, "invalid parameter"));
        } else {
            JSONArray idArray = new JSONArray();
            try {
                JSONArray attendeeArray = new JSONArray(array);
                if (attendeeArray != null) {
                    int length = attendeeArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject attendee = attendeeArray.getJSONObject(i);
                        long attendeeId = attendee.optLong(ATTENDEE_ID);
                        if (attendeeId == 0) {
                            long eventId = attendee.optLong(EVENT_ID);
                            long attendee_id = insertAttendee(attendee, eventId);
                            if (attendee_id < 0) {
                                response.getWriter().write(
                                        doGenerateErr(20369, "insert attendee error"));
                                return;
                            } else {
                                idArray.put(attendee_id);
                            }
                        } else {
                            long updateCount = updateAttendee(attendeeId, attendee);
                            if (updateCount <= 0) {
                                response.getWriter().write(
                                        doGenerateErr(20369, "insert attendee error"));
                                return;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.i(TAG, e.toString());
                response.getWriter().write(
                        doGenerateErr(20369, "insert attendee error"));
                return;
            }

            try {
                JSONObject responseObject = new JSONObject();
                responseObject.put(ATTENDEE_ID, idArray);
                responseObject.put("success", TRUE);
                response.setStatus(HttpServletResponse.SC_OK);
                response.getWriter().write(responseObject.toString());
            } catch (JSONException e) {
                response.getWriter().write(doGenerateErr(20369, "insert attendee error"));
                return;
            }
        }
    }

    /**
     * Same insert-or-update batch as insertAttendees, keyed on reminder_id. It answers with the
     * inserted reminder ids, and its failures use code 20370.
     */
    private void insertReminders(HttpServletRequest request, HttpServletResponse response, String
            array)
            throws IOException {
        if (TextUtils.isEmpty(array)) {
            response.getWriter().write(
                    doGenerateErr(20367, "invalid parameter"));
        } else {
            JSONArray idArray = new JSONArray();
            try {
                JSONArray reminderArray = new JSONArray(array);
                if (reminderArray != null) {
                    int length = reminderArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject reminder = reminderArray.getJSONObject(i);
                        long reminderId = reminder.optLong(REMINDER_ID);
                        if (reminderId == 0) {
                            long eventId = reminder.optLong(EVENT_ID);
                            long remider_id = insertReminder(reminder, eventId);
                            if (remider_id < 0) {
                                response.getWriter().write(
                                        doGenerateErr(20370, "insert reminders error"));
                                return;
                            } else {
                                idArray.put(remider_id);
                            }
                        } else {
                            long updateCount = updateReminder(reminderId, reminder);
                            if (updateCount <= 0) {
                                response.getWriter().write(
                                        doGenerateErr(20370, "insert reminders error"));
                                return;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.i(TAG, e.toString());
                response.getWriter().write(
                        doGenerateErr(20370, "insert reminders error"));
                return;
            }

            try {
                JSONObject responseObject = new JSONObject();
                responseObject.put(REMINDER_ID, idArray);
                responseObject.put("success", TRUE);
                response.setStatus(HttpServletResponse.SC_OK);
                response.getWriter().write(responseObject.toString());
            } catch (JSONException e) {
                response.getWriter().write(doGenerateErr(20370, "insert reminders error"));
                return;
            }
        }
    }

    /**
     * Deletes reminders by id in the same way deleteAttendees deletes attendees: in order,
     * stopping at the first negative count.
     */
    private void deleteReminders(HttpServletRequest request, HttpServletResponse response, String
            ids) throws IOException {
        if (TextUtils.isEmpty(ids)) {
            response.getWriter().write(
                    doGenerateErr(20367, "invalid parameter"));
        } else {
            try {
                JSONArray jsonArray = new JSONArray(ids);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    long id = jsonArray.getLong(i);
                    int deleteReminder = deleteReminder(id);
                    if (deleteReminder < 0) {
                        response.getWriter().write(
                                doGenerateErr(20369, "delete failed"));
                        return;
                    }
                }
                JSONObject responseObject = new JSONObject();
                responseObject.put("success", TRUE);
                response.setStatus(HttpServletResponse.SC_OK);
                response.getWriter().write(responseObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                response.getWriter().write(doGenerateErr(20369, "delete failed"));
                return;
            }
        }
    }

    /**
     * For each element, a nonzero event_id updates that event, and an update count of 0 or less is
     * an error. Otherwise a new event is inserted with its reminders and attendees. Only the new
     * ids are returned, in event_id. The first failure stops the batch, with earlier changes kept.
     */
    private void insertEvents(HttpServletRequest request, HttpServletResponse response, String
            array)
            throws IOException {
        if (TextUtils.isEmpty(array)) {
            response.getWriter().write(doGenerateErr(20367, "invalid parameter"));
        } else {
            JSONArray idArray = new JSONArray();
            try {
                JSONArray eventArray = new JSONArray(array);
                int length = eventArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject event = eventArray.getJSONObject(i);
                    long event_id = event.optLong(EVENT_ID);
                    if (event_id != 0) {
                        long updateCount = updateEvent(event_id, event);
                        if (updateCount <= 0) {
                            response.getWriter().write(doGenerateErr(20368, INSERT_EVENT_ERROR));
                            return;
                        }
                    } else {
                        long eventId = insertEvent(event);
                        if (eventId == -1) {
                            response.getWriter().write(doGenerateErr(20368, INSERT_EVENT_ERROR));
                            return;
                        } else {
                            idArray.put(eventId);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.i(TAG, e.toString());
                response.getWriter().write(doGenerateErr(20368, INSERT_EVENT_ERROR));
                return;
            }

            try {
                JSONObject responseObject = new JSONObject();
                responseObject.put(EVENT_ID, idArray);
                responseObject.put("success", TRUE);
                response.setStatus(HttpServletResponse.SC_OK);
                response.getWriter().write(responseObject.toString());
            } catch (JSONException e) {
                response.getWriter().write(doGenerateErr(20368, INSERT_EVENT_ERROR));
                return;
            }
        }
    }

    /**
     * Maps an attendee JSON object to a row of the given event; the opt getters turn missing text
     * into "" and missing numbers into 0. Returns the new row id, or ID_NULL when the insert
     * yields no uri or an unparsable id.
     */
    private long insertAttendee(JSONObject attendee, long eventId) {
        long attendId = ID_NULL;
        if (attendee != null) {
            ContentValues values = new ContentValues(6);
            values.put("event_id", eventId);
            values.put("attendeeName", attendee.optString(ATTENDEE_NAME));
            values.put("attendeeEmail", attendee.optString(ATTENDEE_EMAIL));
            values.put("attendeeStatus", attendee.optInt(ATTENDEE_STATUS));
            values.put("attendeeRelationship", attendee.optInt
                    (ATTENDEE_RELATIONSHIP));
            values.put("attendeeType", attendee.optInt(ATTENDEE_TYPE));

            try {
                Uri uri = resolver.insert(AttendeeContract.ATTENDEES_URI, values);
                if (uri != null) {
                    attendId = Long.parseLong(uri.getLastPathSegment());
                }
            } catch (NumberFormatException nfe) {
                Log.i(TAG, nfe.toString());
            } catch (IllegalArgumentException re) {
                Log.i(TAG, re.toString());
            }
        }
        return attendId;
    }

    /**
     * Same insert for attendees parsed from an imported file. The name is the CN, the email comes
     * from the description slot, and status, relationship and type come from the priority, count
     * and flags slots.
     */
    private long insertAttendee(EventInfo attendee, long eventId) {
        long attendId = ID_NULL;
        if (attendee != null) {
            ContentValues values = new ContentValues(6);
            values.put("event_id", eventId);
            values.put("attendeeName", attendee.getName());
            values.put("attendeeEmail", attendee.getDescription());
            values.put("attendeeStatus", attendee.getPriority());
            values.put("attendeeRelationship", attendee.getCount());
            values.put("attendeeType", attendee.getFlags());
            try {
                Uri uri = resolver.insert(AttendeeContract.ATTENDEES_URI, values);
                if (uri != null) {
                    attendId = Long.parseLong(uri.getLastPathSegment());
                }
            } catch (NumberFormatException nfe) {
                Log.i(TAG, nfe.toString());
            } catch (IllegalArgumentException re) {
                Log.i(TAG, re.toString());
            }
        }
        return attendId;
    }

    /**
     * Deletes one attendee row, with the selection naming the table as Attendees._id. A negative
     * count signals failure to the caller.
     */
    private int deleteAttendee(long attendeeId) {
        String selection = "Attendees._id=" + attendeeId;
        int deleteResult = resolver.delete(AttendeeContract.ATTENDEES_URI, selection, null);
        if (deleteResult < 0) {
            Log.i(TAG, "Failed to delete Attendee " + attendeeId + ", result is " +
                    deleteResult);
        } else if (deleteResult > 1) {
            Log.i(TAG, "Deleted several Attendees in one time, please check if it is normal.");
        }

        return deleteResult;
    }

    /**
     * Deletes all attendees of an event. With a non-null email, rows whose attendeeEmail equals it
     * are kept. Under SQL comparison rules, a NULL attendeeEmail fails the <> test too, so such
     * rows are also kept when an email is given.
     */
    private int deleteAttendeesByEventId(long eventId, String email) {
        String where = "event_id=" + eventId;
        String[] whereArgs = null;
        if (email != null) {
            where += " AND attendeeEmail <> ?";
            whereArgs = new String[]{email};
        }

        int deleteResult = resolver.delete(AttendeeContract.ATTENDEES_URI, where, whereArgs);
        if (deleteResult < 0) {
            Log.i(TAG, "Event id is" + eventId + "," +
                    "Failed to delete Attendee, result is " + deleteResult);
        }
        return deleteResult;
    }

    /**
     * Builds and inserts an event row from JSON, then inserts its reminders and attendees under
     * the new id, and returns that id or ID_NULL. Times go through UTCDateTomillis. The end is
     * stored either as dtend or, for repeating events, as a duration.
     */
    private long insertEvent(JSONObject event) {
        long eventId = ID_NULL;
        if (event == null) {
            Log.i(TAG, "Event passed in is null.");
        } else {
            ContentValues values = new ContentValues(19);
            values.put("calendar_id", event.optLong(CALENDAR_ID));
            values.put("title", event.optString(TITLE));
            String startStr = event.optString(DTSTART);
            values.put("dtstart", UTCDateTomillis(startStr));
            values.put("allDay", (event.optBoolean(IS_ALL_DAY) ? TRUE
                    : FALSE));
            values.put("eventLocation", event.optString(LOCATION));
            values.put("description", event.optString(DESCRIPTION));
            values.put("organizer", event.optString(ORGANIZER));
            values.put("rrule", event.optString(RRULE));
            String endStr = event.optString(DTEND);
            Log.d(TAG, "timeToStr " + endStr);
            // With an rrule, the row needs a duration and no dtend. DURATION is used as sent, or
            // else derived from dtstart and dtend; a 45-minute gap gives "PT45M". Without an
            // rrule, a non-empty dtend is stored and duration cleared, while an empty dtend leaves
            // both unset.
            if (!"".equals(event.optString(RRULE))) {
                String duration = event.optString(DURATION);
                if ("".equals(duration)) {
                    Date dt_start_date = new Date(UTCDateTomillis(startStr));
                    Date dt_end_date = new Date(UTCDateTomillis(endStr));
                    Dur dt_duration = new Dur(dt_start_date, dt_end_date);
                    duration = dt_duration.toString();
                    Log.d(TAG, "duration is " + duration);
                }
                values.put("duration", duration);
                values.put("dtend", (Long) null);
            } else if (!"".equals(endStr)) {
                values.put("dtend", UTCDateTomillis(endStr));
                values.put("duration", (String) null);
            }

            // guestsCanModify is always 1; eventStatus 1 is added only on ICE_CREAM_SANDWICH or
            // later.
            values.put("guestsCanModify", 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                values.put("eventStatus", 1);
            }

            JSONArray reminderArray = null;
            // hasAlarm is set only when the reminders key is present: 1 for a non-empty array, 0
            // otherwise. A reminders value that is not an array is logged and counts as empty.
            if (event.has(REMINDERS)) {
                try {
                    reminderArray = event.getJSONArray(REMINDERS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (reminderArray != null && reminderArray.length() > 0) {
                    values.put("hasAlarm", 1);
                } else {
                    values.put("hasAlarm", 0);
                }
            }

            // hasExtendedProperties is always 1; hasAttendeeData below follows the same
            // present-and-non-empty rule as hasAlarm.
            values.put("hasExtendedProperties", 1);
            JSONArray attendeeArray = null;
            if (event.has(ATTENDEES)) {
                try {
                    attendeeArray = event.getJSONArray(ATTENDEES);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (attendeeArray != null && attendeeArray.length() > 0) {
                    values.put("hasAttendeeData", 1);
                } else {
                    values.put("hasAttendeeData", 0);
                }
            }

            // The zone is the device default, not taken from the request.
            values.put("eventTimezone",
                    java.util.TimeZone.getDefault().getID());

            if (EventContract.SDK_VERSION <= 10) {
                values.put("transparency", event.optInt(TRANSPARENCY));
                values.put("visibility", event.optInt(VISIBILITY));
            } else {
                values.put("availability", event.optInt(AVAILABILITY));
                values.put("accessLevel", event.optInt(ACCESS_LEVEL));
            }

            try {
                // Reminders and attendees are inserted after the event row so that they can carry
                // its id.
                Uri uri = resolver.insert(EventContract.EVENTS_URI, values);
                if (uri != null) {
                    Log.d(TAG, "insert data uri " + uri.toString());
                    eventId = Long.parseLong(uri.getLastPathSegment());
                    Log.d(TAG, "insert id is " + eventId);
                }
            } catch (NumberFormatException nfe) {
                Log.i(TAG, nfe.toString());
            } catch (IllegalArgumentException re) {
                Log.i(TAG, re.toString());
            }

            if (reminderArray != null) {
                int size = reminderArray.length();
                for (int i = 0; i < size; i++) {
                    try {
                        insertReminder(reminderArray.getJSONObject(i), eventId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (attendeeArray != null && attendeeArray.length() > 0) {
                int size = attendeeArray.length();
                for (int i = 0; i < size; i++) {
                    try {
                        insertAttendee(attendeeArray.getJSONObject(i), eventId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return eventId;
    }

    /**
     * Rewrites an existing event from JSON and returns the provider's update count. Before the row
     * is updated, attendees other than the organizer are deleted and re-inserted from the request,
     * and all reminders are deleted and re-inserted. The request must therefore carry the full
     * lists to keep them.
     */
    private int updateEvent(long id, JSONObject event) {
        int updateCount = 0;

        if (event == null) {
            Log.i(TAG, "New event " + id + " passed in is null.");
        } else {

            ContentValues values = new ContentValues(16);
            values.put("calendar_id", event.optString(CALENDAR_ID));
            values.put("title", event.optString(TITLE));
            String startStr = event.optString(DTSTART);
            values.put("dtstart", UTCDateTomillis(startStr));
            values.put("allDay", (event.optBoolean(IS_ALL_DAY) ? TRUE
                    : FALSE));
            values.put("eventLocation", event.optString(LOCATION));
            values.put("description", event.optString(DESCRIPTION));
            values.put("organizer", event.optString(ORGANIZER));
            values.put("rrule", event.optString(RRULE));

            String endStr = event.optString(DTEND);
            Log.d(TAG, "timeToStr " + endStr);
            if (!"".equals(event.optString(RRULE))) {
                String duration = event.optString(DURATION);
                if ("".equals(duration)) {
                    Date dt_start_date = new Date(UTCDateTomillis(startStr));
                    Date dt_end_date = new Date(UTCDateTomillis(endStr));
                    Dur dt_duration = new Dur(dt_start_date, dt_end_date);
                    duration = dt_duration.toString();
                    Log.d(TAG, "duration is " + duration);
                }
                values.put("duration", duration);
                values.put("dtend", (Long) null);
            } else if (!"".equals(endStr)) {
                values.put("dtend", UTCDateTomillis(endStr));
                values.put("duration", (String) null);
            }

            values.put("eventTimezone",
                    java.util.TimeZone.getDefault().getID());

            if (EventContract.SDK_VERSION <= 10) {
                values.put("transparency", event.optInt(TRANSPARENCY));
                values.put("visibility", event.optInt(VISIBILITY));
            } else {
                values.put("availability", event.optInt(AVAILABILITY));
                values.put("accessLevel", event.optInt(ACCESS_LEVEL));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                values.put("eventStatus", 1);
            }

            values.put("guestsCanModify", 1);

            // The organizer string is compared with attendee emails: the attendee whose email
            // equals it is neither deleted nor re-inserted. For example, organizer "x" with
            // attendees x and y deletes every row except x's and inserts only y. An absent
            // organizer gives "", so attendees with an empty email are kept and not re-sent.
            String orgName = event.optString(ORGANIZER);
            deleteAttendeesByEventId(id, orgName);

            JSONArray attendeeArray = null;
            if (event.has(ATTENDEES)) {
                try {
                    attendeeArray = event.getJSONArray(ATTENDEES);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (attendeeArray != null && attendeeArray.length() > 0) {
                int size = attendeeArray.length();
                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject attendee = attendeeArray.getJSONObject(i);
                        if (!attendee.optString(ATTENDEE_EMAIL).equals(orgName)) {
                            insertAttendee(attendee, id);
                        } else {
                            Log.i(TAG, "The calender owner will not be inserted, because it is not " +
                                    "deleted.");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            // An absent or empty reminders array leaves the event with no reminders.
            deleteRemindersByEventId(id);
            JSONArray reminderArray = null;
            if (event.has(REMINDERS)) {
                try {
                    reminderArray = event.getJSONArray(REMINDERS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (reminderArray != null && reminderArray.length() > 0) {
                int size = reminderArray.length();
                if (size >= 1) {
                    for (int i = 0; i < size; i++) {
                        try {
                            insertReminder(reminderArray.getJSONObject(i), id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.i(TAG, "attendeeList size is not 1.");
                }
            } else {
                Log.i(TAG, "reminderList is null");
            }

            // Updates through the row's content uri with no extra selection; a count of 0 or less
            // makes insertEvents answer with an error.
            Uri eventUri = ContentUris.withAppendedId(EventContract.EVENTS_URI, id);
            updateCount = resolver.update(eventUri, values, null, null);
            if (updateCount < 0) {
                Log.i(TAG, "Failed to update event, eventId is " + id + ", " +
                        "updateCount is " + updateCount);
            } else if (updateCount > 1) {
                Log.i(TAG, "Updated several event in one time, please check if it is normal.");
            }
        }

        return updateCount;
    }

    /**
     * Deletes events, each with its reminders and attendees, stopping at the first negative count;
     * ids without rows pass with a count of 0.
     */
    private void deleteEvents(HttpServletRequest request, HttpServletResponse response, String ids)
            throws IOException {
        if (TextUtils.isEmpty(ids)) {
            response.getWriter().write(doGenerateErr(20367, "invalid parameter"));
        } else {
            try {
                JSONArray jsonArray = new JSONArray(ids);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    long id = jsonArray.getLong(i);
                    int deleteEvent = deleteEvent(id);
                    if (deleteEvent < 0) {
                        response.getWriter().write(doGenerateErr(20369, "delete failed"));
                        return;
                    }
                }
                JSONObject responseObject = new JSONObject();
                responseObject.put("success", TRUE);
                response.setStatus(HttpServletResponse.SC_OK);
                response.getWriter().write(responseObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                response.getWriter().write(doGenerateErr(20369, "delete failed"));
            }

        }
    }

    /**
     * Deletes one reminder by _id and returns the provider's count, which is negative on failure.
     */
    private int deleteReminder(long reminderId) {
        String selection = "_id=" + reminderId;
        int deleteResult = resolver.delete(CalendarReminders.remindersUri, selection, null);
        if (deleteResult < 0) {
            Log.i(TAG, "Reminder id is" + reminderId + "," +
                    "Failed to delete Reminder, result is " + deleteResult);
        } else if (deleteResult > 1) {
            Log.i(TAG, "Reminder id is" + reminderId + "," +
                    "Deleted several Reminders in one time, please check if it is normal.");
        }

        return deleteResult;
    }

    /**
     * Deletes every reminder of an event and returns the count without logging.
     */
    private int deleteRemindersByEventId(long eventId) {
        String selection = "event_id=" + eventId;
        int deleteResult = resolver.delete(CalendarReminders.remindersUri, selection, null);
        return deleteResult;
    }

    /**
     * Inserts one reminder from JSON for the given event, with minutes from the minutes field (0
     * if missing). Returns the new id or ID_NULL.
     */
    private long insertReminder(JSONObject reminder, long eventId) {
        long reminderId = ID_NULL;
        if (reminder != null) {
            ContentValues values = new ContentValues(3);
            values.put("event_id", eventId);
            if (reminder.optLong(REMINDER_METHOD) == 1) {
                values.put(REMINDER_METHOD, 1);
            } else {
                values.put(REMINDER_METHOD, 1);
            }
            values.put("minutes", reminder.optLong(REMINDER_MINUTES));
            try {
                Uri uri = resolver.insert(CalendarReminders.remindersUri, values);
                if (uri != null) {
                    reminderId = Long.parseLong(uri.getLastPathSegment());
                }
            } catch (NumberFormatException nfe) {
                Log.i(TAG, nfe.toString());
            } catch (IllegalArgumentException re) {
                Log.i(TAG, re.toString());
            }
        }
        return reminderId;
    }

    /**
     * Inserts a reminder collected during import; minutes come from the alarm-time slot filled
     * from TRIGGER.
     */
    private long insertReminder(EventTimes reminder, long eventId) {
        long reminderId = ID_NULL;
        if (reminder != null) {
            ContentValues values = new ContentValues(3);
            values.put("event_id", eventId);
            if (reminder.getSnoozeTime() == 1) {
                values.put("method", 1);
            } else {
                values.put("method", 1);
            }

            values.put("minutes", reminder.getAlarmTime());
            try {
                Uri uri = resolver.insert(CalendarReminders.remindersUri, values);
                if (uri != null) {
                    reminderId = Long.parseLong(uri.getLastPathSegment());
                }
            } catch (NumberFormatException nfe) {
                Log.i(TAG, nfe.toString());
            } catch (IllegalArgumentException re) {
                Log.i(TAG, re.toString());
            }
        }
        return reminderId;
    }

    /**
     * Overwrites every attendee column of row id with the request's values and returns the update
     * count. Fields left out become "" or 0, event_id included, so the client must send the full
     * attendee.
     */
    private int updateAttendee(long id, JSONObject attendee) {
        int updateCount = 0;
        if (attendee == null) {
            Log.i(TAG, "New attendee passed in is null.");
        } else {
            ContentValues values = new ContentValues(6);
            values.put("event_id", attendee.optLong(EVENT_ID));
            values.put("attendeeName", attendee.optString(ATTENDEE_NAME));
            values.put("attendeeEmail", attendee.optString(ATTENDEE_EMAIL));
            values.put("attendeeStatus", attendee.optInt(ATTENDEE_STATUS));
            values.put("attendeeRelationship", attendee.optInt
                    (ATTENDEE_RELATIONSHIP));
            values.put("attendeeType", attendee.optInt(ATTENDEE_TYPE));

            String selection = "_id=" + id;
            updateCount = resolver.update(AttendeeContract.ATTENDEES_URI, values, selection,
                    null);
        }

        return updateCount;
    }

    /**
     * Overwrites event_id, minutes and method of reminder row id and returns the update count.
     * Omitted fields become 0, so a full object is expected.
     */
    private int updateReminder(long id, JSONObject reminder) {
        int updateCount = 0;
        if (reminder == null) {
            Log.i(TAG, "New reminder passed in is null.");
        } else {
            ContentValues values = new ContentValues(3);
            values.put("event_id", reminder.optLong(EVENT_ID));
            values.put(REMINDER_MINUTES, reminder.optLong(REMINDER_MINUTES));
            if (reminder.optLong(REMINDER_METHOD) == 1) {
                values.put(REMINDER_METHOD, 1);
            } else {
                values.put(REMINDER_METHOD, 1);
            }

            String selection = "_id=" + id;
            updateCount = resolver.update(CalendarReminders.remindersUri, values,
                    selection, null);
        }

        return updateCount;
    }
}
