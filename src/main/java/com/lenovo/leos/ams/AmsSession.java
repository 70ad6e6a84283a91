package com.lenovo.leos.ams;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.SysProp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.lds.PsServerInfo;
import com.lenovo.leos.net.HttpReturn;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.HashSet;
import java.util.Set;

public final class AmsSession {
    private static final String TAG = "AmsSession";
    private static String sAmsRequestHost = null;
    private static String sStaticCDNHost = null;
    private static String sNonStaticCDNHost = null;
    /**
     * Replaced wholesale by setStaticDataUrls and may become null there, which is why
     * getAmsRequestHost(String) checks for null first.
     */
    private static Set<String> staticDataUrls = new HashSet<String>();
    /**
     * Set to true only by the posted reload runnables after a 200 reply; nothing here resets it.
     */
    static boolean initSystemParams = false;//系统参数是否已初始化

    public static String buildDownloadUrl(Context context, String downloadUrl ) {
        Uri uri = Uri.parse(downloadUrl);
        String urlClientId = uri.getQueryParameter("clientid");
        String currentClientId = AmsNetworkHandler.getClientId();
        String url = null;
        if (!TextUtils.isEmpty(urlClientId)) {
            // String.replace swaps every literal occurrence of "clientid=<old value>" in the text.
            url = downloadUrl.replace("clientid=" + urlClientId, "clientid=" + currentClientId);
        } else if (downloadUrl.contains("?")) {
            url = downloadUrl + "&clientid=" + currentClientId;
        } else {
            url = downloadUrl + "?clientid=" + currentClientId;
        }
        // Read from the original URI; the clientid step never adds lpsust, so this still reflects
        // the current url.
        String urlLpsust = uri.getQueryParameter("lpsust");
        String lpsust = PsAuthenServiceL.getStData(context, "appstore.lps.lenovo.com", false);

        if (!TextUtils.isEmpty(urlLpsust)) {
            url = url.replace("lpsust=" + urlLpsust, "lpsust=" + lpsust);
        } else if (url.contains("?")) {
            url = url + "&lpsust=" + lpsust;
        } else {
            url = url + "?lpsust=" + lpsust;
        }

        return url;
    }

