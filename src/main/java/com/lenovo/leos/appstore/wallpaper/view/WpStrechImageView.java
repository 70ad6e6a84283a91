/*
 * Extends StrechImageView and adds only the three standard view constructors. This lets it be
 * created from code or from layout XML, with or without a default style.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lenovo.leos.appstore.common.activities.view.StrechImageView;

public class WpStrechImageView extends StrechImageView {

	public WpStrechImageView(Context context) {
		super(context);
	}

	public WpStrechImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WpStrechImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
