package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds nothing to the common indicator; it only forwards the three constructors.
 */
public class LeTitlePageIndicator extends com.lenovo.leos.appstore.common.activities.view.LeTitlePageIndicator {

	public LeTitlePageIndicator(Context context) {
		super(context);
	}

	public LeTitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeTitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called each time a tab is selected. This indicator shows no guide over the tabs, so there is nothing to
	 * show again.
	 */
	public void setRepeatGuidance(int position) {
	}
}