    /**
     * Posts a reload only while the flag is false; each call made before a reload succeeds queues
     * another one on the business3 handler.
     */
    public static void checkPostFetchSystemParamsFromHttp(final Context context) {
        if(initSystemParams == false) {
            LeApp.getBusiness3Handler().post(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d(TAG, "do getSystemParamsByThread!");
                    HttpReturn hr = AmsNetworkHandler.reloadSystemParams(context);
                    if(hr.code == 200) {
                        initSystemParams = true;
                    }
                }
            });
        }
    }

    public static final HttpReturn execute(final Context context, AmsRequest request) {
        // Uses the app-wide referer from LeApp.
        return execute(context, request, LeApp.getReferer());
    }
    
    /**
     * Mode 0 is GET and 1 is POST; any other mode skips both branches and keeps the fresh
     * HttpReturn. Failures, whether a returned code or a thrown exception, get exactly one more
     * attempt, and only on 2G.
     */
    public static final HttpReturn execute(final Context context, AmsRequest request, String referer) {
        HttpReturn hr = new HttpReturn();
        try {
            int httpMode = request.getHttpMode();
            if (httpMode == 0) {
                hr = AmsNetworkHandler.executeHttpGet(context, request, referer);
            } else if (httpMode == 1) {
                hr = AmsNetworkHandler.executeHttpPost(context, request, referer);
            }
            
            //错误也需要重试
            if (hr.code != -1 && hr.code != 200) {
                //2G 重试
                if (Tool.is2GNetWork()) {
                    if (httpMode == 0) {
                        hr = AmsNetworkHandler.executeHttpGet(context, request, referer);
                    } else if (httpMode == 1) {
                        hr = AmsNetworkHandler.executeHttpPost(context, request, referer);
                    }
                }            
            }
        } catch (Exception e) {
            e.printStackTrace();
            hr.code = -1; // 表示数据获取失败
            hr.err = e.getMessage();
            //2G 重试
            if (Tool.is2GNetWork()) {
                try {
                    int httpMode = request.getHttpMode();
                    if (httpMode == 0) {
                        hr = AmsNetworkHandler.executeHttpGet(context, request, referer);
                    } else if (httpMode == 1) {
                        hr = AmsNetworkHandler.executeHttpPost(context, request, referer);
                    }
                } catch (Exception ie) {
                    ie.printStackTrace();
                    hr.code = -1; // 表示数据获取失败
                    hr.err = ie.getMessage();
                }
            }
        }
        
        // Applies to every outcome, failures included; the body goes through String with the
        // default charset and back to bytes.
        hr.setBytes(new String(hr.getBytes()).replace("leapp://", "magicplus://").getBytes());
        return hr;
    }

    /**
     * Image fetch: no retry and no scheme rewrite, unlike the request overload.
     */
    public static final HttpReturn execute(final Context context, String imageUrl) {
        HttpReturn hr = new HttpReturn();
        try {
            hr = AmsNetworkHandler.executeHttpGetImage(context, imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
            hr.code = -1; // 表示数据获取失败
            hr.err = e.getMessage();
        }
        return hr;
    }

    /**
     * The cached host, null when initialisation found no server URL.
     */
    public static String getAmsRequestHost() {
        return sAmsRequestHost;
    }
    
    /**
     * Queries PsServerInfo on every call and does not update the cached host.
     */
    public static String getAmsRequestHost(Context context) {
        return PsServerInfo.queryServerUrl(context, "rapp002", 0);
    }

    /**
     * Static CDN when url is in the static set and that host is set, otherwise the non-static CDN
     * when set, otherwise the default host; a static URL with no static CDN host therefore falls
     * to the non-static CDN.
     */
    public static String getAmsRequestHost(String url) {
        if (staticDataUrls != null && staticDataUrls.contains(url)
                && !TextUtils.isEmpty(sStaticCDNHost)) {
            return sStaticCDNHost;
        } else if (!TextUtils.isEmpty(sNonStaticCDNHost)) {
            return sNonStaticCDNHost;
        } else {
            return sAmsRequestHost;
        }
    }

   public static String getDefaultAmsRequestHost() {
        return sAmsRequestHost;
    }

    /**
     * Returns 0 when no server URL is found, 200 when client info already exists, or the code from
     * client registration. Both background fetches are posted whatever that registration returns.
     */
    public static int initAms(Context context) {
        int ret = 0;
        // Runs first so stored client info is loaded before the emptiness check below.
        initAms0(context);
        String serverUrl = PsServerInfo.queryServerUrl(context, "rapp002", true, 0);
        if (TextUtils.isEmpty(serverUrl)) {
            sAmsRequestHost = null;
        } else {
            sAmsRequestHost = serverUrl;
            HttpReturn hr = new HttpReturn(200);
            // 客户端信息缺失时，注册客户端信息
            if (TextUtils.isEmpty(AmsNetworkHandler.getClientId()) 
                    || TextUtils.isEmpty(AmsNetworkHandler.getPa())) {
                hr = AmsNetworkHandler.registClientInfo(context, "");
            }
            //添加静态数据
            postFetchStaticDataFromHttp(context);
            postFetchSystemParamsFromHttp(context);
            ret = hr.code;
        }

        return ret;
    }
    
    public static void initAms0(Context context) {
        String serverUrl = null;
        // With background data disabled no server is queried and the host stays null, but the
        // stored info below is still loaded.
        boolean bgDataEnable = SysProp.isBgDataEnable(context);
        if (bgDataEnable) {
            serverUrl = PsServerInfo.queryServerUrlForInit(context, "rapp002", 0);
        }
        if (TextUtils.isEmpty(serverUrl)) {
            sAmsRequestHost = null;
        } else {
            sAmsRequestHost = serverUrl;
        }
        
        AmsNetworkHandler.loadClientInfo(context);
        AmsNetworkHandler.reloadStaticDataInfo(context);
        AmsNetworkHandler.reloadSystemParamMap(context);
    }

    /**
     * 添加静态数据
     * @param context
     */
    private static void postFetchStaticDataFromHttp(final Context context) {
        LeApp.getBusiness1Handler().post(new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "do getStaticDataByThread!");
                AmsNetworkHandler.registStaticDataInfo(context);
            }
        });
    }
    
    /**
     * Same reload as checkPostFetchSystemParamsFromHttp, but posted unconditionally and on the
     * business1 handler.
     */
    private static void postFetchSystemParamsFromHttp(final Context context) {
        LeApp.getBusiness1Handler().post(new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "do getSystemParamsByThread!");
                HttpReturn hr = AmsNetworkHandler.reloadSystemParams(context);
                if(hr.code == 200) {
                    initSystemParams = true;
                }
            }
        });
    }

    public static void setAmsRequestHost(String amsRequestHost) {
        sAmsRequestHost = amsRequestHost;
    }
    
    public static void setStaticCDNHost(String staticDataUrl) {
        sStaticCDNHost = staticDataUrl;
    }
    
    public static void setNonStaticCDNHost(String nonStaticCDNHost) {
        AmsSession.sNonStaticCDNHost = nonStaticCDNHost;
    }
    
    public static void setStaticDataUrls(Set<String> staticDataUrls) {
        // Stores the given set itself; passing null makes getAmsRequestHost(String) skip the
        // static check.
        AmsSession.staticDataUrls = staticDataUrls;
    }
}
