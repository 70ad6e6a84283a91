/*
 * Wraps a platform multi-SIM helper, android.provider.MultiSIMUtils, called only through
 * reflection, which lets this class load where the helper is absent. A single shared instance
 * resolves the class and its default object once. Each call then looks up the method by name and
 * invokes it on that object. When the class or object is missing, or a call fails with one of the
 * four caught reflection exceptions, methods log and fall back: null subscriber id, zero phones,
 * GSM phone type, or no message sent.
 */
package com.lenovo.meplus.deviceservice.socketserver.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 利用反射调用MultiSIMUtils类中的方法
 */
public class MultiSimManager {

    /**
     * Created on the first getInstance call; the context from that call is kept and later contexts
     * are ignored.
     */
    private static MultiSimManager instance;
    private Context context;
    private boolean supported = false;
    private Object target = null;
    private Class<?> utilsClass = null;

    /**
     * Loads the class and invokes its static getDefault(Context); supported becomes true only when
     * both steps succeed, and any failure leaves target null so every method takes its fallback.
     */
    private MultiSimManager(Context context) {
        this.context = context;
        try {
            utilsClass = Class.forName("android.provider.MultiSIMUtils");
            if (utilsClass != null) {
                Method method = utilsClass.getMethod("getDefault", Context.class);
                target = method.invoke(null, context);
                supported = true;
            }
        } catch (Exception e) {
            Log.i("MultiSIMUtils", "android.provider.MultiSIMUtils class not found");
            Log.i("MultiSIMUtils", e.toString());
        }
    }

    public static MultiSimManager getInstance(Context context) {
        if (instance == null) {
            instance = new MultiSimManager(context);
        }
        return instance;
    }

    public String getSubscriberId(int slot) {
        String ret = null;
        if (utilsClass != null && target != null) {
            try {
                Method method = utilsClass.getMethod("getSubscriberId",
                        int.class);
                // Null when the helper is unavailable or the call fails.
                ret = (String) method.invoke(target, slot);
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
        return ret;
    }

    public void sendMultipartTextMessage(String destinationAddress,
                                         String scAddress, ArrayList<String> parts,
                                         ArrayList<PendingIntent> sentIntents,
                                         ArrayList<PendingIntent> deliveryIntents, int slot) {
        if (utilsClass != null && target != null) {
            try {
                Method method = utilsClass.getMethod(
                        "sendMultipartTextMessage", String.class,
                        String.class, ArrayList.class, ArrayList.class, ArrayList.class,
                        int.class);
                // Sends on the given slot; when unsupported or on failure nothing is sent and the
                // caller is not told.
                method.invoke(target, destinationAddress, scAddress, parts,
                        sentIntents, deliveryIntents, slot);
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

    /**
     * Reflects only whether the constructor reached the helper's default object; it does not check
     * individual methods.
     */
    public boolean isSupported() {
        return supported;
    }

    public int getPhoneCount() {
        int ret = 0;
        if (utilsClass != null && target != null) {
            try {
                Method method = utilsClass.getMethod("getPhoneCount");
                // Only the four listed exceptions are caught; others, such as a null result
                // failing to unbox, reach the caller.
                return (Integer) method.invoke(target);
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
        return ret;
    }

    public int getPhoneType(int slot) {
        if (utilsClass != null && target != null) {
            try {
                Method method = utilsClass.getMethod("getPhoneType",
                        int.class);
                return (Integer) method.invoke(target, slot);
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
        // Fallback whenever the helper is unavailable or the call fails.
        return TelephonyManager.PHONE_TYPE_GSM;
    }
}
