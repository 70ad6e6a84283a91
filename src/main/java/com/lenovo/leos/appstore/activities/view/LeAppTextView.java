/*
 * A TextView that draws one anti-aliased line across its whole width, in the current text color,
 * after the normal text drawing.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class LeAppTextView extends TextView {

	public LeAppTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LeAppTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeAppTextView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float width = getWidth();
		float height = getHeight();
		Paint paint = new Paint();
		paint.setColor(getCurrentTextColor());
		paint.setAntiAlias(true);
		// The line slopes down from 35% to 75% of the height; at a height of 40 px it runs from y
		// = 14 to y = 30.
		canvas.drawLine(0, 0.35f * height, width, 0.75f * height, paint);
	}
}
