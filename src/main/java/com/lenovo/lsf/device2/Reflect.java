/*
 * Calls methods by name through reflection. It returns null instead of throwing when the class,
 * the method or the call fails.
 */
package com.lenovo.lsf.device2;

import java.lang.reflect.Method;

public class Reflect
{
	public static Object invokeMethod(Object object, String methodName, Class<?>[] argsType, Object... argsValue) {
		try {

			// hasMethod looks only at declared methods, so an inherited public method is skipped
			// even though getMethod would find it.
			if (hasMethod(object.getClass(), methodName)) {
				Class clazz = object.getClass();
				Method method = clazz.getMethod(methodName, argsType);
				Object result = method.invoke(object, argsValue);
				return result;
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static Object invokeStatic(String className, String methodName, Class<?>[] argsType, Object... argsValue) {
		try {

			Class c = Class.forName(className);
			if (hasMethod(c, methodName)) {
				Method method = c.getMethod(methodName, argsType);
				// The Class object is passed as the receiver, which invoke ignores for a static
				// method.
				Object result = method.invoke(c, argsValue);
				return result;
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static boolean hasMethod(Class<?> c, String methodName) {
		try {
			// This matches by name only. Parameter types are checked later by getMethod.
			Method[] methods = c.getDeclaredMethods();
			for (Method m : methods) {
				String name = m.getName();
				if (methodName.equals(name)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
		}
		return false;
	}
}
