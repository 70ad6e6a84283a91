/*
 * Always returns the empty value, so every getId call passes straight through to its delegate.
 */
package com.lenovo.lsf.device2;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NullIdSource extends FallbackIdSource
{
  private TelephonyManager telephony = null;

  public NullIdSource(Context context, IdSource delegate)
  {
    super(delegate);
    this.telephony = ((TelephonyManager)context.getSystemService("phone"));
  }

  @Override
  protected String readId(int slot)
  {
    return IdConstants.EMPTY;
  }
}
