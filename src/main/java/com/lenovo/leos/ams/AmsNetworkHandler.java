/*
 * Sends the app store's HTTP GET and POST requests and keeps the client registration and server
 * settings they depend on. Each request fills in a missing host, registers the client when no
 * client id or pa is held, and then sends the call. When the host cannot be resolved it asks
 * PsServerInfo for another host and sends once more. After that it re-registers on a 308 answer
 * and refreshes the login token on a 401 answer. The client id, pa, params, system params and
 * static CDN data live in static fields and are mirrored in SharedPreferences. The load and reload
 * methods restore that state from SharedPreferences.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.lds.PsServerInfo;
import com.lenovo.leos.net.HttpReturn;
import com.lenovo.leos.net.NetworkHttpRequest;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller shares one client registration and one system parameter
 * map.
 */
public final class AmsNetworkHandler {
    /**
     * The asynchronous request methods in this class pass -1 as the code for local failures, with
     * a short error text as the response, and always pass 0L as endTime.
     */
    public static interface IHttpCallback {
        void onResult(final int code, final String response, final long endTime);
    }

    private static final String TAG = "AmsNetworkHandler";

    /**
     * The fields are filled by loadClientInfo from SharedPreferences or by storeClientId after a
     * successful registration.
     */
    static final class ClientInfo implements Serializable {

        private static final long serialVersionUID = -238155975566085485L;

        private String clientId;

        private String pa;

        private String error;

        /**
         * Holds the params returned by registration, written by setParamsMap and read by
         * getFeatureMaxSize.
         */
        private Map<String, String> paramsMap = new HashMap<String, String>();
        
        /**
         * Used as the default whenever the params give no usable value.
         */
        private int featureMaxSize = 68;

        public ClientInfo() {
            clientId = null;
            pa = null;
            error = null;
        }

        public String getClientId() {
            return clientId;
        }

        public String getError() {
            return error;
        }

        /**
         * Reads the value from the params again on each call, so a new params map takes effect at
         * once. For example, "featureMaxSize" set to "40" gives 40, while a value that converts to
         * 0 or less gives 68 again.
         */
        public int getFeatureMaxSize() {
            if (paramsMap.containsKey("featureMaxSize")) {
                featureMaxSize = ToolKit.convertInteger(paramsMap.get("featureMaxSize"));
            	if (featureMaxSize <= 0)
            		featureMaxSize = 68;
            }
            return featureMaxSize;
        }

        public String getPa() {
            return pa;
        }

        public Map<String, String> getParamsMap() {
            return paramsMap;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setPa(String pa) {
            this.pa = pa;
        }

        public void setParamsMap(Map<String, String> param) {
            this.paramsMap = param;
        }
    }

    /**
     * The reference itself is never replaced; registration and loading change its fields through
     * the setters.
     */
    private static volatile ClientInfo sClientInfo = new ClientInfo();
    
    /**
     * Values are only merged into this map with putAll and never removed, so keys from older
     * answers stay until the process ends.
     */
    private static volatile Map<String, String> systemParamMap = new HashMap<String, String>();

    /**
     * @param clientTrace 用于API跟踪记录
     */
    public static HttpReturn executeHttpGet(Context context, AmsRequest request, String clientTrace) {
      // Reads the current client id at call time and passes it to the worker, which may replace it
      // if registration has to run first.
      return executeHttpGet(context,request,getClientId(),clientTrace);
    }
    
    /**
     * Returns a code of -1 for local URL or host problems and 0 when registration fails. Otherwise
     * it returns the answer of the last request sent, so at most one extra send follows the host
     * retry loop for a 308 and one for a 401.
     */
    private static HttpReturn executeHttpGet(Context context, AmsRequest request, String clientId, String clientTrace) {
        HttpReturn hr = new HttpReturn();
        String url = request.getUrl();

        // if url is null
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            hr.code = -1;
            hr.err = "empty url";
            return hr;
        }
        if (url.startsWith("null")) { // url has no host yet
            String host = PsServerInfo.queryServerUrl(context, "rapp002", 0);
            if (TextUtils.isEmpty(host) || host.equals("null")) {
                hr.code = -1;
                hr.err = "empty host";
                return hr;
            }
            AmsSession.setAmsRequestHost(host);
            url = host + url.substring(4);
        }

        LogHelper.d(TAG, "request URL: " + url);

