/*
 * Ends the id fallback chain. It has no delegate and reads the telephony device id for slot 0
 * only. Any other slot, or a null Context, gives the empty value.
 */
package com.lenovo.lsf.device2;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

public class DeviceIdSource extends FallbackIdSource
{
  TelephonyManager telephony = null;
  CellLocation cellLocation = null;

  public DeviceIdSource(Context context)
  {
    super(null);
    if (context != null)
      this.telephony = ((TelephonyManager)context.getSystemService("phone"));
  }

  @Override
  protected String readId(int slot)
  {
    return (slot != 0) || (this.telephony == null) ? IdConstants.EMPTY : this.telephony.getDeviceId();
  }
}
