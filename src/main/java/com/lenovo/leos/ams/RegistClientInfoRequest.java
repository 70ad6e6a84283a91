/*
 * Builds the client registration request and parses its reply. getPost writes a JSON body by hand:
 * lang first, then the device and client fields from getPostBaseData, then st, the last cached
 * location and the network type, all behind a "GZIP:" prefix. getUrl targets the register path
 * with the language as a query parameter, and getPostMd5 hashes the device-field string alone.
 * RegistClientInfoResponse reads the client id, the pa value and a list of key/value params from
 * the JSON reply.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lenovo.leos.appstore.net.ConnectManager;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.MD5Util;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.net.NetworkHttpRequest;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistClientInfoRequest implements AmsRequest {
    private Context mContext;

    public RegistClientInfoRequest(Context context) {
        this.mContext = context;
    }

    /**
     * Reads the last fix the passive provider already holds without requesting a new one; a null
     * result becomes empty latitude and longitude in getPost.
     */
    private static Location getCachedLocation(Context context) {
        return ((LocationManager) context
            .getSystemService(Context.LOCATION_SERVICE))
            .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }

    /**
     * Keeps only the text after the last space of Build.MODEL, URL-encoded: "AB 123" gives "123",
     * and a model with no space is kept whole because lastIndexOf returns -1 and substring(0)
     * follows. The manufacturer is returned only if the UTF-8 encoding throws.
     */
    public static String getDeviceModel() {
        String deviceModel = android.os.Build.MANUFACTURER;
        try {
            int p = (android.os.Build.MODEL).lastIndexOf(" ");
            deviceModel = URLEncoder.encode(
                (android.os.Build.MODEL).substring(p + 1), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return deviceModel;
    }

    /**
     * Fills new metrics from the default display; getPostBaseData reads density, densityDpi and
     * the pixel width and height from them.
     */
    public static DisplayMetrics getMetrics(Context context) {
        WindowManager wm = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * Returns a JSON fragment, not an object: every field starts with a comma and there are no
     * braces, so it must be appended after at least one opening field, as getPost does with lang.
     * If an encoding call throws, the fields built up to that point are returned.
     */
    private static String getPostBaseData(Context context) {
        StringBuilder postStringBuilder = new StringBuilder();
        try {
            // The literal "phone" equals Context.TELEPHONY_SERVICE; this manager supplies the line
            // number and SIM operator below.
            TelephonyManager tm = (TelephonyManager) context
                .getSystemService("phone");
            DisplayMetrics dm = getMetrics(context);
            postStringBuilder.append(",\"channel\":\"")
                .append(URLEncoder.encode(NetworkHttpRequest.getChid(), "UTF-8")).append("\"");
            postStringBuilder.append(",\"deviceBrand\":\"")
                .append(PsDeviceInfo.getDeviceBrand(context)).append("\"");

            postStringBuilder.append(",\"deviceId\":\"")
                .append(URLEncoder.encode(PsDeviceInfo.getDeviceId(context), "UTF-8")).append("\"");
            postStringBuilder.append(",\"deviceIdType\":\"").append("imei")
                .append("\"");
            postStringBuilder.append(",\"deviceManufacturer\":\"")
                .append(PsDeviceInfo.getDeviceVendor(context)).append("\"");
            postStringBuilder.append(",\"deviceModel\":\"")
                .append(getDeviceModel()).append("\"");
            postStringBuilder.append(",\"density\":\"")
                .append(URLEncoder.encode(String.valueOf(dm.density), "UTF-8")).append("\"");
            postStringBuilder.append(",\"dpi\":\"")
                .append(URLEncoder.encode(String.valueOf(dm.densityDpi), "UTF-8")).append("\"");
            postStringBuilder.append(",\"horizontalResolution\":\"")
                .append(URLEncoder.encode(String.valueOf(dm.widthPixels), "UTF-8")).append("\"");
            postStringBuilder.append(",\"verticalResolution\":\"")
                .append(URLEncoder.encode(String.valueOf(dm.heightPixels), "UTF-8")).append("\"");
            postStringBuilder.append(",\"os\":\"").append("android")
                .append("\"");
            postStringBuilder.append(",\"osVersion\":\"")
                .append(PsDeviceInfo.getOsVersion(context)).append("\"");
            postStringBuilder.append(",\"sdkVersion\":\"")
                .append(PsDeviceInfo.getOsSdkVersion(context)).append("\"");
            postStringBuilder.append(",\"clientVersion\":\"")
                .append(URLEncoder.encode(PsDeviceInfo.getAppstoreVersion(context), "UTF-8")).append("\"");
            // The version code is written as an unquoted JSON number, while the other fields are
            // quoted strings.
            postStringBuilder.append(",\"clientVersionCode\":")
                .append(URLEncoder.encode(String.valueOf(Tool.getAppStoreVersionCode(context)), "UTF-8"));
            postStringBuilder.append(",\"packageName\":\"")
                .append(URLEncoder.encode(PsDeviceInfo.getSource(context), "UTF-8")).append("\"");
            // A null or empty value becomes "" before encoding, because URLEncoder.encode does not
            // accept null.
            postStringBuilder.append(",\"phoneNumber1\":\"")
                .append(URLEncoder.encode(TextUtils.isEmpty(tm.getLine1Number()) ? "" : tm.getLine1Number(), "UTF-8")).append("\"");
            // The second phone number and second SIM operator are always sent empty.
            postStringBuilder.append(",\"phoneNumber2\":\"")
                .append("").append("\"");
            postStringBuilder.append(",\"simoperator1\":\"")
                .append(URLEncoder.encode(TextUtils.isEmpty(tm.getSimOperator()) ? "" : tm.getSimOperator(), "UTF-8")).append("\"");
            postStringBuilder.append(",\"simoperator2\":\"")
                .append("").append("\"");
            postStringBuilder.append(",\"cpu\":\"")
                .append(URLEncoder.encode(PsDeviceInfo.getShortCpuType(context)))
                .append("\"");
            postStringBuilder.append(",\"od\":\"").append(URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT), "UTF-8"))
                .append("\"");
            postStringBuilder.append(",\"fsp\":\"1\"");
        } catch (UnsupportedEncodingException e) {
        }

        return postStringBuilder.toString();
    }

    /**
     * The digest covers only the getPostBaseData fields, so lang, st, location and nettype never
     * change it.
     */
    public static String getPostMd5(Context context) {
        return MD5Util.encoding(getPostBaseData(context));
    }

    /**
     * Mode 1 goes with a non-null body from getPost; ShareAppRequest pairs mode 0 with a null
     * body.
     */
    public int getHttpMode() {
        return 1;
    }

    /**
     * lang opens the object so that the comma-led fragment from getPostBaseData follows it
     * validly.
     */
    public String getPost() {
        StringBuilder postStringBuilder = new StringBuilder();
        try {

            postStringBuilder.append("{\"lang\":\"").append(URLEncoder.encode(PsDeviceInfo.getLanguage(mContext),"UTF-8")).append("\"");
            postStringBuilder.append(getPostBaseData(mContext));
            // getStData returns "" in this class, so st is sent as an empty string.
            postStringBuilder.append(",\"st\":\"")
                .append(URLEncoder.encode(getStData()))
                .append("\"");

            Location loc = getCachedLocation(mContext);

            if (loc == null) {
                postStringBuilder.append(",\"latitude\":\"").append("")
                    .append("\"");
                postStringBuilder.append(",\"longitude\":\"").append("")
                    .append("\"");
            } else {
                // Coordinates go in as raw doubles inside quotes, e.g. "latitude":"39.9".
                postStringBuilder.append(",\"latitude\":\"")
                    .append(loc.getLatitude()).append("\"");
                postStringBuilder.append(",\"longitude\":\"")
                    .append(loc.getLongitude()).append("\"");
            }
            postStringBuilder.append(",\"nettype\":\"").append(URLEncoder.encode(ConnectManager.getNetType()))
                .append("\"");
            postStringBuilder.append("}");

        } catch (UnsupportedEncodingException e) {
        }
        LogHelper.d("zz", "RegistClientInfoRequest PostString length : " + postStringBuilder.length());
        Log.d("zz", "RegistClientInfoRequest PostString length : " + postStringBuilder.length());
        // The "GZIP:" prefix sits outside the JSON; the logged length omits it.
        return "GZIP:" + postStringBuilder.toString();
    }

    public String getPriority() {
        return "high";
    }

    public String getStData() {
        return "";
    }

    public String getUrl() {
        // Only the language is passed as a parameter; unlike the share and feedback URLs, there is
        // no pa parameter.
        return AmsSession.getAmsRequestHost() + "ams/api/register?l=" + PsDeviceInfo.getLanguage(mContext);
    }

    public static final class RegistClientInfoResponse implements
            AmsResponse {
        private String clientId;
        private String error;
        private boolean mIsSuccess;
        private String pa;
        private HashMap<String, String> paramsMap;

        /**
         * The params map starts empty, so getParamsMap returns a map even when the reply has no
         * params.
         */
        public RegistClientInfoResponse() {
            this.paramsMap = new HashMap<String, String>();
            this.mIsSuccess = false;
        }

        public String getClientId() {
            return this.clientId;
        }

        public String getError() {
            return this.error;
        }

        public boolean getIsSuccess() {
            return this.mIsSuccess;
        }

        public String getPa() {
            return this.pa;
        }

        public HashMap<String, String> getParamsMap() {
            return this.paramsMap;
        }

        /**
         * Null or empty data leaves the response unsuccessful. When "clientid" is present, "pa"
         * must be too: getString throws JSONException if it is missing, which marks the parse
         * failed while clientId stays set.
         */
        public void parseFrom(byte[] data) {
            if (data == null || data.length == 0) {
                this.mIsSuccess = false;
            } else {
                String jsonString = new String(data);
                Log.i("response", "RegistClientInfoResponse.JsonData="
                    + jsonString);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);

                    if (jsonObject.has("clientid")) {
                        this.clientId = jsonObject.getString("clientid");
                        // Spaces are replaced by %20, e.g. "a b" becomes "a%20b".
                        this.pa = jsonObject.getString("pa").replace(" ",
                            "%20");

                        if (jsonObject.has("params")) {
                            JSONArray json2 = jsonObject.getJSONArray("params");
                            if (json2.length() != 0) {
                                for (int i = 0; i < json2.length(); i++) {
                                    String key;
                                    String value;
                                    JSONObject jo2 = json2.getJSONObject(i);
                                    // Entries without "key" are skipped. An entry with a key but
                                    // no "value" throws and fails the whole parse, and a repeated
                                    // key keeps the later value.
                                    if (jo2.has("key")) {
                                        key = jo2.getString("key");
                                        value = jo2.getString("value");
                                        this.paramsMap.put(key, value);
                                    }
                                }
                            }
                        }
                    }
                    // Success depends only on "error" being absent, so a reply with neither
                    // clientid nor error still counts as success and leaves clientId and pa null.
                    if (jsonObject.has("error")) {
                        this.error = jsonObject.getString("error");
                        this.mIsSuccess = false;
                    } else {
                        this.mIsSuccess = true;
                    }
                } catch (JSONException e) {
                    this.mIsSuccess = false;
                }
            }
        }

        /**
         * Replaces the map this response holds; passing null makes getParamsMap return null.
         */
        public void setParamsMap(HashMap<String, String> paramsMap) {
            this.paramsMap = paramsMap;
        }
    }
}
