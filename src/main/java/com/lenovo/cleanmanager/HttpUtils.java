/*
 * Static helpers: storing and reading strings in the private "versionconfig" SharedPreferences
 * file, reading properties from a raw resource named "url" located through ResUtil, formatting
 * millisecond timestamps as dates, and reading system properties through reflection on
 * android.os.SystemProperties. The reflective helpers resolve SystemProperties.get(String, String)
 * on each call, classify the device as phone or tablet, and decide whether user data collection is
 * permitted. When the reflective lookup fails they fall back to a fixed answer instead of
 * throwing.
 */
package com.lenovo.cleanmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class HttpUtils {
    public final static int server_disconnect = 0;
    public final static int net_disconnect = 1;
    public final static int down_success = 2;
    public final static int version_isNew = 3;

    public enum DEVICETYPE {
        DEVICE_PHONE,
        DEVICE_PAD
    }

    /**
     * commit writes synchronously on the calling thread, so the value is on disk before this
     * returns unless the write fails.
     */
    public static void UpdateConfig(String key, String value, Context context){
        SharedPreferences.Editor sharedata=context.getSharedPreferences(
                "versionconfig",Context.MODE_PRIVATE).edit();
        sharedata.putString(key, value);
        sharedata.commit();
    }

    /**
     * Reads from the same file UpdateConfig writes to; a key that was never stored yields an empty
     * string.
     */
    public static String execService(String key, Context context){
        SharedPreferences sharedata=context.getSharedPreferences("versionconfig",Context.MODE_PRIVATE);
        String data=sharedata.getString(key, "");
        return data;
    }

    /**
     * try-with-resources closes the stream; if the resource is missing or unreadable the exception
     * is printed and the empty Properties returns null, so callers must handle null.
     */
    public static String getDownloadUrl(Context _context){
        Properties properties = new Properties();
        try (InputStream inputStream = _context.getResources().openRawResource(ResUtil.getResourceId(_context, "raw", "url"))) {
            properties.load(inputStream);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties.getProperty("downloadurl");
    }

    /**
     * Reads the same "url" resource again on every call and returns the sdkchannel entry, or null
     * under the same failure cases as getDownloadUrl.
     */
    public static String getChannel(Context _context){
        Properties properties = new Properties();
        try (InputStream inputStream = _context.getResources().openRawResource(ResUtil.getResourceId(_context, "raw", "url"))) {
            properties.load(inputStream);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String channel = properties.getProperty("sdkchannel");
        return channel;
    }


    /**
     * mills must be a decimal count of milliseconds since the epoch, otherwise
     * NumberFormatException propagates; formatting uses the default time zone, so "0" gives
     * 1970.01.01 in a UTC zone.
     */
    public static String getDate(String mills){
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy.MM.dd");
        Long longTime=Long.parseLong(mills);
        Date date=new Date(longTime);
        String time=dateFormat.format(date);
        return time;
    }



    /**
     * Reads a vendor device-type property with "phone" as default; only a value of exactly
     * "tablet" gives DEVICE_PAD, and every other outcome, including a failed reflective lookup or
     * invocation, gives DEVICE_PHONE.
     */
    public static DEVICETYPE detectDeviceType(Context context) {
        Method get = null;
        Class classType = null;
        String result = "";
        DEVICETYPE deviceType = DEVICETYPE.DEVICE_PHONE;
        try {
            classType = Class.forName("android.os.SystemProperties");
            get = classType.getDeclaredMethod("get", new Class[]{String.class, String.class});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d("jdoe", "android.os.SystemProperties not found!!!!");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if(null != get) {
            try {
                result = (String) get.invoke(classType, new Object[]{"ro.lenovo.device", "phone"});
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(result) && result.equals("phone")){
                deviceType = DEVICETYPE.DEVICE_PHONE;
            } else if(!TextUtils.isEmpty(result) && result.equals("tablet")){
                deviceType = DEVICETYPE.DEVICE_PAD;
            } else {
                deviceType = DEVICETYPE.DEVICE_PHONE;
            }
        }
        return deviceType;
    }
    /**
     * get is static, so the classType receiver is ignored by invoke. Returns true only when the
     * read value is non-empty and exactly equals compareValue. In every call below the default
     * differs from the compare value, so an unset property never matches.
     */
    private static boolean isPropertyEqual(Class<?> classType, Method get,
                                    String propertyValue, String defaultValue, String compareValue) {
        String result = "";
        try {
            result = (String) get.invoke(classType, new Object[] {propertyValue, defaultValue});
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(result) && result.equals(compareValue);
    }

    /**
     * Returns false when SystemProperties.get cannot be found; otherwise it starts true and turns
     * false on the first matching property: the CTA flag "true", background data "false", region
     * "row", operator "OP01" or "op01", or the operator property "cmcc".
     */
    public static boolean canUserDataCollection() {
        final String prop_cta = "ro.lenovo.cta";
        final String prop_bgdata = "persist.backgrounddata.enable";
        final String prop_region = "ro.lenovo.region";
        final String prop_optr = "ro.operator.optr";
        String cmcc = "ro.lenovo.operator";

        Method get = null;
        Class classType = null;

        try {
            classType = Class.forName("android.os.SystemProperties");
            get = classType.getDeclaredMethod("get",
                    new Class[] {String.class, String.class});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d("jdoe", "android.os.SystemProperties not found!!!!");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (get == null) {
            return false;
        }

        boolean result = true;

        // The chain stops at the first match; since any match gives false, the order only affects
        // how many properties are read. Comparisons are case-sensitive, which is why both operator
        // spellings are tested: "op01" fails the first operator check and matches the second.
        if(isPropertyEqual(classType, get, prop_cta, "false","true")){
            result = false;
        } else if(isPropertyEqual(classType, get, prop_bgdata, "true","false")){
            result = false;
        } else if(isPropertyEqual(classType, get, prop_region, "prc","row")){
            result = false;
        } else if(isPropertyEqual(classType, get, prop_optr, "op0","OP01")){
            result = false;
        } else if(isPropertyEqual(classType, get, prop_optr, "op0","op01")){
            result = false;
        } else if(isPropertyEqual(classType, get, cmcc, "open","cmcc")){
            result = false;
        }

        Log.i("jsmith-datacollection", " result = " + result);
        return result;
    }
}
