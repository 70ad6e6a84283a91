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

  private PushSDK()
  {
  }

  public static synchronized boolean getLeappUriStatus(Context paramContext)
  {
    int i = Settings.System.getInt(paramContext.getContentResolver(), "lsf_leapp_uri", 1);
    if (i == 1)
      return true;
    return false;
  }

  public static synchronized boolean getNotifStatus(Context paramContext)
  {
    boolean bool = paramContext.getSharedPreferences("lsf_notif_status", Context.MODE_PRIVATE).getBoolean("lsf_notif_status", true);
    return bool;
  }

  public static synchronized void setLeappUriStatus(Context paramContext, boolean paramBoolean)
  {
    int i;
    if (paramBoolean)
      i = 1;
    else
      i = 0;
    Settings.System.putInt(paramContext.getContentResolver(), "lsf_leapp_uri", i);
  }

  public static synchronized void setNotifStatus(Context paramContext, boolean paramBoolean)
  {
    paramContext.getSharedPreferences("lsf_notif_status", Context.MODE_PRIVATE).edit().putBoolean("lsf_notif_status", paramBoolean).commit();
  }
}
