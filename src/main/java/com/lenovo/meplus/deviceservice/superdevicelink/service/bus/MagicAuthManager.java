/*
 * Client for a passport web service that binds this device, renews tokens and manages which PCs
 * may connect, plus one upload of device info. Each request method builds a URL from baseUrl (or
 * from webHost for the upload) and a parameter list, then sends it through executeGetRequest or
 * executePostRequest. Both return a JSON string: the server body after JsonUtils.ensureJson, or an
 * error object built locally. refreshSession sits on top of bindDevice and caches the returned
 * userID and tokens in SharedPreferences. getInstance(Context) must run before any request so the
 * URLs carry the configured host.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.utils.JsonUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.utils.NetworkHelper;

public class MagicAuthManager {

    /**
     * Starts as a bare path. getInstance prefixes it with the configured host, and the leading '/'
     * test is how it tells whether that has happened yet.
     */
    private static String baseUrl = "/passport/";

    /**
     * Holder idiom: the JVM creates the single instance when InstanceHolder is first touched,
     * which is the first getInstance call.
     */
    private static class InstanceHolder {
        private static MagicAuthManager instance = new MagicAuthManager();
    }

    /**
     * Reads the config value through DeviceUtils with the arguments "meplus_web" and "[web]",
     * stores it as webHost and prepends it to baseUrl. For example, a configured host H turns
     * "/passport/" into "H/passport/". Once baseUrl no longer starts with '/', later calls skip
     * the read and ignore the context.
     */
    public static MagicAuthManager getInstance(Context context) {
        if(baseUrl.startsWith("/")) {
            webHost = DeviceUtils.readConfigValue(context,"meplus_web", "[web]");
            baseUrl = DeviceUtils.readConfigValue(context,"meplus_web", "[web]") + baseUrl;
        }
        return InstanceHolder.instance;
    }

    private LogUtils logger = LogUtils.getInstance();

    /**
     * The host alone, set by getInstance. uploadDeviceInfo builds on this instead of baseUrl, so
     * before getInstance runs it is the empty string and the upload URL is only a path.
     */
    static private String webHost = "";

    /**
     * POST counterpart of executeGetRequest. NetworkHelper.post fills requestResult, and any
     * exception becomes a local error JSON with result "-1", code "40000" and the exception kind
     * as text, so callers never see an exception.
     */
    private String executePostRequest(String urlAddr, List<BasicNameValuePair> param) {
        String result = null;

        try {
            NetworkHelper.HttpResult requestResult = new NetworkHelper.HttpResult();
            NetworkHelper.post(urlAddr, param, requestResult);
            // Unlike the GET path, this logs the whole response body.
            logger.log("superdevicelink", "MagicAuth: executePostRequest: Response status=" + requestResult.statusCode);
            logger.log("superdevicelink", "MagicAuth: executePostRequest: Response body=" + requestResult.body);

            result = JsonUtils.ensureJson(requestResult.body);
        } catch (IOException e) {
            e.printStackTrace();
            // IOException must be caught before the general Exception so network failures report
            // "IOException". The broader catch first would make this one unreachable and fail to
            // compile.
            result = JsonUtils.buildResultJson("-1", "40000", "IOException");
        } catch (Exception e) {
            e.printStackTrace();
            result = JsonUtils.buildResultJson("-1", "40000", "Exception");
        }
        return result;
    }

    /*
    *Construct a GET request url
    */

    private String buildQuery(StringBuffer urlBuf, List<BasicNameValuePair> param) {

        // Appends "?" and then name=value pairs joined by "&", encoding only the values with
        // Uri.encode. For example, [deviceID="a b"] turns ".../binding" into
        // ".../binding?deviceID=a%20b". The caller's buffer itself is extended, which lets callers
        // find "?" afterwards and log the URL without its query. An empty list leaves a bare "?".
        int len = param.size();
        urlBuf.append("?");
        for(int i = 0; i < len; ++i) {
            BasicNameValuePair elm = param.get(i);
            urlBuf.append(elm.getName());
            urlBuf.append("=");
            urlBuf.append(Uri.encode(elm.getValue()));

            // The element's position from indexOf decides whether a separator follows, so the last
            // pair gets no trailing "&".
            if(param.indexOf(elm) != len - 1) {
                urlBuf.append("&");
            }
        }
        return urlBuf.toString();
    }

    /**
     * Sends the finished URL with NetworkHelper.get and passes the body through
     * JsonUtils.ensureJson. Only the body length is logged, not its content.
     */
    private String executeGetRequest(String urlAddr) {
        String result = null;

        try {
            NetworkHelper.HttpResult requestResult = new NetworkHelper.HttpResult();
            NetworkHelper.get(urlAddr, requestResult);
            logger.log("superdevicelink", "MagicAuth: executeGetRequest: Response status=" + requestResult.statusCode);
            logger.log("superdevicelink", "MagicAuth: executeGetRequest: Response body length=" + (requestResult.body == null ? 0 : requestResult.body.length()));

            result = JsonUtils.ensureJson(requestResult.body);
        } catch (IOException e) {
            e.printStackTrace();
            result = JsonUtils.buildResultJson("-1", "40000", "IOException");
        } catch (Exception e) {
            e.printStackTrace();
            result = JsonUtils.buildResultJson("-1", "40000", "Exception");
        }
        return result;
    }
    /***************************************************************************
     *
     * @param deviceID
     * Description: Returns the stored session if it has already been refreshed,
     * 				otherwise binds the device and stores the returned tokens.
     *
     */

    public synchronized String refreshSession(Context context, String deviceID) {

        String userID;
        String rawData = null;
        // Cached credentials live in private SharedPreferences named "config.xml", under userID,
        // accessToken and refreshToken, plus the "refreshed" flag. Missing keys read as "" or
        // false.
        SharedPreferences prefs=context.getSharedPreferences("config.xml", Context.MODE_PRIVATE);
        userID=prefs.getString("userID", "");
        String accessToken = prefs.getString("accessToken","");
        String refreshToken = prefs.getString("refreshToken", "");

        logger.log("superdevicelink", "MagicAuth: instance = " + this);
        logger.log("superdevicelink", "MagicAuth: userID = "+userID);

        // The network is skipped only when all three values are present and "refreshed" is true.
        // In that case the stored values are wrapped as
        // {"result":"0","data":{userID,accessToken,refreshToken}}, the same shape a successful
        // bind returns, so callers parse both alike.
        if(!userID.isEmpty() && !refreshToken.isEmpty() && !accessToken.isEmpty() ) {
            boolean refreshFlag = prefs.getBoolean("refreshed", false);
            if(refreshFlag) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", "0");
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("userID", userID);
                    dataObj.put("accessToken", accessToken);
                    dataObj.put("refreshToken", refreshToken);
                    jsonObject.put("data", dataObj);
                    rawData = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    rawData = null;
                }
            } else {
                // Values are present but not yet marked refreshed, so the device is bound again
                // and the stored set is replaced.
                rawData=bindDevice(deviceID);
                JSONTokener jsonTokener = new JSONTokener(rawData);
                try {
                    JSONObject JsonObj= (JSONObject) jsonTokener.nextValue();
                    String status=JsonObj.optString("result");
                    // Only result "0" updates the store. Any other result leaves the previous
                    // values and flag as they were, but the raw server response is still returned
                    // for the caller to inspect.
                    if(status.equals("0")) {
                        JSONObject dataObject =JsonObj.getJSONObject("data");
                        userID = dataObject.optString("userID");
                        accessToken=dataObject.optString("accessToken");
                        refreshToken=dataObject.optString("refreshToken");

                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putString("userID", userID);
                        editor.putString("accessToken", accessToken);
                        editor.putString("refreshToken", refreshToken);

                        logger.log("superdevicelink", "MagicAuth: userID = "+userID);

                        editor.putBoolean("refreshed", true);
                        // commit is synchronous, so the new tokens and flag are stored before this
                        // synchronized method returns and a waiting caller reads them.
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {

            // No complete stored set: bind unconditionally and cache the result exactly as the
            // branch above does.
            rawData = bindDevice(deviceID);

            JSONTokener jsonTokener = new JSONTokener(rawData);
            try {
                JSONObject JsonObj= (JSONObject) jsonTokener.nextValue();

                String status=JsonObj.optString("result");
                if(status.equals("0")) {

                    JSONObject dataObject =JsonObj.getJSONObject("data");
                    userID = dataObject.optString("userID");
                    accessToken=dataObject.optString("accessToken");
                    refreshToken=dataObject.optString("refreshToken");

                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putString("userID", userID);
                    editor.putString("accessToken", accessToken);
                    editor.putString("refreshToken", refreshToken);
                    logger.log("superdevicelink", "MagicAuth: userID = "+userID);


                    editor.putBoolean("refreshed", true);
                    editor.commit();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Returns the cached JSON, the bind response, or null if building the cached JSON threw.
        return rawData;
    }


    /**
     * Shares this instance's lock with refreshSession, so a direct bind cannot interleave with a
     * refresh. The request is a GET to baseUrl + "binding?deviceID=...", and the full URL, device
     * ID included, is logged.
     */
    public synchronized String  bindDevice(String deviceID) {

        StringBuffer url = new StringBuffer(baseUrl);
        url.append("binding");	//buffer: "http://../binding"

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();  //built up param list
        param.add(new BasicNameValuePair("deviceID", deviceID));
        String urlAddr = buildQuery(url, param); //buffer: "http://../binding?deviceID=.."

        logger.log("superdevicelink", "bindDevice: url=" + urlAddr);
        return executeGetRequest(urlAddr);
    }

    /**
     * getAccessToken, renews the user access token
     *
     *
     *  Request url:
     *  http://server/passport/accesstoken?refreshToken=..&userID=..&deviceID=..
     *
     */
    public String getAccessToken( String refreshToken, String userID, String deviceID) {

        // Query parameters go out in list order: refreshToken, userID, deviceID. Only the part
        // before "?" is logged, which keeps the token out of the log.
        StringBuffer url = new StringBuffer(baseUrl);
        url.append("accesstoken"); //buffer: "http://../accesstoken"

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("refreshToken",refreshToken));
        param.add(new BasicNameValuePair("userID",userID));
        param.add(new BasicNameValuePair("deviceID", deviceID));

        String urlAddr = buildQuery(url, param);   //buffer: "http:// ../accesstoken?refreshToken=..&userID=..&deviceID=.."

        logger.log("superdevicelink", "MagicAuth: getAccessToken: url=" + url.substring(0, url.indexOf("?")));
        return executeGetRequest(urlAddr);
    }

    /***************************************************************************
     *
     * Description: Refuse Pc connected
     *
     * Request url:
     * http://server/passport/refuse?accessToken=..&userID=..&deviceID=..&refuseDeviceID=..
     *
     */

    public String refusePcAccess(String accessToken,String userID,String deviceID,String refuseDeviceID) {

        // Same pattern as getAccessToken, with accessToken, userID, deviceID and refuseDeviceID.
        // The reply JSON is returned unparsed.
        StringBuffer url = new StringBuffer(baseUrl);
        url.append("refuse");	//buffer: "http://../refuse"

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("accessToken", accessToken));
        param.add(new BasicNameValuePair("userID", userID));
        param.add(new BasicNameValuePair("deviceID", deviceID));
        param.add(new BasicNameValuePair("refuseDeviceID", refuseDeviceID));
        String urlAddr = buildQuery(url, param);	//buffer: "....../refuse?accessToken=..&userID=..&deviceID=..&refuseDeviceID=.."

        logger.log("superdevicelink", "MagicAuth: refusePcAccess: url=" + url.substring(0, url.indexOf("?")));

        return executeGetRequest(urlAddr);
    }

    /***************************************************************************
     *
     * Description: Permit Pc connected
     *
     * Request url:
     * http://server/passport/permit?accessToken=..&userID=..&deviceID=..&permitDeviceID=..&remember=..
     *
     */

    public String permitPcAccess(String accessToken,String userID,String deviceID,String permitDeviceID,int hasMember) {

        StringBuffer url = new StringBuffer(baseUrl);
        url.append("permit");	//buffer: "http://../permit"

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("accessToken", accessToken));
        param.add(new BasicNameValuePair("userID", userID));
        param.add(new BasicNameValuePair("deviceID", deviceID));
        param.add(new BasicNameValuePair("permitDeviceID", permitDeviceID));
        // The int is sent as its decimal text under the name "remember"; for example, 1 becomes
        // remember=1.
        param.add(new BasicNameValuePair("remember", hasMember+""));

        String urlAddr = buildQuery(url, param);	//buffer: "....../permit?accessToken=..&userID=..&deviceID=..&permitDeviceID=..&remember=.."

        logger.log("superdevicelink", "MagicAuth: permitPcAccess: url=" + url.substring(0, url.indexOf("?")));

        return executeGetRequest(urlAddr);
    }

    /***************************************************************************
     *
     * Description: Query the list of PC
     * 				connection has been allowed to reconnect to the PC
     *
     *
     * Request url:
     * http://server/passport/permit/remember?accessToken=..&userID=..&deviceID=..
     *
     */

    public String queryAuthorizedPc( String accessToken, String userID, String deviceID) {

        StringBuffer url = new StringBuffer(baseUrl);
        // Sub-path under baseUrl, giving ".../passport/permit/remember" once getInstance has run.
        url.append("permit/remember");	//buffer: "http://../permit/remember"

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("accessToken", accessToken));
        param.add(new BasicNameValuePair("userID", userID));
        param.add(new BasicNameValuePair("deviceID", deviceID));
        String urlAddr = buildQuery(url, param);	//buffer: "http://..../permit/remember?accessToken=..&userID=..&deviceID=.."

        logger.log("superdevicelink", "MagicAuth: queryAuthorizedPc: url=" + url.substring(0, url.indexOf("?")));
        return executeGetRequest(urlAddr);
    }

    /***************************************************************************
     *
     * Description: Delete pc in list which has been allowed to reconnect to pc
     *
     * Request url:
     * http://server/passport/permit/unremember?accessToken=..&userID=..&deviceID=..&unrememberDeviceID=..
     *
     */

    public String cancelAuthorizedPc( String accessToken, String userID,String deviceID,String unrememberDeviceID) {

        StringBuffer url = new StringBuffer(baseUrl);
        url.append("permit/unremember");	//buffer: "http://../permit/unremember"

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("accessToken", accessToken));
        param.add(new BasicNameValuePair("userID", userID));
        param.add(new BasicNameValuePair("deviceID", deviceID));
        param.add(new BasicNameValuePair("unrememberDeviceID", unrememberDeviceID));
        String urlAddr = buildQuery(url, param); //buffer: "......./permit/unremember?accessToken=..&userID=..&deviceID=..&unrememberDeviceID=.."

        logger.log("superdevicelink", "MagicAuth: cancelAuthorizedPc: url=" + url.substring(0, url.indexOf("?")));

        return executeGetRequest(urlAddr);
    }

    /***************************************************************************
     *
     * Description: upload device info to server
     *
     *
     * Request url (POST, parameters mid, key, val, tk):
     * http://server/device/basekv/nobody
     *
     */
    public String uploadDeviceInfo(String modelID,String deviceId,String localIp,String qr) {

        // Built from webHost rather than baseUrl, so this path does not include "/passport/".
        StringBuffer url = new StringBuffer(webHost);
        url.append("/device/basekv/nobody"); //buffer: "http://../device/basekv/nobody"

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("mid", modelID));
        param.add(new BasicNameValuePair("key", deviceId));
        param.add(new BasicNameValuePair("val", localIp));
        param.add(new BasicNameValuePair("tk", qr));


        // The parameters are not encoded into the URL by buildQuery. They are handed to
        // executePostRequest separately, which passes them to NetworkHelper.post.
        String urlAddr = url.toString();

        logger.log("superdevicelink", "MagicAuth: uploadDeviceInfo: url=" + url);
        logger.log("superdevicelink", "MagicAuth: modelId="+modelID+" DeviceId="+deviceId+" localInfo="+localIp+" qrTk="+qr);

        return executePostRequest(urlAddr, param);
    }

}
