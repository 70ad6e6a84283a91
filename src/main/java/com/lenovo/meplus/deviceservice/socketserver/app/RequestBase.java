/*
 * Shared helpers for the socket request handlers. They cover free-space checks and JSON error
 * replies of the form success 0, error_code, error. They also format and parse GMT timestamps and
 * hold extension lists for sorting files by kind. Finally they manage the .export folder under
 * MagicPlusDefault on external storage, where export files are written and later cleared.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.meplus.deviceservice.socketserver.utils.FileTypeInfo;

public class RequestBase {
    /**
     * The extension lists are upper case and matched exactly by arrayContains, so callers must
     * upper-case an extension before looking it up. The arrays are static and mutable, and every
     * handler shares them.
     */
    protected static String[] imageExtensions = {"BMP", "GIF", "JPG", "JPEG", "PNG"};
    protected static String[] audioExtensions = {"AAC", "FLAC", "M4A", "AMR", "MP3", "OGG", "WMA", "WAV", "MID"};
    protected static String[] videoExtensions = {"3GP", "AVI", "MP4", "M4V"};
    protected static String[] documentExtensions = {"DOC", "DOCX", "DOCM", "ODT", "XLS", "XLSX", "XLSM", "ODS", "PPT", "PPTX", "PPTM", "PPS", "PPSX", "PPSM", "PDP", "PDF", "TXT", "PUB", "JNT", "EPUB", "FB2", "MOBI", "CHM", "EBK2", "EPUB", "JAR", "LIT", "LRF", "MOSC", "NDB", "NDB1", "NDB2", "NDZ", "PDB", "PMLZ", "RAR", "RB", "RTF", "TCR", "UMD", "XEBK", "XTDM", "ZIP"};

    /**
     * 剩余容量满足时返回0，否则返回20552
     * @param requiredBytes 需要的空间大小
     */
    public int hasFreeSpace(long requiredBytes) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free bytes are block size times available blocks, computed as a long so the product does
        // not overflow an int. The free space must strictly exceed the requirement: 4096-byte
        // blocks with 2048 available give 8388608 bytes, which is below 10485760, so 20552 is
        // returned.
        return requiredBytes < ((long) statFs.getBlockSize()) * statFs.getAvailableBlocks() ? 0 : 20552;
    }

    /**
     * Only 20552 has known text; any other code is reported as unknown error.
     */
    protected String errorJson(int errorCode) {
        JSONObject reply = new JSONObject();
        String tag = "REQ_BASE";
        String error = "unknown error";
        switch (errorCode) {
            case 20552:
                error = "not enough space";
                break;
        }
        try {
            reply.put("success", 0);
            reply.put("error_code", errorCode);
            reply.put("error", error);
        } catch (JSONException e) {
            Log.d(tag, e.toString());
        }
        return reply.toString();
    }

    protected String errorJsonWithMessage(int errorCode, String message) {
        JSONObject reply = new JSONObject();
        String tag = "REQ_BASE";
        try {
            reply.put("success", 0);
            reply.put("error_code", errorCode);
            reply.put("error", message);
        } catch (JSONException e) {
            Log.d(tag, e.toString());
        }
        return reply.toString();
    }

    protected String getMimeType(File file) {
        String mimeType = FileTypeInfo.fromPath(file.getPath()).mimeType;
        Log.d("REQ_BASE", file.getName() + " MIME type is " + mimeType);
        return mimeType;
    }

    protected String formatTimestamp(Long timestamp) {
        if (timestamp == null) {
            return null;
        }
        Date date = new Date(timestamp.longValue());
        // The Z in the pattern is a literal, not a zone field, so the output is correct only
        // because the GMT zone is set on the next line; 1500 ms past the epoch formats with
        // :01.500Z at the end.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(date);
    }

    protected Long parseTimestamp(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // Parsing in GMT yields the epoch instant, and the GregorianCalendar round trip
            // returns that same millisecond value, so text for the epoch day ending :01.500Z gives
            // 1500. Null input or text that does not match the pattern returns null.
            Date date = simpleDateFormat.parse(text);
            Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
            calendar.setTime(date);
            return calendar.getTime().getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }//将指定格式时间字符串转为时间戳

    protected String errorJsonForReason(String reason) {
        JSONObject reply = new JSONObject();
        String tag = "REQ_BASE";
        try {
            reply.put("success", 0);
            // The storage state shared maps to code 20765. Any other state string is stored as
            // error_code itself, so error_code may be a string rather than a number.
            if ("shared".equalsIgnoreCase(reason)) {
                reply.put("error_code", 20765);
            } else {
                reply.put("error_code", reason);
            }
            reply.put("error", reason);
        } catch (JSONException e) {
            Log.d(tag, e.toString());
        }
        return reply.toString();
    }

    protected boolean arrayContains(String[] array, String value) {
        return Arrays.asList(array).contains(value);
    }

    protected String buildExportPath(String suffix) {
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MagicPlusDefault/";
        File dir = new File(baseDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File exportDir = new File(baseDir + ".export/");
        if (!exportDir.exists()) {
            exportDir.mkdir();
        }
        // Each folder is created with a single mkdir, one level at a time. The file name is the
        // current time in milliseconds plus the suffix, giving for example .export/<millis>.csv.
        return baseDir + ".export/" + System.currentTimeMillis() + suffix;
    }

    /**
     * Deletes only the direct entries of the .export folder. File.delete fails on a non-empty
     * subfolder, so any such folder stays.
     */
    protected void clearExportDir() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MagicPlusDefault//.export");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            for (File exportFile : listFiles) {
                exportFile.delete();
            }
        }
    }
}
