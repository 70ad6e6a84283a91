/*
 * Static synchronized accessors for two push switches. The leapp URI status lives in the
 * system-wide Settings.System table as 1 or 0, and the notification status lives in the app's
 * private lsf_notif_status preferences. Both read as enabled when never written.
 */
package com.lenovo.lsf.push;

import android.content.Context;
import android.provider.Settings;

public class PushSDK
{
  public static final String APPID = "sid";
  public static final String LSF_LEAPP_URI = "lsf_leapp_uri";
  private static final String LSF_NOTIF_STATUS = "lsf_notif_status";
  public static final String PACKAGE_NAME = "package_name";
  public static final String REALTIME_LEVEL = "realtime_level";
  public static final String RECEIVER_NAME = "receiver_name";

  /**
   * Private constructor; only the static members are used.
   */
  private PushSDK()
  {
  }

  public static synchronized boolean getLeappUriStatus(Context context)
  {
    // The default of 1 makes an unset value read as true; any stored value other than 1, such as 0
    // or 2, reads as false.
    int value = Settings.System.getInt(context.getContentResolver(), "lsf_leapp_uri", 1);
    if (value == 1)
      return true;
    return false;
  }

  public static synchronized boolean getNotifStatus(Context context)
  {
    return context.getSharedPreferences("lsf_notif_status", Context.MODE_PRIVATE).getBoolean("lsf_notif_status", true);
  }

  public static synchronized void setLeappUriStatus(Context context, boolean enabled)
  {
    int value;
    if (enabled)
      value = 1;
    else
      value = 0;
    Settings.System.putInt(context.getContentResolver(), "lsf_leapp_uri", value);
  }

  public static synchronized void setNotifStatus(Context context, boolean enabled)
  {
    context.getSharedPreferences("lsf_notif_status", Context.MODE_PRIVATE).edit().putBoolean("lsf_notif_status", enabled).commit();
  }
}
