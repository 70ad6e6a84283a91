package com.lenovo.leos.appstore.webjs;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.lds.PsServerInfo;
import com.lenovo.leos.net.NetworkHttpRequest;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Set-up shared by the store's web views (featured page, gift dialog): the WebView settings, the
 * request headers, and the cookies the pages read (lpsust sign-in token, clientid, channelid),
 * as LeWebJsActivity.updateCookies sets them.
 */
public class LeWebViewHelper {
    private static final String REALM_ID = "appstore.lps.lenovo.com";
    /** Origins that got an lpsust cookie, so that signing out can clear it. */
    private static final Set<String> sCookieOrigins = new HashSet<String>();
    private Context mContext;

    public LeWebViewHelper(Context context) {
        mContext = context;
    }

    public void initCookies() {
        CookieSyncManager.createInstance(mContext);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public void configWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    /** The gift page is a small dialog: the same settings, with the page fitted to its width. */
    public void configWebViewForGift(WebView webView) {
        configWebView(webView);
        webView.getSettings().setUseWideViewPort(true);
    }

    public void setCache(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public Map<String, String> getHeaders(String referer) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ct", String.valueOf(System.currentTimeMillis()));
        headers.put("Referer", referer);
        headers.put("seqno", "" + Tracer.getTick());
        return headers;
    }

    /**
     * Whether url is on a host of the store's own server (the address the store asks, and the
     * addresses the address service gave it for "rapp002"). Only such pages get the store's JS
     * bridge and sign-in cookies.
     */
    public static boolean isStoreHost(Context context, String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        List<String> servers = new ArrayList<String>();
        servers.add(AmsSession.getAmsRequestHost());
        String[] cached = PsServerInfo.getServerAddressesFromLocal(context, "rapp002");
        if (cached != null) {
            servers.addAll(Arrays.asList(cached));
        }
        for (String server : servers) {
            if (host != null && !TextUtils.isEmpty(server)
                    && host.equalsIgnoreCase(Uri.parse(server.startsWith("http") ? server : "http://" + server).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the cookies for the origin of url, when it is on the store's host (isStoreHost), with
     * the given lpsust or, when it is empty, the token the sign-in service holds, then runs onDone
     * on the main thread. The token is fetched off the main thread.
     */
    public void updateCookie(final String url, final String lpsust, final Runnable onDone) {
        new Thread() {
            @Override
            public void run() {
                String st = TextUtils.isEmpty(lpsust) ? PsAuthenServiceL.getStData(mContext, REALM_ID, false) : lpsust;
                String origin = getOrigin(url);
                if (origin != null && isStoreHost(mContext, url)) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setCookie(origin, "lpsust=" + st);
                    cookieManager.setCookie(origin, "clientid=" + AmsNetworkHandler.getClientId());
                    cookieManager.setCookie(origin, "channelid=" + NetworkHttpRequest.getChid());
                    CookieSyncManager.getInstance().sync();
                    synchronized (sCookieOrigins) {
                        sCookieOrigins.add(origin);
                    }
                }
                if (onDone != null) {
                    new Handler(Looper.getMainLooper()).post(onDone);
                }
            }
        }.start();
    }

    public static void clearLpsustInCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        synchronized (sCookieOrigins) {
            for (String origin : sCookieOrigins) {
                cookieManager.setCookie(origin, "lpsust=");
            }
        }
        CookieSyncManager.getInstance().sync();
    }

    private static String getOrigin(String url) {
        Uri uri = Uri.parse(url);
        if (uri == null || uri.getHost() == null) {
            return null;
        }
        int port = uri.getPort();
        if (port == -1) port = 80;
        return uri.getScheme() + "://" + uri.getHost() + ":" + port;
    }
}
