/*
 * Reads and writes Android system properties by reflection on the hidden
 * android.os.SystemProperties class, and decides whether background data use is allowed. The
 * static block looks up the get and set methods once, and the get and set wrappers then call them,
 * printing and swallowing the caught reflection exceptions. isBgDataEnable checks, in order, the
 * debuggable flag, Tool.isCTAVersion, an in-memory flag, the persist.backgrounddata.enable system
 * property and a boolean of the same key in a private SharedPreferences file.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SysProp {

    /**
     * Held only in memory, so it returns to false whenever the process restarts.
     */
    private static boolean tempEnableData = false;
    /**
     * Filled in by the static block and left null if the class lookup throws.
     */
    private static Method sysPropGet;
    private static Method sysPropSet;

    static {
        try {
            // get is matched by name and its two-argument form; set is matched by name only, so if
            // several set overloads exist, the last one listed is kept.
            Method[] methods = Class.forName("android.os.SystemProperties").getMethods();
            Method[] candidates = methods;
            int count = candidates.length;

            for(int index = 0; index < count; ++index) {
                Method method = candidates[index];
                String methodName = method.getName();
                if(methodName.equals("get") && method.getParameterTypes().length == 2) {
                    sysPropGet = method;
                } else if(methodName.equals("set")) {
                    sysPropSet = method;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String get(String key, String def) {
        try {
            // The receiver is null because the target method is static, and def is passed on as
            // its fallback.
            return (String) sysPropGet.invoke((Object)null, new Object[]{key, def});
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return def;
    }

    public static boolean isAppstoreBgDataEnable(Context context) {
        // Reads false until setAppstoreBgDataEnable has stored a value.
        return context.getSharedPreferences("SystemProperties", Context.MODE_PRIVATE).getBoolean("persist.backgrounddata.enable", false);
    }

    /**
     * 后台流量管控
     * @param context
     * @return 调试包、非CTA版本、临时开启或联想后台流量开启时为true，否则取应用商店自身设置
     */
    public static boolean isBgDataEnable(Context context) {
        // 调试包跳过限制
        if((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Each check returns at its first success, so a debuggable build returns true without
            // reading any property.
            return true;
        }

        // 非CTA版本无限制
        if(!Tool.isCTAVersion(context)) {
            return true;
        }

        // 跳过后台流量检测
        if(isTempEnableData()) {
            return true;
        }

        // 联想后台流量管控是否开启
        if(isLenovoBgDataEnable(context)) {
            return true;
        }

        return isAppstoreBgDataEnable(context);
    }

    /**
     * @return true, 开启后台流量,否则false
     */
    private static boolean isLenovoBgDataEnable(Context context) {
        // An unset property reads as "true" and counts as enabled; only "false" in any case, such
        // as "FALSE", disables it, while "0" still counts as enabled.
        return !"false".equalsIgnoreCase(get("persist.backgrounddata.enable", "true"));
    }

    public static boolean isTempEnableData() {
        return tempEnableData;
    }

    public static void set(String key, String val) {
        try {
            // Failures are only printed, so the caller gets no sign that the value was not
            // written.
            sysPropSet.invoke((Object)null, new Object[]{key, val});
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    public static void setAppstoreBgDataEnable(Context context, boolean enable) {
        // commit writes synchronously, blocking the caller until the value is stored.
        context.getSharedPreferences("SystemProperties", Context.MODE_PRIVATE).edit().putBoolean("persist.backgrounddata.enable", enable).commit();
    }

    public static void setTempEnableData(boolean enable) {
        tempEnableData = enable;
    }
}
