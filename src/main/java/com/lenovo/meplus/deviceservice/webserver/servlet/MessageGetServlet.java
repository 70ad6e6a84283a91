/*
 * Serves the /api/v1/message HTTP API over the SMS and MMS content providers: GET lists
 * conversations and reads messages and MMS parts, while POST sends, marks, deletes, exports and
 * imports. Listing collects a page of thread ids first, then getSmsMessages and getMmsMessages
 * fill each session newest first. Export writes a CSV and a binary MMS file into a folder and zips
 * it; import replays an uploaded CSV or zip on background threads and reports progress through
 * broadcasts. Sending waits on the volatile sendResult, which a receiver registered in _doPost
 * sets, and getWriteCheck saves the prior default SMS package that the write handlers later hand
 * the role back to.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.gemini.GeminiSmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;
import com.lenovo.meplus.deviceservice.webserver.IJettyService;
import com.lenovo.meplus.deviceservice.webserver.a.CsvTable;
import com.lenovo.meplus.deviceservice.webserver.a.CsvTableFactory;
import com.lenovo.meplus.deviceservice.webserver.a.CsvFormat;
import com.lenovo.meplus.deviceservice.webserver.a.CsvFormatter;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.FileUtils2;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.SimInfoUtils;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.MultiSimManager;
import com.lenovo.meplus.deviceservice.webserver.thumbnail.PlatformConfig;
import com.lenovo.meplus.deviceservice.webserver.servlet.message.Config;
import com.lenovo.meplus.deviceservice.webserver.servlet.message.MessageProxy;
import com.lenovo.meplus.deviceservice.webserver.servlet.message.Mms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.eclipse.jetty.util.IO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses context, resolver, MAX_IDS_IN_SQL, ERROR_INVALID_PARAMETER and helpers such as
 * doGenerateErr, millisToUTCDate, UTCDateTomillis, isSpaceAvailable, makeExportFilePath and
 * getParameterMap inherited through BaseServlet. As with any servlet, concurrent requests share
 * the one instance, so the mutable fields below carry state from one call to the next.
 */
public class MessageGetServlet extends BaseServlet {
    private static final String APP_OPS_SERVICE = "appops";
    private static final String CONTENT = "content";
    private static final String ID = "id";
    /**
     * Name given to an uploaded .lmz file inside the default folder. Because it ends in ".zip",
     * stripping the extension and appending ZIP_FILE_EXTENSION_NAME in importMessages leads back
     * to this same file.
     */
    private static final String IMPORT_FILE_RENAME = ".import.zip";
    private static final String IS_MMS = "is_mms";
    private static final String IS_READ = "is_read";
    private static final String MESSAGES = "messages";
    private static final String METHOD_OPS_CHECK_OPERATION = "checkOp";
    private static final String METHOD_OPS_SET_MODE = "setMode";
    private static final String MMS_FILE_EXTENSION_NAME = ".mms";
    /**
     * Passed to the reflective setMode call and compared with the checkOp result; it equals the
     * platform's AppOpsManager.MODE_ALLOWED.
     */
    private static final int MODE_ALLOWED = 0;
    private static final String MSG_TYPE_DRAFT = "DRAFT";
    private static final String MSG_TYPE_OUTBOX = "OUTBOX";
    private static final String MSG_TYPE_RECEIVED = "RECEIVED";
    private static final String MSG_TYPE_SENT = "SENT";
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    /**
     * App-op codes for the reflective checkOp and setMode calls; both calls in setModeOpsAllowed
     * pass OP_WRITE_SMS.
     */
    private static final int OP_READ_SMS = 14;
    private static final int OP_WRITE_SMS = 15;
    private static final String SESSIONS = "sessions";
    private static final String SESSION_ID = "session_id";
    private static final String SMS_FILE_EXTENSION_NAME = ".csv";
    private static final String TAG = "MessageGetServlet";
    private static final String TIME = "time";
    private static final String TYPE = "type";
    private static final String ZIP_FILE_EXTENSION_NAME = ".zip";
    /**
     * Has no leading dot because it is compared with FileUtils2.getExtension results, the same way
     * as the plain "csv" and "mms" strings.
     */
    private static final String ZIP_FILE_EXTENSION_NAME_ALIAS = "lmz";
    private static final long serialVersionUID = 1;
    /**
     * Set by the export listener's onExportCanceled and read by exportMms once
     * MessageProxy.exportMms returns; exportMms clears it before each export.
     */
    boolean isCancelExportMms;
    /**
     * Becomes true only when saveMmsBufferToFile finds the output file on disk afterwards.
     * exportMms clears it first and reports success 0 while it stays false.
     */
    private boolean isSaveMmsFileDone;
    private final Uri MMS_ALL_URI;
    private final Uri MMS_PART_URI;
    private final Uri MMS_SMS_URI;
    private final Uri SMS_ALL_URI;
    /**
     * Number of MMS buffers the export listener received; saveMmsBufferToFile writes it as the
     * leading 4-byte count of the .mms file.
     */
    int mMmsCount;
    /**
     * Buffers from onMmsExported, in arrival order; saveMmsBufferToFile writes them out in that
     * order.
     */
    private LinkedList<ByteBuffer> mMmsBufferList;
    /**
     * Handshake with the SENT_SMS_ACTION receiver: -1 means no result yet, 0 that the broadcast
     * carried RESULT_OK, 1 any other result code. The field is volatile because the receiver
     * writes it on the main thread while sendMessage polls it on the request thread; sendMessage
     * resets it to -1 after each recipient.
     */
    volatile int sendResult;

