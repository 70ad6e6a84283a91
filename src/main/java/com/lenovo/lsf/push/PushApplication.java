/*
 * Application class that holds process-wide push flags. These are a log switch persisted in the
 * pushlog preferences and loaded in onCreate, a volatile data-running flag, and the checker thread
 * reference cleared by MemoryCheckThread. Static helpers read system properties by reflection to
 * decide whether background data is allowed and whether the device is a CTA build. A daily poll
 * counter is zeroed once per calendar day.
 */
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
  /**
   * Cached copy of the enablelog preference, loaded in onCreate and updated by setLogEnabled.
   */
  private static boolean logEnabled = false;
  /**
   * Volatile, so a change made on one thread is seen by readers on other threads.
   */
  private static volatile boolean dataRunning = false;

  public static boolean isDataRunning()
  {
    return dataRunning;
  }

  public static void setDataRunning(boolean running)
  {
    dataRunning = running;
  }

  public static boolean isBackgroundDataEnable(Context context)
  {
    try
    {
      NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
      // Wi-Fi always allows background data; any other network, or no active network, falls
      // through to the property check.
      if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI))
      {
        PushLogger.log(context, LogLevel.INFO, "PushApplication.isBackgroundDataEnable", "return true in wifi network");
        return true;
      }
      // SystemProperties is a hidden platform class, so get(key, default) is called reflectively.
      // With a null default, a missing property yields null, which is not "false", so the method
      // returns true.
      Object value = Class.forName("android.os.SystemProperties").getMethod("get", new Class[] { String.class, String.class }).invoke(null, new Object[] { "persist.backgrounddata.enable", null });
      PushLogger.log(context, LogLevel.INFO, "PushApplication.isBackgroundDataEnable", "persist.backgrounddata.enable=" + value);
      // Only the exact string "false" disables background data on a non-Wi-Fi network.
      if ("false".equals(value))
      {
        PushLogger.log(context, LogLevel.INFO, "PushApplication.isBackgroundDataEnable", "return false in mobile network");
        return false;
      }
    }
    catch (Exception e)
    {
      // Any reflection or lookup failure is logged and treated as enabled.
      PushLogger.log(context, LogLevel.ERROR, "PushApplication.isBackgroundDataEnable", "Error : " + e);
    }
    PushLogger.log(context, LogLevel.INFO, "PushApplication.isBackgroundDataEnable", "return true in mobile network");
    return true;
  }

  public static boolean isCTA(Context context)
  {
    try
    {
      // This is the same reflective lookup as above. Only the exact value "true" returns true; a
      // missing property or any failure returns false.
      Object value = Class.forName("android.os.SystemProperties").getMethod("get", new Class[] { String.class, String.class }).invoke(null, new Object[] { "ro.lenovo.cta", null });
      PushLogger.log(context, LogLevel.INFO, "PushApplication.isCTA", "ro.lenovo.cta=" + value);
      if ("true".equals(value))
      {
        PushLogger.logMessage(context, "CTA: true");
        PushLogger.log(context, LogLevel.INFO, "PushApplication.isCTA", "return true");
        return true;
      }
    }
    catch (Exception e)
    {
      PushLogger.log(context, LogLevel.ERROR, "PushApplication.isCTA", "Error : " + e);
    }
    PushLogger.log(context, LogLevel.INFO, "PushApplication.isCTA", "return false");
    return false;
  }

  public static boolean isLogEnabled()
  {
    return logEnabled;
  }

  public static void resetDayPollCount(Context context, boolean force)
  {
    // Dates are compared as yyyy-MM-dd strings in local time. A stored date equal to today's skips
    // the reset unless force is true, and an empty stored value never equals today, so the first
    // call always resets.
    String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    SharedPreferences prefs = context.getSharedPreferences("day_poll_count_share_preferences", Context.MODE_PRIVATE);
    String lastPollDate = prefs.getString("last_clean_day_poll_count_date", "");
    if ((force) || (!lastPollDate.equals(currentDate)))
    {
      PushLogger.log(context, LogLevel.INFO, "PushApplication.resetDayPollCount", "currentDate:" + currentDate + ",lastPollDate:" + lastPollDate + ", clean day poll count.");
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("day_poll_count", 0L);
      editor.putString("last_clean_day_poll_count_date", currentDate);
      // commit writes synchronously, so the zeroed count and the new date are stored before the
      // method returns.
      editor.commit();
      return;
    }
    PushLogger.log(context, LogLevel.INFO, "PushApplication.resetDayPollCount", "currentDate:" + currentDate + ",lastPollDate:" + lastPollDate + " same day, discard clean day poll count !!!");
  }

  public static void setLogEnabled(Context context, boolean enabled)
  {
    // The preference is written along with the in-memory flag, because onCreate reloads the flag
    // from this preference on the next start.
    context.getSharedPreferences("pushlog", Context.MODE_PRIVATE).edit().putBoolean("enablelog", enabled).commit();
    logEnabled = enabled;
    PushLogger.log(context, LogLevel.DEBUG, "PushApplication.setEnableLog", "ENABLELOG:" + logEnabled);
  }

  public static synchronized void startMemoryChecker(Context context)
  {
    // The memory checker (MemoryCheckThread) never starts: its condition was constant false.
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Restores the switch saved by setLogEnabled, defaulting to off when it was never set.
    logEnabled = getSharedPreferences("pushlog", Context.MODE_PRIVATE).getBoolean("enablelog", false);
  }
}
