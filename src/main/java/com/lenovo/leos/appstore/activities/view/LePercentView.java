/*
 * Horizontal progress bar drawn directly on the canvas: a light grey full-size background, then an
 * orange rectangle from the left edge proportional to mPercent over mFullCount. The setters only
 * store values and do not call invalidate, so the caller must trigger a redraw.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class LePercentView extends View {
	private int mPercent = 0;
	private int mFullCount = 100;

	public LePercentView(Context context) {
		super(context);
	}

	public LePercentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LePercentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {

		int h = getHeight();
		int w = getWidth();
		// Integer arithmetic with the multiply first. For example, percent 30 of full 200 on a 400
		// px width gives 30 * 400 / 200 = 60 px of bar.
		int p = (mPercent * w) / mFullCount;
		Paint mPaint = new Paint();
		// ---------画背景------------------
		mPaint.setColor(0xffe7e7e7);
		Rect backRect = new Rect(0, 0, w, h);
		canvas.drawRect(backRect, mPaint);

		// ---------画进度------------------
		Rect progressRect = new Rect(0, 0, p, h);
		mPaint.setColor(0xfff97b00);
		canvas.drawRect(progressRect, mPaint);
	}

	public void setFullCount(int mFullCount) {
		this.mFullCount = mFullCount;
		// A zero or negative full count resets to 100, which keeps the division in onDraw from
		// dividing by zero.
		if (this.mFullCount <= 0) {
			this.mFullCount = 100;
		}
		// Lowering the full count also clamps the current value, so the bar never draws wider than
		// the view.
		if (mPercent > this.mFullCount) {
			mPercent = this.mFullCount;
		}
	}

	public void setPercent(int vale) {
		this.mPercent = vale;
		if (mPercent > mFullCount) {
			mPercent = mFullCount;
		}
	}
}
