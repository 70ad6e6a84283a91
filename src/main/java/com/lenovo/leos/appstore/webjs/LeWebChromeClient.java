package com.lenovo.leos.appstore.webjs;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Chrome client of the store's web views: the page title goes to the given title view (none when
 * null). After WebView.goBack the WebView sends no new title, so the owner calls
 * simulateReceivedTitleOnBack to show the title of the page it went back to.
 */
public class LeWebChromeClient extends WebChromeClient {
    private Context mContext;
    private TextView mTitleView;
    private WebView mWebView;

    public LeWebChromeClient(Context context, TextView titleView) {
        mContext = context;
        mTitleView = titleView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mWebView = view;
        if (mTitleView != null && title != null) {
            mTitleView.setText(title);
        }
        super.onReceivedTitle(view, title);
    }

    public void simulateReceivedTitleOnBack() {
        if (mWebView != null) {
            onReceivedTitle(mWebView, mWebView.getTitle());
        }
    }
}