        // register client if client id or pa is missing
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(getPa())) {
            // Passing "" as the old id tells registClientInfo that no id was in use. It returns
            // success at once if a non-null client id is already held, and re-registers only when
            // none is held.
            HttpReturn _hr = registClientInfo(context,"");
            if (_hr.code != 200) {
                hr.code = 0;
                hr.err = _hr.err;
                return hr;
            } else {
                clientId = getClientId();
            }
        }

        // The false flag asks for the token without a refresh; the 401 branch below asks again
        // with true.
        String stData = PsAuthenServiceL.getStData(context, "appstore.lps.lenovo.com", false);

        // 尝试2次
        int count = 0;
        // The loop sends at most two requests. If the first send reports UNKNOW_HOST while the
        // network is up, count becomes 1. The next pass then asks PsServerInfo for host index 1,
        // puts it into the URL and sends again. A second UNKNOW_HOST ends the loop, because count
        // is no longer below 1.
        while (true) {
            if (hr != null && hr.code == LeApp.Constant.ResponseCode.UNKNOW_HOST && !TextUtils.isEmpty(url)) {
                String host = PsServerInfo.queryServerUrl(context, "rapp002", count);
                if (TextUtils.isEmpty(host) || host.equals("null")) {
                    hr.code = -1;
                    hr.err = "empty host";
                    break;
                }
                url = Util.getUrlBynewHost(url, host);
            }
            hr = NetworkHttpRequest.executeHttpGet(context, clientId, stData, url, clientTrace);
            if (hr == null || hr.code != LeApp.Constant.ResponseCode.UNKNOW_HOST) {
                break;
            }
            // No second try is made when the network is reported unavailable, since a new host
            // would not help then.
            if (!(count < 1 && Util.isNetworkAvailable(context))) {
                break;
            }
            count++;
        }

