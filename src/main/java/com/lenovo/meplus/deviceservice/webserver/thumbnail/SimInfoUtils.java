/*
 * Inspects the nested SIMInfo class of android.provider.Telephony through reflection. It either
 * finds one of that class's public fields by name or fetches and logs the list returned by its
 * static getAllSIMList(Context). Both methods reload the class on every call and store it in the
 * shared static simInfoClass, and both return null instead of throwing when reflection fails.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SimInfoUtils {
	private static Class<?> simInfoClass = null;

	/**
	 * Logs each public field name it checks and returns the first field whose name equals name
	 * exactly. It returns null when no field matches or the class cannot be loaded.
	 */
	public static Field findSimInfoField(String name) {
		final String methodName = "android.provider.Telephony$SIMInfo";
		try {
			simInfoClass = Class.forName(methodName);
			Field[] fields = simInfoClass.getFields();
			for (int i=0; i<fields.length; i++) {
				Log.d("MTKMultiSIMUtils", fields[i].getName());
				if (fields[i].getName().equals(name)) {
					return fields[i];
				}
			}
		} catch (Exception e) {
			Log.i("MTKMultiSIMUtils", methodName);
			Log.i("MTKMultiSIMUtils", e.toString());
		}
		return null;
	}

	public static List<Object> getAllSimList(Context context) {
		List<Object> simInfos = null;
		final String methodName = "android.provider.Telephony$SIMInfo";
		try {
			simInfoClass = Class.forName(methodName);
			Log.i("MTKMultiSIMUtils", "getAllSIMList " + (simInfoClass != null));
			if (simInfoClass != null) {
				final String argName = "getAllSIMList";
				Method method = simInfoClass.getMethod(argName, new Class[] { Context.class });
				simInfos = (List<Object>) method.invoke(null, new Object[] { context });
				Field[] fields = simInfoClass.getFields();
				for (int i=0; i<fields.length; i++) {
					Log.i("MTKMultiSIMUtils", fields[i].getName());
				}
				// For each item, logs the slot, color, display name and SIM id as values, but logs
				// the number and ICC id only as set or not set.
				for (int i=0; i<simInfos.size(); i++) {
					Log.i("MTKMultiSIMUtils", "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					Object simInfo = simInfos.get(i);
					Log.i("MTKMultiSIMUtils", i + ", slot = " + simInfo.getClass().getField("mSlot").get(simInfo));
					Log.i("MTKMultiSIMUtils", i + ", mColor = " + simInfo.getClass().getField("mColor").get(simInfo));
					Log.i("MTKMultiSIMUtils", i + ", mDisplayName = " + simInfo.getClass().getField("mDisplayName").get(simInfo));
					Log.i("MTKMultiSIMUtils", i + ", mNumber set = " + (simInfo.getClass().getField("mNumber").get(simInfo) != null));
					Log.i("MTKMultiSIMUtils", i + ", mSimId = " + simInfo.getClass().getField("mSimId").get(simInfo));
					Log.i("MTKMultiSIMUtils", i + ", mICCId set = " + (simInfo.getClass().getField("mICCId").get(simInfo) != null));
				}
			}
		} catch (Exception e) {
			Log.i("MTKMultiSIMUtils", methodName);
			Log.i("MTKMultiSIMUtils", e.toString());
			// Any failure, including one missing field on a single item, throws away the whole
			// list, so null is returned even after getAllSIMList succeeded.
			simInfos = null;
		}
		return simInfos;
	}

}
