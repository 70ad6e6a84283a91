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
    protected static String[] imageExtensions = {"BMP", "GIF", "JPG", "JPEG", "PNG"};
    protected static String[] audioExtensions = {"AAC", "FLAC", "M4A", "AMR", "MP3", "OGG", "WMA", "WAV", "MID"};
    protected static String[] videoExtensions = {"3GP", "AVI", "MP4", "M4V"};
    protected static String[] documentExtensions = {"DOC", "DOCX", "DOCM", "ODT", "XLS", "XLSX", "XLSM", "ODS", "PPT", "PPTX", "PPTM", "PPS", "PPSX", "PPSM", "PDP", "PDF", "TXT", "PUB", "JNT", "EPUB", "FB2", "MOBI", "CHM", "EBK2", "EPUB", "JAR", "LIT", "LRF", "MOSC", "NDB", "NDB1", "NDB2", "NDZ", "PDB", "PMLZ", "RAR", "RB", "RTF", "TCR", "UMD", "XEBK", "XTDM", "ZIP"};

    /**
     * 剩余容量满足时返回0，否则返回20552
     * @param j 需要的空间大小
     */
    public int hasFreeSpace(long j) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return j < ((long) statFs.getBlockSize()) * statFs.getAvailableBlocks() ? 0 : 20552;
    }

    protected String errorJson(int i) {
        JSONObject jSONObject = new JSONObject();
        String str = "REQ_BASE";
        String str3 = "unknown error";
        switch (i) {
            case 20552:
                str3 = "not enough space";
                break;
        }
        try {
            jSONObject.put("success", 0);
            jSONObject.put("error_code", i);
            jSONObject.put("error", str3);
        } catch (JSONException e) {
            Log.d(str, e.toString());
        }
        return jSONObject.toString();
    }

    protected String errorJsonWithMessage(int i, String str) {
        JSONObject jSONObject = new JSONObject();
        String str2 = "REQ_BASE";
        try {
            jSONObject.put("success", 0);
            jSONObject.put("error_code", i);
            jSONObject.put("error", str);
        } catch (JSONException e) {
            Log.d(str2, e.toString());
        }
        return jSONObject.toString();
    }

    protected String getMimeType(File file) {
        String b = FileTypeInfo.fromPath(file.getPath()).mimeType;
        Log.d("REQ_BASE", file.getName() + " MIME type is " + b);
        return b;
    }

    protected String formatTimestamp(Long l) {
        if (l == null) {
            return null;
        }
        Date date = new Date(l.longValue());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(date);
    }

    protected Long parseTimestamp(String str) {
        if (str == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date parse = simpleDateFormat.parse(str);
            Calendar instance = new GregorianCalendar(TimeZone.getDefault());
            instance.setTime(parse);
            return instance.getTime().getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }//将指定格式时间字符串转为时间戳

    protected String errorJsonForReason(String str) {
        JSONObject jSONObject = new JSONObject();
        String str2 = "REQ_BASE";
        try {
            jSONObject.put("success", 0);
            if ("shared".equalsIgnoreCase(str)) {
                jSONObject.put("error_code", 20765);
            } else {
                jSONObject.put("error_code", str);
            }
            jSONObject.put("error", str);
        } catch (JSONException e) {
            Log.d(str2, e.toString());
        }
        return jSONObject.toString();
    }

    protected boolean arrayContains(String[] strArr, String str) {
        return Arrays.asList(strArr).contains(str);
    }

    protected String buildExportPath(String str) {
        String str2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MagicPlusDefault/";
        File file = new File(str2);
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(str2 + ".export/");
        if (!file2.exists()) {
            file2.mkdir();
        }
        return str2 + ".export/" + System.currentTimeMillis() + str;
    }

    protected void clearExportDir() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MagicPlusDefault//.export");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            for (File delete : listFiles) {
                delete.delete();
            }
        }
    }
}
