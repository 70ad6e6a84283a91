package com.lenovo.lsf.payment.util.data;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.device.MultiSimDeviceInfo;

public class DeviceData
{
  public static String getIMEI(Context paramContext, int paramInt)
  {
    MultiSimDeviceInfo localObject = MultiSimDeviceInfo.getInstance(paramContext);
    String str = localObject.getDeviceId(paramInt);
    TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
    if ((str == null) || (str.length() == 0))
    {
      // MediaTek dual-SIM devices expose the per-slot id through a hidden method
      try
      {
        str = (String)ReflectUtils.invoke(localTelephonyManager, "getDeviceIdGemini", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(paramInt) });
      }
      catch (Exception localException)
      {
      }
    }
    if ((str != null) && (str.length() != 0))
      return str;
    return localTelephonyManager.getDeviceId();
  }
}
