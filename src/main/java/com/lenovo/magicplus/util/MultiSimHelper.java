/*
 * Reaches a multi-SIM helper class looked up by name at run time through reflection. If the class
 * or its getDefault factory can't be found or called, the helper stays unavailable and listener
 * registration does nothing. One instance is created lazily and reused.
 */
package com.lenovo.magicplus.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MultiSimHelper{
	
	private static MultiSimHelper instance = null;
	private Context context;
	private boolean available = false;
	private Object helper = null;
	private Class<?> helperClass = null;
	
	private MultiSimHelper(Context context){
		this.context = context;
		try {
			helperClass = Class.forName("android.provider.MultiSIMUtils");
			if (null != helperClass){
				Method getDefaultMethod = helperClass.getMethod("getDefault", Context.class);
				// getDefault is static, so invoke gets null as its target. Any exception during
				// the lookup leaves available false.
				helper = getDefaultMethod.invoke(null, context);
				available = true;
			}
		} catch (Exception e) {
			Log.i("MultiSIMUtils", "android.provider.MultiSIMUtils class not found");
			Log.i("MultiSIMUtils", e.toString());
		}
	}
	
	public static MultiSimHelper getInstance(Context context){
		if (null == instance){
			// The context from the first call is kept for the whole life of the instance.
			instance = new MultiSimHelper(context);
		}
		return instance;
	}
	
	public void registerDualCardListener(PhoneStateListener listener, int events, int cardType){
		if (null != helperClass && null != helper){
			try {
				// The method is looked up again on each call. Reflection failures are only logged,
				// so a failed registration is silent to the caller.
				Method registMethod = helperClass.getMethod("registDualCardPhoneState", PhoneStateListener.class, int.class, int.class);
				registMethod.invoke(helper, listener, events, cardType);
			} catch (IllegalArgumentException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (IllegalAccessException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (InvocationTargetException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (NoSuchMethodException e) {
				Log.i("MultiSIMUtils", e.toString());
			}
		}
	}
	
	public boolean isAvailable(){
		return available;
	}

}
