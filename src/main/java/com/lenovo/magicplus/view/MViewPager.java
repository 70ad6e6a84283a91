/*
 * ViewPager that, on each down or move event it handles, asks its parent not to intercept later
 * touches. This way an enclosing scrolling container does not take a swipe away from the pager.
 */
package com.lenovo.magicplus.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MViewPager extends ViewPager {

	public MViewPager(Context context) {
		super(context);
	}

	public MViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Interception is left to ViewPager unchanged.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
		}
		return super.onTouchEvent(event);
	}

}
