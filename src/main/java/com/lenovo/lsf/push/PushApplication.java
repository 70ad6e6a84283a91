package com.lenovo.lsf.push;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PushApplication extends Application
{
  static Thread checkerThread = null;
  private static boolean logEnabled = false;
  private static volatile boolean dataRunning = false;

  public static boolean isDataRunning()
  {
    return dataRunning;
  }

  public static void setDataRunning(boolean running)
  {
    dataRunning = running;
  }

  public static boolean isBackgroundDataEnable(Context paramContext)
  {
    boolean bool1 = true;
    try
    {
      NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
      if ((localNetworkInfo != null) && (localNetworkInfo.getType() == 1))
      {
        PushLogger.log(paramContext, LogLevel.INFO, "PushApplication.isBackgroundDataEnable", "return true in wifi network");
        return true;
      }
      Object localObject = Class.forName("android.os.SystemProperties").getMethod("get", new Class[] { String.class, String.class }).invoke(null, new Object[] { "persist.backgrounddata.enable", null });
      PushLogger.log(paramContext, LogLevel.INFO, "PushApplication.isBackgroundDataEnable", "persist.backgrounddata.enable=" + localObject);
      if ("false".equals(localObject))
      {
        PushLogger.log(paramContext, LogLevel.INFO, "PushApplication.isBackgroundDataEnable", "return false in mobile network");
        return false;
      }
    }
    catch (Exception localException)
    {
      PushLogger.log(paramContext, LogLevel.ERROR, "PushApplication.isBackgroundDataEnable", "Error : " + localException);
    }
    PushLogger.log(paramContext, LogLevel.INFO, "PushApplication.isBackgroundDataEnable", "return true in mobile network");
    return bool1;
  }

  public static boolean isCTA(Context paramContext)
  {
    try
    {
      Object localObject = Class.forName("android.os.SystemProperties").getMethod("get", new Class[] { String.class, String.class }).invoke(null, new Object[] { "ro.lenovo.cta", null });
      PushLogger.log(paramContext, LogLevel.INFO, "PushApplication.isCTA", "ro.lenovo.cta=" + localObject);
      if ("true".equals(localObject))
      {
        PushLogger.logMessage(paramContext, "CTA: true");
        PushLogger.log(paramContext, LogLevel.INFO, "PushApplication.isCTA", "return true");
        return true;
      }
    }
    catch (Exception localException)
    {
      PushLogger.log(paramContext, LogLevel.ERROR, "PushApplication.isCTA", "Error : " + localException);
    }
    PushLogger.log(paramContext, LogLevel.INFO, "PushApplication.isCTA", "return false");
    return false;
  }

  public static boolean isLogEnabled()
  {
    return logEnabled;
  }

  public static void resetDayPollCount(Context paramContext, boolean paramBoolean)
  {
    String str1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("day_poll_count_share_preferences", Context.MODE_PRIVATE);
    String str2 = localSharedPreferences.getString("last_clean_day_poll_count_date", "");
    if ((paramBoolean) || (!str2.equals(str1)))
    {
      PushLogger.log(paramContext, LogLevel.INFO, "PushApplication.resetDayPollCount", "currentDate:" + str1 + ",lastPollDate:" + str2 + ", clean day poll count.");
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      localEditor.putLong("day_poll_count", 0L);
      localEditor.putString("last_clean_day_poll_count_date", str1);
      localEditor.commit();
      return;
    }
    PushLogger.log(paramContext, LogLevel.INFO, "PushApplication.resetDayPollCount", "currentDate:" + str1 + ",lastPollDate:" + str2 + " same day, discard clean day poll count !!!");
  }

  public static void setLogEnabled(Context paramContext, boolean paramBoolean)
  {
    paramContext.getSharedPreferences("pushlog", Context.MODE_PRIVATE).edit().putBoolean("enablelog", paramBoolean).commit();
    logEnabled = paramBoolean;
    PushLogger.log(paramContext, LogLevel.DEBUG, "PushApplication.setEnableLog", "ENABLELOG:" + logEnabled);
  }

  public static synchronized void startMemoryChecker(Context paramContext)
  {
    // The memory checker (MemoryCheckThread) never starts: its condition was constant false.
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    logEnabled = getSharedPreferences("pushlog", Context.MODE_PRIVATE).getBoolean("enablelog", false);
  }
}