        // re-register client and retry
        if (hr.code == 308) {
            // The old client id is passed so that, if another thread has already registered a new
            // id, registClientInfo returns at once and the retry uses that new id.
            HttpReturn _hr = registClientInfo(context, clientId);
            if (_hr.code != 200) {
                hr.code = 0;
                hr.err = _hr.err;
                return hr;
            }
            hr = NetworkHttpRequest.executeHttpGet(context, getClientId(), stData, url, clientTrace);
        }
        // This also runs after the 308 retry, so one call can send the request up to two more
        // times after the host loop.
        if (hr.code == 401) {
            stData = PsAuthenServiceL.getStData(context, "appstore.lps.lenovo.com", true);
            hr = NetworkHttpRequest.executeHttpGet(context, getClientId(), stData, url, clientTrace);
        }
        return hr;
    }

    /**
     * Starts with a retry budget of 0, so each of the 308 and 401 recoveries can run once.
     */
    public static void executeHttpGet(Context context, String url, final IHttpCallback callback) {
        executeHttpGet(context, url, callback, 0);
    }

    private static void executeHttpGet(Context context, String url, final IHttpCallback callback, int reties) {
        String stData = PsAuthenServiceL.getStData(context, "appstore.lps.lenovo.com", false);
        executeHttpGet(context, stData, url, callback, reties);
    }

    /**
     * The callback may run on the caller's thread, or later from the token service's callback when
     * stData is empty. Recursive calls raise reties, so a 308 or 401 answer leads to at most one
     * more round.
     */
    static void executeHttpGet(Context context, String stData, String url, final IHttpCallback callback, int reties) {
        // if url is null
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            callback.onResult(-1, "urlerr", 0L);
            return;
        }

        LogHelper.d(TAG, "request URL: " + url);

        // With no token cached, the request is sent again only after the token service delivers a
        // non-empty stData through this callback.
        if (TextUtils.isEmpty(stData)) {
            PsAuthenServiceL.getStData(context, "appstore.lps.lenovo.com", new ConnectionCallback() {

                @Override
                public void onReceived(boolean isSuccess, String stData, long startTime, long endTime) {
                    if (TextUtils.isEmpty(stData)) {
                        callback.onResult(-1, "usserr", 0L);
                    } else {
                        executeHttpGet(context, stData, url, callback, reties);
                    }

                }
            }, true);
        } else {
            // The client id is read here and not registered first, unlike the blocking methods; a
            // missing id is handled only if the server answers 308.
            String clientId = getClientId();
            String requestUrl = url;

            // Makes the first try to request
            int count = 0;
            HttpReturn hr = null;
            while (true) {
                if (hr != null && hr.code == LeApp.Constant.ResponseCode.UNKNOW_HOST && !TextUtils.isEmpty(requestUrl)) {
                    String host = PsServerInfo.queryServerUrl(context, "rapp002", count);
                    if (TextUtils.isEmpty(host) || host.equals("null")) {
                        hr.code = -1;
                        hr.err = "empty host";
                        break;
                    }
                    requestUrl = Util.getUrlBynewHost(requestUrl, host);
                }
                hr = NetworkHttpRequest.executeHttpGet(context, clientId, stData, requestUrl, "");
                if (hr == null || hr.code != LeApp.Constant.ResponseCode.UNKNOW_HOST) {
                    break;
                }
                if (!(count < 1 && Util.isNetworkAvailable(context))) {
                    break;
                }
                count++;
            }

            // A 200 answer, and any code other than 308 or 401 (including those two once reties
            // has reached 1), reaches the callback with the answer's code and body.
            if (hr.code == 200) {
                callback.onResult(hr.code, hr.body(), 0L);
                return;
            } else if (hr.code == 308 && reties < 1) {
                // Registration is done inline here, and the recursive call reads the new client id
                // itself through getClientId.
                hr = AmsNetworkHandler.registClientInfo(context, clientId);
                if (hr.code == 200) {
                    // Makes the second try to request after re-register
                    clientId = AmsNetworkHandler.getClientId();
                    if (TextUtils.isEmpty(clientId)) {
                        callback.onResult(-1, "svrerr", 0L);
                        return;
                    }
                    executeHttpGet(context, stData, requestUrl, callback, reties + 1);
                } else {
                    callback.onResult(-1, "regerr", 0L);
                }
            } else if (hr.code == 401 && reties < 1) {
                // The true flag asks for a refreshed token, because the one just used was rejected
                // with 401.
                stData = PsAuthenServiceL.getStData(context, "appstore.lps.lenovo.com", true);
                if (TextUtils.isEmpty(stData)) {
                    callback.onResult(-1, "usserr", 0L);
                } else if (stData.startsWith("USS")) {
                    // A token string beginning with "USS" is passed to the callback as the error
                    // text instead of being sent to the server.
                    String error = stData;
                    callback.onResult(-1, error, 0L);
                } else {
                    executeHttpGet(context, stData, requestUrl, callback, reties + 1);
                }
            } else {
                callback.onResult(hr.code, hr.body(), 0L);
                return;
            }
        }
    }

    /**
     * Sends no client id or login token and does no registration, so only the host filling and the
     * host retry loop apply here.
     */
    public static HttpReturn executeHttpGetImage(Context context, String url) {

        HttpReturn hr = new HttpReturn();
        // if url is null
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            hr.code = -1;
            hr.err = "empty url";
            return hr;
        }
        if (url.startsWith("null")) { // url has no host yet
            String host = PsServerInfo.queryServerUrl(context, "rapp002", 0);
            if (TextUtils.isEmpty(host) || host.equals("null")) {
                hr.code = -1;
                hr.err = "empty host";
                return hr;
            }
            AmsSession.setAmsRequestHost(host);
            url = host + url.substring(4);
        }

        LogHelper.d(TAG, "request URL: " + url);
        // 尝试2次
        int count = 0;
        while (true) {
            if (hr != null && hr.code == LeApp.Constant.ResponseCode.UNKNOW_HOST && !TextUtils.isEmpty(url)) {
                String host = PsServerInfo.queryServerUrl(context, "rapp002", count);
                if (TextUtils.isEmpty(host) || host.equals("null")) {
                    hr.code = -1;
                    hr.err = "empty host";
                    break;
                }
                url = Util.getUrlBynewHost(url, host);
            }
            // Uses the image variant of NetworkHttpRequest, which takes only the URL.
            hr = NetworkHttpRequest.executeHttpGetImage(url);
            if (hr == null || hr.code != LeApp.Constant.ResponseCode.UNKNOW_HOST) {
                break;
            }
            if (!(count < 1 && Util.isNetworkAvailable(context))) {
                break;
            }
            count++;
        }
        return hr;
    }

    /**
     * Sends the request with a null token, so a 401 answer is not retried here and goes to the
     * callback like any other code.
     */
    public static void executeHttpGetWithoutLogin(Context context, String url, final IHttpCallback callback) {
        executeHttpGetWithoutLogin(context, url, callback, 0);
    }

    private static void executeHttpGetWithoutLogin(Context context, String url, final IHttpCallback callback,
            int reties) {
        // if url is null
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            callback.onResult(-1, "urlerr", 0L);
            return;
        }

        LogHelper.d(TAG, "request URL: " + url);

        String clientId = getClientId();

        // Makes the first try to request
        int count = 0;
        HttpReturn hr = null;
        while (true) {
            if (hr != null && hr.code == LeApp.Constant.ResponseCode.UNKNOW_HOST && !TextUtils.isEmpty(url)) {
                String host = PsServerInfo.queryServerUrl(context,"rapp002", count);
                if (TextUtils.isEmpty(host) || host.equals("null")) {
                    hr.code = -1;
                    hr.err = "empty host";
                    break;
                }
                url = Util.getUrlBynewHost(url, host);
            }
            // The client id is still sent so the server can match the registration, but stData is
            // null.
            hr = NetworkHttpRequest.executeHttpGet(context, clientId, null, url, "");
            if (hr == null || hr.code != LeApp.Constant.ResponseCode.UNKNOW_HOST) {
                break;
            }
            if (!(count < 1 && Util.isNetworkAvailable(context))) {
                break;
            }
            count++;
        }

        // Only a 308 answer gets one recovery: registration runs, then the whole call repeats with
        // reties set to 1.
        if (hr.code == 200) {
            callback.onResult(hr.code, hr.body(), 0L);
            return;
        } else if (hr.code == 308 && reties < 1) {
            hr = AmsNetworkHandler.registClientInfo(context, clientId);
            if (hr.code == 200) {
                // Makes the second try to request after re-register
                clientId = AmsNetworkHandler.getClientId();
                if (TextUtils.isEmpty(clientId)) {
                    callback.onResult(-1, "svrerr", 0L);
                    return;
                }
                executeHttpGetWithoutLogin(context, url, callback, reties + 1);
            } else {
                callback.onResult(-1, "regerr", 0L);
            }
        } else {
            callback.onResult(hr.code, hr.body(), 0L);
        }
    }

    /**
     * Same flow as the blocking GET, with the body taken from request.getPost() and sent on every
     * try.
     */
    public static HttpReturn executeHttpPost(Context context, AmsRequest request, String clientTrace) {
        return executeHttpPost(context,request,getClientId(),clientTrace);
    }

    private static HttpReturn executeHttpPost(Context context, AmsRequest request, String clientId, String clientTrace) {
        HttpReturn hr = new HttpReturn();
        String url = request.getUrl();

        // if url is null
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            hr.code = -1;
            hr.err = "empty url";
            return hr;
        }
        if (url.startsWith("null")) { // url has no host yet
            String host = PsServerInfo.queryServerUrl(context, "rapp002", 0);
            if (TextUtils.isEmpty(host) || host.equals("null")) {
                hr.code = -1;
                hr.err = "empty host";
                return hr;
            }
            AmsSession.setAmsRequestHost(host);
            url = host + url.substring(4);
        }
        LogHelper.d(TAG, "request URL: " + url);

        // register client if client id or pa is missing
        if (TextUtils.isEmpty(getClientId()) || TextUtils.isEmpty(getPa())) {
            // The check above reads the stored id and not the clientId parameter; after a
            // successful registration the parameter is replaced with the new id.
            HttpReturn _hr = registClientInfo(context,"");
            if (_hr.code != 200) {
                hr.code = 0;
                hr.err = _hr.err;
                return hr;
            }
            clientId = getClientId();
        }

        // get http POST
        String post = request.getPost();
        LogHelper.d(TAG, "Post Data: " + post);

        // post request
        String stData = PsAuthenServiceL.getStData(context, "appstore.lps.lenovo.com", false);

        // 尝试2次
        int count = 0;
        while (true) {
            if (hr != null && hr.code == LeApp.Constant.ResponseCode.UNKNOW_HOST && !TextUtils.isEmpty(url)) {
                String host = PsServerInfo.queryServerUrl(context, "rapp002", count);
                if (TextUtils.isEmpty(host) || host.equals("null")) {
                    hr.code = -1;
                    hr.err = "empty host";
                    break;
                }
                url = Util.getUrlBynewHost(url, host);
            }
            hr = NetworkHttpRequest.executeHttpPost(context, clientId, stData, url, post, clientTrace);
            if (hr == null || hr.code != LeApp.Constant.ResponseCode.UNKNOW_HOST) {
                break;
            }
            if (!(count < 1 && Util.isNetworkAvailable(context))) {
                break;
            }
            count++;
        }

        // re-register client and retry
        if (hr.code == 308) {
            HttpReturn _hr = registClientInfo(context, clientId);
            if (_hr.code != 200) {
                hr.code = 0;
                hr.err = _hr.err;
                return hr;
            }
            hr = NetworkHttpRequest.executeHttpPost(context, getClientId(), stData, url, post, clientTrace);
        }
        if (hr.code == 401) {
            stData = PsAuthenServiceL.getStData(context, "appstore.lps.lenovo.com", true);
            hr = NetworkHttpRequest.executeHttpPost(context, getClientId(), stData, url, post, clientTrace);
        }
        return hr;
    }

    public static String getClientId() {
        return sClientInfo.getClientId();
    }

    public static int getFeaturedMaxSize() {
        return sClientInfo.getFeatureMaxSize();
    }

    public static String getPa() {
        return sClientInfo.getPa();
    }

    /**
     * @param paramsMap
     * @return 参数字符串
     */
    private static String getParamsMapString(Map<String, String> paramsMap) {
        /*
         * 这里使用StringBuilder替代+
         */
        StringBuilder paramsJSONString = new StringBuilder();
        // Builds a JSON array of key/value objects. For example, {a=1} becomes
        // [{"key":"a","value":"1"}] and an empty map becomes []. JSONObject.quote escapes quotes
        // and adds the quotation marks, and String.valueOf turns a null key or value into the text
        // "null".
        paramsJSONString.append("[");
        Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
        int count = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String entry_key = JSONObject.quote(String.valueOf(entry.getKey()));
            String entry_val = JSONObject.quote(String.valueOf(entry.getValue()));
            // The count check keeps a comma out before the first object.
            if (count == 0) {
                paramsJSONString.append("{" + "\"key\":" + entry_key + "," +  "\"value\":" + entry_val
                                + "}");
            } else {
                paramsJSONString.append("," + "{" + "\"key\":" + entry_key + ","  + "\"value\":" + entry_val
                                + "}");
            }
            count++;
        }
        paramsJSONString.append("]");
        return paramsJSONString.toString();
    }

    /**
     *
     * @param sharedPreferences
     * @return 参数Map，解析失败时为null
     */
    private static Map<String, String> getStringToHashMap(SharedPreferences sharedPreferences) {
        // Returns an empty map when "Params" is absent and null when the text is not valid JSON.
        // Objects without "key" are skipped. An object with "key" but no "value" makes getString
        // throw, which also returns null. A repeated key keeps the last value.
        Map<String, String> paramsMap = new HashMap<String, String>();
        String paramsMap_string = sharedPreferences.getString("Params", null);
        if (paramsMap_string != null) {
            try {
                JSONArray paramsJSONArray = new JSONArray(paramsMap_string);
                if (paramsJSONArray.length() != 0) {
                    for (int i = 0; i < paramsJSONArray.length(); i++) {
                        JSONObject keyValueJSONObject = paramsJSONArray.getJSONObject(i);
                        if (keyValueJSONObject.has("key")) {
                            String paramsMap_key = keyValueJSONObject.getString("key");
                            String paramsMap_value = keyValueJSONObject.getString("value");
                            LogHelper.d("zml", "load key value " + paramsMap_key + ":" + paramsMap_value);
                            paramsMap.put(paramsMap_key, paramsMap_value);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return paramsMap;
    }

    public static Map<String, String> getSystemParamMap() {
        return systemParamMap;
    }

    /**
     * 从缓存中加载Client信息和参数
     */
    public static ClientInfo loadClientInfo(Context context) {
        // The "Ams" file holds the client registration and the static CDN data.
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("Ams", Context.MODE_PRIVATE);

        // The stored id and pa are restored only when the saved MD5 matches the MD5 of the current
        // registration post. If it differs, they stay unset and the next request registers again.
        if (TextUtils.equals(
                sharedPreferences.getString("ClientMD5", ""),
                RegistClientInfoRequest.getPostMd5(context))) {
            sClientInfo.setClientId(sharedPreferences.getString("ClientId",
                    null));
            sClientInfo.setPa(sharedPreferences.getString("Pa", null));
        }

        // The params are restored whether or not the MD5 matched, and a null from a parse failure
        // is stored as is.
        Map<String, String> paramsMap = getStringToHashMap(sharedPreferences);
        sClientInfo.setParamsMap(paramsMap);

        return sClientInfo;
    }

    /**
     * @param context
     * @param oldClientId 请求失败时使用的client id；当前client id与之不同时不再重新注册
     * @return {@link HttpReturn} 注册请求的结果
     */
    public static synchronized HttpReturn registClientInfo(Context context, String oldClientId) {
        // Synchronized, so concurrent callers that hit 308 together register in turn. The later
        // callers then see a new id and return through the check below without a network call.
        HttpReturn hr = new HttpReturn();

        String clientId = getClientId();
        // For example, with oldClientId "A" and a current id "B", another caller has already
        // registered, so the call returns 200 without a request. With a null current id the
        // registration always runs.
        if (clientId != null && !clientId.equals(oldClientId)) {
            hr.code = 200;
            return hr;
        }

        RegistClientInfoRequest request = new RegistClientInfoRequest(context);
        String url = request.getUrl();
        String post = request.getPost();

        // if url is null
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            hr.code = -1;
            hr.err = "empty url";
            return hr;
        }
        if (url.startsWith("null")) { // url has no host yet
            String host = PsServerInfo.queryServerUrl(context, "rapp002", 0);
            if (TextUtils.isEmpty(host) || host.equals("null")) {
                hr.code = -1;
                hr.err = "empty host";
                return hr;
            }
            AmsSession.setAmsRequestHost(host);
            url = host + url.substring(4);
        }
        // Guards against a URL that still begins with "null" after the host was put in, such as a
        // host whose own text begins with "null".
        if (url.startsWith("null")) {
            hr.code = 404;
            hr.err = "invalid url:" + url;
            return hr;
        }

        LogHelper.d(TAG, "request URL: " + url);
        LogHelper.d(TAG, "request URL post: " + post);

        int count = 0;
        while (true) {
            if (hr != null && hr.code == LeApp.Constant.ResponseCode.UNKNOW_HOST && !TextUtils.isEmpty(url)) {
                String host = PsServerInfo.queryServerUrl(context, "rapp002", count);
                if (TextUtils.isEmpty(host) || host.equals("null")) {
                    hr.code = -1;
                    hr.err = "empty host";
                    break;
                }
                url = Util.getUrlBynewHost(url, host);
            }
            // The registration post is first sent with neither a client id nor a token.
            hr = NetworkHttpRequest.executeHttpPost(context, null, null, url, post, "");
            if (hr == null || hr.code != LeApp.Constant.ResponseCode.UNKNOW_HOST) {
                break;
            }
            if (!(count < 1 && Util.isNetworkAvailable(context))) {
                break;
            }
            count++;
        }

        RegistClientInfoRequest.RegistClientInfoResponse response = new RegistClientInfoRequest.RegistClientInfoResponse();

        // Only a 200 body is parsed, so any other answer leaves the response empty and falls to
        // the error branch below.
        if (hr.code == 200) {
            response.parseFrom(hr.bytes);
        } else if (hr.code == 401) {
            // On a first 401 the post is sent again with the cached token, then on a second 401
            // with a refreshed one, so a registration sends at most three posts after the host
            // loop.
            String stData = PsAuthenServiceL.getStData(context, "appstore.lps.lenovo.com", false);
            hr = NetworkHttpRequest.executeHttpPost(context, null, stData, url, post, "");
            if (hr.code == 200){
                response.parseFrom(hr.bytes);
            } else if (hr.code == 401) {
                stData = PsAuthenServiceL.getStData(context, "appstore.lps.lenovo.com", true);
                hr = NetworkHttpRequest.executeHttpPost(context, null, stData, url, post, "");
                if (hr.code == 200) {
                    response.parseFrom(hr.bytes);
                }
            }
        }

        // hr.code is left as the server sent it. A 200 answer with no client id still returns 200,
        // but with err set to the server's error or the default text.
        if (TextUtils.isEmpty(response.getClientId())) {
            String err = response.getError();
            if (null == err) {
                err = "Network connection error, please retry";
            }
            hr.err = err;
        } else {
            storeClientId(context,response.getClientId(),response.getPa(),response.getParamsMap());
        }
        return hr;
    }

    /**
     * 延时5分钟获取一下cdn信息
     * @param context
     */
    public static synchronized void registStaticDataInfo(final Context context) {
        // A new Timer is made on every call. The timer thread is not a daemon, so it stays alive
        // until cancel runs inside the task.
        Timer timer = new Timer();// no daemon thread
        timer.schedule(new TimerTask() {
            public void run() {
                // Cancelling first ends the timer thread after this single run, while the rest of
                // the task still completes.
                timer.cancel();
                GetStaticDataInfoRequest5 request = new GetStaticDataInfoRequest5();
                String url = request.getUrl();
                // if url is null
                if (TextUtils.isEmpty(url) || url.equals("null")) {
                    return;
                }
                if (url.startsWith("null")) { // url has no host yet
                    String host = PsServerInfo.queryServerUrl(context, "rapp002", 0);
                    if (TextUtils.isEmpty(host) || host.equals("null")) {
                        return;
                    }
                    AmsSession.setAmsRequestHost(host);
                    url = host + url.substring(4);
                }
                if (url.startsWith("null")) {
                    return;
                }
                LogHelper.d(TAG, "getStaticDataInfo request URL: " + url);
                HttpReturn hr = null;

                int count = 0;
                while (true) {
                    if (hr != null && hr.code == LeApp.Constant.ResponseCode.UNKNOW_HOST && !TextUtils.isEmpty(url)) {
                        String host = PsServerInfo.queryServerUrl(context, "rapp002", count);
                        if (TextUtils.isEmpty(host) || host.equals("null")) {
                            hr.code = -1;
                            hr.err = "empty host";
                            break;
                        }
                        url = Util.getUrlBynewHost(url, host);
                    }
                    // The static data request carries no client id and no token.
                    hr = NetworkHttpRequest.executeHttpGet(context, null, null, url, "");
                    if (hr == null || hr.code != LeApp.Constant.ResponseCode.UNKNOW_HOST) {
                        break;
                    }
                    if (!(count < 1 && Util.isNetworkAvailable(context))) {
                        break;
                    }
                    count++;
                }

                GetStaticDataInfoRequest5.GetStaticDataInfoResponse5 response = new GetStaticDataInfoRequest5.GetStaticDataInfoResponse5();

                // Only a 200 answer is stored and pushed to AmsSession.
                if (hr.code == 200) {
                    response.parseFrom(hr.bytes);
                    storeStaticDataInfo(context, response.getApiPrefix(), response.getNonApiPrefix(),response.getUrls());
                }
            }
        }, 300000L);
    }
    
    /**
     * Returns true whenever a non-empty "staticUrls" string is stored, even if it fails to parse,
     * and then pushes the hosts (possibly null) and the URL set into AmsSession. Empty entries are
     * skipped. For example, the stored ["","a"] gives the set {a}.
     */
    public static boolean reloadStaticDataInfo(Context context) {
        SharedPreferences mSharedPreferences = context
                .getSharedPreferences("Ams", Context.MODE_PRIVATE);
        String staticCdnHost = mSharedPreferences.getString("staticCdnHost", null);
        String staticNonCdnHost = mSharedPreferences.getString("staticNonCdnHost", null);
        String urls = mSharedPreferences.getString("staticUrls", null);
        Set<String> urlSet = new HashSet<String>();
        boolean loadstatus = false;

        if (!TextUtils.isEmpty(urls)) {
            loadstatus = true;
            LogHelper.i(TAG,"staticUrls:"+urls);
            try {
                JSONArray urlArray = new JSONArray(urls);
                if (urlArray.length() != 0) {
                    for (int i = 0; i < urlArray.length(); i++) {
                        String url = urlArray.getString(i);
                        if (!TextUtils.isEmpty(url)) {
                            urlSet.add(url);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (loadstatus) {
            LogHelper.i(TAG,"staticCdnHost:"+staticCdnHost);
            AmsSession.setStaticCDNHost(staticCdnHost);
            LogHelper.i(TAG,"staticNonCdnHost:"+staticNonCdnHost);
            AmsSession.setNonStaticCDNHost(staticNonCdnHost);
            AmsSession.setStaticDataUrls(urlSet);
        }
        return loadstatus;
    }

    /**
     * Merges the params saved by storeSystemParam into the shared map, so values already in memory
     * are overwritten only for keys that were saved.
     */
    public static void reloadSystemParamMap(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("SystemParams", Context.MODE_PRIVATE);
        Map<String, String> paramsMap = getStringToHashMap(sharedPreferences);
        systemParamMap.putAll(paramsMap);
    }

    /**
     * Fetches the system params (ams/api/sysparams) and merges a good answer into the stored map.
     */
    public static HttpReturn reloadSystemParams(Context context) {
        // Only a 200 answer whose body reports success changes the map. The whole merged map, not
        // just the new values, is then written back.
        HttpReturn hr = new AppDataProvidor().querySystemParams(context);
        if (hr.getCode() == 200) {
            GetSystemParamsRequest.SystemParamsResponse paramResponse = new GetSystemParamsRequest.SystemParamsResponse();
            paramResponse.parseFrom(hr.bytes);
            if (paramResponse.getIsSuccess()) {
                systemParamMap.putAll(paramResponse.getSystemParamsMap());
                storeSystemParam(context, systemParamMap);
            }
        }
        return hr;
    }

    /**
     * On success it returns the shared systemParamMap itself, so later merges show through it. It
     * returns null when the answer reports failure or any exception is thrown.
     */
    public static Map<String, String> requestSystemParams(Context context){
        Map<String, String> paramsMap = null;
        try {
            AppDataProvidor appDataPro = new AppDataProvidor();
            GetSystemParamsRequest.SystemParamsResponse paramResponse = appDataPro.getSystemParams(context);
            if (paramResponse.getIsSuccess()) {
                systemParamMap.putAll(paramResponse.getSystemParamsMap());
                storeSystemParam(context, systemParamMap);
                paramsMap = systemParamMap;
            } else {
                LogHelper.d(TAG, "GetSystemParamsResponse fail!");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "", e);
        }
        return paramsMap;
    }

    /**
     * @param context
     * @param clientId 从RegistClientInfoResponse获取的Client id
     * @param pa 从RegistClientInfoResponse获取的Pa
     * @param paramsMap 从RegistClientInfoResponse获取的参数
     */
    public static void storeClientId(Context context,
            String clientId,
            String pa,
            HashMap<String, String> paramsMap) {
        // Writes the params in the same key/value array format that getStringToHashMap reads back.
        String paramsJSONString = getParamsMapString(paramsMap);

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Ams", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The MD5 of the current registration post is saved so that loadClientInfo can tell
        // whether the stored id still matches this client.
        editor.putString("ClientMD5", RegistClientInfoRequest.getPostMd5(context));
        editor.putString("ClientId", clientId);
        editor.putString("Pa", pa);
        editor.putString("Params", paramsJSONString);
        editor.commit();
        // The in-memory state is set only after commit has written the values to storage.
        sClientInfo.setClientId(clientId);
        sClientInfo.setPa(pa);
        sClientInfo.setParamsMap(paramsMap);
    }

    public static void storeStaticDataInfo(Context context,
            String apiPrefix,
            String nonApiPrefix,
            Set<String> staticUrls){
        /*
         * 这里使用StringBuilder替代+
         */
        StringBuilder paramsJSONString = new StringBuilder();
        paramsJSONString.append("[");
        // An empty-string element is written first, so every URL after it can be preceded by a
        // comma. For example, {a,b} is stored as ["","a","b"]; reloadStaticDataInfo skips the
        // empty element.
        paramsJSONString.append("\"" +"\"");

        Iterator<String> iterator = staticUrls.iterator();

        for (; iterator.hasNext();) {
            paramsJSONString.append("," + JSONObject.quote(String.valueOf(iterator.next())));
        }
        paramsJSONString.append("]");
        SharedPreferences sharedPreferences = context.getSharedPreferences("Ams", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("staticCdnHost", apiPrefix);
        editor.putString("staticNonCdnHost", nonApiPrefix);
        editor.putString("staticUrls", paramsJSONString.toString());
        editor.commit();
        AmsSession.setStaticCDNHost(apiPrefix);
        AmsSession.setNonStaticCDNHost(nonApiPrefix);
        AmsSession.setStaticDataUrls(staticUrls);
    }

    /**
     * Uses the separate "SystemParams" file with the same "Params" key and format, so
     * reloadSystemParamMap can read it back.
     */
    public static void storeSystemParam(Context context,
            Map<String, String> paramsMap) {
        String paramsJSONString = getParamsMapString(paramsMap);
        SharedPreferences sharedPreferences = context.getSharedPreferences("SystemParams", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Params", paramsJSONString);
        editor.commit();
    }
}
