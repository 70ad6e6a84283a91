/*
 * A loading-page view that adds nothing to BasePageLoadingView; its constructors pass their
 * arguments to the base class so it can be built in code or from XML.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lenovo.leos.appstore.common.activities.view.BasePageLoadingView;

public class PageLoadingView extends BasePageLoadingView {

    public PageLoadingView(Context context) {
        super(context);
    }

    public PageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
