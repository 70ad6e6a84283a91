/*
 * Adds no behaviour of its own: each of the three constructors only forwards its arguments to
 * BasePageLoadingView, so everything it does comes from that class.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lenovo.leos.appstore.common.activities.view.BasePageLoadingView;

public class PageLoadingView extends BasePageLoadingView {
	
	public PageLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}

	public PageLoadingView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);	
	}
	
	public PageLoadingView(Context context) {
        super(context);    
    }
	
}
