/*
 * Reads a per-slot device id from a multi-SIM utility object. The object is obtained once in the
 * constructor by calling a static getDefault(Context) through reflection.
 */
package com.lenovo.lsf.device2;

import android.content.Context;

public class MultiSimIdSource extends FallbackIdSource
{
  private Object multiSimUtils = null;

  public MultiSimIdSource(Context context, IdSource delegate)
  {
    super(delegate);
    multiSimUtils = Reflect.invokeStatic("android.provider.MultiSIMUtils", "getDefault", new Class[]{Context.class}, new Object[]{context});
  }

  private Object callMethod(String method, int slotId)
  {
    Object ret = null;
    // Without the utility object, or on any failure, the result is null, so getId falls back to
    // the delegate.
    if(multiSimUtils != null) {
    	try {
    		ret = Reflect.invokeMethod(multiSimUtils, method, new Class[]{Integer.TYPE}, slotId);
    	} catch (Exception e) {
    	}
    }
    return ret;
  }

  @Override
  public String readId(int n)
  {
    return (String)callMethod("getDeviceId", n);
  }
}
