/*
 * Builds form-encoded requests to an account server for login tickets, service tickets,
 * registration, password changes, third-party binding and user info, and turns each reply into a
 * result string, an int code or a model object. The public methods share one path: resolve the
 * "uss" base address, append a path and parameters (device fields, language, source, optional
 * IMSI), send through the one static PsPushHttpRequest, then parse a 200 body with
 * PsXmlDataToolkit or, in most methods, map a fault to a "USS-0nnn" code. HTTPS requests fall back
 * by response code: -1 gets another attempt and -2 resends over plain HTTP. Several methods read a
 * stored login ticket from the SDK's inner data cache under "TgtData" and the user id; most of
 * them return "USS-0202" when none is stored.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.payment.util.PsLogUtil;
import com.lenovo.lsf.address.ServerAddressManager;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;

class PsUserServerRequestL {
    /**
     * Query-parameter keys that tell the server whether the account identifier is an email address
     * or a phone number; getType and thirdSsoLogin choose between them.
     */
    private static final String ACCOUNT_EMAIL = "email";
    private static final String ACCOUNT_MSISDN = "msisdn";
    /**
     * Content type sent with every POST here; every body is built as name=value pairs joined by
     * '&'.
     */
    private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
    /**
     * One static client shared by every method, so all requests in this class go through the same
     * instance.
     */
    private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
    private static final String TAG = "PsUserServerRequestL";

    // Copies the reader's lines into IODebug.txt in the app's files directory.
    private static void IODebuger(Reader reader, Context context) {
        BufferedWriter bufferedWriter = null;
        Log.i("yisong", "**start IODebuger**");
        FileWriter fileWriter = null;
        BufferedReader bufferedReader = null;
        try {
            // FileWriter without an append flag truncates the file, so each call replaces the
            // previous dump.
            fileWriter = new FileWriter(new File(context.getFilesDir(), "IODebug.txt"));
            bufferedReader = new BufferedReader(reader);
            bufferedWriter = new BufferedWriter(fileWriter);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                Log.i("yisong", "line data: " + line);
                // Lines are written back to back with no separator, because readLine strips line
                // endings and no newline is written.
                bufferedWriter.write(line);
            }
        } catch (Exception e) {
            // Any failure is only logged; the method returns normally, keeping whatever was
            // already written.
            Log.i("yisong", "** IODebuger Exception **");
        } finally {
            // The buffered writer is closed first so its content is flushed to the file.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the BufferedReader also closes the reader passed in, so the caller cannot
            // read that stream afterwards.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exchanges a service ticket (servicename, sent as passvalue with passtype lpsust) for a login
     * ticket in realm userServerHostName. Returns the parsed ticket on success, "USS-0200" when a
     * 200 body yields no ticket, and otherwise a USS fault code from the body or "USS-0" plus the
     * HTTP status.
     */
    public static String addAccountByToken(Context context, String userServerHostName, String servicename) {
        String appKey;
        // String.valueOf turns a null server address into the text "null" instead of throwing, so
        // the URL is still built.
        String userServer = new StringBuilder(String.valueOf(ServerAddressManager.getServerAddress(context, "uss"))).append("authennoup/1.0/tgt/getbypass").toString();
        // Body fields: source, ticket type and value, realm, device identity and language; the
        // IMSI is added next only when PsDeviceInfo returns one.
        String postData = new StringBuilder("source=").append(ToolUtil.getSource(context)).append("&passtype=lpsust&passvalue=").append(servicename).append("&realm=").append(userServerHostName).append("&deviceidtype=").append(PsDeviceInfo.getDeviceidType(context)).append("&deviceid=").append(PsDeviceInfo.getDeviceId(context)).append("&devicecategory=").append(PsDeviceInfo.getDeviceCategory(context)).append("&devicevendor=").append(PsDeviceInfo.getDeviceVendor(context)).append("&devicefamily=").append(PsDeviceInfo.getDeviceFamily(context)).append("&devicemodel=").append(PsDeviceInfo.getDeviceModel(context)).append("&lang=").append(PsDeviceInfo.getLanguage(context)).toString();
        String subscriberId = PsDeviceInfo.getSubscriberId(context);
        if (subscriberId != null) {
            postData = new StringBuilder(String.valueOf(postData)).append("&imsi=").append(subscriberId).toString();
        }
        PsPushHttpReturn ret;
        if (userServer.startsWith("https://")) {
            ret = mRequest.executeHttpsPost(context, userServer, postData, CONTENTTYPE);
            if (ret.getCode() == -1) {
                ret = mRequest.executeHttpsPost(context, userServer, postData, CONTENTTYPE);
            } else {
                if (ret.getCode() == -2) {
                    ret = mRequest.executeHttpPost(context, userServer, postData, CONTENTTYPE);
                }
            }
        } else {
            ret = mRequest.executeHttpPost(context, userServer, postData, CONTENTTYPE);
        }
        // parseTgtData reads the ticket from the body reader; a null parse means the 200 reply
        // held no usable ticket and is reported as "USS-0200".
        if (ret.getCode() == 200) {
            appKey = "USS-0200";
            String myST = PsXmlDataToolkit.parseTgtData(ret.getReader());
            if (myST == null) {
                return appKey;
            }
            return myST;
        } else {
            // On failure the fault body decides the result: a string starting with "USS" in any
            // case is returned as-is, otherwise the HTTP status is wrapped, e.g. a 503 with no
            // parsable fault gives "USS-0503".
            appKey = PsXmlDataToolkit.parseFault(context, ret.getReader());
            if (appKey == null) {
                return "USS-0" + String.valueOf(ret.getCode());
            }
            if (appKey.substring(0, 3).equalsIgnoreCase("USS")) {
                return appKey;
            }
            return "USS-0" + String.valueOf(ret.getCode());
        }
    }

    /**
     * Binds a third-party login (appkey, access and refresh tokens, OAuth version) to the account
     * named by toBindName, using the one-key endpoint when isSimple is true and the phone-binding
     * endpoint otherwise. Returns a ticket on success or a "USS-0nnn" code.
     */
    public static String bindingThirdPartyAccount(Context context, String toBindName, String bindPasswd, String appkey, String accesstoken, String reTokenId, String oauthVersion, String userName, String thiredDesc, boolean isSimple, int acceptNewAccountDeal) {
        String thirdURL;
        Log.i("yisong", "bindingThirdParty by HTTP");
        String deviceid = PsDeviceInfo.getDeviceId(context);
        // No request is sent without a device id; the caller gets "USS-0201" at once.
        if (deviceid == null) {
            return "USS-0201";
        }
        // The account type is chosen before encoding, so the '@' check sees the raw name.
        String type = getType(toBindName);
        String userServer = ServerAddressManager.getServerAddress(context, "uss");
        try {
            // If encoding throws, the raw values are kept and the request still goes ahead.
            toBindName = URLEncoder.encode(toBindName, "UTF-8");
            bindPasswd = URLEncoder.encode(bindPasswd, "UTF-8");
        } catch (Exception e) {
        }
        String passwdtype;
        // isSimple picks both the endpoint and the body field for the secret: onekpass on the
        // one-key path, password for phone binding.
        if (isSimple) {
            Log.i("yisong", "=============one key bindingThirdParty by HTTP========authen/1.4/tgt/user=======");
            passwdtype = "onekpass=";
            thirdURL = new StringBuilder(String.valueOf(userServer)).append("authen/1.4/tgt/user/get2?").append(type).append("=").append(toBindName).toString();
        } else {
            Log.i("yisong", "=============normol bindingThirdParty by HTTP========wauthen/phonebinding=======");
            passwdtype = "password=";
            thirdURL = new StringBuilder(String.valueOf(userServer)).append("wauthen/phonebinding?").append(type).append("=").append(toBindName).toString();
        }
        // thiredDesc goes through the one-argument URLEncoder.encode, which uses the platform
        // default charset; a null description becomes an empty value. regist carries
        // acceptNewAccountDeal as a plain number.
        String postDate = new StringBuilder("&name=").append(userName).append("&source=").append(ToolUtil.getSource(context)).append("&deviceidtype=").append(PsDeviceInfo.getDeviceidType(context)).append("&deviceid=").append(deviceid).append("&devicecategory=").append(PsDeviceInfo.getDeviceCategory(context)).append("&devicevendor=").append(PsDeviceInfo.getDeviceVendor(context)).append("&devicefamily=").append(PsDeviceInfo.getDeviceFamily(context)).append("&devicemodel=").append(PsDeviceInfo.getDeviceModel(context)).append("&lang=").append(PsDeviceInfo.getLanguage(context)).append("&appkey=").append(appkey).append("&accesstoken=").append(accesstoken).append("&refreshtoken=").append(reTokenId).append("&oauthversion=").append(oauthVersion).append("&regist=").append(acceptNewAccountDeal).append("&thirddesc=").append(URLEncoder.encode(thiredDesc != null ? thiredDesc : "")).toString();
        // The debug line prints the body before the secret is appended, so the secret does not
        // appear in it.
        if (PsLogUtil.getDebugLevel(context) > 0) {
            Log.i("LENOVOIDSDK", "POST: " + postDate);
        }
        // The secret is appended after the debug log, then the optional IMSI.
        postDate = new StringBuilder(String.valueOf(postDate)).append("&").append(passwdtype).append(bindPasswd).toString();
        String subscriberId = PsDeviceInfo.getSubscriberId(context);
        if (subscriberId != null) {
            postDate = new StringBuilder(String.valueOf(postDate)).append("&imsi=").append(subscriberId).toString();
        }
        PsPushHttpReturn result;
        // With isSimple true the request always goes through executeHttpPost, whatever the URL
        // scheme; only the phone-binding path on an https URL gets the HTTPS attempt and the -1/-2
        // handling.
        if (isSimple || !thirdURL.startsWith("https://")) {
            result = mRequest.executeHttpPost(context, thirdURL, postDate, CONTENTTYPE);
        } else {
            result = mRequest.executeHttpsPost(context, thirdURL, postDate, CONTENTTYPE);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsPost(context, thirdURL, postDate, CONTENTTYPE);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpPost(context, thirdURL, postDate, CONTENTTYPE);
                }
            }
        }
        String ret;
        String resultTgt;
        // Each endpoint has its own ticket parser, chosen by the same isSimple flag that chose the
        // URL.
        if (result.getCode() == 200) {
            Log.i("yisong", "200 ok");
            if (isSimple) {
                resultTgt = PsXmlDataToolkit.parseTgtData(result.getReader());
            } else {
                resultTgt = PsXmlDataToolkit.parse_61_phonebinding_TgtData(result.getReader());
            }
            ret = "USS-0200";
            if (resultTgt == null) {
                return ret;
            }
            return resultTgt;
        }
        Log.i("yisong", "4XX bad");
        // Same fault mapping as addAccountByToken: a "USS" fault string is kept, anything else
        // becomes "USS-0" plus the HTTP status.
        ret = PsXmlDataToolkit.parseFault(context, result.getReader());
        if (ret == null) {
            resultTgt = "USS-0" + result.getCode();
        } else if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
            resultTgt = ret;
        } else {
            resultTgt = "USS-0" + result.getCode();
        }
        return resultTgt;
    }

    /**
     * Submits a forgotten-password request carrying token t and code c for userName; returns 0 on
     * HTTP 200, otherwise a USS fault number or the HTTP status.
     */
    public static int forgetPassword(Context context, String userName, String token, String code) {
        int responseCode;
        String type = getType(userName);
        String userServer = ServerAddressManager.getServerAddress(context, "uss");
        String forgetPassworURL = userServer + "accounts/1.2/passwd/forgot?" + type + "=" + userName;
        String postDate = "t=" + token + "&c=" + code + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn result;
        if (forgetPassworURL.startsWith("https://")) {
            result = mRequest.executeHttpsPost(context, forgetPassworURL, postDate, CONTENTTYPE);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsPost(context, forgetPassworURL, postDate, CONTENTTYPE);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpPost(context, forgetPassworURL, postDate, CONTENTTYPE);
                }
            }
        } else {
            result = mRequest.executeHttpPost(context, forgetPassworURL, postDate, CONTENTTYPE);
        }
        // 0 stands for success; any other value is either a number taken from a USS fault or the
        // raw HTTP status.
        if (result.getCode() == 200) {
            responseCode = 0;
        } else {
            String ret = PsXmlDataToolkit.parseFault(context, result.getReader());
            if (ret == null) {
                responseCode = result.getCode();
            } else if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
                // The number is read after the "USS-" prefix: "USS-0105" gives "0105", parsed to
                // 105. If the text after the prefix is not a number, Integer.valueOf throws out of
                // this method.
                responseCode = Integer.valueOf(ret.substring(4)).intValue();
            } else {
                responseCode = result.getCode();
            }
        }
        return responseCode;
    }

    /**
     * Looks up the app key and callback URL registered for a third-party product id. Returns null
     * on any non-200 reply and when either field is missing from the parsed body.
     */
    public static ThirdPartyInfo getAppKey(Context context, String productID) {
        ThirdPartyInfo tpi = new ThirdPartyInfo();
        String userServer = new StringBuilder(String.valueOf(ServerAddressManager.getServerAddress(context, "uss"))).append("thirdparty/1.2/user3rd/getappkey").toString();
        // The body begins with '&', so it starts with an empty pair before thirdname.
        String postData = new StringBuilder("&thirdname=").append(productID).append("&lang=").append(PsDeviceInfo.getLanguage(context)).toString();
        String subscriberId = PsDeviceInfo.getSubscriberId(context);
        if (subscriberId != null) {
            postData = new StringBuilder(String.valueOf(postData)).append("&imsi=").append(subscriberId).toString();
        }
        PsPushHttpReturn ret;
        if (userServer.startsWith("https://")) {
            ret = mRequest.executeHttpsPost(context, userServer, postData, CONTENTTYPE);
            if (ret.getCode() == -1) {
                ret = mRequest.executeHttpsPost(context, userServer, postData, CONTENTTYPE);
            } else {
                if (ret.getCode() == -2) {
                    ret = mRequest.executeHttpPost(context, userServer, postData, CONTENTTYPE);
                }
            }
        } else {
            ret = mRequest.executeHttpPost(context, userServer, postData, CONTENTTYPE);
        }
        if (ret.getCode() == 200) {
            // These two logs run before parseAppKey replaces tpi, so they print the fields of the
            // freshly constructed ThirdPartyInfo.
            Log.d("test", "result.getAppkey == " + tpi.getAppkey());
            Log.d("test", "result.getCallbackurl == " + tpi.getCallbackurl());
            tpi = PsXmlDataToolkit.parseAppKey(ret.getReader());
            // Both fields must be present; a half-filled result is dropped and null is returned.
            if (tpi.getAppkey() == null || tpi.getCallbackurl() == null) {
                tpi = null;
            }
        } else {
            tpi = null;
        }
        return tpi;
    }

    /**
     * Renews the cached login ticket of userId and returns the new ticket or a "USS-0nnn" code;
     * with no cached ticket it returns "USS-0202" before any analytics event or request.
     */
    public static String getNewTgtData(Context context, String userId) {
        ParamMap NewTgtParam = new ParamMap();
        String myTgt = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtData", userId);
        if (myTgt == null) {
            return "USS-0202";
        }
        String tgt = myTgt;
        // Analytics trail: renew_tgt at start, then renew_tgt_r_s on success, or renew_tgt_r_f
        // plus an error_<code> event on failure, all with the ParamMap created above, to which
        // nothing is added.
        AnalyticsDataHelper.trackEvent("lenovoid_renewtgt", "renew_tgt", "", 0, NewTgtParam);
        String urlData = new StringBuilder(String.valueOf(ServerAddressManager.getServerAddress(context, "uss"))).append("authen/1.2/tgt/renew").toString();
        // The cached ticket travels in the POST body as lpsutgt.
        String postData = "lpsutgt=" + tgt + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn result;
        if (urlData.startsWith("https://")) {
            result = mRequest.executeHttpsPost(context, urlData, postData, CONTENTTYPE);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsPost(context, urlData, postData, CONTENTTYPE);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpPost(context, urlData, postData, CONTENTTYPE);
                }
            }
        } else {
            result = mRequest.executeHttpPost(context, urlData, postData, CONTENTTYPE);
        }
        String resultCode;
        if (result.getCode() == 200) {
            // A 200 reply whose body yields no new ticket counts as a failure and returns
            // "USS-0200".
            resultCode = PsXmlDataToolkit.parseNewTgtData(result.getReader());
            if (resultCode != null) {
                AnalyticsDataHelper.trackEvent("lenovoid_renewtgt", "renew_tgt_r_s", "", 0, NewTgtParam);
                return resultCode;
            }
            AnalyticsDataHelper.trackEvent("lenovoid_renewtgt", "renew_tgt_r_f", "", 0, NewTgtParam);
            AnalyticsDataHelper.trackEvent("lenovoid_renew_tgt_r_f", "error_USS-0200", "", 0, NewTgtParam);
            urlData = "USS-0200";
            return urlData;
        } else {
            // The failure event is sent before parsing, so every non-200 reply records it; the
            // second event names the final code, e.g. "error_USS-0404" for a 404 with no fault
            // body.
            AnalyticsDataHelper.trackEvent("lenovoid_renewtgt", "renew_tgt_r_f", "", 0, NewTgtParam);
            resultCode = PsXmlDataToolkit.parseFault(context, result.getReader());
            if (resultCode == null) {
                AnalyticsDataHelper.trackEvent("lenovoid_renew_tgt_r_f", "error_USS-0" + String.valueOf(result.getCode()), "", 0, NewTgtParam);
                return "USS-0" + String.valueOf(result.getCode());
            } else if (resultCode.substring(0, 3).equalsIgnoreCase("USS")) {
                AnalyticsDataHelper.trackEvent("lenovoid_renew_tgt_r_f", "error_" + resultCode, "", 0, NewTgtParam);
                return resultCode;
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_renew_tgt_r_f", "error_USS-0" + String.valueOf(result.getCode()), "", 0, NewTgtParam);
                return "USS-0" + String.valueOf(result.getCode());
            }
        }
    }

    /**
     * Requests a service ticket for realm using a caller-supplied login ticket plus package name,
     * signature and app name, all sent in a GET query string. Returns the ticket or a "USS-0nnn"
     * code; a null tgt returns "USS-0202" with no request or event.
     */
    public static String getStCredentialByServer(Context context, String realm, String userId, String tgt, String packageName, String packageSign, String appName) {
        Log.i(TAG, "Start get the Credential from server http:---------->06E inside");
        if (tgt == null) {
            return "USS-0202";
        }
        AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st", realm, 0);
        String urlData = ServerAddressManager.getServerAddress(context, "uss") + "authen/1.2/st/getbycredential?lpsutgt=" + tgt + "&realm=" + realm + "&packagename=" + packageName + "&packagesign=" + packageSign + "&appname=" + appName + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);
        // The ticket is replaced by "***" before the URL is logged.
        Log.i(TAG, "06E-->urlData:" + urlData.replace(tgt, "***"));
        PsPushHttpReturn result;
        // GET form of the fallback: -1 retries executeHttpsGet once and -2 resends through
        // executeHttpGet.
        if (urlData.startsWith("https://")) {
            result = mRequest.executeHttpsGet(context, urlData);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsGet(context, urlData);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpGet(context, urlData);
                }
            }
        } else {
            result = mRequest.executeHttpGet(context, urlData);
        }
        Log.e(TAG, "getStData_______" + result.toString());
        String resultCode;
        if (result.getCode() == 200) {
            resultCode = PsXmlDataToolkit.parseSTData(result.getReader());
            // A 200 body counts as success only when it parses to a value not starting with "USS";
            // a null or USS-prefixed value is replaced by "USS-0200".
            if (resultCode != null && !resultCode.startsWith("USS")) {
                AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st_r_s", realm, 0);
            } else {
                AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st_r_f", realm, 0);
                AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0200", realm, 0);
                resultCode = "USS-0200";
            }
        } else {
            resultCode = PsXmlDataToolkit.parseFault(context, result.getReader());
            // The failure event is sent for every non-200 reply before the returned code is
            // chosen.
            AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st_r_f", realm, 0);
            if (resultCode == null) {
                AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0" + result.getCode(), realm, 0);
                resultCode = "USS-0" + result.getCode();
            } else if (resultCode.substring(0, 3).equalsIgnoreCase("USS")) {
                // A USS fault is returned unchanged; any code starting "USS-0701" is tracked under
                // the fixed label error_USS-0701, so text after that prefix does not create
                // separate labels.
                if (resultCode.startsWith("USS-0701")) {
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0701", realm, 0);
                } else {
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_" + resultCode, realm, 0);
                }
                Log.i("LenovoID:", "Maybe 0701\uff1a" + resultCode);
            } else {
                AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0" + result.getCode(), realm, 0);
                resultCode = "USS-0" + result.getCode();
            }
        }
        return resultCode;
    }

    /**
     * Same service-ticket request as getStCredentialByServer, but the ticket comes from the cache
     * for userId and only realm, source and lang join it in the query. Returns the ticket or a
     * "USS-0nnn" code.
     */
    public static String getStData(Context context, String realm, String userId) {
        ParamMap stParam = new ParamMap();
        String myTgt = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtData", userId);
        if (myTgt == null) {
            return "USS-0202";
        }
        AnalyticsDataHelper.trackEvent("lenovoid_getst", realm + "_get_st", realm, 0, stParam);
        String urlData = ServerAddressManager.getServerAddress(context, "uss") + "authen/1.2/st/get?lpsutgt=" + myTgt + "&realm=" + realm + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn result;
        if (urlData.startsWith("https://")) {
            result = mRequest.executeHttpsGet(context, urlData);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsGet(context, urlData);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpGet(context, urlData);
                }
            }
        } else {
            result = mRequest.executeHttpGet(context, urlData);
        }
        String resultCode;
        if (result.getCode() == 200) {
            // As in getStCredentialByServer, a null or USS-prefixed parse of a 200 body becomes
            // "USS-0200".
            resultCode = PsXmlDataToolkit.parseSTData(result.getReader());
            if (resultCode != null && !resultCode.startsWith("USS")) {
                AnalyticsDataHelper.trackEvent("lenovoid_getst", realm + "_get_st_r_s", realm, 0, stParam);
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_getst", realm + "get_st_r_f", realm, 0, stParam);
                AnalyticsDataHelper.trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0200", realm, 0, stParam);
                resultCode = "USS-0200";
            }
        } else {
            AnalyticsDataHelper.trackEvent("lenovoid_getst", realm + "_get_st_r_f", realm, 0, stParam);
            resultCode = PsXmlDataToolkit.parseFault(context, result.getReader());
            if (resultCode == null) {
                AnalyticsDataHelper.trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0" + String.valueOf(result.getCode()), realm, 0, stParam);
                resultCode = "USS-0" + String.valueOf(result.getCode());
            } else if (resultCode.substring(0, 3).equalsIgnoreCase("USS")) {
                // A USS fault is tracked as error_<code> and returned unchanged.
                AnalyticsDataHelper.trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_" + resultCode, realm, 0, stParam);
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0" + String.valueOf(result.getCode()), realm, 0, stParam);
                resultCode = "USS-0" + String.valueOf(result.getCode());
            }
        }
        return resultCode;
    }

    /**
     * Logs in with a user name and password, or a one-key pass when key is true, and returns the
     * login ticket or a "USS-0nnn" code; with no device id it returns "USS-0201" without a
     * request.
     */
    public static String getTgtData(Context context, String userName, String userPasswd, boolean key) {
        String deviceid = PsDeviceInfo.getDeviceId(context);
        if (deviceid == null) {
            return "USS-0201";
        }
        String passwdtype;
        String urlData;
        // The type is computed before encoding, so an '@' in the raw name selects the email key.
        String type = getType(userName);
        String userServer = ServerAddressManager.getServerAddress(context, "uss");
        try {
            userName = URLEncoder.encode(userName, "UTF-8");
        } catch (Exception e) {
        }
        // key selects the get2 endpoint with the onekpass field; otherwise the get endpoint with
        // the password field.
        if (key) {
            passwdtype = "onekpass=";
            urlData = new StringBuilder(String.valueOf(userServer)).append("authen/1.2/tgt/user/get2?").append(type).append("=").append(userName).toString();
        } else {
            passwdtype = "password=";
            urlData = new StringBuilder(String.valueOf(userServer)).append("authen/1.2/tgt/user/get?").append(type).append("=").append(userName).toString();
        }
        // osname is fixed to Android; osversion comes from the device.
        String postDate = new StringBuilder("source=").append(ToolUtil.getSource(context)).append("&deviceidtype=").append(PsDeviceInfo.getDeviceidType(context)).append("&deviceid=").append(deviceid).append("&devicecategory=").append(PsDeviceInfo.getDeviceCategory(context)).append("&devicevendor=").append(PsDeviceInfo.getDeviceVendor(context)).append("&devicefamily=").append(PsDeviceInfo.getDeviceFamily(context)).append("&devicemodel=").append(PsDeviceInfo.getDeviceModel(context)).append("&lang=").append(PsDeviceInfo.getLanguage(context)).append("&osname=").append("Android").append("&osversion=").append(PsDeviceInfo.getOsVersion(context)).toString();
        String subscriberId = PsDeviceInfo.getSubscriberId(context);
        if (subscriberId != null) {
            postDate = new StringBuilder(String.valueOf(postDate)).append("&imsi=").append(subscriberId).toString();
        }
        // The body is logged before the password is encoded and appended, so the debug line does
        // not include it.
        if (PsLogUtil.getDebugLevel(context) > 0) {
            Log.i("LENOVOIDSDK", "POST: " + postDate);
        }
        try {
            userPasswd = URLEncoder.encode(userPasswd, "UTF-8");
        } catch (Exception e) {
        }
        postDate = new StringBuilder(String.valueOf(postDate)).append("&").append(passwdtype).append(userPasswd).toString();
        Log.i("yisong", "OneKeyInfo intereface and data:::" + urlData);
        PsPushHttpReturn result;
        String ret;
        // One-key logins always use executeHttpPost; only the password path on an https URL gets
        // the HTTPS attempt and the -1/-2 handling.
        if (key || !urlData.startsWith("https://")) {
            result = mRequest.executeHttpPost(context, urlData, postDate, CONTENTTYPE);
        } else {
            result = mRequest.executeHttpsPost(context, urlData, postDate, CONTENTTYPE);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsPost(context, urlData, postDate, CONTENTTYPE);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpPost(context, urlData, postDate, CONTENTTYPE);
                }
            }
        }
        // Result mapping: a parsed ticket, "USS-0200" for an unusable 200 body, a kept USS fault
        // string, or "USS-0" plus the HTTP status.
        if (result.getCode() == 200) {
            ret = PsXmlDataToolkit.parseTgtData(result.getReader());
            if (ret == null) {
                return "USS-0200";
            }
            return ret;
        }
        ret = PsXmlDataToolkit.parseFault(context, result.getReader());
        if (ret == null) {
            return "USS-0" + String.valueOf(result.getCode());
        }
        if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
            return ret;
        }
        return "USS-0" + String.valueOf(result.getCode());
    }

    private static String getType(String userName) {
        if (userName == null || !userName.contains("@")) {
            return "msisdn";
        }
        return ACCOUNT_EMAIL;
    }

    /**
     * Fetches the profile for the cached login ticket of userId; returns null when no ticket is
     * cached or the final reply is not 200.
     */
    public static UserInfo getUserInfoByTgt(Context context, String userId) {
        UserInfo userInfo = null;
        String myTgt = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtData", userId);
        // Only whether a ticket exists is logged; its value is masked.
        Log.i("yisong", "tgt is: " + (myTgt == null ? "null" : "***"));
        if (myTgt == null) {
            Log.e(TAG, "getUserInfoByTgt : get tgtData for account " + userId + " error!");
            return null;
        }
        String tgt = myTgt;
        Log.i("yisong", "begin get url");
        String userServer = ServerAddressManager.getServerAddress(context, "uss");
        Log.i("yisong", "userServer : " + userServer);
        // The URL ends with '?', so appending postData to it forms a complete GET query.
        String urlData = new StringBuilder(String.valueOf(userServer)).append("autheninfo/1.2/getuserinfobytgt?").toString();
        String postData = "lpsutgt=" + tgt + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn raw_result;
        if (urlData.startsWith("https://")) {
            Log.i("yisong", "urlData.startsWith(https:");
            // On HTTPS the first try is a GET with the parameters in the query; -1 switches to an
            // HTTPS POST with them in the body and -2 to a plain HTTP POST. Unlike the other
            // methods, -1 here does not repeat the same call.
            raw_result = mRequest.executeHttpsGet(context, urlData + postData);
            if (raw_result.getCode() == -1) {
                Log.i("yisong", "-1");
                raw_result = mRequest.executeHttpsPost(context, urlData, postData, CONTENTTYPE);
            } else {
                if (raw_result.getCode() == -2) {
                    Log.i("yisong", "-2");
                    raw_result = mRequest.executeHttpPost(context, urlData, postData, CONTENTTYPE);
                }
            }
        } else {
            Log.i("yisong", "http");
            raw_result = mRequest.executeHttpPost(context, urlData, postData, CONTENTTYPE);
        }
        if (raw_result.getCode() == 200) {
            // The profile is parsed from the response body rather than from the reader.
            userInfo = PsXmlDataToolkit.parseUserInfo(raw_result.getBody());
        }
        Log.i("yisong", "userinfo is :" + userInfo);
        return userInfo;
    }

    /**
     * Checks a service token for realm productid and returns the matching user info, or null for
     * any non-200 reply.
     */
    public static UserInfo getUserInfoByToken(Context context, String tokenId, String productid) {
        UserInfo result = null;
        String userServer = new StringBuilder(String.valueOf(ServerAddressManager.getServerAddress(context, "uss"))).append("verifyst/1.2/getuserinfo").toString();
        String postData = "lpsust=" + tokenId + "&realm=" + productid + "&lang=" + PsDeviceInfo.getLanguage(context);
        Log.i("LenovoID:", "urlData:::" + userServer);
        PsPushHttpReturn raw_result;
        if (userServer.startsWith("https://")) {
            raw_result = mRequest.executeHttpsPost(context, userServer, postData, CONTENTTYPE);
            if (raw_result.getCode() == -1) {
                raw_result = mRequest.executeHttpsPost(context, userServer, postData, CONTENTTYPE);
                Log.i("LenovoID:", "ret.getCode() == -1:::" + raw_result.getCode());
            } else if (raw_result.getCode() == -2) {
                raw_result = mRequest.executeHttpPost(context, userServer, postData, CONTENTTYPE);
            }
        } else {
            raw_result = mRequest.executeHttpPost(context, userServer, postData, CONTENTTYPE);
            Log.i("LenovoID:", "!!!!!urlData.startsWith(https://)");
        }
        Log.i("LenovoID:", "getUserInfoByToken--->userinfo_ret_code" + raw_result.getCode());
        Log.i("LenovoID:", "getUserInfoByToken--->userinfo_ret_body" + raw_result.getBody().toString());
        // Only a 200 reply is parsed; every other code, including a -1 or -2 still present after
        // the fallback, leaves the result null.
        if (raw_result.getCode() == 200) {
            result = PsXmlDataToolkit.parseUserInfo(raw_result.getBody());
        }
        Log.i("LenovoID:", "getUserInfoByToken--->userinfo" + result);
        return result;
    }

    /**
     * Checks the password for userName at the v/getinfo endpoint; returns 0 on HTTP 200, else a
     * USS fault number such as 105 for "USS-0105", or the HTTP status.
     */
    public static int getVerifyInfo(Context context, String userName, String password) {
        int vValue;
        String type = getType(userName);
        String userServer = ServerAddressManager.getServerAddress(context, "uss");
        // Only the password is URL-encoded below; the user name goes into the query as given.
        String VValueURL = userServer + "accounts/1.2/v/getinfo?" + type + "=" + userName;
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (Exception e) {
        }
        String postDate = new StringBuilder("password=").append(password).append("&lang=").append(PsDeviceInfo.getLanguage(context)).append("&source=").append(ToolUtil.getSource(context)).toString();
        PsPushHttpReturn result;
        if (VValueURL.startsWith("https://")) {
            result = mRequest.executeHttpsPost(context, VValueURL, postDate, CONTENTTYPE);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsPost(context, VValueURL, postDate, CONTENTTYPE);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpPost(context, VValueURL, postDate, CONTENTTYPE);
                }
            }
        } else {
            result = mRequest.executeHttpPost(context, VValueURL, postDate, CONTENTTYPE);
        }
        if (result.getCode() == 200) {
            vValue = 0;
        } else {
            String ret = PsXmlDataToolkit.parseFault(context, result.getReader());
            if (ret == null) {
                vValue = result.getCode();
            } else if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
                vValue = Integer.valueOf(ret.substring(4)).intValue();
            } else {
                vValue = result.getCode();
            }
        }
        return vValue;
    }

    /**
     * Reads the verification status for the cached ticket of userId; returns the parsed status,
     * "USS-0200" for an unparsable 200 body, "USS-0202" when no ticket is cached, or a fault code.
     */
    public static String getverificationstatus(Context context, String userId) {
        Log.d(TAG, "getverificationstatus");
        String myTgt = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtData", userId);
        if (myTgt == null) {
            return "USS-0202";
        }
        String tgt = myTgt;
        // GET request: the ticket, source and language all travel in the query string.
        String urlData = new StringBuilder(String.valueOf(ServerAddressManager.getServerAddress(context, "uss"))).append("accounts/1.2/v/getverificationstatus").append("?").append("lpsutgt=").append(tgt).append("&source=").append(ToolUtil.getSource(context)).append("&lang=").append(PsDeviceInfo.getLanguage(context)).toString();
        PsPushHttpReturn result;
        if (urlData.startsWith("https://")) {
            result = mRequest.executeHttpsGet(context, urlData);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsGet(context, urlData);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpGet(context, urlData);
                }
            }
        } else {
            result = mRequest.executeHttpGet(context, urlData);
        }
        Log.d(TAG, "getverificationstatus:  ret == " + result);
        String resultCode;
        if (result.getCode() == 200) {
            resultCode = PsXmlDataToolkit.parseVerificationData(result.getReader());
            if (resultCode == null) {
                resultCode = "USS-0200";
            }
            return resultCode;
        }
        resultCode = PsXmlDataToolkit.parseFault(context, result.getReader());
        if (resultCode == null) {
            return "USS-0" + String.valueOf(result.getCode());
        }
        if (resultCode.substring(0, 3).equalsIgnoreCase("USS")) {
            return resultCode;
        }
        return "USS-0" + String.valueOf(result.getCode());
    }

    /**
     * Ends the session of tgtData on the server; returns 0 on HTTP 200, else a USS fault number or
     * the HTTP status. The ticket passed in is the one sent, and userId does not enter the
     * request.
     */
    public static int logout(Context context, String userId, String tgtData) {
        int responseCode;
        String userServer = ServerAddressManager.getServerAddress(context, "uss");
        String logoutURL = userServer + "authen/1.2/clientlogout";
        String postDate = new StringBuilder("lpsutgt=").append(tgtData).append("&source=").append(ToolUtil.getSource(context)).append("&lang=").append(PsDeviceInfo.getLanguage(context)).toString();
        PsPushHttpReturn result;
        if (logoutURL.startsWith("https://")) {
            result = mRequest.executeHttpsPost(context, logoutURL, postDate, CONTENTTYPE);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsPost(context, logoutURL, postDate, CONTENTTYPE);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpPost(context, logoutURL, postDate, CONTENTTYPE);
                }
            }
        } else {
            result = mRequest.executeHttpPost(context, logoutURL, postDate, CONTENTTYPE);
        }
        if (result.getCode() == 200) {
            responseCode = 0;
        } else {
            String ret = PsXmlDataToolkit.parseFault(context, result.getReader());
            if (ret == null) {
                responseCode = result.getCode();
            } else if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
                responseCode = Integer.valueOf(ret.substring(4)).intValue();
            } else {
                responseCode = result.getCode();
            }
        }
        return responseCode;
    }

    /**
     * Registers a new account on this device and returns 0 on HTTP 200, or 201 without sending
     * anything when no device id exists. productID supplies the identifier in the URL and its type
     * through getType; protectPassword and userPassword go out as t and c.
     */
    public static int registerAccount(Context context, String productID, String userName, String protectPassword, String userPassword, String packageName) {
        int responseCode;
        String deviceid = PsDeviceInfo.getDeviceId(context);
        if (deviceid == null) {
            return 201;
        }
        String type = getType(productID);
        String userServer = ServerAddressManager.getServerAddress(context, "uss");
        String registerURL = userServer + "accounts/1.2/user/newdevice?" + type + "=" + productID;
        // getcode is fixed to n; reglocation is added only when packageName is non-null.
        String postDate = "&lang=" + PsDeviceInfo.getLanguage(context) + "&source=" + ToolUtil.getSource(context) + "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context) + "&deviceid=" + deviceid + "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context) + "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context) + "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context) + "&devicemodel=" + PsDeviceInfo.getDeviceModel(context) + "&osversion=" + PsDeviceInfo.getOsVersion(context) + "&getcode=n" + "&t=" + protectPassword + "&c=" + userPassword;
        if (packageName != null) {
            postDate = new StringBuilder(String.valueOf(postDate)).append("&reglocation=").append(packageName).toString();
        }
        // The debug line is printed before the password field is appended.
        if (PsLogUtil.getDebugLevel(context) > 0) {
            Log.i("LENOVOIDSDK", "POST: " + postDate);
        }
        try {
            userName = URLEncoder.encode(userName, "UTF-8");
        } catch (Exception e) {
        }
        // The URL-encoded userName argument is what goes out as the password field.
        postDate = new StringBuilder(String.valueOf(postDate)).append("&password=").append(userName).toString();
        String subscriberId = PsDeviceInfo.getSubscriberId(context);
        if (subscriberId != null) {
            postDate = new StringBuilder(String.valueOf(postDate)).append("&imsi=").append(subscriberId).toString();
        }
        PsPushHttpReturn result;
        if (registerURL.startsWith("https://")) {
            result = mRequest.executeHttpsPost(context, registerURL, postDate, CONTENTTYPE);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsPost(context, registerURL, postDate, CONTENTTYPE);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpPost(context, registerURL, postDate, CONTENTTYPE);
                }
            }
        } else {
            result = mRequest.executeHttpPost(context, registerURL, postDate, CONTENTTYPE);
        }
        if (result.getCode() == 200) {
            responseCode = 0;
        } else {
            String ret = PsXmlDataToolkit.parseFault(context, result.getReader());
            if (ret == null) {
                responseCode = result.getCode();
            } else if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
                // Same fault-number rule as forgetPassword: "USS-0105" returns 105.
                responseCode = Integer.valueOf(ret.substring(4)).intValue();
            } else {
                responseCode = result.getCode();
            }
        }
        return responseCode;
    }

    /**
     * Changes a password: oldPassword and newPassword are URL-encoded and posted to passwd/modify
     * for userName; returns 0 on HTTP 200, else a USS fault number or the HTTP status.
     */
    public static int setPasswdInfo(Context context, String oldPassword, String newPassword, String userName) {
        int responseCode;
        String type = getType(userName);
        String userServer = ServerAddressManager.getServerAddress(context, "uss");
        // The endpoint is passwd/modify; the identifier key comes from getType on the raw
        // userName.
        String forgetPassworURL = userServer + "accounts/1.2/passwd/modify?" + type + "=" + userName;
        try {
            oldPassword = URLEncoder.encode(oldPassword, "UTF-8");
        } catch (Exception e) {
        }
        try {
            newPassword = URLEncoder.encode(newPassword, "UTF-8");
        } catch (Exception e) {
        }
        String postDate = "password=" + oldPassword + "&newpassword=" + newPassword + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn result;
        if (forgetPassworURL.startsWith("https://")) {
            result = mRequest.executeHttpsPost(context, forgetPassworURL, postDate, CONTENTTYPE);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsPost(context, forgetPassworURL, postDate, CONTENTTYPE);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpPost(context, forgetPassworURL, postDate, CONTENTTYPE);
                }
            }
        } else {
            result = mRequest.executeHttpPost(context, forgetPassworURL, postDate, CONTENTTYPE);
        }
        if (result.getCode() == 200) {
            responseCode = 0;
        } else {
            String ret = PsXmlDataToolkit.parseFault(context, result.getReader());
            if (ret == null) {
                responseCode = result.getCode();
            } else if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
                responseCode = Integer.valueOf(ret.substring(4)).intValue();
            } else {
                responseCode = result.getCode();
            }
        }
        return responseCode;
    }

    /**
     * Sends the same passwd/modify request as setPasswdInfo and maps the reply the same way.
     */
    public static int setPasswdInfo_CN(Context context, String oldPassword, String newPassword, String userName) {
        int responseCode;
        String type = getType(userName);
        String userServer = ServerAddressManager.getServerAddress(context, "uss");
        String forgetPassworURL = userServer + "accounts/1.2/passwd/modify?" + type + "=" + userName;
        try {
            oldPassword = URLEncoder.encode(oldPassword, "UTF-8");
        } catch (Exception e) {
        }
        try {
            newPassword = URLEncoder.encode(newPassword, "UTF-8");
        } catch (Exception e) {
        }
        String postDate = "password=" + oldPassword + "&newpassword=" + newPassword + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn result;
        if (forgetPassworURL.startsWith("https://")) {
            result = mRequest.executeHttpsPost(context, forgetPassworURL, postDate, CONTENTTYPE);
            if (result.getCode() == -1) {
                result = mRequest.executeHttpsPost(context, forgetPassworURL, postDate, CONTENTTYPE);
            } else {
                if (result.getCode() == -2) {
                    result = mRequest.executeHttpPost(context, forgetPassworURL, postDate, CONTENTTYPE);
                }
            }
        } else {
            result = mRequest.executeHttpPost(context, forgetPassworURL, postDate, CONTENTTYPE);
        }
        if (result.getCode() == 200) {
            responseCode = 0;
        } else {
            String ret = PsXmlDataToolkit.parseFault(context, result.getReader());
            if (ret == null) {
                responseCode = result.getCode();
            } else if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
                responseCode = Integer.valueOf(ret.substring(4)).intValue();
            } else {
                responseCode = result.getCode();
            }
        }
        return responseCode;
    }

    /**
     * Logs in with a third-party access token and returns a LoginResultInfo whose result data
     * holds the ticket on success or a "USS-0nnn" code; with no device id it carries "USS-0201"
     * and no request is sent.
     */
    public static LoginResultInfo thirdSsoLogin(Context context, String userId, String tokenId, String productId, String thirdPartyName) {
        LoginResultInfo result;
        String deviceid = PsDeviceInfo.getDeviceId(context);
        if (deviceid == null) {
            result = new LoginResultInfo();
            result.setResultData("USS-0201");
            return result;
        }
        // Same email/msisdn rule as getType, written inline.
        String type = ACCOUNT_MSISDN;
        if (userId != null && userId.contains("@")) {
            type = ACCOUNT_EMAIL;
        }
        String userServer = ServerAddressManager.getServerAddress(context, "uss");
        String urlData = userServer + "authenthird/1.0/tgt/getbythird?" + type + "=" + userId;
        // productId is sent as appkey and tokenId as accesstoken; sdkversion comes from
        // getAppVersion.
        String postData = "&thirdpartyname=" + thirdPartyName + "&source=" + ToolUtil.getSource(context) + "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context) + "&deviceid=" + deviceid + "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context) + "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context) + "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context) + "&devicemodel=" + PsDeviceInfo.getDeviceModel(context) + "&lang=" + PsDeviceInfo.getLanguage(context) + "&osversion=" + PsDeviceInfo.getOsVersion(context) + "&sdkversion=" + PsDeviceInfo.getAppVersion(context) + "&appkey=" + productId + "&accesstoken=" + tokenId;
        String subscriberId = PsDeviceInfo.getSubscriberId(context);
        if (subscriberId != null) {
            postData = new StringBuilder(String.valueOf(postData)).append("&imsi=").append(subscriberId).toString();
        }
        PsPushHttpReturn result_data;
        if (urlData.startsWith("https://")) {
            result_data = mRequest.executeHttpsPost(context, urlData, postData, CONTENTTYPE);
            if (result_data.getCode() == -1) {
                result_data = mRequest.executeHttpsPost(context, urlData, postData, CONTENTTYPE);
            } else {
                if (result_data.getCode() == -2) {
                    result_data = mRequest.executeHttpPost(context, urlData, postData, CONTENTTYPE);
                }
            }
        } else {
            result_data = mRequest.executeHttpPost(context, urlData, postData, CONTENTTYPE);
        }
        if (result_data.getCode() == 200) {
            result = PsXmlDataToolkit.parseSsoThirdLoginTgtData(result_data.getReader());
            Log.d("test", "HHHHH loginResult.getTgtData() = " + result.getTgtData());
            Log.d("test", "HHHHH loginResult.getTtl() = " + result.getTtl());
            Log.d("test", "HHHHH loginResult.getUsername() = " + result.getUsername());
            // Both the ticket and the getTtl value must be present; otherwise the parsed object is
            // still returned, with "USS-0200" as its result data.
            if (result.getTgtData() == null || result.getTtl() == null) {
                result.setResultData("USS-0200");
                return result;
            }
            // On success the ticket is copied into result data, so callers read one field for
            // either outcome.
            result.setResultData(result.getTgtData());
            return result;
        }
        // Failures are parsed into a LoginResultInfo too, so other fields the fault parser fills
        // reach the caller; only the result data is normalised to a USS code.
        LoginResultInfo result_err = PsXmlDataToolkit.parseSsoThirdLoginFault(context, result_data.getReader());
        if (result_err.getResultData() == null) {
            result_err.setResultData("USS-0" + String.valueOf(result_data.getCode()));
            return result_err;
        } else if (result_err.getResultData().substring(0, 3).equalsIgnoreCase("USS")) {
            return result_err;
        } else {
            result_err.setResultData("USS-0" + String.valueOf(result_data.getCode()));
            return result_err;
        }
    }
}
