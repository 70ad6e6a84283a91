package com.lenovo.lsf.device2;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GeminiIdSource extends FallbackIdSource
{
  private TelephonyManager telephony = null;

  public GeminiIdSource(Context paramContext, IdSource paramIdSource)
  {
    super(paramIdSource);
    this.telephony = ((TelephonyManager)paramContext.getSystemService("phone"));
  }


	@Override
	protected String readId(int paramInt) {
		String str = IdConstants.EMPTY;
		try {
			// Calls the dual-SIM getDeviceIdGemini(int) by reflection; where it is absent, null
			// comes back and the delegate is tried.
			str = (String) Reflect.invokeMethod(this.telephony, "getDeviceIdGemini",
					new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(paramInt) });
		} catch (Exception localException) {
		}
		return str;
	}
}
