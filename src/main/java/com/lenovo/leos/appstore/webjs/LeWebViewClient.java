/*
 * WebViewClient that shows a loading view during page loads and an error view on failure, holds
 * back images until a page finishes, syncs cookies, and reports page changes to Tracer. Taps on
 * links to the same host as the current page load inside the view with the stored extra headers.
 * Other links, and any non-web scheme, are sent to an activity. mUrl starts as the base URL and is
 * replaced by each finished page whose URL differs. It controls both the tracing and which host
 * counts as local.
 */
package com.lenovo.leos.appstore.webjs;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.IntentUtility;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.Map;

public class LeWebViewClient extends WebViewClient {
    private static String TAG = LeWebViewClient.class.getSimpleName();
    private Context mContext;
    private LeWebViewHelper mLeWebViewHelper;
    /**
     * Extra request headers used only for same-host loads inside the view.
     */
    private Map<String, String> mHeaders;
    private View mPageLoading;
    private View mErrorRefresh;
    private String mUrl;

    public LeWebViewClient(Context context, LeWebViewHelper webViewHelper, Map<String, String> headers, View pageLoading, View errorRefresh, String baseUrl){
        mContext = context;
        mLeWebViewHelper = webViewHelper;
        mHeaders = headers;
        mPageLoading = pageLoading;
        mErrorRefresh = errorRefresh;
        mUrl = baseUrl;
    }

    /**
     * Hides the loading view and shows the error view, enabling its guess child when the layout
     * has one. Either view may be null.
     */
    private void showErrorView() {
        if(mPageLoading != null) {
            mPageLoading.setVisibility(View.GONE);
        }
        if (mErrorRefresh != null) {
            mErrorRefresh.setVisibility(View.VISIBLE);
            View guess = mErrorRefresh.findViewById(R.id.guess);
            if (guess != null) {
                guess.setEnabled(true);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogHelper.d(TAG,"pageFinished url:"+url+"time :"+ System.currentTimeMillis());
        // Cookies set while the page loaded are written out once it finishes.
        CookieSyncManager.getInstance().sync();
        LogHelper.d(TAG,"pageFinished sync:");
        if (mPageLoading != null) {
            mPageLoading.setVisibility(View.GONE);
            LogHelper.d(TAG,"pageFinished loading GONE");
        }
        // Works with onPageStarted, which turns automatic image loading off, so images load only
        // once the page has finished.
        view.getSettings().setLoadsImagesAutomatically(true);
        String old = mUrl;
        // Tracing runs only when the finished URL differs from the last one, so reloading the same
        // URL does not count as a new page. The old page is paused first. The new one is then
        // resumed with LeApp's saved referer, read after setReferer, and the new URL.
        if(!TextUtils.equals(old, url)){
            Tracer.pausePage();
            mUrl = url;
            LeApp.setReferer(url);
            ContentValues values = new ContentValues();
            values.put("prevReferer", LeApp.getSavedReferer());
            values.put("referer", url);
            Tracer.resumePage(values);
        }
        LogHelper.d(TAG, "pageFinished end:");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogHelper.d(TAG,"pageStarted url:"+url+"time :"+ System.currentTimeMillis());
        if (mPageLoading != null) {
            mPageLoading.setVisibility(View.VISIBLE);
        }
        view.getSettings().setLoadsImagesAutomatically(false);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogHelper.d(TAG,"pageReceivedError failingUrl:"+failingUrl+",errorCode:"+errorCode);
        showErrorView();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        LogHelper.d(TAG,"pageReceivedSslError error:"+error.getPrimaryError());
        // The default handling cancels the load when an SSL error occurs.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogHelper.d(TAG,"shouldOverrideUrlLoading url:"+url);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Only the exact scheme texts "http", "HTTP" and "https" count as web, so other letter
        // cases go to the activity path.
        boolean web = "http".equals(scheme) || "HTTP".equals(scheme) || "https".equals(scheme);
        // Hosts are compared without regard to case against the last finished page or the base
        // URL, so a link whose host differs only in letter case stays in the view.
        if(web && uri.getHost() != null && mUrl != null && uri.getHost().equalsIgnoreCase(Uri.parse(mUrl).getHost())){
            view.loadUrl(url, mHeaders);
        } else {
            // The leapp scheme, in any letter case, is rewritten to magicplus before the intent is
            // built. replaceFirst changes only the first match in the URL.
            if (scheme.equalsIgnoreCase("leapp")) {
                url = url.replaceFirst(scheme, "magicplus");
            }
            // a link to another site opens in the browser, outside the page's bridge
            Intent i = web ? IntentUtility.getIntent(url) : IntentUtility.getIntent(mContext, url);
            try {
                mContext.startActivity(i);
            } catch (ActivityNotFoundException e) {
                LogHelper.w(TAG, "No activity for url: " + url);
            }
        }
        // Returning true tells WebView that every URL has been handled here, including the
        // same-host ones loaded with headers.
        return true;
    }
}
