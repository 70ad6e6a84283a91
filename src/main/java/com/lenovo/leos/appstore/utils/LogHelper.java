/*
 * Level-filtered wrappers over android.util.Log. Each wrapper returns 0 without logging when the
 * filter is above its level, and otherwise returns the Log call's result. f appends timestamped
 * lines to appstore.log on external storage and deletes the file once it is more than a day old.
 * Long debug text is split into chunks, and the printStackTrace variants dump the current thread's
 * stack through d.
 */
package com.lenovo.leos.appstore.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogHelper {
	private static final boolean isLog = true;
	/**
	 * Levels rise from ALL to ASSERT; a call is logged when its level is at least filter.
	 */
	public final static int ALL = 1;
	public final static int VERBOSE = 2;
	public final static int DEBUG = 3;
	public final static int INFO = 4;
	public final static int WARN = 5;
	public final static int ERROR = 6;
	public final static int ASSERT = 7;

	/**
	 * The default VERBOSE lets every level from v upward through.
	 */
	private static int filter = VERBOSE;

	static final byte[] SLIPER = " ".getBytes();
	/**
	 * One Date and one SimpleDateFormat are reused; SimpleDateFormat is not thread-safe, so they
	 * are only used inside the synchronized f.
	 */
	static final Date date = new Date();
	static final DateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Start time of the current log file; 0 means it has not yet been read.
	 */
	static long logFileStamp = 0L;

	public static int d(String tag, String msg) {
		return (filter > DEBUG) ? 0 : Log.d(tag, msg);
	}

	public static int d(String tag, String msg, Throwable tr) {
		return (filter > DEBUG) ? 0 : Log.d(tag, msg, tr);
	}

    /**
     * Like d, but text longer than 3000 characters is split over several Log.d calls.
     */
    public static int dLstr(String tag, String text) {
        return (filter > DEBUG) ? 0 : logLd(tag, text);
    }

    public static int e(String tag, String msg) {
        return (filter > ERROR) ? 0 : Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return (filter > ERROR) ? 0 : Log.e(tag, msg, tr);
    }

    public static synchronized void f(String tag, String msg) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separatorChar + "appstore.log";

            File logFile = new File(filePath);
            // The first call in the process seeds the stamp from the file's lastModified, or from
            // now when there is no file yet.
            if (logFileStamp <= 0) {
                if (logFile == null || !logFile.exists()) {
                    logFileStamp = System.currentTimeMillis();
                } else {
                    logFileStamp = logFile.lastModified();
                }
            }

            // Once more than 86,400,000 ms have passed since the stamp, e.g. a file last written
            // 25 hours ago, the file is deleted and the stamp restarts at now.
            if (System.currentTimeMillis() - logFileStamp > 24*60*60*1000 && logFile.exists()) {
                logFile.delete();
                logFileStamp = System.currentTimeMillis();
            }

            OutputStream writer = null;
            if (writer == null) {
                try {
                    // Opened in append mode and closed after each line, so every call reopens the
                    // file.
                    writer = new FileOutputStream(filePath, true);
                } catch (FileNotFoundException e) {
                    LogHelper.e(tag, "", e);
                }
            }

            if (writer != null) {
                try {
                    // Each line is "timestamp tag msg" ending in a newline; an empty tag also
                    // drops the timestamp but both spaces remain, e.g. "  hello". getBytes uses
                    // the platform default charset.
                    if (!TextUtils.isEmpty(tag)){
                        date.setTime(System.currentTimeMillis());
                        writer.write(longDateFormat.format(date).getBytes());
                    }
                    writer.write(SLIPER);
                    if (!TextUtils.isEmpty(tag)) {
                        writer.write(tag.getBytes());
                    }
                    writer.write(SLIPER);
                    if (!TextUtils.isEmpty(msg)) {
                        writer.write(msg.getBytes());
                    }
                    writer.write("\n".getBytes());
                } catch (IOException e) {
                    LogHelper.e(tag, "", e);
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                            writer = null;
                        }
                    } catch (IOException e) {
                        LogHelper.e(tag, "", e);
                    }
                }
            }
        }
    }

	/**
	 * Uses msg as both tag and text and attaches a new Exception so the caller's stack is printed
	 * at WARN level.
	 */
	public static void getTraces(String msg) {
		w(msg, msg, new Exception(msg));
	}

	public static int i(String tag, String msg) {
		return (filter > INFO) ? 0 : Log.i(tag, msg);
	}

	public static int i(String tag, String msg, Throwable tr) {
		return (filter > INFO) ? 0 : Log.i(tag, msg, tr);
	}

	public static boolean isDebug() {
		return filter <= DEBUG;
	}

	/**
	 * The tag is ignored, and only the level is compared with filter.
	 */
	public static boolean isLoggable(String tag, int level) {
		return filter <= level;
	}

	// Logs the text in chunks of at most 3000 chars; returns the result of the last Log.d call.
	private static int logLd(String tag, String text) {
		int result = 0;
		final int len = text.length();
		// For a length of 7000 the chunks are [0,3000), [3000,6000) and [6000,7000), and the loop
		// stops when start reaches end at 7000; empty text makes no call and returns 0.
		int start = 0, end = len > 3000 ? 3000 : len;
		while (start < end) {
			result = Log.d(tag, text.substring(start, end));
			start = end;
			end += (len - start) > 3000 ? 3000 : (len - start);
		}
		return result;
	}

	/**
	 * Logs frames in the order getStackTrace returns them, starting from index 0.
	 */
	public static void printStackTrace(String TAG) {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		for (int i = 0; i < ste.length; i++) {
			d(TAG, i + ":" + ste[i]);
		}
	}

	/**
	 * index must be non-negative; an index at or past the stack length logs "index invalid"
	 * instead.
	 */
	public static void printStackTrace(String TAG, int index) {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		if (index < ste.length) {
			for (int i = index; i < ste.length; i++) {
				d(TAG, i + ":" + ste[i]);
			}
		} else {
			d(TAG, "index invalid");
		}
	}

	/**
	 * index2 is inclusive and is clamped to the last frame, e.g. with 20 frames, 3 and 5 print
	 * frames 3 to 5, while 3 and 30 print frames 3 to 19.
	 */
	public static void printStackTrace(String TAG, int index1, int index2) {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		if (index1 < ste.length) {
			int index2Real = ste.length;
			if (index2 < ste.length) {
				index2Real = index2 + 1;
			}
			for (int i = index1; i < index2Real; i++) {
				d(TAG, i + ":" + ste[i]);
			}
		} else {
			d(TAG, "index invalid");
		}
	}

	/**
	 * Takes effect for later calls on all threads, and ASSERT or above silences every level up to
	 * ERROR.
	 */
	public static void setFilter(int filter) {
		LogHelper.filter = filter;
	}

	public static int v(String tag, String msg) {
		return (filter > VERBOSE) ? 0 : Log.v(tag, msg);
	}

	public static int v(String tag, String msg, Throwable tr) {
		return (filter > VERBOSE) ? 0 : Log.v(tag, msg, tr);
	}

	public static int w(String tag, String msg) {
		return (filter > WARN) ? 0 : Log.w(tag, msg);
	}

	public static int w(String tag, String msg, Throwable tr) {
		return (filter > WARN) ? 0 : Log.w(tag, msg, tr);
	}
}
