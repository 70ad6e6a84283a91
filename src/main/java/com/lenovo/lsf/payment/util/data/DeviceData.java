/*
 * Resolves a device identifier for one SIM slot: it tries the multi-SIM helper first, then a
 * hidden per-slot telephony method called by reflection, and finally the plain telephony device
 * id.
 */
package com.lenovo.lsf.payment.util.data;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.device.MultiSimDeviceInfo;

public class DeviceData
{
  public static String getIMEI(Context context, int slot)
  {
    MultiSimDeviceInfo deviceInfo = MultiSimDeviceInfo.getInstance(context);
    String id = deviceInfo.getDeviceId(slot);
    TelephonyManager telephony = (TelephonyManager)context.getSystemService("phone");
    if ((id == null) || (id.length() == 0))
    {
      // MediaTek dual-SIM devices expose the per-slot id through a hidden method
      try
      {
        id = (String)ReflectUtils.invoke(telephony, "getDeviceIdGemini", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(slot) });
      }
      catch (Exception e)
      {
      }
    }
    // An empty string counts as missing, so the default id is returned whenever both per-slot
    // lookups give null or empty.
    if ((id != null) && (id.length() != 0))
      return id;
    return telephony.getDeviceId();
  }
}
