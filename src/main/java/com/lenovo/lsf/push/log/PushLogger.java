package com.lenovo.lsf.push.log;

import android.content.Context;
import android.util.Log;

/** Push log: written to logcat while the "pushlog" switch (LOG_CONTROL, PushApplication.setLogEnabled) is on. */
public class PushLogger
{
  static final String TAG = "PushLog";

  public static boolean isLogEnabled(Context context)
  {
    return context != null && context.getSharedPreferences("pushlog", Context.MODE_PRIVATE).getBoolean("enablelog", false);
  }

  public static void log(Context context, LogLevel level, String tag, String msg)
  {
    if (!isLogEnabled(context))
      return;
    String text = "[" + tag + "] " + msg;
    switch (level)
    {
    case DEBUG:
      Log.d(TAG, text);
      break;
    case WARNING:
      Log.w(TAG, text);
      break;
    case ERROR:
      Log.e(TAG, text);
      break;
    default:
      Log.i(TAG, text);
    }
  }

  public static void log(Context context, String tag, String msg)
  {
    log(context, LogLevel.INFO, tag, msg);
  }

  public static void log(Context context, String msg)
  {
    log(context, LogLevel.INFO, TAG, msg);
  }

  public static void logWithLevel(Context context, LogLevel level, String tag, String msg)
  {
    log(context, level, tag, msg);
  }

  public static void debug(Context context, String tag, String msg)
  {
    log(context, LogLevel.DEBUG, tag, msg);
  }

  public static void info(Context context, String tag, String msg)
  {
    log(context, LogLevel.INFO, tag, msg);
  }

  public static void error(Context context, String tag, String msg)
  {
    log(context, LogLevel.ERROR, tag, msg);
  }

  public static void logError(Context context, String tag, String msg)
  {
    log(context, LogLevel.ERROR, tag, msg);
  }

  /** Key engine events ("Engine T: is connected"). */
  public static void logMessage(Context context, String msg)
  {
    log(context, LogLevel.INFO, "PushMessage", msg);
  }

  public static void logMessage(Context context, String tag, String msg)
  {
    log(context, LogLevel.INFO, tag, msg);
  }
}
