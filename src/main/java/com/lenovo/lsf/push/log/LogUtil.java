package com.lenovo.lsf.push.log;

import android.content.Context;

/** The push log under the name LogUtil. */
public class LogUtil extends PushLogger
{
  public static void init(Context context)
  {
    debug(context, "LogUtil.init", "log enabled=" + isLogEnabled(context));
  }

  public static void warn(Context context, String tag, String msg)
  {
    log(context, LogLevel.WARNING, tag, msg);
  }

  public static void logInfo(Context context, String tag, String msg)
  {
    log(context, LogLevel.INFO, tag, msg);
  }

  /** Records a key event under the given key (e.g. "keyPushLog"). */
  public static void record(Context context, String key, String msg)
  {
    log(context, LogLevel.INFO, key, msg);
  }
}
