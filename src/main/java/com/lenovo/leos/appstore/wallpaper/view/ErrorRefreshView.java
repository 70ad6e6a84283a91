/*
 * Adds no behaviour of its own: each of the three constructors only forwards its arguments to
 * BaseErrorRefreshView, so everything it does comes from that class.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lenovo.leos.appstore.common.activities.view.BaseErrorRefreshView;

public class ErrorRefreshView extends BaseErrorRefreshView {
	public ErrorRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}
	
	public ErrorRefreshView(Context context) {
		super(context);
	}
	
	public ErrorRefreshView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

}
