/*
 * Calls methods by name through reflection, returning null instead of throwing when a class or
 * method is not found or the call fails. invokeClass first uses hasMethod to check that the class
 * declares a method with that name, then looks up the public method with the given parameter
 * types.
 */
package com.lenovo.lsf.account.sdac;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtils
{
    /**
     * Checks only methods declared by the class itself, of any visibility; overloads match by name
     * alone.
     */
    public static boolean hasMethod(Class<?> clz, String name)
    {
        try
        {
            Method[] arrayOfMethod = clz.getDeclaredMethods();
            for (Method item : arrayOfMethod)
            {
                if (name.equals(item.getName()))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * getMethod finds public methods only, inherited ones included; a null result means either a
     * failure or a method that returned null or void.
     */
    public static Object invoke(Object obj, String methodName, Class<?>[] argsTypes,
            Object... args)
    {
        try
        {
            Method method = obj.getClass().getMethod(methodName, argsTypes);
            Log.i("yisong", "reflect has tis method!!");
            return method.invoke(obj, args);
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * The Class object is passed as the receiver, which invoke ignores for static methods; for an
     * instance method the call throws and null is returned. The method must be both declared by
     * the class and public.
     */
    public static Object invokeClass(String className, String methodName, Class<?>[] argsTypes, Object... args)
    {
        try
        {
            Class<?> obj = Class.forName(className);
            if (hasMethod(obj, methodName))
            {
                Method method = obj.getMethod(methodName, argsTypes);
                return method.invoke(obj, args);
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }
}
