/*
 * Scroller that gives the four-argument startScroll a settable duration. A five-argument call
 * keeps the duration it is given and is only logged before running.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.lenovo.leos.appstore.utils.LogHelper;

public class ViewPagerDuratuibScroller extends Scroller {
	/**
	 * Passed to the platform as milliseconds until setmDuration changes it. For example, after
	 * setmDuration(600) a four-argument scroll lasts 600 ms.
	 */
	private int duration=-10;

	public ViewPagerDuratuibScroller(Context context) {
		super(context);

	}

	public ViewPagerDuratuibScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	public int getmDuration() {
		return duration;
	}

	public void setmDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		LogHelper.e("zz", "ViewPagerDuratuibScroller startScroll");
		super.startScroll(startX, startY, dx, dy, duration);
	}
}
