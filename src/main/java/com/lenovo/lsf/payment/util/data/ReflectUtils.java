/*
 * Reflection helpers that find and call methods by name. Every exception becomes false or null, so
 * callers cannot tell a missing method from one that returned null.
 */
package com.lenovo.lsf.payment.util.data;

import java.lang.reflect.Method;

public class ReflectUtils
{
  public static boolean hasMethod(Class<?> clazz, String methodName)
  {
    try
    {
      // Only methods declared on this exact class are searched, not inherited ones, and the match
      // is by name alone with parameter types ignored.
      Method[] methods = clazz.getDeclaredMethods();
      int i = methods.length;
      int j = 0;
      while (j < i)
      {
        if (methodName.equals(methods[j].getName()))
          return true;
        j++;
      }
    }
    catch (Exception e)
    {
    }
    return false;
  }

  public static Object invoke(Object target, String methodName, Class<?>[] argTypes, Object... args)
  {
    try
    {
      return target.getClass().getMethod(methodName, argTypes).invoke(target, args);
    }
    catch (Exception e)
    {
    }
    return null;
  }

  public static Object invokeClass(String className, String methodName, Class<?>[] argTypes, Object... args)
  {
    Object result = null;
    try
    {
      Class clazz = Class.forName(className);
      if (hasMethod(clazz, methodName))
        result = clazz.getMethod(methodName, argTypes).invoke(clazz, args);
      return result;
    }
    catch (Exception e)
    {
    }
    return null;
  }
}
