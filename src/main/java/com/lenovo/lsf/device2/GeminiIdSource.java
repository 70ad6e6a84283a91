/*
 * Reads a per-slot device id by calling getDeviceIdGemini(int) on the telephony manager through
 * reflection.
 */
package com.lenovo.lsf.device2;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GeminiIdSource extends FallbackIdSource
{
  private TelephonyManager telephony = null;

  public GeminiIdSource(Context context, IdSource delegate)
  {
    super(delegate);
    this.telephony = ((TelephonyManager)context.getSystemService("phone"));
  }


	@Override
	protected String readId(int slot) {
		String str = IdConstants.EMPTY;
		try {
			// Null when the method is absent or the call fails, which passes the slot on to the
			// delegate.
			str = (String) Reflect.invokeMethod(this.telephony, "getDeviceIdGemini",
					new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(slot) });
		} catch (Exception e) {
		}
		return str;
	}
}
