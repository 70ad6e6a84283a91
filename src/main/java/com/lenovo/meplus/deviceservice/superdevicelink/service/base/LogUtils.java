/*
 * Logs to logcat and, when file logging is on, also to one file per instance inside a dated folder
 * on external storage. A single instance lives in a static field. create rebuilds it only when the
 * file-logging flag changes, closing the old writer first, and getInstance creates a default one
 * with the last used flag. Building a file-logging instance first deletes dated folders older than
 * three days.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogUtils {
    private static LogUtils instance = null;
    /**
     * Holds the current instance's flag so create can tell whether a rebuild is needed. It starts
     * false, so a first getInstance logs to logcat only.
     */
    private static boolean lastFlag = false;
    /**
     * formatter prefixes each line, formatter2 stamps the file name, and formatter3 names the
     * daily folder and gives the cutoff that old folders are compared against.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]: ");
    private final SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    private final SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd");
    private BufferedWriter mBufferedWriter = null;

    public static LogUtils getInstance() {
        if (instance == null) {
            Log.d("LogUtils", "getLogUtils() call create new log utils!!");
            instance = create("defaultService", lastFlag);
        } else {
            Log.d("LogUtils", "getLogUtils() already created log utils!!");
        }
        return instance;
    }

    public static LogUtils create(String service, boolean logflag) {
        if (instance == null) {
            Log.d("LogUtils", "createLogUtils() Create new log utils!!");
            lastFlag = logflag;
            instance = new LogUtils(service, logflag);
        } else if (lastFlag != logflag) {
            Log.d("LogUtils", "createLogUtils() Recreate new log utils!!");
            closeInstanceWriter();
            lastFlag = logflag;
            instance = new LogUtils(service, logflag);
        } else {
            Log.d("LogUtils", "createLogUtils() already created log utils!!");
        }
        return instance;
    }

    public static void reset() {
        closeInstanceWriter();
        instance = null;
    }

    private static void closeInstanceWriter() {
        if (instance != null && instance.mBufferedWriter != null) {
            try {
                instance.mBufferedWriter.close();
            } catch (IOException err) {
                Log.e("LogUtils", "close: error" + err);
            }
            instance.mBufferedWriter = null;
        }
    }

    private LogUtils(String service, boolean logflag) {
        if (logflag) {
            String logPath = Environment.getExternalStorageDirectory() + "/.leplusSDKLog/";
            Calendar now = Calendar.getInstance();
            // Field 5 is Calendar.DATE, so this moves the cutoff back three days.
            now.add(5, -3);
            String deleteDateStr = this.formatter3.format(now.getTime());
            File delfile = new File(logPath);
            if (delfile.exists()) {
                File[] oldLogFiles = delfile.listFiles();
                for (int i = 0; i < oldLogFiles.length; i++) {
                    // yyyy-MM-dd names sort as text in date order, so a positive compareTo means
                    // the folder is older than the cutoff. Its files go first because File.delete
                    // fails on a non-empty directory.
                    if (deleteDateStr.compareTo(oldLogFiles[i].getName()) > 0) {
                        File[] fileArr = oldLogFiles[i].listFiles();
                        for (int j = 0; j < fileArr.length; j++) {
                            fileArr[j].delete();
                        }
                        oldLogFiles[i].delete();
                    }
                }
            }
            String dirPath = Environment.getExternalStorageDirectory() + "/.leplusSDKLog/" + this.formatter3.format(new Date());
            File dir = new File(dirPath);
            boolean result = dir.isDirectory();
            if (!result) {
                result = dir.mkdirs();
            }
            // When the daily folder can't be made the writer stays null, and log falls back to
            // logcat only.
            if (!result) {
                Log.e("LogUtils", "Unable to create directory " + dir);
                return;
            }
            // The file name is the service name, an underscore and a second-resolution stamp, for
            // example defaultService_ followed by the formatter2 stamp.
            String logPath2 = dirPath + "/" + service + "_" + this.formatter2.format(new Date());
            Log.d("LogUtils", "new path=" + logPath2);
            try {
                this.mBufferedWriter = new BufferedWriter(new FileWriter(logPath2), 2048);
            } catch (IOException err) {
                Log.e("LogUtils", "create log file error" + err);
            }
        }
    }

    public void log(String tag, String msg) {
        Log.d(tag, this.formatter.format(new Date()) + msg);
        if (this.mBufferedWriter != null) {
            try {
                this.mBufferedWriter.write(this.formatter.format(new Date()));
                this.mBufferedWriter.write(tag + "   " + msg);
                this.mBufferedWriter.write("\n");
                // Flushing after every line sends it to the file at once instead of waiting for
                // the 2048-character buffer to fill.
                this.mBufferedWriter.flush();
            } catch (IOException err) {
                Log.e("LogUtils", "write: error" + err);
            }
        }
    }
}
