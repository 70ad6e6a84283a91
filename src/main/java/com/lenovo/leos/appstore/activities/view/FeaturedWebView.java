/*
 * Shows a web page inside a frame that also holds a loading view and an error view with a refresh
 * button. loadUrl works out the target address and calls configWebView, which builds the page
 * clients and the script bridge. It then updates cookies and loads the page in that update's
 * callback. The back key is first offered to the page through the bridge, with a wait of up to 500
 * ms for a reply, and only then falls back to the WebView history. Before the first loadUrl the
 * bridge is null, so back handling goes straight to the default path.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.webjs.AppStoreJsInterfaceVersion1;
import com.lenovo.leos.appstore.webjs.LeWebChromeClient;
import com.lenovo.leos.appstore.webjs.LeWebViewClient;
import com.lenovo.leos.appstore.webjs.LeWebViewHelper;

import java.util.Map;

public class FeaturedWebView extends FrameLayout
        implements View.OnClickListener,IViewLazyLoad {

    private LeWebViewHelper leWebViewHelper;
    /**
     * Created by configWebView on every load; stays null until the first loadUrl, and both
     * dispatchKeyEvent and resume check for that.
     */
    AppStoreInterface appStoreInterface;

    private View refreshButton;
    private View pageLoading;
    private View errorRefresh;
    WebView webView;
    private String pageName;
    private String referer;

    String uriString;
    /**
     * Built from the referer in configWebView and sent with the initial page load.
     */
    Map<String, String> headers = null;
    /**
     * Reply from the page for the current back press: 1 means the page consumed it, 0 means
     * default handling. It is reset to 0 before each query, so 0 also stands for no reply within
     * the wait.
     */
    int mBackEventFlag = 0;
    /**
     * Set under the bridge's lock so a reply that arrives before the wait starts is not missed.
     */
    boolean mBackEventReplied = false;
    private LeWebChromeClient mLeWebChromeClient;

    public FeaturedWebView(Context context) {
        super(context);
        init();
    }

    public FeaturedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeaturedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void initForLoad() {
        
    }

    /**
     * 配置WebView的WebViewClient
     * @param data
     */
    private void configWebView(String data) {

        // Runs on each loadUrl, so every call replaces the WebViewClient, chrome client and bridge
        // with new objects bound to the new address.
        leWebViewHelper.configWebView(webView);

        headers = leWebViewHelper.getHeaders(referer);

        webView.setWebViewClient(new LeWebViewClient(getContext(), leWebViewHelper, headers,pageLoading,errorRefresh, data));
        mLeWebChromeClient = new LeWebChromeClient(getContext(), null);
        webView.setWebChromeClient(mLeWebChromeClient);
        appStoreInterface = new AppStoreInterface(getContext(), webView, data);

        // The "lestore" bridge is exposed to page script only when isStoreHost accepts the
        // address; the bridge object is still created for other addresses, so setUrl and back
        // queries keep working.
        if (LeWebViewHelper.isStoreHost(getContext(), data)) {
            webView.addJavascriptInterface(appStoreInterface, "lestore");
        }
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && appStoreInterface != null) {
                mBackEventFlag = 0;
                mBackEventReplied = false;
                // The listener may be called on another thread; it stores the flag and wakes the
                // waiting key thread through the bridge's monitor.
                appStoreInterface.processBackEvent("lestore", new AppStoreJsInterfaceVersion1.OnBackEventProcessListener(){

                    @Override
                    public void onBackEventProcessed(int flag) {
                        mBackEventFlag = flag;
                        try {
                            synchronized (appStoreInterface) {
                                mBackEventReplied = true;
                                appStoreInterface.notifyAll();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }});
                
                // The wait is capped at 500 ms, so a page that never answers delays the back key
                // by at most that long and then gets default handling.
                try {
                    synchronized(appStoreInterface){
                        if (!mBackEventReplied) {
                            appStoreInterface.wait(500);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (mBackEventFlag == 1) { // 前端页面消耗掉了后退事件
                    return true;
                }

                // Any flag other than 0 or 1 skips the history step and goes to the default
                // dispatch.
                if (mBackEventFlag == 0
                        && webView.canGoBack()) {
                    webView.goBack(); // 后退页面
                    mLeWebChromeClient.simulateReceivedTitleOnBack();
                    return true; // 处理掉back事件并返回，不让webview再重复处理
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Cookies are initialised before any load. The layout is inflated without a parent and then
     * added with match-parent params.
     */
    private void init() {
        leWebViewHelper = new LeWebViewHelper(getContext());
        leWebViewHelper.initCookies();
        
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.featured_web, null);
        addView(contentView, lp);

        webView = (WebView)contentView.findViewById(R.id.webView);
        
        errorRefresh = contentView.findViewById(R.id.web_refresh_page);
        refreshButton = errorRefresh.findViewById(R.id.guess);
        refreshButton.setOnClickListener(this);
        refreshButton.setEnabled(true);
        pageLoading = contentView.findViewById(R.id.web_page_loading);
        
        // Takes focus so that key events, including back, are dispatched through this view.
        this.setFocusable(true);
        this.requestFocus();
    }


    @Override
    public void resume() {
        // JavaScript is switched on again at every resume.
        if (null != webView) {
            webView.invalidate();
            webView.getSettings().setJavaScriptEnabled(true);
        }
        // The resume event reaches the page only after a load has created the bridge.
        if (null != appStoreInterface) {
            appStoreInterface.onEvent("event_resume");
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        // The bridge name is removed before the WebView is destroyed.
        if (null != webView) {
            webView.removeJavascriptInterface("lestore");
            webView.destroy();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Swaps the error view for the loading view, refreshes cookies for the current address,
        // then reloads in the cookie callback.
        if (v.getId() == refreshButton.getId()) {
            refreshButton.setEnabled(false);
            errorRefresh.setVisibility(View.GONE);
            pageLoading.setVisibility(View.VISIBLE);
            leWebViewHelper.updateCookie(uriString, null, new Runnable() {
                public void run() {
                    webView.reload();
                }
            });
        }
    }

    /**
     * Bridge subclass that answers page-name and referer queries from the outer view's current
     * fields and leaves share empty.
     */
    class AppStoreInterface extends AppStoreJsInterfaceVersion1 {
        public AppStoreInterface(Context context, WebView webView, String data) {
            super(context, webView, data);
        }
        
        @Override
        public void share(String title, final String content,
                final String shareUrl) {

        }
        @Override
        public String getCurPageName() {
          return FeaturedWebView.this.pageName;
        }
        @Override
        public String getCurReferer() {
            return FeaturedWebView.this.referer;
        }
    }

    public String getPageName() {
        return pageName;
    }
    
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
    public String getReferer() {
        return referer;
    }
    
    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void loadUrl(String uriString) {
        if (!TextUtils.isEmpty(uriString)) {

            if (uriString.startsWith("magicplus://")
                    || uriString.startsWith("Leapp://")) {
                Uri uri = Uri.parse(uriString);
                String targetUrl = uri.getQueryParameter("targetUrl");
                this.uriString = targetUrl;
            } else {
                this.uriString = uriString;
            }

            configWebView(this.uriString);
            // Must follow configWebView, because that call creates the bridge instance used here.
            appStoreInterface.setUrl(this.uriString);

            pageLoading.setVisibility(View.VISIBLE);
            // The page load runs in the callback given to updateCookie, using the headers built in
            // configWebView.
            leWebViewHelper.updateCookie(this.uriString, null, new Runnable(){
                public void run() {
                    try {
                        webView.loadUrl(FeaturedWebView.this.uriString,headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
        }
    }



}