    /**
     * Orders the nested message holders oldest first by date and breaks ties by id as strings.
     * Example: two messages with the same date and ids "10" and "9" sort "10" first, because
     * String.compareTo compares characters and '1' comes before '9'.
     */
    class MessageComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            int cp_dateResult = ((LenovoMessage) o1).getDate().compareTo(((LenovoMessage) o2).getDate());
            return cp_dateResult == 0 ? ((LenovoMessage) o1).getId().compareTo(((LenovoMessage) o2).getId()) : cp_dateResult;
        }
    }

    /**
     * Holds one message's fields behind plain getters and setters. date is a boxed Long, so the
     * comparator needs both dates set.
     */
    class LenovoMessage {
        private String content;
        private Long date;
        private String id;
        private int isRead;
        private String recipientAddress;
        private String recipientName;
        private String threadId;
        private String type;
        private String isMms;

        public String getId() {
            return id;
        }

        public Long getDate() {
            return date;
        }

        public String getContent() {
            return content;
        }

        public int isRead() {
            return isRead;
        }

        public String isMms() {
            return isMms;
        }

        public String getType() {
            return type;
        }

        public String getRecipientName() {
            return recipientName;
        }

        public void setRead(int isRead) {
            this.isRead = isRead;
        }

        public void setMms(String isMms) {
            this.isMms = isMms;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDate(Long date) {
            this.date = date;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setRecipientName(String recipientName) {
            this.recipientName = recipientName;
        }

        public String getRecipientAddress() {
            return recipientAddress;
        }

        public void setRecipientAddress(String recipientAddress) {
            this.recipientAddress = recipientAddress;
        }

        public String getThreadId() {
            return threadId;
        }

        public void setThreadId(String threadId) {
            this.threadId = threadId;
        }
    }

    public MessageGetServlet() {
        SMS_ALL_URI = Uri.parse("content://sms/");
        MMS_SMS_URI = Uri.parse("content://mms-sms");
        MMS_ALL_URI = Uri.parse("content://mms/");
        MMS_PART_URI = Uri.parse("content://mms/part");
        sendResult = -1;
        mMmsCount = 0;
        mMmsBufferList = new LinkedList<>();
        isSaveMmsFileDone = false;
        isCancelExportMms = false;
    }

    /**
     * Re-reads text whose UTF-8 bytes were decoded as ISO-8859-1. If every character fits in one
     * ISO-8859-1 byte, so that the round trip returns the same string, those bytes are decoded
     * again as UTF-8: the characters U+00C3 U+00A9 become bytes C3 A9 and then "é". A string with
     * any character above U+00FF fails the round trip and comes back unchanged. str must be
     * non-null; the callers check this before calling.
     */
    private String EncodeISOToUTF8(String str) {
        String result = str;
        try {
            if (str.equals(new String(str.getBytes("ISO-8859-1"), "ISO-8859-1"))) {
                result = new String(str.getBytes("ISO-8859-1"), "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "encoding exception");
        }
        return result;
    }

    /**
     * Replies {"success":1} at once and runs the deletions on a new thread, so the reply says
     * nothing about whether any row went away. deleteSms and deleteMms each parse their own JSON
     * id array and only log errors.
     */
    private void asyncDeleteMessages(HttpServletRequest request, HttpServletResponse response, final String smsIds, final String mmsIds) {
        Log.d(TAG, "async Delete Message smsIds=" + smsIds + " mmsIds = " + mmsIds);
        try {
            // The thread is not tracked and outlives the request, so later requests can run while
            // these deletes are still going.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(smsIds)) {
                        deleteSms(smsIds);
                    }
                    if (!TextUtils.isEmpty(mmsIds)) {
                        deleteMms(mmsIds);
                    }
                }
            }).start();
            JSONObject json = new JSONObject();
            json.put("success", 1);
            response.getWriter().write(json.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes on the request thread and reports success only when every requested kind removed at
     * least one row. With both id lists given, both counts must be positive; with one given, only
     * its count matters; with neither, the reply is an empty JSON object.
     */
    private void deleteMessages(HttpServletRequest request, HttpServletResponse response, String smsIds, String mmsIds) {
        Log.d(TAG, "smsIds=" + smsIds + " mmsIds = " + mmsIds);
        JSONObject json = new JSONObject();
        int smsCount = 0;
        int mmsCount = 0;
        try {
            if (!TextUtils.isEmpty(smsIds)) {
                smsCount = deleteSms(smsIds);
                Log.d(TAG, "delete mms count = " + 0);
            }
            if (!TextUtils.isEmpty(mmsIds)) {
                Log.d(TAG, "enter in delete mms");
                mmsCount = deleteMms(mmsIds);
                Log.d(TAG, "delete mms count = " + mmsCount);
            }
            // Example: smsIds ["1"] removing 1 row and mmsIds ["2"] removing 0 rows gives success
            // 0 with error_code "109".
            if (smsIds != null) {
                if (mmsIds != null) {
                    if (smsCount > 0 && mmsCount > 0) {
                        json.put("success", 1);
                    } else {
                        json.put("success", 0);
                        json.put("error_code", "109");
                        json.put("error", "delete error");
                    }
                } else if (smsCount > 0) {
                    json.put("success", 1);
                } else {
                    json.put("success", 0);
                    json.put("error_code", "109");
                    json.put("error", "delete error");
                }
            } else if (mmsIds != null) {
                if (mmsCount > 0) {
                    json.put("success", 1);
                } else {
                    json.put("success", 0);
                    json.put("error_code", "109");
                    json.put("error", "delete error");
                }
            }
            // On KitKat and later, when this app currently holds the default SMS role and
            // getWriteCheck stored the previous default package under "defaultSms" in the
            // "smscheck" preferences, this starts the system change-default request naming that
            // package. An empty stored value skips the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {
                String defualtSms = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).getString("defaultSms", "");
                Log.d(TAG, "####defualtSms " + defualtSms);
                if (!"".equalsIgnoreCase(defualtSms)) {
                    Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("package", defualtSms);
                    context.startActivity(intent);
                }
            }
            response.getWriter().write(json.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes MMS rows whose _id is in a JSON array string and returns the count from the final
     * delete call. Escaped ids are joined into "_id IN (...)" clauses; once batchSize reaches
     * MAX_IDS_IN_SQL, the next id that is not the last closes the clause and it is run at once. A
     * batch that removes nothing makes the method return 0 immediately.
     */
    final int deleteMms(String ids) {
        int deleteCount = 0;
        Log.d(TAG, "it will delete mms message ids= " + ids);
        try {
            // Malformed JSON is caught below; no delete runs and 0 is returned.
            JSONArray array = new JSONArray(ids);
            int length = array.length();
            Log.d(TAG, "ids length = " + length);
            int lastIndex = length - 1;
            StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append("_id IN (");
            int batchSize = 0;
            for (int k = 0; k < length; k++) {
                // sqlEscapeString wraps each id in single quotes and doubles any quote inside it,
                // so 12 becomes '12'.
                String id = DatabaseUtils.sqlEscapeString(array.getString(k));
                // The last id gets no comma, because the closing parenthesis is added after the
                // loop; it never triggers the early batch delete.
                if (k == lastIndex) {
                    selectionBuilder.append(id);
                } else {
                    // delete in batches of 500 ids
                    if (batchSize == MAX_IDS_IN_SQL) {
                        selectionBuilder.append(id);
                        selectionBuilder.append(")");
                        Log.d(TAG, "where " + selectionBuilder.toString());
                        int delete = resolver.delete(MMS_ALL_URI, selectionBuilder.toString(), null);
                        Log.d(TAG, "delete count = " + delete);
                        if (delete <= 0) {
                            return deleteCount;
                        }
                        selectionBuilder = new StringBuilder();
                        selectionBuilder.append("_id IN (");
                        batchSize = 0;
                        // continue skips batchSize++, so counting for the new clause starts again
                        // at 0.
                        continue;
                    }
                    selectionBuilder.append(id).append(",");
                }
                batchSize++;
            }
            // With a non-empty array, this clause always holds at least the last id; deleteCount
            // takes only this call's count.
            selectionBuilder.append(")");
            Log.d(TAG, "where1 " + selectionBuilder.toString());
            int delete = resolver.delete(MMS_ALL_URI, selectionBuilder.toString(), null);
            Log.d(TAG, "delete count = " + delete);
            deleteCount = delete;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deleteCount;
    }

    /**
     * Deletes whole conversations for a JSON array of thread ids and writes the reply itself. Up
     * to 30 ids are deleted one conversation URI at a time, and the first failure replies with
     * error 109 and stops. Larger lists are deleted in thread_id IN batches from both the SMS and
     * the MMS table. Malformed JSON is only logged, so no reply is written.
     */
    private void deleteSessions(HttpServletRequest request, HttpServletResponse response, String ids) {
        Log.d(TAG, "delete session,the ids = " + ids);
        try {
            JSONArray array = new JSONArray(ids);
            JSONObject json = new JSONObject();
            json.put("success", 1);
            int size = array.length();
            int k;
            // Up to 30 threads: one delete call per thread. json already holds success 1, so a run
            // with no failures keeps it.
            if (size <= 30) {
                for (k = 0; k < size; k++) {
                    String id = array.getString(k);
                    Log.d(TAG, "ID " + id);
                    Uri deleteUri = Uri.parse(MMS_SMS_URI + "/conversations/" + id);
                    if (resolver.delete(deleteUri, null, null) <= 0) {
                        json.put("success", 0);
                        json.put("error_code", "109");
                        json.put("error", "delete error");
                        response.getWriter().write(json.toString());
                        return;
                    }
                }
            } else {
                // Batching works as in deleteMms, with j counting the ids in the current clause.
                // Each batch runs against SMS_ALL_URI and MMS_ALL_URI and fails only when the two
                // counts together are zero.
                int j = 0;
                int size2 = size - 1;
                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder.append("thread_id IN (");
                for (k = 0; k < size; k++) {
                    String id = array.getString(k);
                    Log.d(TAG, "ID " + id);
                    String escapedId = DatabaseUtils.sqlEscapeString(id);
                    if (k != size2) {
                        if (j == MAX_IDS_IN_SQL) {
                            selectionBuilder.append(escapedId);
                            selectionBuilder.append(")");
                            int delSmsCount = resolver.delete(SMS_ALL_URI, selectionBuilder.toString(), null);
                            // The MMS delete runs before the sum is checked, so both tables are
                            // hit for every batch, whatever the SMS delete removed.
                            if (resolver.delete(MMS_ALL_URI, selectionBuilder.toString(), null) + delSmsCount <= 0) {
                                json.put("success", 0);
                                json.put("error_code", "109");
                                json.put("error", "delete error");
                                response.getWriter().write(json.toString());
                                return;
                            }
                            selectionBuilder = new StringBuilder();
                            selectionBuilder.append("thread_id IN (");
                            j = 0;
                            continue;
                        } else {
                            selectionBuilder.append(escapedId).append(",");
                        }
                    } else {
                        selectionBuilder.append(escapedId);
                    }
                    j++;
                }
                selectionBuilder.append(")");
                int smsCount = resolver.delete(SMS_ALL_URI, selectionBuilder.toString(), null);
                if (resolver.delete(MMS_ALL_URI, selectionBuilder.toString(), null) + smsCount <= 0) {
                    json.put("success", 0);
                    json.put("error_code", "109");
                    json.put("error", "delete error");
                } else {
                    json.put("success", 1);
                }
            }
            // Runs after the conversation deletes and before the reply, under the same conditions
            // as in deleteMessages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {
                String defualtSms = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).getString("defaultSms", "");
                Log.d(TAG, "####defualtSms " + defualtSms);
                if (!"".equalsIgnoreCase(defualtSms)) {
                    Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("package", defualtSms);
                    context.startActivity(intent);
                }
            }
            response.getWriter().write(json.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes SMS rows for a JSON array of ids with one "_id IN (...)" statement, without
     * batching, and returns the provider's count.
     */
    final int deleteSms(String ids) {
        Log.d(TAG, "it will delete sms message ids= " + ids);
        StringBuffer selectionBuffer = new StringBuffer();
        selectionBuffer.append("_id IN (");
        try {
            JSONArray array = new JSONArray(ids);
            for (int k = 0; k < array.length(); k++) {
                // Example: ["3","7"] builds _id IN ('3','7', here; dropping the comma and adding
                // the parenthesis gives _id IN ('3','7').
                selectionBuffer.append(DatabaseUtils.sqlEscapeString(array.getString(k)) + ",");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // drop the trailing comma
        if (selectionBuffer.charAt(selectionBuffer.length() - 1) == ',') {
            selectionBuffer.deleteCharAt(selectionBuffer.length() - 1);
        }
        // With malformed JSON nothing was appended, the comma check does not fire, and the
        // selection is "_id IN ()".
        String selection = selectionBuffer.append(")").toString();
        Log.d(TAG, "selection= " + selection);
        int delCount = resolver.delete(SMS_ALL_URI, selection, null);
        Log.d(TAG, "delete count= " + delCount);
        return delCount;
    }

    /**
     * Builds a zip of the chosen SMS and MMS and replies with its download URL. It needs mounted
     * external storage and a passing space check, removes any earlier zip, counts the messages for
     * progress, then runs exportSms and exportMms; either step can end the request with an error
     * or a cancel reply. Finally it zips the .export folder, replies with file_url and deletes the
     * folder. For SMS, an empty JSON array exports every row.
     */
    private void exportMessages(HttpServletRequest request, HttpServletResponse response, String smsIds, String mmsIds) throws IOException {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals("mounted")) {
            // 10485760 bytes is 10 MiB (10 x 1024 x 1024); any non-zero flag from isSpaceAvailable
            // becomes the error reply.
            int flag = isSpaceAvailable(10485760L);
            if (flag != 0) {
                Log.i(TAG, "not enough space left");
                response.getWriter().write(doGenerateErr(flag));
                return;
            }
            String exportSmsMmsPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // This is the same file the zip step produces below, so an archive left by an earlier
            // export is removed first.
            String zipPath = exportSmsMmsPath + "/MagicPlusDefault/.export.zip";
            File targetDir = new File(zipPath);
            Log.d(TAG, "message zip " + targetDir.getAbsolutePath());
            if (targetDir.exists()) {
                Log.d(TAG, "delete .export.zip " + targetDir.delete());
            }
            boolean success = false;
            String resultString = null;
            // The counts give the "total" in progress broadcasts: an id list counts its entries,
            // an empty list counts the whole table, and a missing list counts 0. Example: ids
            // ["1","2"] and mms_ids [] over a table of 30 MMS give 32.
            int smsCount = getExportMsgCount(smsIds, SMS_ALL_URI);
            int mmsCount = getExportMsgCount(mmsIds, MMS_ALL_URI);
            int messageCount = smsCount + mmsCount;
            if (!TextUtils.isEmpty(smsIds)) {
                resultString = exportSms(smsIds, messageCount);
                if (resultString != null) {
                    try {
                        JSONObject result = new JSONObject(resultString);
                        String flag1 = result.getString("success");
                        // exportSms returns success "0" on failure and success 1 with data
                        // "cancel" on cancel; either one becomes the reply, and the MMS step is
                        // skipped.
                        if (flag1.equals("0") || "cancel".equals(result.optString("data"))) {
                            response.setStatus(200);
                            response.getWriter().print(resultString);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(mmsIds)) {
                resultString = exportMms(mmsIds, messageCount);
                if (resultString != null) {
                    try {
                        JSONObject mmsResult = new JSONObject(resultString);
                        String flag2 = mmsResult.getString("success");
                        if (flag2.equals("0")) {
                            response.setStatus(200);
                            response.getWriter().print(resultString);
                            return;
                        } else if (flag2.equals("1")) {
                            // success only marks the cancel case here; when data is "export mms
                            // finish!" the flow goes on to zipping.
                            success = mmsResult.getString("data").equals("cancel");
                            if (success) {
                                response.setStatus(200);
                                response.getWriter().print(resultString);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The zip step packs whatever the export steps left in this folder; the folder is
            // created if missing, so the zip always has a source directory.
            String folderPath = exportSmsMmsPath + "/MagicPlusDefault/.export/";
            Log.d(TAG, "folderPath ====" + folderPath);
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Drops the trailing slash and adds .zip: <root>/<dir>/.export/ becomes
            // <root>/<dir>/.export.zip, the path cleared at the start.
            String zipFileName = folderPath.substring(0, folderPath.length() - 1) + ".zip";
            Log.d(TAG, "zipFileName==" + zipFileName);
            try {
                FileUtils2.zip(folderPath, zipFileName);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "error export message" + e.getMessage());
                response.getWriter().write(doGenerateErr(126, "error export message"));
                return;
            }
            // Success is judged only by the zip being on disk.
            if (new File(zipFileName).exists()) {
                response.setStatus(200);
                JSONObject data = new JSONObject();
                try {
                    // The whole absolute path, slashes included, is URL-encoded and appended to
                    // /api/v1/file/storage; the client fetches the zip through the file API with
                    // that encoded path.
                    data.put("file_url", "/api/v1/file/storage" + URLEncoder.encode(zipFileName, "UTF-8"));
                    Log.d(TAG, "/api/v1/file/storage" + URLEncoder.encode(zipFileName, "UTF-8"));
                    JSONObject json = new JSONObject();
                    json.put("success", 1);
                    json.put("data", data);
                    response.getWriter().print(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the staging folder is removed; the zip stays for the client to download
                // until the next export deletes it.
                FileUtils2.deleteRecursively(new File(folderPath), true);
            } else {
                Log.i(TAG, "error export message");
                response.getWriter().write(doGenerateErr(126, "error export message"));
            }
        } else {
            // doGenerateSdcardErr builds the reply from the storage state string, such as
            // "removed" or "unmounted".
            response.getWriter().write(doGenerateSdcardErr(sdStatus));
        }
    }

    /**
     * Writes the selected SMS as a six-column CSV (id, number, type label, UTC time, body, y/n
     * read) and returns a JSON result string instead of writing the response. A non-empty id array
     * looks up each id on its own; an empty array exports the whole table. Cancellation through
     * IJettyService is checked on each row and returns success 1 with data "cancel". IO or JSON
     * errors return the 126 error. importSms reads this column order back.
     */
    private String exportSms(String smsIds, int totalCount) {
        ((IJettyService) context).setCancelled(false);
        FileOutputStream os = null;
        String result;
        try {
            JSONArray ids = new JSONArray(smsIds);
            if (ids.length() != 0) {
                CsvTable table = CsvTableFactory.create();
                // Matches CRLF, lone CR or lone LF, so each line break in a body becomes one space
                // and a message stays on one CSV row; for example "a\r\nb" becomes "a b".
                Pattern pattern = Pattern.compile("(\r\n|\r|\n|\n\r)");
                int length = ids.length();
                for (int row = 0; row < length; row++) {
                    String id = ids.getString(row);
                    // Checked on every id, so a cancel that arrives mid-export returns before any
                    // CSV is written.
                    if (((IJettyService) context).isExportCancelled() || ((IJettyService) context).isStopping()) {
                        Log.d(TAG, "Message Export cancel request");
                        JSONObject cancel = new JSONObject();
                        cancel.put("success", 1);
                        cancel.put("data", "cancel");
                        return cancel.toString();
                    }
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    // The id is bound as a selection argument; an id with no row leaves this table
                    // row unset.
                    Cursor cursor = resolver.query(SMS_ALL_URI, null, "_id =? ", new String[]{id}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int index_address = cursor.getColumnIndex("address");
                        int index_id = cursor.getColumnIndex("_id");
                        int index_type = cursor.getColumnIndex("type");
                        int index_date = cursor.getColumnIndex("date");
                        int index_read = cursor.getColumnIndex("read");
                        int index_body = cursor.getColumnIndex("body");
                        int index_threadID = cursor.getColumnIndex("thread_id");
                        String address = cursor.getString(index_address);
                        String messageID = cursor.getString(index_id);
                        int msgType = cursor.getInt(index_type);
                        String type;
                        // Only the four standard box types are exported; any other type code, such
                        // as failed or queued, is skipped.
                        if (msgType == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                            type = MSG_TYPE_RECEIVED;
                        } else if (msgType == Telephony.Sms.MESSAGE_TYPE_SENT) {
                            type = MSG_TYPE_SENT;
                        } else if (msgType == Telephony.Sms.MESSAGE_TYPE_DRAFT) {
                            type = MSG_TYPE_DRAFT;
                        } else if (msgType == Telephony.Sms.MESSAGE_TYPE_OUTBOX) {
                            type = MSG_TYPE_OUTBOX;
                        } else {
                            cursor.close();
                            continue;
                        }
                        // Drafts and outbox messages can lack an address, so for them the number
                        // comes from the thread's first recipient through getNumber; other types
                        // keep the stored address even when it is empty.
                        String number = (msgType == Telephony.Sms.MESSAGE_TYPE_DRAFT || msgType == Telephony.Sms.MESSAGE_TYPE_OUTBOX) && TextUtils.isEmpty(address)
                                ? getNumber(cursor.getString(index_threadID)) : address;
                        String body = cursor.getString(index_body);
                        if (TextUtils.isEmpty(body)) {
                            cursor.close();
                            continue;
                        }
                        // Empty bodies were skipped just above, so trim and the line-break
                        // replacement always get text.
                        String content = body.trim();
                        Matcher matcher = pattern.matcher(content);
                        if (matcher.find()) {
                            content = matcher.replaceAll(" ");
                        }
                        // SMS dates are in milliseconds and go straight to millisToUTCDate; MMS
                        // dates elsewhere are multiplied by 1000 first.
                        String date = millisToUTCDate(cursor.getLong(index_date));
                        int isRead = cursor.getInt(index_read);
                        // The table row is the position in the id list, so CSV rows follow the
                        // request order.
                        table.setCell(row, 0, messageID);
                        table.setCell(row, 1, number);
                        table.setCell(row, 2, type);
                        table.setCell(row, 3, date);
                        table.setCell(row, 4, content);
                        table.setCell(row, 5, isRead == 1 ? "y" : "n");
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Fires on rows 0, 10, 20 and so on, reporting progress row+1 (1, 11, 21) out
                    // of the total from exportMessages. It is skipped for rows dropped by continue
                    // but still sent when an id has no row.
                    if (row % 10 == 0) {
                        Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                        JSONObject progress = new JSONObject();
                        try {
                            progress.put("msg_type", "SMS_MESSAGE");
                            progress.put("action", "EXPORT_PROGRESS");
                            progress.put("src_device_id", DeviceUtils.getDeviceId(context));
                            progress.put("total", totalCount);
                            progress.put("progress", row + 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("msg", progress.toString());
                        context.sendBroadcast(intent);
                        Log.d(TAG, "send intent " + progress.toString());
                    }
                }
                // makeExportFilePath supplies the .csv path; any file already there is replaced by
                // a new empty one before the write.
                String csvPath = makeExportFilePath(".csv", true);
                CsvFormat format = new CsvFormatter(",", "\"");
                Log.d(TAG, "csv path " + csvPath);
                File csvFile = new File(csvPath);
                if (csvFile.exists()) {
                    csvFile.delete();
                }
                csvFile.createNewFile();
                // The finally block closes this stream whether the write succeeds or throws.
                os = new FileOutputStream(csvFile);
                format.write(table, os);
                if (csvFile.exists()) {
                    Log.d(TAG, "response success 1 ");
                    JSONObject json = new JSONObject();
                    json.put("success", 1);
                    json.put("data", "export sms finish");
                    result = json.toString();
                } else {
                    result = doGenerateErr(126, "error export message");
                }
            } else {
                // No ids were given: every SMS row is exported.
                CsvTable table = CsvTableFactory.create();
                Cursor cursor = resolver.query(SMS_ALL_URI, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int row = 0;
                    Pattern pattern = Pattern.compile("(\r\n|\r|\n|\n\r)");
                    int index_address = cursor.getColumnIndex("address");
                    int index_id = cursor.getColumnIndex("_id");
                    int index_type = cursor.getColumnIndex("type");
                    int index_date = cursor.getColumnIndex("date");
                    int index_read = cursor.getColumnIndex("read");
                    int index_body = cursor.getColumnIndex("body");
                    int index_threadID = cursor.getColumnIndex("thread_id");
                    int count = 0;
                    do {
                        if (((IJettyService) context).isExportCancelled() || ((IJettyService) context).isStopping()) {
                            Log.d(TAG, " receive message Export cancel request");
                            cursor.close();
                            JSONObject cancel = new JSONObject();
                            cancel.put("success", 1);
                            cancel.put("data", "cancel");
                            return cancel.toString();
                        }
                        count++;
                        // Here progress counts the cursor rows visited and is reported at 10, 20,
                        // 30 and so on, including rows later skipped for their type or an empty
                        // body.
                        if (count % 10 == 0) {
                            Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                            JSONObject progress = new JSONObject();
                            try {
                                progress.put("msg_type", "SMS_MESSAGE");
                                progress.put("action", "EXPORT_PROGRESS");
                                progress.put("src_device_id", DeviceUtils.getDeviceId(context));
                                progress.put("total", totalCount);
                                progress.put("progress", count);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("msg", progress.toString());
                            context.sendBroadcast(intent);
                            Log.d(TAG, "send intent " + progress.toString());
                        }
                        String address = cursor.getString(index_address);
                        String messageID = cursor.getString(index_id);
                        int msgType = cursor.getInt(index_type);
                        String type;
                        if (msgType == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                            type = MSG_TYPE_RECEIVED;
                        } else if (msgType == Telephony.Sms.MESSAGE_TYPE_SENT) {
                            type = MSG_TYPE_SENT;
                        } else if (msgType == Telephony.Sms.MESSAGE_TYPE_DRAFT) {
                            type = MSG_TYPE_DRAFT;
                        } else if (msgType == Telephony.Sms.MESSAGE_TYPE_OUTBOX) {
                            type = MSG_TYPE_OUTBOX;
                        } else {
                            // continue in a do-while jumps to the moveToNext condition, so a
                            // skipped row still moves the cursor on.
                            continue;
                        }
                        String number = (msgType == Telephony.Sms.MESSAGE_TYPE_DRAFT || msgType == Telephony.Sms.MESSAGE_TYPE_OUTBOX) && TextUtils.isEmpty(address)
                                ? getNumber(cursor.getString(index_threadID)) : address;
                        String body = cursor.getString(index_body);
                        if (!TextUtils.isEmpty(body)) {
                            String content = body.trim();
                            Matcher matcher = pattern.matcher(content);
                            if (matcher.find()) {
                                content = matcher.replaceAll(" ");
                            }
                            String date = millisToUTCDate(cursor.getLong(index_date));
                            int isRead = cursor.getInt(index_read);
                            table.setCell(row, 0, messageID);
                            table.setCell(row, 1, number);
                            table.setCell(row, 2, type);
                            table.setCell(row, 3, date);
                            table.setCell(row, 4, content);
                            table.setCell(row, 5, isRead == 1 ? "y" : "n");
                            // row grows only for written rows, so the rows in this table are
                            // consecutive.
                            row++;
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                String csvPath = makeExportFilePath(".csv", true);
                CsvFormat format = new CsvFormatter(",", "\"");
                File csvFile = new File(csvPath);
                Log.d(TAG, "csv path " + csvPath);
                if (csvFile.exists()) {
                    csvFile.delete();
                }
                csvFile.createNewFile();
                os = new FileOutputStream(csvFile);
                format.write(table, os);
                if (csvFile.exists()) {
                    Log.d(TAG, "response export ");
                    JSONObject json = new JSONObject();
                    json.put("success", 1);
                    json.put("data", "export sms finish");
                    result = json.toString();
                } else {
                    result = doGenerateErr(126, "error export message");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = doGenerateErr(126, "error export message");
        } catch (JSONException e) {
            e.printStackTrace();
            result = doGenerateErr(126, "error export message");
        } finally {
            if (os != null) {
                try {
                    Log.d(TAG, "OutputStream close");
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, "OutputStream close error");
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private String getAddressNumberById(String id) {
        String address = null;
        String selectionAdd = new String("msg_id=" + id);
        Uri uriAddress = Uri.parse(MessageFormat.format("content://mms/{0}/addr", new Object[]{id}));
        Cursor cAdd = resolver.query(uriAddress, null, selectionAdd, null, null);
        if (cAdd != null && cAdd.moveToFirst()) {
            String adr = cAdd.getString(cAdd.getColumnIndex("address"));
            if (adr != null) {
                try {
                    Long.parseLong(adr.replace("-", ""));
                    address = adr;
                } catch (NumberFormatException e) {
                    if (address == null) {
                        address = adr;
                    }
                }
            }
        }
        if (cAdd != null) {
            cAdd.close();
        }
        return address;
    }

    /**
     * Replies with getConversations for the start, size and all_types query parameters, or with
     * error 326 when it returns null.
     */
    private void getAllSessions(HttpServletRequest request, HttpServletResponse response) {
        try {
            JSONObject json = getConversations(request.getParameter("start"), request.getParameter("size"), request.getParameter("all_types"));
            if (json != null) {
                response.getWriter().print(json.toString());
            } else {
                response.getWriter().print(doGenerateErr(326, "error get sessions"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the contact display name for a phone number through PhoneLookup's filter URI. It
     * returns null when nothing matches, when the cursor is null, or when the lookup throws
     * IllegalArgumentException.
     */
    private String getContactByAddr(String sender) {
        Cursor c = null;
        try {
            c = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, sender), new String[]{"display_name"}, null, null, null);
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            String displayName = c.getString(c.getColumnIndex("display_name"));
            c.close();
            return displayName;
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Gives the message count used as the progress total. Null or empty text gives 0; an empty
     * JSON array gives the row count of the whole table at uri; any other array gives its length
     * without checking that the ids exist; malformed JSON is logged and gives 0.
     */
    private int getExportMsgCount(String ids, Uri uri) {
        int smsCount = 0;
        if (!TextUtils.isEmpty(ids)) {
            try {
                JSONArray iDs = new JSONArray(ids);
                if (iDs.length() == 0) {
                    Cursor cursor = resolver.query(uri, null, null, null, null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        smsCount = 0;
                    } else {
                        smsCount = cursor.getCount();
                        cursor.close();
                    }
                } else {
                    smsCount = iDs.length();
                }
            } catch (JSONException ex) {
                Log.d(TAG, "getSmsCount JSONException" + ex.getMessage());
            }
        }
        return smsCount;
    }

    /**
     * Wraps the id, thread id and box in an Mms object so that MessageProxy can resolve the
     * address.
     */
    private String getMmsAddress(long id, long threadId, int msgBox) {
        Mms msg = new Mms();
        msg.setId(id);
        msg.setThreadId(threadId);
        msg.setBox(msgBox);
        return MessageProxy.getInstance(context).getMmsAddress(msg).getAddress();
    }

    /**
     * Replies with one MMS: its metadata, its subject as content, and its parts from
     * getMmsPartsById. data still carries the "part" object when no MMS row matched. JSON errors
     * are only logged, and then no body is written.
     */
    private void getMmsContentById(HttpServletRequest request, HttpServletResponse response, String id) {
        Log.d(TAG, "getOneMmmByMessage and id " + id);
        JSONObject json = new JSONObject();
        JSONObject message = new JSONObject();
        Cursor c = resolver.query(MMS_ALL_URI, null, "_id = ?", new String[]{id}, null);
        try {
            if (c != null && c.moveToFirst()) {
                long messageID = c.getLong(c.getColumnIndex("_id"));
                long threadID = c.getLong(c.getColumnIndex("thread_id"));
                int msgBox = c.getInt(c.getColumnIndex("msg_box"));
                String number = getMmsAddress(messageID, threadID, msgBox);
                String contactName = getContactByAddr(number);
                String type = "";
                if (msgBox == Telephony.Mms.MESSAGE_BOX_INBOX) {
                    type = MSG_TYPE_RECEIVED;
                } else if (msgBox == Telephony.Mms.MESSAGE_BOX_SENT) {
                    type = MSG_TYPE_SENT;
                } else if (msgBox == Telephony.Mms.MESSAGE_BOX_DRAFTS) {
                    type = MSG_TYPE_DRAFT;
                } else if (msgBox == Telephony.Mms.MESSAGE_BOX_OUTBOX) {
                    type = MSG_TYPE_OUTBOX;
                }
                // As with SMS, drafts and outbox MMS without an address use the thread's first
                // recipient.
                if ((msgBox == Telephony.Mms.MESSAGE_BOX_DRAFTS || msgBox == Telephony.Mms.MESSAGE_BOX_OUTBOX) && TextUtils.isEmpty(number)) {
                    number = getNumber(String.valueOf(threadID));
                }
                // MMS dates are in seconds; multiplying by 1000 gives milliseconds, e.g. 1500 s
                // becomes 1500000 ms.
                String date = millisToUTCDate(c.getLong(c.getColumnIndex("date")) * 1000L);
                int isRead = c.getInt(c.getColumnIndex("read"));
                String msg = c.getString(c.getColumnIndex("sub"));
                if (msg != null) {
                    // EncodeISOToUTF8 needs a non-null string, so a null subject is left as it is.
                    msg = EncodeISOToUTF8(msg);
                }
                Log.d(TAG, "mms content is  " + msg);
                message.put("id", String.valueOf(messageID));
                message.put(SESSION_ID, String.valueOf(threadID));
                message.put(NUMBER, number);
                message.put("name", contactName);
                message.put("type", type);
                message.put("time", date);
                message.put("content", msg);
                message.put(IS_READ, isRead == 1 ? "y" : "n");
                message.put(IS_MMS, "y");
            }
            message.put("part", getMmsPartsById(id));
            json.put("success", 1);
            json.put("data", message);
            response.getWriter().print(json.toString());
        } catch (JSONException e) {
            Log.d(TAG, "getMessage JSONException");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "getMessage IOException");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Adds MMS to the sessions that getConversations already chose, newest first. A session with
     * no messages yet takes its number and name from its first MMS that yields an address and
     * joins messageArray at that point. Sessions already filled from SMS keep their place and get
     * their MMS appended after the SMS entries. Threads outside sessionMap, and boxes other than
     * the four handled, are skipped.
     */
    private void getMmsMessages(Map<String, JSONObject> sessionMap, JSONArray messageArray) {
        Cursor cMmsMessages = resolver.query(MMS_ALL_URI, null, null, null, "date desc");
        if (cMmsMessages != null && cMmsMessages.moveToFirst()) {
            int index_sms_address = cMmsMessages.getColumnIndex("thread_id");
            int index_sms_id = cMmsMessages.getColumnIndex("_id");
            int index_msg_box = cMmsMessages.getColumnIndex("msg_box");
            int index_sms_body = cMmsMessages.getColumnIndex("sub");
            int index_sms_date = cMmsMessages.getColumnIndex("date");
            int index_sms_read = cMmsMessages.getColumnIndex("read");
            do {
                String threadId = cMmsMessages.getString(index_sms_address);
                if (sessionMap.containsKey(threadId)) {
                    long id = cMmsMessages.getLong(index_sms_id);
                    int msgBox = cMmsMessages.getInt(index_msg_box);
                    String type;
                    if (msgBox == Telephony.Mms.MESSAGE_BOX_INBOX) {
                        type = MSG_TYPE_RECEIVED;
                    } else if (msgBox == Telephony.Mms.MESSAGE_BOX_SENT) {
                        type = MSG_TYPE_SENT;
                    } else if (msgBox == Telephony.Mms.MESSAGE_BOX_DRAFTS) {
                        type = MSG_TYPE_DRAFT;
                    } else if (msgBox == Telephony.Mms.MESSAGE_BOX_OUTBOX) {
                        type = MSG_TYPE_OUTBOX;
                    } else {
                        continue;
                    }
                    String time = millisToUTCDate(cMmsMessages.getLong(index_sms_date) * 1000L);
                    int isRead = cMmsMessages.getInt(index_sms_read);
                    String msgbody = cMmsMessages.getString(index_sms_body);
                    if (msgbody != null) {
                        msgbody = EncodeISOToUTF8(msgbody);
                    }
                    Log.d(TAG, "mms subject is  " + msgbody);
                    try {
                        JSONArray arrays;
                        JSONObject session = sessionMap.get(threadId);
                        if (session.has(MESSAGES)) {
                            arrays = session.getJSONArray(MESSAGES);
                        } else {
                            // The newest MMS in a session without messages decides the session's
                            // number. If the address is still empty after the getNumber fallback,
                            // this MMS is skipped and the next one in the thread gets a chance.
                            String address = getMmsAddress(id, Long.parseLong(threadId), msgBox);
                            if ((msgBox == Telephony.Mms.MESSAGE_BOX_DRAFTS || msgBox == Telephony.Mms.MESSAGE_BOX_OUTBOX) && TextUtils.isEmpty(address)) {
                                address = getNumber(threadId);
                            }
                            if (TextUtils.isEmpty(address)) {
                                continue;
                            }
                            arrays = new JSONArray();
                            session.put(MESSAGES, arrays);
                            // A session is added to messageArray once, on its first accepted
                            // message, so its place in the reply follows the date of that message
                            // within this pass.
                            messageArray.put(session);
                            session.put(NUMBER, address);
                            session.put("name", getContactByAddr(address));
                        }
                        JSONObject smsObject = new JSONObject();
                        smsObject.put("id", String.valueOf(id));
                        smsObject.put("type", type);
                        smsObject.put("time", time);
                        smsObject.put("content", msgbody);
                        smsObject.put(IS_READ, isRead == 1 ? "y" : "n");
                        smsObject.put(IS_MMS, "y");
                        arrays.put(smsObject);
                    } catch (JSONException ex) {
                        Log.d(TAG, "get sms message json exception" + ex.getMessage());
                    }
                }
            } while (cMmsMessages.moveToNext());
        }
        if (cMmsMessages != null) {
            cMmsMessages.close();
        }
    }

    /**
     * Builds {"layout": smil text, "resources": [...]} for one MMS. Text parts carry their text
     * inline, other parts carry a URL served by getOneMmsPart, and the smil part only fills
     * layout.
     */
    private JSONObject getMmsPartsById(String id) {
        JSONObject json = null;
        JSONObject jsonObject = new JSONObject();
        JSONArray partArray = new JSONArray();
        Cursor mmsCursor = resolver.query(MMS_PART_URI, null, "mid = ?", new String[]{id}, null);
        try {
            while (mmsCursor.moveToNext()) {
                String partId = mmsCursor.getString(mmsCursor.getColumnIndex("_id"));
                String type = mmsCursor.getString(mmsCursor.getColumnIndex("ct"));
                String partClTemp = mmsCursor.getString(mmsCursor.getColumnIndex("cid"));
                String partCl = mmsCursor.getString(mmsCursor.getColumnIndex("cl"));
                // A part without a cl name falls back to its content id minus the first and last
                // characters, e.g. <img01> becomes img01.
                if (partCl == null) {
                    partCl = partClTemp.substring(1, partClTemp.length() - 1);
                }
                partCl = EncodeISOToUTF8(partCl);
                Log.d(TAG, "part id =" + partId + "part cl = " + partCl + " partType =" + type);
                if ("application/smil".equals(type)) {
                    jsonObject.put("layout", mmsCursor.getString(mmsCursor.getColumnIndex("text")));
                } else if ("text/plain".equals(type)) {
                    String text = mmsCursor.getString(mmsCursor.getColumnIndex("text"));
                    JSONObject partObjectText = new JSONObject();
                    partObjectText.put("cl", partCl);
                    // Only the major type is kept, so text/plain yields "text".
                    partObjectText.put("type", type.split("/")[0]);
                    partObjectText.put("text", text);
                    partArray.put(partObjectText);
                } else {
                    JSONObject partObject = new JSONObject();
                    partObject.put("cl", partCl);
                    String partType = type.split("/")[0];
                    partObject.put("url", "/api/v1/message/mmspart/" + partId);
                    // image/jpeg becomes "img", while audio/amr stays "audio".
                    if ("image".equals(partType)) {
                        partType = "img";
                    }
                    partObject.put("type", partType);
                    partArray.put(partObject);
                }
            }
            jsonObject.put("resources", partArray);
        } catch (JSONException ex) {
            ex.printStackTrace();
            // json is still null here, so a JSON error gives the caller a null parts value.
            return json;
        } finally {
            if (mmsCursor != null) {
                mmsCursor.close();
            }
        }
        return jsonObject;
    }

    /**
     * Sums message counts over unzipped import files to give one total for progress. A CSV adds
     * its row count, an .mms file adds the 4-byte count at its start, and other files or missing
     * paths add nothing. Example: a 40-row CSV and an .mms file starting with 5 give 45.
     */
    final int getMsgTotalCount(ArrayList<String> mmsFileList) {
        int mmsTotalCount = 0;
        for (String fileName : mmsFileList) {
            File mmsTempFile = new File(fileName);
            if (mmsTempFile.exists()) {
                String extesionName = FileUtils2.getExtension(fileName);
                try {
                    FileInputStream is = new FileInputStream(mmsTempFile);
                    // The file type is decided by the extension alone.
                    if (extesionName.equals("csv")) {
                        CsvTable table = CsvTableFactory.create();
                        new CsvFormatter(",", "\"").read(table, is);
                        mmsTotalCount = table.getRowCount() + mmsTotalCount;
                    } else if (extesionName.equals("mms")) {
                        // an mms file starts with the message count
                        byte[] mmsBuffer = new byte[is.available()];
                        is.read(mmsBuffer);
                        // ByteBuffer.wrap reads the first four bytes in its default big-endian
                        // order, the same order saveMmsBufferToFile uses when it writes the count.
                        mmsTotalCount = ByteBuffer.wrap(mmsBuffer).getInt() + mmsTotalCount;
                    }
                    is.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mmsTotalCount;
    }

    /**
     * Finds a thread's first recipient address: it reads recipient_ids from the simple
     * conversations view, takes the first id, then reads that id's address from canonical-address.
     * It returns null when the thread, its recipients or the address row is missing, or on any
     * exception.
     */
    private String getNumber(String threadID) {
        Cursor cursor = null;
        try {
            Cursor threadCursor = resolver.query(Uri.parse("content://mms-sms/conversations?simple=true"), null, "_id = " + threadID, null, null);
            String recipientId = null;
            if (threadCursor != null && threadCursor.moveToFirst()) {
                String recipientIds = threadCursor.getString(threadCursor.getColumnIndex("recipient_ids"));
                if (recipientIds != null) {
                    String[] ids;
                    // recipient_ids is split on commas or, if there are none, on spaces: "12 34"
                    // gives "12", and a single id "12" gives itself.
                    if (recipientIds.contains(",")) {
                        ids = recipientIds.split(",");
                        recipientId = ids[0];
                    } else if (recipientIds.contains(" ")) {
                        ids = recipientIds.split(" ");
                        recipientId = ids[0];
                    } else {
                        ids = recipientIds.split(",");
                        recipientId = ids[0];
                    }
                    Log.i(TAG, recipientIds);
                }
            }
            if (threadCursor != null) {
                threadCursor.close();
            }
            if (TextUtils.isEmpty(recipientId)) {
                return null;
            }
            // Looks up the canonical address row for that recipient id.
            cursor = resolver.query(Uri.parse("content://mms-sms/canonical-address/" + recipientId), null, null, null, null);
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("address")) : null;
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Streams one MMS part's raw bytes with its stored content type and caching headers. The part
     * id must parse as a long; a non-numeric id throws NumberFormatException before the try block,
     * and the exception reaches the caller. IO errors are only logged, after status 200 has been
     * set.
     */
    private void getOneMmsPart(HttpServletRequest request, HttpServletResponse response, String partId) {
        Log.d(TAG, "getOneMmsPart,the part id = " + partId);
        Date now = new Date();
        response.setDateHeader("Last-Modified", now.getTime());
        // Expires is set 60000 ms, one minute, after now.
        response.setDateHeader("Expires", now.getTime() + 60000L);
        response.setHeader("Cache-Control", "public");
        response.addHeader("Cache-Control", "max-age=60000");
        response.setHeader("Pragma", "Pragma");
        response.setStatus(200);
        Uri partUri = ContentUris.withAppendedId(MMS_PART_URI, Long.parseLong(partId));
        InputStream is = null;
        try {
            // The content type comes from the part's ct column; with no row or a null ct, the type
            // set by setBaseResponse stays.
            Cursor c = resolver.query(partUri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                String type = c.getString(c.getColumnIndex("ct"));
                if (type != null) {
                    response.setContentType(type);
                }
            }
            if (c != null) {
                c.close();
            }
            is = resolver.openInputStream(partUri);
            // Jetty's IO.copy moves the part's bytes to the servlet output stream.
            if (is != null) {
                IO.copy(is, response.getOutputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.v(TAG, e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Log.v(TAG, ex.getMessage());
                }
            }
        }
    }

    /**
     * Replies with one SMS as JSON, including session_id and the contact name. An id with no row
     * still gets success 1 with an empty data object; IO errors are ignored.
     */
    private void getSmsById(HttpServletRequest request, HttpServletResponse response, String id) {
        Log.d(TAG, "getSmsById,the message's id = " + id);
        Cursor c = resolver.query(SMS_ALL_URI, null, "_id = ?", new String[]{id}, null);
        JSONObject message = new JSONObject();
        try {
            if (c != null && c.moveToFirst()) {
                String address = c.getString(c.getColumnIndex("address"));
                String messageID = String.valueOf(c.getLong(c.getColumnIndex("_id")));
                int msgType = c.getInt(c.getColumnIndex("type"));
                String threadID = c.getString(c.getColumnIndex("thread_id"));
                String type = "";
                if (msgType == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                    type = MSG_TYPE_RECEIVED;
                } else if (msgType == Telephony.Sms.MESSAGE_TYPE_SENT) {
                    type = MSG_TYPE_SENT;
                } else if (msgType == Telephony.Sms.MESSAGE_TYPE_DRAFT) {
                    type = MSG_TYPE_DRAFT;
                } else if (msgType == Telephony.Sms.MESSAGE_TYPE_OUTBOX) {
                    type = MSG_TYPE_OUTBOX;
                }
                if ((msgType == Telephony.Sms.MESSAGE_TYPE_DRAFT || msgType == Telephony.Sms.MESSAGE_TYPE_OUTBOX) && TextUtils.isEmpty(address)) {
                    address = getNumber(threadID);
                }
                // The contact lookup is skipped when no number was found, so name stays null.
                String contactName = TextUtils.isEmpty(address) ? null : getContactByAddr(address);
                String date = millisToUTCDate(c.getLong(c.getColumnIndex("date")));
                int isRead = c.getInt(c.getColumnIndex("read"));
                String content = c.getString(c.getColumnIndex("body"));
                message.put(NUMBER, address);
                message.put("name", contactName);
                message.put("id", messageID);
                message.put("type", type);
                message.put("time", date);
                message.put("content", content);
                message.put(SESSION_ID, threadID);
                message.put(IS_READ, isRead == 1 ? "y" : "n");
                message.put(IS_MMS, "n");
            }
            JSONObject json = new JSONObject();
            json.put("success", 1);
            json.put("data", message);
            response.getWriter().print(json.toString());
        } catch (JSONException e) {
            Log.d(TAG, "getMessage JSONException");
        } catch (IOException e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Fills the sessions in sessionMap from the SMS table, newest first, and adds each session to
     * messageArray when its first accepted message is seen. Drafts and outbox messages are
     * included only when allTypes is non-empty; other type codes are skipped. The query reads
     * every SMS and then filters by thread id.
     */
    private void getSmsMessages(Map<String, JSONObject> sessionMap, JSONArray messageArray, String allTypes) {
        Cursor cSmsMessages = resolver.query(SMS_ALL_URI, null, null, null, "date desc");
        if (cSmsMessages != null && cSmsMessages.moveToFirst()) {
            int index_sms_address = cSmsMessages.getColumnIndex("address");
            int index_sms_id = cSmsMessages.getColumnIndex("_id");
            int index_sms_threadID = cSmsMessages.getColumnIndex("thread_id");
            int index_sms_type = cSmsMessages.getColumnIndex("type");
            int index_sms_date = cSmsMessages.getColumnIndex("date");
            int index_sms_read = cSmsMessages.getColumnIndex("read");
            int index_sms_body = cSmsMessages.getColumnIndex("body");
            do {
                String threadId = cSmsMessages.getString(index_sms_threadID);
                if (sessionMap.containsKey(threadId)) {
                    Long id = cSmsMessages.getLong(index_sms_id);
                    int msgType = cSmsMessages.getInt(index_sms_type);
                    String type;
                    if (msgType == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                        type = MSG_TYPE_RECEIVED;
                    } else if (msgType == Telephony.Sms.MESSAGE_TYPE_SENT) {
                        type = MSG_TYPE_SENT;
                    } else if (msgType == Telephony.Sms.MESSAGE_TYPE_DRAFT) {
                        type = MSG_TYPE_DRAFT;
                        // Without all_types the listing holds only inbox and sent messages.
                        if (TextUtils.isEmpty(allTypes)) {
                            continue;
                        }
                    } else if (msgType == Telephony.Sms.MESSAGE_TYPE_OUTBOX) {
                        type = MSG_TYPE_OUTBOX;
                        if (TextUtils.isEmpty(allTypes)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    String time = millisToUTCDate(cSmsMessages.getLong(index_sms_date));
                    int isRead = cSmsMessages.getInt(index_sms_read);
                    String msgbody = cSmsMessages.getString(index_sms_body);
                    try {
                        JSONArray arrays;
                        JSONObject session = sessionMap.get(threadId);
                        if (session.has(MESSAGES)) {
                            arrays = session.getJSONArray(MESSAGES);
                        } else {
                            // The session's number comes from its newest accepted SMS. If that
                            // address is empty, the message is skipped and the next one in the
                            // thread is tried.
                            String address = cSmsMessages.getString(index_sms_address);
                            if ((msgType == Telephony.Sms.MESSAGE_TYPE_DRAFT || msgType == Telephony.Sms.MESSAGE_TYPE_OUTBOX) && TextUtils.isEmpty(address)) {
                                address = getNumber(threadId);
                            }
                            Log.i(TAG, "number is : " + address);
                            if (TextUtils.isEmpty(address)) {
                                continue;
                            }
                            arrays = new JSONArray();
                            session.put(MESSAGES, arrays);
                            messageArray.put(session);
                            session.put(NUMBER, address);
                            session.put("name", getContactByAddr(address));
                        }
                        JSONObject smsObject = new JSONObject();
                        // id is stored as a Long here, so SMS ids come out as JSON numbers while
                        // MMS ids come out as strings.
                        smsObject.put("id", id);
                        smsObject.put("type", type);
                        smsObject.put("time", time);
                        smsObject.put("content", msgbody);
                        smsObject.put(IS_READ, isRead == 1 ? "y" : "n");
                        smsObject.put(IS_MMS, "n");
                        arrays.put(smsObject);
                    } catch (JSONException ex) {
                        Log.d(TAG, "get sms message json exception" + ex.getMessage());
                    }
                }
            } while (cSmsMessages.moveToNext());
        }
        if (cSmsMessages != null) {
            cSmsMessages.close();
        }
    }

    /**
     * Reports whether this app can write to the SMS provider. It answers yes when the app is the
     * default SMS app or an earlier probe succeeded; otherwise it inserts a test row. If the
     * insert works, the row is deleted and "writeable" is cached. If it fails, the current default
     * SMS package is saved for the later hand-back and WRITE_SMS is allowed through app-ops, with
     * success following that attempt.
     */
    private void getWriteCheck(HttpServletRequest request, HttpServletResponse response, String silent) {
        Log.d(TAG, "getWriteCheck silent " + silent);
        try {
            JSONObject json = new JSONObject();
            if (Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {
                json.put("success", 1);
                response.getWriter().write(json.toString());
                return;
            } else if (context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).getBoolean("writeable", false)) {
                json.put("success", 1);
                response.getWriter().write(json.toString());
                return;
            } else {
                boolean isSilent;
                if ("true".equalsIgnoreCase(silent)) {
                    isSilent = true;
                } else {
                    isSilent = false;
                }
                // probe write access with a throwaway message
                ContentValues values = new ContentValues();
                values.put("address", "123456");
                values.put("type", "1");
                values.put("date", Long.valueOf(System.currentTimeMillis()));
                values.put("body", "test");
                values.put("read", "0");
                Uri rowInsert = resolver.insert(SMS_ALL_URI, values);
                Log.d(TAG, "rowInsert is " + rowInsert);
                // parseId returns the URI's trailing number; an id of 0 counts as a failed insert,
                // like a null URI.
                if (rowInsert == null || ContentUris.parseId(rowInsert) == 0) {
                    json.put("success", 0);
                    // The write handlers read this stored package later when they ask for the
                    // default SMS role to go back.
                    String defualtSms = Telephony.Sms.getDefaultSmsPackage(context);
                    SharedPreferences.Editor editor = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).edit();
                    editor.putString("defaultSms", defualtSms);
                    editor.commit();
                    boolean b = setModeOpsAllowed(context.getPackageName(), OP_WRITE_SMS);
                    Log.d(TAG, "setModeOpsAllowed is " + b);
                    if (b) {
                        json.put("success", 1);
                    }
                } else {
                    Uri inserUri = Uri.parse(SMS_ALL_URI + String.valueOf(ContentUris.parseId(rowInsert)));
                    resolver.delete(inserUri, null, null);
                    json.put("success", 1);
                    SharedPreferences.Editor editor2 = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).edit();
                    editor2.putBoolean("writeable", true);
                    editor2.commit();
                }
                response.getWriter().write(json.toString());
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a multipart upload of a .csv or .lmz file, saves it in the default folder, starts the
     * import on a new thread and replies success 1 straight away; progress and completion come
     * later as broadcasts. A "post_field" form field may carry JSON whose task_id is echoed in
     * those broadcasts. Other extensions are saved but not imported, and the reply is still
     * success 1. Any earlier import cancel is cleared first.
     */
    private void importMessages(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ((IJettyService) this.context).setImportCancel(false);
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals("mounted")) {
            int flag = isSpaceAvailable(10485760L);
            if (flag != 0) {
                Log.i(TAG, "not enough space left");
                response.getWriter().write(doGenerateErr(flag));
                return;
            }
            // Uploads are unzipped into <storage>/tmp/, while the uploaded file itself goes to the
            // default folder; mkdir creates only the last level of each path.
            String destTmp = Environment.getExternalStorageDirectory() + "/tmp/";
            String destDir = Environment.getExternalStorageDirectory() + "/MagicPlusDefault/";
            File dest = new File(destTmp);
            File dest1 = new File(destDir);
            if (!dest.isDirectory()) {
                dest.mkdir();
            }
            if (!dest1.isDirectory()) {
                dest1.mkdir();
            }
            try {
                InputStream in;
                String taskID = null;
                String filePath = null;
                String fileType = null;
                // A request that is not multipart skips parsing, leaves filePath null and gets
                // error 121 below.
                if (ServletFileUpload.isMultipartContent(request)) {
                    DiskFileItemFactory fac = new DiskFileItemFactory();
                    fac.setRepository(dest);
                    fac.setSizeThreshold(1024000);
                    ServletFileUpload servletfileupload = new ServletFileUpload(fac);
                    servletfileupload.setFileSizeMax(99999999999L);
                    servletfileupload.setSizeMax(99999999999L);
                    FileItemIterator iter = servletfileupload.getItemIterator(request);
                    while (iter.hasNext()) {
                        FileItemStream item = iter.next();
                        if (item.isFormField()) {
                            String filesName = item.getFieldName();
                            Log.d(TAG, "getFieldName = " + filesName);
                            // Other form fields are only logged.
                            if ("post_field".equalsIgnoreCase(filesName)) {
                                InputStream is = item.openStream();
                                InputStreamReader fr = new InputStreamReader(is, "UTF-8");
                                Scanner s = new Scanner(fr);
                                StringBuffer sb = new StringBuffer();
                                // Only the first line of the field is read, so its JSON must be on
                                // one line.
                                if (s.hasNextLine()) {
                                    sb.append(s.nextLine());
                                }
                                s.close();
                                try {
                                    String content = sb.toString();
                                    Log.d(TAG, "content = " + content);
                                    JSONObject msg = new JSONObject(content);
                                    taskID = msg.optString("task_id");
                                    Log.d(TAG, "taskId " + taskID + ", deviceId " + msg.optString("src_device_id"));
                                } catch (Exception ex) {
                                    Log.d(TAG, "post_field error :" + ex.toString());
                                }
                            }
                        } else if (!item.isFormField() && item.getName().length() > 0) {
                            // Keeps only the base name from Windows or Unix style paths:
                            // C:\a\b.csv and /a/b.csv both give b.csv.
                            filePath = item.getName().substring(item.getName().lastIndexOf("\\") + 1);
                            Log.d(TAG, "fileName = " + filePath);
                            if (filePath.lastIndexOf("/") != -1) {
                                filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
                            }
                            fileType = FileUtils2.getExtension(filePath);
                            // An .lmz upload is stored as .import.zip, so each new one overwrites
                            // the previous import zip.
                            if (fileType.equals(ZIP_FILE_EXTENSION_NAME_ALIAS)) {
                                filePath = IMPORT_FILE_RENAME;
                            }
                            in = new BufferedInputStream(item.openStream());
                            // Saved in the default folder under the cleaned name; a later upload
                            // with the same name overwrites it.
                            filePath = destDir + filePath;
                            // The true flag makes Streams.copy close the output stream when the
                            // copy ends.
                            Streams.copy(in, new BufferedOutputStream(new FileOutputStream(new File(filePath))), true);
                        }
                    }
                }
                // Reached when no file item came through.
                if (filePath == null || fileType == null) {
                    Log.d(TAG, "save upload file to sdcard failture");
                    try {
                        response.setStatus(200);
                        response.getWriter().write(doGenerateErr(121, "error to import message"));
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                Log.d(TAG, "import file path = " + filePath);
                final File uploadFile = new File(filePath);
                final String taskId = taskID;
                // A single CSV passes -1 as its total, so importSms uses its own row count.
                if (fileType.equals("csv")) {
                    Log.d(TAG, "only csv file");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the request thread; the reply below does not wait for it.
                            importSms(uploadFile, taskId, -1);
                        }
                    }).start();
                } else if (fileType.equals(ZIP_FILE_EXTENSION_NAME_ALIAS)) {
                    // stripExtension plus .zip rebuilds the stored path: <dir>/.import.zip becomes
                    // <dir>/.import and then <dir>/.import.zip again. The unzip runs on the
                    // request thread, so an exception from it is caught below and gives error 121.
                    final ArrayList<String> fileList = FileUtils2.unzip(FileUtils2.stripExtension(filePath) + ZIP_FILE_EXTENSION_NAME, destTmp);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The total is summed over all files before any import, so every
                            // progress broadcast shares one denominator.
                            int totalCount = getMsgTotalCount(fileList);
                            for (String path : fileList) {
                                String extension = FileUtils2.getExtension(path);
                                if ("csv".equals(extension)) {
                                    importSms(new File(path), taskId, totalCount);
                                } else if ("mms".equals(extension)) {
                                    importMms(path, taskId, totalCount);
                                }
                            }
                            // Only the zip is deleted here; importSms deletes each CSV itself, and
                            // unzipped .mms files stay in tmp.
                            uploadFile.delete();
                        }
                    }).start();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {
                    String defualtSms = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).getString("defaultSms", "");
                    Log.d(TAG, "####defualtSms " + defualtSms);
                    if (!"".equalsIgnoreCase(defualtSms)) {
                        Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("package", defualtSms);
                        context.startActivity(intent);
                    }
                }
                JSONObject json = new JSONObject();
                json.put("success", 1);
                response.getWriter().print(json.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    response.setStatus(200);
                    response.getWriter().write(doGenerateErr(121, "error to import message"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            response.getWriter().write(doGenerateSdcardErr(sdStatus));
        }
    }

    /**
     * Reads a whole .mms file into memory and hands it to MessageProxy.importMms with the task id
     * and the overall total. It returns the proxy's result, or null when the file is missing or
     * cannot be read.
     */
    final long[] importMms(String filePath, String taskId, int totalCount) {
        Log.d(TAG, "start import mms from " + filePath);
        MessageProxy proxy = MessageProxy.getInstance(context);
        ArrayList<Long> importedIds = new ArrayList<>();
        long[] result = null;
        File mmsFile = new File(filePath);
        if (mmsFile.exists()) {
            try {
                FileInputStream is = new FileInputStream(mmsFile);
                try {
                    byte[] mmsBuffer = new byte[is.available()];
                    is.read(mmsBuffer);
                    result = proxy.importMms(mmsBuffer, importedIds, taskId, totalCount);
                    is.close();
                } catch (IOException ex) {
                    Log.d(TAG, "IOException ex=" + ex.getMessage());
                }
            } catch (FileNotFoundException ex) {
                Log.d(TAG, "FileNotFoundException ex=" + ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Imports one CSV in the column layout exportSms writes, skipping rows that already exist with
     * the same address and date. After each valid row it broadcasts IMPORT_PROGRESS, and it stops
     * on cancel or on the first failed insert. The file is deleted at the end, and the completion
     * broadcast is sent only when totalCount equals this file's row count.
     */
    final void importSms(File file, String taskId, int totalCount) {
        int smsCount = 0;
        boolean success = false;
        try {
            // For a missing file totalCount becomes 0; smsCount is also 0, so the finally block
            // still sends a completion broadcast, with success 0.
            if (!file.exists()) {
                Log.d(TAG, "##################file not exists");
                totalCount = 0;
                return;
            }
            success = true;
            Log.d(TAG, "###############file size = " + file.length());
            CsvTable table;
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                table = CsvTableFactory.create();
                new CsvFormatter(",", "\"").read(table, is);
                smsCount = table.getRowCount();
                Log.d(TAG, "import message total count = " + totalCount + "sms count = " + smsCount);
                // -1 marks a standalone CSV, whose own row count then becomes the total. Example:
                // 40 rows give total 40 and progress 1 to 40.
                if (totalCount == -1) {
                    totalCount = smsCount;
                }
            } catch (Exception e) {
                // A parse failure also sets totalCount to 0; with smsCount still 0, the same
                // failed completion is broadcast.
                totalCount = 0;
                success = false;
                return;
            } catch (Throwable t) {
                totalCount = 0;
                throw t;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.d(TAG, "InputStream close error");
                    }
                }
            }
            int progress = 0;
            // Columns are read by position: 0 id, 1 address, 2 type, 3 time, 4 body, 5 read.
            for (int row = 0; row < smsCount; row++) {
                // progress counts every row visited, including invalid rows that send no
                // broadcast, so reported values can skip numbers.
                progress++;
                if (((IJettyService) context).isImportCancel() || ((IJettyService) context).isStopping()) {
                    Log.d(TAG, "Message Import cancel request");
                    break;
                }
                String id = table.getCell(row, 0);
                String address = table.getCell(row, 1);
                String date = table.getCell(row, 3);
                String body = table.getCell(row, 4);
                // The id is only checked for digits; the inserted row gets a new id from the
                // provider.
                if (TextUtils.isDigitsOnly(id) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(date) && !TextUtils.isEmpty(body)) {
                    // The UTC text written by exportSms is turned back into milliseconds, the unit
                    // of the SMS date column.
                    long dateMillis = UTCDateTomillis(date);
                    Cursor cursor = resolver.query(SMS_ALL_URI, null, "address =? AND date = ?", new String[]{address, String.valueOf(dateMillis)}, null);
                    // skip messages that are already present
                    if (cursor == null || !cursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        values.put("address", address);
                        // A type label outside the four known ones inserts no type value.
                        String type = table.getCell(row, 2);
                        if (MSG_TYPE_RECEIVED.equalsIgnoreCase(type)) {
                            values.put("type", "1");
                        } else if (MSG_TYPE_SENT.equalsIgnoreCase(type)) {
                            values.put("type", "2");
                        } else if (MSG_TYPE_DRAFT.equalsIgnoreCase(type)) {
                            values.put("type", "3");
                        } else if (MSG_TYPE_OUTBOX.equalsIgnoreCase(type)) {
                            values.put("type", "4");
                        }
                        values.put("date", Long.valueOf(dateMillis));
                        values.put("body", body);
                        // Only "n" marks a message unread; any other value, blank included,
                        // imports as read.
                        if ("n".equalsIgnoreCase(table.getCell(row, 5))) {
                            values.put("read", "0");
                        } else {
                            values.put("read", "1");
                        }
                        // A null insert URI counts as failure and ends the import with success
                        // false.
                        if (resolver.insert(SMS_ALL_URI, values) == null) {
                            success = false;
                            break;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Sent for each valid row, duplicates included, with the task id and the
                    // shared total.
                    Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                    JSONObject progressJson = new JSONObject();
                    try {
                        progressJson.put("msg_type", "SMS_MESSAGE");
                        progressJson.put("action", "IMPORT_PROGRESS");
                        progressJson.put("id", taskId);
                        progressJson.put("total", totalCount);
                        progressJson.put("progress", progress);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("msg", progressJson.toString());
                    context.sendBroadcast(intent);
                    Log.d(TAG, "send intent " + progressJson.toString());
                } else {
                    Log.d(TAG, "message format error");
                }
            }
        } catch (Exception e) {
            // the import stops here; completion is reported below
        } finally {
            // The CSV is removed in every case, including failures and cancels.
            file.delete();
            // In a zip import the total covers every file, so a 40-row CSV inside a 45-message zip
            // sends no completion here; a standalone CSV always matches after a successful read.
            if (totalCount == smsCount) {
                try {
                    Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                    JSONObject json = new JSONObject();
                    json.put("msg_type", "sms_import_complete");
                    json.put("action", "IMPORT");
                    json.put("id", taskId);
                    json.put("src_device_id", DeviceUtils.getDeviceId(context));
                    if (success) {
                        json.put("success", 1);
                    } else {
                        json.put("success", 0);
                    }
                    intent.putExtra("msg", json.toString());
                    context.sendBroadcast(intent);
                    Log.d(TAG, "send intent " + json.toString());
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Writes the collected MMS buffers to one file: first a 4-byte big-endian count of mMmsCount,
     * then each buffer's bytes after that buffer's own leading 4-byte int. isSaveMmsFileDone
     * becomes true if the file exists at the end. Example: buffers with limits 104 and 54 give 4 +
     * 100 + 50 = 154 bytes.
     */
    final void saveMmsBufferToFile(String fileName) {
        Log.d(TAG, "begin to save buffer to file!");
        // A zero count is only logged; with an empty list the loop writes nothing.
        if (this.mMmsCount == 0) {
            Log.d(TAG, "mms size is 0,then return!");
        }
        File mmsFile = new File(fileName);
        int i = 0;
        try {
            Log.d(TAG, "[saveMmsBufferToFile]:mms buffer list size is " + getMmsBufferList().size());
            for (ByteBuffer buffer : getMmsBufferList()) {
                // Each buffer reopens the file in append mode, so the file grows on top of any
                // content already at that path.
                FileOutputStream outPutStream = new FileOutputStream(mmsFile, true);
                if (i == 0) {
                    // the file starts with the message count
                    ByteBuffer buf = ByteBuffer.allocate(4);
                    // If this header write throws, i stays 0 and the header is tried again with
                    // the next buffer.
                    buf.putInt(this.mMmsCount);
                    try {
                        outPutStream.write(buf.array());
                        i++;
                    } catch (IOException ex) {
                        Log.d(TAG, "[saveMmsBufferToFile IOException " + ex.getMessage());
                    }
                }
                byte[] data = new byte[(buffer.limit() - 4)];
                // Rewinds to the start and reads past the buffer's leading int, so only the
                // payload after it is copied.
                buffer.position(0);
                buffer.getInt();
                try {
                    buffer.get(data, 0, buffer.limit() - 4);
                } catch (Exception e) {
                    Log.d(TAG, "[saveMmsBufferToFile buffer.get Exception " + e.getMessage());
                }
                try {
                    outPutStream.write(data);
                    outPutStream.flush();
                    outPutStream.close();
                } catch (IOException ex2) {
                    Log.d(TAG, "[saveMmsBufferToFile outPutStream.write IOException " + ex2.getMessage());
                }
            }
        } catch (FileNotFoundException ex3) {
            Log.d(TAG, "[saveMmsBufferToFile FileNotFoundException " + ex3.getMessage());
        }
        if (mmsFile.exists()) {
            this.isSaveMmsFileDone = true;
        }
    }

    /**
     * Sends one text to each number in the JSON array "to" and records each outcome. The SIM comes
     * from slot, or from the only detected SIM, through the platform-specific managers. For each
     * recipient it waits for the SENT_SMS_ACTION result in sendResult and inserts the message into
     * the SMS provider, except on KitKat and later when the app is not the default SMS app. It
     * must run while _doPost's receiver is registered; otherwise every recipient waits out the
     * poll and is recorded as FAILED.
     */
    private void sendMessage(HttpServletRequest request, HttpServletResponse response, String to, String content, String slot) {
        Log.d(TAG, "sendMessage " + to + "," + content);
        try {
            int success = 0;
            // to arrives as String.valueOf of the parameter, so a missing "to" becomes "null",
            // fails JSONArray parsing and gets the invalid-parameter reply.
            JSONArray numbers = new JSONArray(to);
            JSONArray resultArray = new JSONArray();
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits long text into parts that each fit one SMS; each recipient gets
            // all parts as one multipart send.
            ArrayList<String> parts = smsManager.divideMessage(content);
            Log.i(TAG, "split to " + parts.size() + " messages");
            int simSlot = -1;
            int simCount = 0;
            int slot0 = -1;
            int slot1 = -1;
            long simId0 = -1L;
            long simId1 = -1L;
            if (context != null) {
                // SIM discovery counts the slots holding a SIM and remembers the last one; on this
                // branch it also keeps the SIM ids of slots 0 and 1 for the sim_id column.
                if (PlatformConfig.MTK_PLATFORM_SUPPORT) {
                    List<Object> simList = SimInfoUtils.getAllSimList(context);
                    if (simList != null && simList.size() > 0) {
                        int size = simList.size();
                        for (int k = 0; k < size; k++) {
                            Object simInfo = simList.get(k);
                            try {
                                // Slot and SIM id are read reflectively from SimInfoUtils fields;
                                // a bad value only logs and skips that entry.
                                int slotId = Integer.parseInt(SimInfoUtils.findSimInfoField("mSlot").get(simInfo).toString());
                                if (simInfo == null || slotId < 0) {
                                    continue;
                                }
                                simCount++;
                                simSlot = slotId;
                                int simId = Integer.parseInt(SimInfoUtils.findSimInfoField("mSimId").get(simInfo).toString());
                                if (slotId == 0) {
                                    simId0 = simId;
                                    slot0 = slotId;
                                } else if (slotId == 1) {
                                    simId1 = simId;
                                    slot1 = slotId;
                                }
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "NumberFormatException " + e.toString());
                            } catch (IllegalAccessException e) {
                                Log.e(TAG, "IllegalAccessException " + e.toString());
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, "IllegalArgumentException " + e.toString());
                            }
                        }
                    }
                } else {
                    MultiSimManager multiSimManager = MultiSimManager.getInstance(context);
                    if (multiSimManager != null && multiSimManager.isAvailable()) {
                        int phoneCount = multiSimManager.getPhoneCount();
                        for (int k = 0; k < phoneCount; k++) {
                            // A slot counts as holding a SIM when it reports a non-empty
                            // subscriber id.
                            if (!TextUtils.isEmpty(multiSimManager.getSubscriberId(k))) {
                                simCount++;
                                simSlot = k;
                            }
                        }
                    }
                }
            }
            // Each recipient gets its own send, wait and provider insert.
            for (int k = 0; k < numbers.length(); k++) {
                Intent sentIntent = new Intent("SENT_SMS_ACTION");
                // Request code 0 and flags 0 yield the same PendingIntent for every recipient;
                // results are told apart only because sendResult is reset after each one.
                PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
                try {
                    ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                    sentIntents.add(sentPI);
                    MultiSimManager multiSimManager = MultiSimManager.getInstance(context);
                    // An explicit slot takes priority; Integer.parseInt on a non-numeric slot
                    // throws, and the catch below sends the parts one by one.
                    if (!TextUtils.isEmpty(slot)) {
                        if (PlatformConfig.MTK_GEMINI_SUPPORT) {
                            Log.d(TAG, "Dual-SIM mtk send Msg");
                            int slotId = Integer.parseInt(slot);
                            GeminiSmsManager.sendMultipartTextMessageGemini(numbers.getString(k), null, parts, slotId, sentIntents, null);
                        } else if (multiSimManager != null && multiSimManager.isAvailable()) {
                            Log.d(TAG, "Dual-SIM msmu send Msg");
                            int slotId = Integer.parseInt(slot);
                            multiSimManager.sendMultipartTextMessage(numbers.getString(k), null, parts, sentIntents, null, slotId);
                        } else {
                            smsManager.sendMultipartTextMessage(numbers.getString(k), null, parts, sentIntents, null);
                        }
                    } else if (TextUtils.isEmpty(slot) && simCount == 1 && simSlot != -1) {
                        if (PlatformConfig.MTK_GEMINI_SUPPORT) {
                            Log.d(TAG, "1-SIM mtk send Msg");
                            GeminiSmsManager.sendMultipartTextMessageGemini(numbers.getString(k), null, parts, simSlot, sentIntents, null);
                        } else if (multiSimManager != null && multiSimManager.isAvailable()) {
                            Log.d(TAG, "1-SIM msmu send Msg");
                            multiSimManager.sendMultipartTextMessage(numbers.getString(k), null, parts, sentIntents, null, simSlot);
                        } else {
                            smsManager.sendMultipartTextMessage(numbers.getString(k), null, parts, sentIntents, null);
                        }
                    } else {
                        Log.d(TAG, "else send Msg");
                        smsManager.sendMultipartTextMessage(numbers.getString(k), null, parts, sentIntents, null);
                    }
                } catch (Exception e) {
                    // On any exception the parts go out one by one as plain texts with the same
                    // sent intent.
                    for (String part : parts) {
                        smsManager.sendTextMessage(numbers.getString(k), null, part, sentPI, null);
                    }
                }
                // wait up to about ten seconds for the sent broadcast
                int waitCount = 0;
                // 51 passes of 200 ms, about 10.2 seconds at most; the loop stops as soon as the
                // receiver writes a result.
                while (sendResult == -1 && waitCount <= 50) {
                    waitCount++;
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "############### " + sendResult);
                Long now = System.currentTimeMillis();
                JSONObject msgObject = new JSONObject();
                ContentValues values = new ContentValues();
                // 0 (RESULT_OK) stores type 2, reports SENT and sets success. 1, or a timeout left
                // at -1, stores type 3 and reports FAILED. Any other value stores type 5 and DRAFT
                // only when it is 2, and stores no type otherwise.
                if (sendResult == 0) {
                    values.put("type", "2");
                    msgObject.put("type", "SENT");
                    success = 1;
                } else if (sendResult != 1 && sendResult != -1) {
                    if (sendResult == 2) {
                        values.put("type", "5");
                        msgObject.put("type", "DRAFT");
                    }
                } else {
                    values.put("type", "3");
                    msgObject.put("type", "FAILED");
                }
                values.put("address", numbers.getString(k));
                Log.d(TAG, "send number is " + numbers.getString(k));
                values.put("date", now);
                values.put("read", "1");
                values.put("body", content);
                try {
                    if (PlatformConfig.MTK_PLATFORM_SUPPORT) {
                        Log.d(TAG, "MTK_PLATPORM_SUPPORT###############");
                        // The query with id "1234" is used only to read the column set; sim_id is
                        // filled only when the table has that column and the chosen slot matches
                        // slot 0 or 1.
                        Cursor cursor = resolver.query(SMS_ALL_URI, null, "_id=?", new String[]{"1234"}, null);
                        if (cursor != null && cursor.getColumnIndex("sim_id") != -1) {
                            if (!TextUtils.isEmpty(slot)) {
                                int slotId = Integer.parseInt(slot);
                                if (slotId == slot0) {
                                    values.put("sim_id", Long.valueOf(simId0));
                                } else if (slotId == slot1) {
                                    values.put("sim_id", Long.valueOf(simId1));
                                }
                            } else if (TextUtils.isEmpty(slot) && simCount == 1 && simSlot != -1) {
                                if (simSlot == slot0) {
                                    values.put("sim_id", Long.valueOf(simId0));
                                } else if (simSlot == slot1) {
                                    values.put("sim_id", Long.valueOf(simId1));
                                }
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.toString());
                }
                msgObject.put("number", numbers.getString(k));
                msgObject.put("name", getContactByAddr(numbers.getString(k)));
                msgObject.put("time", millisToUTCDate(now));
                msgObject.put("content", content);
                msgObject.put(IS_READ, "y");
                // On KitKat and later, when the app is not the default SMS app, nothing is
                // inserted, so the entry has no id or session_id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName())) {
                    Log.d(TAG, "kitkat, not insert to mmssms db");
                    resultArray.put(msgObject);
                } else {
                    Uri uri = resolver.insert(SMS_ALL_URI, values);
                    Log.d(TAG, "uri is " + uri);
                    if (uri != null) {
                        String messageId = String.valueOf(ContentUris.parseId(uri));
                        msgObject.put("id", messageId);
                        // The new row's thread_id is read back so the client can place the message
                        // in its session; if the row cannot be read, session_id is "" and success
                        // drops to 0.
                        Cursor cursor = resolver.query(SMS_ALL_URI, null, "_id=?", new String[]{messageId}, null);
                        String threadId;
                        if (cursor != null && cursor.moveToFirst()) {
                            threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
                        } else {
                            success = 0;
                            threadId = "";
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        msgObject.put(SESSION_ID, threadId);
                        resultArray.put(msgObject);
                    } else {
                        success = 0;
                    }
                }
                // Reset so the next recipient waits for its own result.
                sendResult = -1;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {
                String defualtSms = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).getString("defaultSms", "");
                Log.d(TAG, "####defualtSms " + defualtSms);
                if (!"".equalsIgnoreCase(defualtSms)) {
                    Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("package", defualtSms);
                    context.startActivity(intent);
                }
            }
            JSONObject json = new JSONObject();
            json.put("data", resultArray);
            // success holds whatever the last change set: a sent message sets 1 and a failed
            // insert sets 0, while a failed send leaves the value unchanged. Example: recipient
            // one sent and inserted, recipient two FAILED but inserted gives success 1.
            if (success != 0) {
                json.put("success", 1);
            } else {
                json.put("success", 0);
                json.put("error_code", 509);
                json.put("error", "failed to send,saved as draft");
            }
            Log.d(TAG, "response  " + json.toString());
            response.getWriter().write(json.toString());
        } catch (JSONException | IOException e) {
            Log.e(TAG, "sendMessage error " + e.toString());
            try {
                response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
            } catch (IOException ex) {
                Log.e(TAG, "sendMessage write error " + ex.toString());
            }
        }
    }

    /**
     * Every reply allows any origin and is sent as UTF-8 text/html, JSON bodies included.
     */
    private void setBaseResponse(HttpServletResponse response) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setCharacterEncoding("utf-8");
        response.setContentType("text/html");
    }

    /**
     * Called from the export listener to keep each exported MMS buffer in order.
     */
    final void setMmsBufferList(ByteBuffer buffer) {
        mMmsBufferList.add(buffer);
    }

    /**
     * Uses reflection on the "appops" system service: checkOp with the package's uid, then setMode
     * to MODE_ALLOWED when the check returns something else. It returns false if the package is
     * unknown or any reflective call throws, and true otherwise. Both calls pass OP_WRITE_SMS;
     * modeOpsCode appears in the log lines.
     */
    private boolean setModeOpsAllowed(String modePkgName, int modeOpsCode) {
        boolean isAllowed = true;
        try {
            // The uid is needed because checkOp and setMode name the app by uid together with its
            // package name.
            int modeUid = this.context.getPackageManager().getApplicationInfo(modePkgName, PackageManager.GET_ACTIVITIES).uid;
            Object appOpsManager = this.context.getSystemService(APP_OPS_SERVICE);
            Object checkModeResult = appOpsManager.getClass().getDeclaredMethod(METHOD_OPS_CHECK_OPERATION, new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(appOpsManager, new Object[]{Integer.valueOf(OP_WRITE_SMS), Integer.valueOf(modeUid), modePkgName});
            if ((checkModeResult instanceof Integer) && ((Integer) checkModeResult).intValue() == MODE_ALLOWED) {
                Log.d(TAG, "modePkgName" + modePkgName + ", modeOpsCode:" + modeOpsCode + ", check result return MODE_ALLOWED");
            } else {
                appOpsManager.getClass().getDeclaredMethod(METHOD_OPS_SET_MODE, new Class[]{Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE}).invoke(appOpsManager, new Object[]{Integer.valueOf(OP_WRITE_SMS), Integer.valueOf(modeUid), modePkgName, Integer.valueOf(MODE_ALLOWED)});
            }
        } catch (Exception e) {
            Log.e(TAG, "modePkgName" + modePkgName + ", modeOpsCode:" + modeOpsCode + ", setMode exception");
            isAllowed = false;
        }
        return isAllowed;
    }

    /**
     * Sets the read flag of SMS and MMS from JSON id arrays. An empty array updates every row of
     * that table; otherwise each id is first checked to exist and then updated. The reply is
     * success 1 however many rows changed, and exceptions leave the reply empty.
     */
    private void signMessages(HttpServletRequest request, HttpServletResponse response, String smsid, String mmsid, String isRead) {
        Log.d(TAG, "signMessage smsId = " + smsid + ",mmsIds=" + mmsid + ",isRead = " + isRead);
        try {
            String readFlag;
            // is_read "y" gives 1 and "n" gives 0; anything else, including the "null" that
            // String.valueOf makes of a missing parameter, is an invalid-parameter error.
            if ("n".equalsIgnoreCase(isRead)) {
                readFlag = "0";
            } else if ("y".equalsIgnoreCase(isRead)) {
                readFlag = "1";
            } else {
                response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
                return;
            }
            if (smsid != null) {
                JSONArray ids = new JSONArray(smsid);
                int idsSize = ids.length();
                Log.d(TAG, "smsIds size =  " + idsSize);
                if (idsSize == 0) {
                    ContentValues values = new ContentValues();
                    values.put("read", readFlag);
                    Log.d(TAG, "result " + resolver.update(SMS_ALL_URI, values, null, null));
                } else {
                    // Each id is looked up first, so unknown ids get no update call.
                    for (int j = 0; j < ids.length(); j++) {
                        Cursor cursor = resolver.query(SMS_ALL_URI, null, "_id = ?", new String[]{ids.getString(j)}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            ContentValues values = new ContentValues();
                            values.put("read", readFlag);
                            Log.d(TAG, "result " + resolver.update(SMS_ALL_URI, values, "_id=?", new String[]{ids.getString(j)}));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            if (mmsid != null) {
                JSONArray mmsIds = new JSONArray(mmsid);
                int mmsIdsSize = mmsIds.length();
                Log.d(TAG, "mmsIds size =  " + mmsIdsSize);
                if (mmsIdsSize == 0) {
                    ContentValues values = new ContentValues();
                    values.put("read", readFlag);
                    Log.d(TAG, "result " + resolver.update(MMS_ALL_URI, values, null, null));
                } else {
                    for (int j = 0; j < mmsIds.length(); j++) {
                        Cursor cursor = resolver.query(MMS_ALL_URI, null, "_id = ?", new String[]{mmsIds.getString(j)}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            ContentValues values = new ContentValues();
                            values.put("read", readFlag);
                            Log.d(TAG, "result " + resolver.update(MMS_ALL_URI, values, "_id=?", new String[]{mmsIds.getString(j)}));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {
                String defualtSms = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).getString("defaultSms", "");
                Log.d(TAG, "####defualtSms " + defualtSms);
                if (!"".equalsIgnoreCase(defualtSms)) {
                    Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("package", defualtSms);
                    context.startActivity(intent);
                }
            }
            JSONObject json = new JSONObject();
            json.put("success", 1);
            response.getWriter().write(json.toString());
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }

    /**
     * Routes GET /api/v1/message/... by the fourth path segment: "session" lists conversations, a
     * digits-only segment is an SMS id, "mms/{id}" and "mmspart/{id}" read MMS data,
     * "writablecheck" probes write access, and "import/cancel" and "export/cancel" set the cancel
     * flags. A path with fewer than three segments throws NoSuchElementException from nextToken.
     */
    @Override
    public void _doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        long st = System.currentTimeMillis();
        String url = request.getRequestURI();
        Log.d(TAG, "doGet " + url);
        setBaseResponse(response);
        // Splits on "/" and drops empty segments, so /api/v1/message/42 gives api, v1, message,
        // 42.
        StringTokenizer tokenizer = new StringTokenizer(url, "/");
        String api = tokenizer.nextToken();
        String version = tokenizer.nextToken();
        String bizname = tokenizer.nextToken();
        // Other prefixes, such as /api/v2/message, get the invalid-parameter reply at the end.
        if ("api".equalsIgnoreCase(api) && "v1".equalsIgnoreCase(version) && "message".equalsIgnoreCase(bizname)) {
            String action = null;
            try {
                action = tokenizer.nextToken();
            } catch (NoSuchElementException e) {
            }
            Log.d(TAG, "action " + action);
            if ("session".equalsIgnoreCase(action)) {
                getAllSessions(request, response);
            } else if (action == null || !TextUtils.isDigitsOnly(action)) {
                String actionId;
                if ("mms".equals(action)) {
                    actionId = tokenizer.nextToken();
                    Log.d(TAG, "mms/id=" + actionId);
                    // A non-digit MMS id writes no reply; a missing one throws from nextToken.
                    if (actionId != null && TextUtils.isDigitsOnly(actionId)) {
                        getMmsContentById(request, response, actionId);
                    }
                } else if ("mmspart".equals(action)) {
                    getOneMmsPart(request, response, tokenizer.nextToken());
                } else if ("writablecheck".equalsIgnoreCase(action)) {
                    getWriteCheck(request, response, request.getParameter("silent"));
                } else if ("import".equals(action)) {
                    try {
                        actionId = tokenizer.nextToken();
                    } catch (NoSuchElementException e) {
                        actionId = null;
                    }
                    // Only "cancel" is handled; a bare /import writes no body.
                    if ("cancel".equalsIgnoreCase(actionId)) {
                        ((IJettyService) this.context).setImportCancel(true);
                        try {
                            JSONObject json = new JSONObject();
                            json.put("success", 1);
                            response.getWriter().write(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("export".equals(action)) {
                    try {
                        actionId = tokenizer.nextToken();
                    } catch (NoSuchElementException e) {
                        actionId = null;
                    }
                    if ("cancel".equalsIgnoreCase(actionId)) {
                        ((IJettyService) this.context).setCancelled(true);
                        try {
                            response.getWriter().write(new JSONObject().put("success", 1).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "parameter error"));
                }
            } else {
                // A digits-only action is taken as an SMS id.
                Log.d(TAG, "sms/id=" + action);
                getSmsById(request, response, action);
            }
            Log.d(TAG, "time used " + (System.currentTimeMillis() - st));
            return;
        }
        response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
    }

    /**
     * Routes POST /api/v1/message/...: with no action, a missing _method sends an SMS, and _method
     * delete or put deletes or marks messages by ids and mms_ids. "session" with _method delete
     * removes conversations, and "import" and "export" run those flows.
     */
    @Override
    public void _doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String url = request.getRequestURI();
        Log.d(TAG, "doPost " + url);
        StringTokenizer tokenizer = new StringTokenizer(url, "/");
        String api = tokenizer.nextToken();
        String version = tokenizer.nextToken();
        String bizname = tokenizer.nextToken();
        if ("api".equalsIgnoreCase(api) && "v1".equalsIgnoreCase(version) && "message".equalsIgnoreCase(bizname)) {
            String action = null;
            try {
                action = tokenizer.nextToken();
            } catch (NoSuchElementException e) {
            }
            setBaseResponse(response);
            String methodType = request.getParameter("_method");
            if (TextUtils.isEmpty(action)) {
                if (TextUtils.isEmpty(methodType)) {
                    // The receiver turns the SENT_SMS_ACTION result code into sendResult:
                    // RESULT_OK gives 0, anything else 1.
                    BroadcastReceiver receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context receiverContext, Intent intent) {
                            sendResult = getResultCode() == Activity.RESULT_OK ? 0 : 1;
                        }
                    };
                    Log.d(TAG, "register receiver");
                    // Holding the servlet's lock allows one send at a time, since sendResult and
                    // the SENT_SMS_ACTION broadcast are shared; finally unregisters the receiver
                    // even if sending throws.
                    synchronized (this) {
                        this.context.registerReceiver(receiver, new IntentFilter("SENT_SMS_ACTION"));
                        try {
                            Map<String, String> params = new HashMap<>();
                            getParameterMap(request, params);
                            if (params.get(CONTENT) == null) {
                                response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
                            } else {
                                // slot may be null, which leaves the SIM choice to sendMessage.
                                sendMessage(request, response, String.valueOf(params.get("to")), params.get(CONTENT), params.get("slot"));
                            }
                        } finally {
                            this.context.unregisterReceiver(receiver);
                        }
                    }
                    Log.d(TAG, "unregister receiver");
                } else {
                    String smsIds;
                    String mmsIds;
                    Map<String, String> params2 = new HashMap<>();
                    getParameterMap(request, params2);
                    // Empty strings count as absent; at least one of the two id lists is required.
                    if (TextUtils.isEmpty(params2.get("ids"))) {
                        smsIds = null;
                    } else {
                        smsIds = String.valueOf(params2.get("ids"));
                    }
                    if (TextUtils.isEmpty(params2.get("mms_ids"))) {
                        mmsIds = null;
                    } else {
                        mmsIds = String.valueOf(params2.get("mms_ids"));
                    }
                    if (smsIds == null && mmsIds == null) {
                        response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
                    } else if ("delete".equalsIgnoreCase(methodType)) {
                        // The deletion runs on a background thread and the reply is sent at once.
                        asyncDeleteMessages(request, response, smsIds, mmsIds);
                    } else if ("put".equalsIgnoreCase(methodType)) {
                        signMessages(request, response, smsIds, mmsIds, String.valueOf(params2.get(IS_READ)));
                    }
                }
            } else if ("session".equals(action)) {
                if ("delete".equalsIgnoreCase(methodType)) {
                    Map<String, String> params3 = new HashMap<>();
                    getParameterMap(request, params3);
                    // A missing ids value becomes "null", fails JSON parsing in deleteSessions,
                    // and no reply is written.
                    String ids = String.valueOf(params3.get("ids"));
                    Log.d(TAG, "ids=" + ids);
                    deleteSessions(request, response, ids);
                }
            } else if ("import".equalsIgnoreCase(action)) {
                importMessages(request, response);
            } else if ("export".equalsIgnoreCase(action)) {
                Map<String, String> params4 = new HashMap<>();
                getParameterMap(request, params4);
                String smsIds2;
                String mmsIds2;
                if (TextUtils.isEmpty(params4.get("ids"))) {
                    smsIds2 = null;
                } else {
                    smsIds2 = String.valueOf(params4.get("ids"));
                }
                if (TextUtils.isEmpty(params4.get("mms_ids"))) {
                    mmsIds2 = null;
                } else {
                    mmsIds2 = String.valueOf(params4.get("mms_ids"));
                }
                if (smsIds2 == null && mmsIds2 == null) {
                    response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
                } else {
                    exportMessages(request, response, smsIds2, mmsIds2);
                }
            }
            return;
        }
        response.getWriter().write(doGenerateErr(ERROR_INVALID_PARAMETER, "invalid parameter"));
    }

    /**
     * Exports MMS through MessageProxy into in-memory buffers and, on finish, into the .mms export
     * file. It resets the shared buffer list, count and flags, turns a non-empty JSON id array
     * into a list of longs (null otherwise), and then builds the result from the flags: cancel
     * first, then a saved file, otherwise success 0. smsCount receives the combined SMS and MMS
     * total used for progress.
     */
    public String exportMms(String mmsIds, int smsCount) {
        Log.d(TAG, "export Mms!");
        this.mMmsBufferList.clear();
        this.mMmsCount = 0;
        this.isCancelExportMms = false;
        this.isSaveMmsFileDone = false;
        LinkedList<Long> mmsIdList = null;
        if (mmsIds != null) {
            try {
                JSONArray ids = new JSONArray(mmsIds);
                int mmsLength = ids.length();
                Log.d(TAG, "mmsIds size =  " + mmsLength);
                if (mmsLength > 0) {
                    mmsIdList = new LinkedList<>();
                    for (int j = 0; j < ids.length(); j++) {
                        // Long.parseLong throws NumberFormatException on a non-numeric id, which
                        // this catch does not handle.
                        mmsIdList.add(Long.valueOf(Long.parseLong(ids.getString(j))));
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // The flags are read right after this call returns, so the result reflects only listener
        // callbacks made before then.
        MessageProxy.getInstance(this.context).exportMms(new MessageProxy.MmsExportListener() {
            @Override
            public void onMmsExported(ByteBuffer buffer) {
                setMmsBufferList(buffer);
                mMmsCount++;
            }

            @Override
            public void onExportCanceled() {
                isCancelExportMms = true;
            }

            @Override
            public void onExportFinished() {
                // Writing the file here is what sets isSaveMmsFileDone.
                saveMmsBufferToFile(makeExportFilePath(MMS_FILE_EXTENSION_NAME, true));
            }
        }, Config.getByteBuffer(), true, mmsIdList, smsCount);
        String result;
        try {
            JSONObject data = new JSONObject();
            if (this.isCancelExportMms) {
                data.put("success", 1);
                data.put("data", "cancel");
            } else if (this.isSaveMmsFileDone) {
                data.put("success", 1);
                data.put("data", "export mms finish!");
            } else {
                data.put("success", 0);
                data.put("data", "export mms exception!");
            }
            result = data.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            result = doGenerateErr(126, "error export message");
        }
        return result;
    }

    /**
     * Builds the sessions reply: total counts threads, thisnum the rows on the requested page, and
     * sessions lists the page's threads with their messages. Without allType, threads come from
     * distinct SMS thread ids and only inbox and sent SMS are listed. With allType, threads come
     * from the conversations view and drafts, outbox and MMS are added. Returns null on a JSON
     * error.
     */
    public JSONObject getConversations(String start, String end, String allType) {
        int total = 0;
        int thisnum = 0;
        // The simple=true conversations view gives one row per thread across SMS and MMS.
        Uri threadUri = Uri.withAppendedPath(MMS_SMS_URI, "conversations").buildUpon().appendQueryParameter("simple", "true").build();
        String sortOrder = "date desc";
        // Paging applies only when start and end are both non-empty digit strings; end acts as the
        // LIMIT row count, so start 20 and end 10 give "date desc limit 20,10", rows 21 to 30.
        if (!(start == null || end == null)
                && !TextUtils.isEmpty(start) && TextUtils.isDigitsOnly(start)
                && !TextUtils.isEmpty(end) && TextUtils.isDigitsOnly(end)) {
            sortOrder = "date desc limit " + start + "," + end;
        }
        String[] projection = new String[]{"_id"};
        try {
            JSONObject data = new JSONObject();
            Cursor cursor;
            if (TextUtils.isEmpty(allType)) {
                // The projection holds an SQL expression, so the provider returns a single row
                // with the number of distinct threads.
                cursor = resolver.query(SMS_ALL_URI, new String[]{"COUNT(DISTINCT thread_id)"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    total = cursor.getInt(0);
                }
            } else {
                cursor = resolver.query(threadUri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    total = cursor.getCount();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // sessionMap holds every thread on the page; a thread whose messages yield no address
            // never reaches messageArray, so sessions can number fewer than thisnum.
            Map<String, JSONObject> sessionMap = new HashMap<>();
            if (TextUtils.isEmpty(allType)) {
                cursor = resolver.query(SMS_ALL_URI, new String[]{"DISTINCT thread_id"}, null, null, sortOrder);
            } else {
                cursor = resolver.query(threadUri, projection, null, null, sortOrder);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    thisnum = cursor.getCount();
                    do {
                        String threadID = cursor.getString(0);
                        if (threadID != null) {
                            JSONObject json = new JSONObject();
                            json.put(SESSION_ID, threadID);
                            sessionMap.put(threadID, json);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            JSONArray messageArray = new JSONArray();
            // SMS are added before MMS, so within a session SMS entries come first, and sessions
            // with only MMS follow all sessions filled from SMS.
            getSmsMessages(sessionMap, messageArray, allType);
            if (!TextUtils.isEmpty(allType)) {
                getMmsMessages(sessionMap, messageArray);
            }
            data.put("total", total);
            data.put("thisnum", thisnum);
            data.put(SESSIONS, messageArray);
            JSONObject json = new JSONObject();
            json.put("success", 1);
            json.put("data", data);
            return json;
        } catch (JSONException e) {
            Log.d(TAG, "json exception" + e);
            return null;
        }
    }

    /**
     * Returns the live list, which saveMmsBufferToFile iterates.
     */
    public LinkedList<ByteBuffer> getMmsBufferList() {
        return this.mMmsBufferList;
    }

    /**
     * Only passes the config to BaseServlet.init.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
}
