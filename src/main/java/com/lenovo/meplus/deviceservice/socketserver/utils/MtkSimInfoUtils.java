/*
 * Reads SIM records through reflection on the platform class android.provider.Telephony$SIMInfo,
 * which may be absent. Both methods load the class into the shared static simInfoClass, log its
 * public field names, and turn any failure into a null result.
 */
package com.lenovo.meplus.deviceservice.socketserver.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class MtkSimInfoUtils {
    private static String TAG = "MTKMultiSIMUtils";
    private static Class<?> simInfoClass = null;


    /**
     * Returns the public field whose name equals key, or null when none matches or the class
     * cannot be loaded.
     */
    public static Field findField(String key) {
        try {
            simInfoClass = Class.forName("android.provider.Telephony$SIMInfo");
            Field[] fields = simInfoClass.getFields();
            for (int i = 0; i < fields.length; i++) {
                Log.d("MTKMultiSIMUtils", fields[i].getName());
                if (fields[i].getName().equals(key)) {
                    return fields[i];
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "android.provider.Telephony$SIMInfo");
            Log.i(TAG, e.toString());
        }
        return null;
    }

    public static List<Object> getAllSimInfos(Context context) {
        List<Object> rtnList = null;
        try {
            simInfoClass = Class.forName("android.provider.Telephony$SIMInfo");

            Log.i(TAG, "getAllSIMList " + (simInfoClass != null));
            if (simInfoClass != null) {
                Method method = simInfoClass.getMethod("getAllSIMList", Context.class);
                // Calls the static getAllSIMList(Context); the returned list is handed back as is,
                // with its elements left as raw objects.
                rtnList = (List<Object>) method.invoke(null, context);

                Field[] fields = simInfoClass.getFields();
                for (int i = 0; i < fields.length; i++) {
                    Log.i("MTKMultiSIMUtils", fields[i].getName());
                }

                // Logs each record's fields; the number and ICC id are logged only as set or
                // unset. A missing field, or a null list from the call, throws here, and the catch
                // below then returns null instead of the list.
                for (int i = 0; i < rtnList.size(); i++) {
                    Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    Object simInfo = rtnList.get(i);
                    Log.i(TAG, i + ", slot = " + simInfo.getClass().getField("mSlot").get(simInfo));
                    Log.i(TAG, i + ", mColor = " + simInfo.getClass().getField("mColor").get(simInfo));
                    Log.i(TAG, i + ", mDisplayName = " + simInfo.getClass().getField("mDisplayName").get(simInfo));
                    Log.i(TAG, i + ", mNumber set = " + (simInfo.getClass().getField("mNumber").get(simInfo) != null));
                    Log.i(TAG, i + ", mSimId = " + simInfo.getClass().getField("mSimId").get(simInfo));
                    Log.i(TAG, i + ", mICCId set = " + (simInfo.getClass().getField("mICCId").get(simInfo) != null));
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "android.provider.Telephony$SIMInfo");
            Log.i(TAG, e.toString());
            rtnList = null;
        }
        return rtnList;
    }
}
