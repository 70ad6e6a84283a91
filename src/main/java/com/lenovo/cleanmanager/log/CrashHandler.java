/*
 * Installs itself as the process-wide default uncaught-exception handler on construction and
 * remembers the handler that was there before. When a thread dies from an uncaught exception, it
 * calls saveCrashInfo and logs anything that call throws. It then passes the thread and exception
 * on to the previous handler, if there was one.
 */
package com.lenovo.cleanmanager.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String Tag = "FeedbackClient";
    private Thread.UncaughtExceptionHandler myUncaughtExceptionHandler;

    public CrashHandler() {
        // The previous handler must be read before setDefaultUncaughtExceptionHandler runs; in the
        // other order this field would point to this object and uncaughtException would recurse.
        this.myUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        Log.i(Tag, "CrashHandler start");
    }

    private String getStackTrace(Throwable th) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        Throwable cause = th;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        final String stacktraceAsString = result.toString();
        printWriter.close();
        return stacktraceAsString;
    }

    private void saveCrashInfo(Throwable throwable) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            saveCrashInfo(throwable);
        } catch (Exception e) {
            Log.e(Tag, "CrashHandler catch exception ", e);
        }

        if (this.myUncaughtExceptionHandler != null)
            this.myUncaughtExceptionHandler.uncaughtException(thread, throwable);
    }
}
