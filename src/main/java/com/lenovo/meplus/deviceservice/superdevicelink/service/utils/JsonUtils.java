/*
 * Helpers over org.json that accept null arguments. Setters skip nulls, getters return null, and
 * JSONExceptions are logged instead of thrown. buildResultJson and ensureJson build a result
 * envelope, and md5 hashes a string to lowercase hex.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.utils;

import android.util.Log;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    
    private static final String TAG = "Utils";

    /**
     * For example, ("0", null, null) gives {"result":"0"}, and ("-1", "40001", "x") gives
     * {"result":"-1","data":{"errorCode":"40001","error":"x"}}. data is added only when both code
     * and msg are non-null.
     */
    public static String buildResultJson(String result, String code, String msg) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        putString(json, "result", result);
        if (code != null && msg != null) {
            putString(data, "errorCode", code);
            putString(data, "error", msg);
            putJsonObject(json, "data", data);
        }

        return json.toString();
    }

    public static String getString(JSONObject obj, String name) {
        String ret = null;

        if ((obj != null) && (name != null)) {
            try {
                // A missing key throws, which is logged, and null is returned.
                ret = obj.getString(name);
            } catch (JSONException e) {
                Log.e(TAG, "getStringFromJSONObject failed", e);
            }
        }

        return ret;
    }

    public static JSONObject parseJsonObject(String value) {
        JSONObject obj = null;

        if (value != null) {
            try {
                obj = new JSONObject(value);
            } catch (JSONException e) {
                Log.e(TAG, "getJSONObjectFromString failed", e);
            }
        }

        return obj;
    }

    public static void putString(JSONObject obj, String name, String value) {
        // A null value is skipped rather than stored, so the key stays absent.
        if ((obj != null) && (name != null) && (value != null)) {
            try {
                obj.put(name, value);
            } catch (JSONException e) {
                Log.e(TAG, "putStringToJSONObject failed", e);
            }
        }
    }

    public static void putJsonObject(JSONObject obj, String name, JSONObject value) {
        if ((obj != null) && (name != null) && (value != null)) {
            try {
                obj.put(name, value);
            } catch (JSONException e) {
                Log.e(TAG, "putJSONObjectToJSONObject failed", e);
            }
        }
    }

    // Return the parameter if it's a json object, otherwise an error result json
    public static String ensureJson(String value) {
        String ret = value;

        try {
            // The string is parsed only to check it: the parsed object is discarded and the
            // original string returned. Text that is not one JSON object is replaced by the error
            // envelope with result -1 and code 40001.
            new JSONObject(value);
        } catch (JSONException e) {
            Log.e(TAG, "it's not a json object, not support");
            ret = JsonUtils.buildResultJson(
                    "-1", "40001", "No Json return value,unKnow Exception");
        }

        return ret;
    }

    public static String md5(String originalStr) {
        String ret = null;
        if (originalStr != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");

                // Each char is cast to a byte, keeping only its low eight bits.
                char[] chars = originalStr.toCharArray();
                byte[] inBytes = new byte[chars.length];
                for (int i = 0; i < chars.length; i++) {
                    inBytes[i] =  (byte) chars[i];
                }

                byte[] mdbytes = md.digest(inBytes);

                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < mdbytes.length; i++) {
                    int data = mdbytes[i] & 0xFF;
                    // The padding keeps two digits per byte, e.g. 0x0a gives "0a", so the 16-byte
                    // digest always yields 32 characters.
                    if (data < 0x10) {// 0 -- 0x10
                        hexString.append("0");
                    }
                    hexString.append(Integer.toHexString(data));
                }
                ret = hexString.toString();
            } catch (Exception e) {
                Log.e(TAG, "MD5 failed", e);
                // A failure returns an empty string, while null input returns null.
                ret = "";
            }
        }

        return ret;
    }
}
