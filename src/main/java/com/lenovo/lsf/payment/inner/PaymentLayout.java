/*
 * A vertical LinearLayout whose only child is a WebView filling the whole layout, exposed through
 * a public field so callers can load pages into it.
 */
package com.lenovo.lsf.payment.inner;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class PaymentLayout extends LinearLayout
{

    public WebView mWebView = null;

    public PaymentLayout(Context context)
    {
        super(context);
        mWebView = new WebView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        setOrientation(LinearLayout.VERTICAL);
        addView(mWebView, layoutParams);
    }

}
