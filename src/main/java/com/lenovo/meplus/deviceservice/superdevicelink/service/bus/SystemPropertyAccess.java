/*
 * Reaches the hidden android.os.SystemProperties class through reflection. A static block looks up
 * its get and set methods once, and getProperty and setProperty then invoke them statically.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyAccess {

	private static Method getMethod;
	private static Method setMethod;
	private static String tag = "SysProp";

	static {
		try {
			Class<?> sysPropClass = Class.forName("android.os.SystemProperties");
			Method[] methods = sysPropClass.getMethods();
			Log.e(tag, "Methods are: ");
			// Every public method is logged at error level. The two-argument get is kept, while
			// for set the last method named "set" in getMethods order wins, whatever its arity.
			for (Method m : methods) {
				Log.e(tag, "\t" + m);
				String methodName = m.getName();
				if (methodName.equals("get") && m.getParameterTypes().length == 2) {
					getMethod = m;
				} else if (methodName.equals("set")) {
					setMethod = m;
				}
			}
		} catch (ClassNotFoundException e) {
			// If the class is absent, both fields stay null, and the catch blocks below do not
			// cover the NullPointerException that invoke then raises.
			e.printStackTrace();
		}
	}

	public static String getProperty(String key, String init) {
		// The default is returned unchanged when the reflective call throws one of the caught
		// exceptions.
		String ret = init;
		try {
			ret = (String) getMethod.invoke(null, key, init);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void setProperty(String key, String val) {
		try {
			setMethod.invoke(null, key, val);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
