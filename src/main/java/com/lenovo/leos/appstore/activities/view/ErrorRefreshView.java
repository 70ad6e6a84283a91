/*
 * Subclasses the shared error-and-refresh view only to expose its three standard view constructors
 * in this package, adding no behavior of its own.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lenovo.leos.appstore.common.activities.view.BaseErrorRefreshView;

public class ErrorRefreshView extends BaseErrorRefreshView {

	public ErrorRefreshView(Context context) {
		super(context);
	}

	public ErrorRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ErrorRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
