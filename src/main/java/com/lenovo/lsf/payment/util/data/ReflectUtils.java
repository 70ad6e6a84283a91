package com.lenovo.lsf.payment.util.data;

import java.lang.reflect.Method;

public class ReflectUtils
{
  public static boolean hasMethod(Class<?> paramClass, String paramString)
  {
    boolean bool = false;
    try
    {
      Method[] arrayOfMethod = paramClass.getDeclaredMethods();
      int i = arrayOfMethod.length;
      int j = 0;
      while (j < i)
      {
        if (paramString.equals(arrayOfMethod[j].getName()))
          return true;
        j++;
      }
    }
    catch (Exception localException)
    {
    }
    return bool;
  }

  public static Object invoke(Object paramObject, String paramString, Class<?>[] paramArrayOfClass, Object... paramArrayOfObject)
  {
    Object localObject = null;
    try
    {
      localObject = paramObject.getClass().getMethod(paramString, paramArrayOfClass).invoke(paramObject, paramArrayOfObject);
      return localObject;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  public static Object invokeClass(String paramString1, String paramString2, Class<?>[] paramArrayOfClass, Object... paramArrayOfObject)
  {
    Object localObject = null;
    try
    {
      Class localClass = Class.forName(paramString1);
      if (hasMethod(localClass, paramString2))
        localObject = localClass.getMethod(paramString2, paramArrayOfClass).invoke(localClass, paramArrayOfObject);
      return localObject;
    }
    catch (Exception localException)
    {
    }
    return null;
  }
}
