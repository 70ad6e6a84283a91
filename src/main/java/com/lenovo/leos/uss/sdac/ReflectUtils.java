/*
 * Reflection helpers that look up or call methods by name, swallowing exceptions and reporting
 * failure as false or null.
 */
package com.lenovo.leos.uss.sdac;

import java.lang.reflect.Method;

public class ReflectUtils {

    
    public static boolean hasMethod(Class<?> clazz, String name){
        try {
            // Checks only methods declared on clazz itself, of any visibility, and matches by name
            // alone, ignoring parameter types.
            Method[] methods = clazz.getDeclaredMethods();
            for(Method m : methods){
                if(name.equals(m.getName())){
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    
    /**
     * Returns null both on failure and when the method returns null. Public methods inherited
     * from a superclass are found too.
     */
    public static Object invoke(Object obj, String name,Class<?>[] paras, Object... values){
        try {
            return obj.getClass().getMethod(name,paras).invoke(obj,values);
        } catch (Exception e) {
        }
        return null;
    }
    
    public static Object invokeClass(String clsname, String name,Class<?>[] paras, Object... values){
        try {
           
            Class<?> clz = Class.forName(clsname) ;
            if(hasMethod(clz, name)){
                // Passing the Class as receiver works for static methods, whose receiver is
                // ignored; getMethod needs a public method with exactly these parameter types.
                Object result = clz.getMethod(name,paras).invoke(clz,values);
                return result ;
            }
                
        } catch (Exception e) {
        }
        return null;
    }
    
}
