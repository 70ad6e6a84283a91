package com.lenovo.lsf.device2;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NullIdSource extends FallbackIdSource
{
  private TelephonyManager telephony = null;

  public NullIdSource(Context paramContext, IdSource paramIdSource)
  {
    super(paramIdSource);
    this.telephony = ((TelephonyManager)paramContext.getSystemService("phone"));
  }

  @Override
  protected String readId(int paramInt)
  {
    // Never yields an id, so every call passes to the delegate.
    return IdConstants.EMPTY;
  }
}
