/*
 * A RelativeLayout that can hold back touches from its children and report them to an
 * AlphaListener. In limit mode, with both bounds above zero, a touch whose x falls outside the
 * bounds fires the listener and is intercepted, while a touch inside them gets the default
 * handling. Otherwise, while isAlpha is set, every intercepted touch fires the listener and is
 * consumed. setIsAlpha(false) drops the listener, so the listener must be set again after alpha is
 * switched back on.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class AlphaLayout extends RelativeLayout {

	private boolean isAlpha = false;

	private int limitLeftX;

	private int limitRightX;

	private boolean limitRectMode = false;

	public AlphaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphaLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlphaLayout(Context context) {
		super(context);
	}

	private AlphaListener alphaListener;

	private boolean isDrawBackground = true;

	/**
	 * Bounds are compared with MotionEvent.getX(), so they are in this view's own pixel
	 * coordinates. A bound of zero or less turns the range check off, and control falls through to
	 * the isAlpha handling.
	 */
	public void initLimitMode(boolean isLimitMode, int limitLeftX,
			int limitRightX) {
		this.limitRectMode = isLimitMode;
		this.limitLeftX = limitLeftX;
		this.limitRightX = limitRightX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (limitRectMode) {
			int posX = (int) ev.getX();
			// Example with left 100 and right 500: x 50 fires the listener and steals the gesture,
			// while x 300 goes to the children. With no listener, an outside touch also gets the
			// default handling.
			if (limitLeftX > 0 && limitRightX > 0) {
				// Touches outside the allowed range trigger the listener
				if ((posX < limitLeftX || posX > limitRightX)
						&& alphaListener != null) {
					alphaListener.doAction();
					return true;
				} else {
					return super.onInterceptTouchEvent(ev);
				}
			}
		}

		if (!isAlpha) {
			return super.onInterceptTouchEvent(ev);
		} else {
			if (alphaListener != null) {
				alphaListener.doAction();
			}
			// Intercepting sends the rest of the gesture to onTouchEvent below, which consumes it
			// while isAlpha holds.
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isAlpha) {
			return super.onTouchEvent(event);
		} else {
			return true;
		}
	}

	public void setAlphaListener(AlphaListener alphaListener) {
		this.alphaListener = alphaListener;
	}

	public interface AlphaListener {
		public void doAction();
	}

	public void setIsAlpha(boolean isAlpha) {
		this.isAlpha = isAlpha;
		if (!this.isAlpha) {
			this.alphaListener = null;
		}
	}

	public void setIsDrawBackground(boolean isDrawBackground) {
		this.isDrawBackground = isDrawBackground;
	}
}
