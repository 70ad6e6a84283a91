package com.lenovo.leos.appstore.common.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图像有多层时，栈式播放支持
 */
public class MultiImageView extends ImageView {
	static final int      frameTime = 60;
	int curFrame = 0;


	public MultiImageView(Context context) {
		super(context);
	}
	public MultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MultiImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * The drawable must be a LayerDrawable or null. Each pass shows one layer and schedules the
	 * next pass, cycling the layers.
	 */
	@Override
	public void draw(Canvas canvas) {
		long st            = SystemClock.elapsedRealtime();
		LayerDrawable lD = (LayerDrawable)getDrawable();

		if ( lD == null ) { // if no layers defined
			super.draw(canvas); // call normal processing
			return;
		}

		int count        = lD.getNumberOfLayers();
		if(count == 0) {
			super.draw(canvas);
			return;
		}

		// get the next frame to display
		Drawable frame = lD.getDrawable(curFrame++ % count);
		frame.draw(canvas);
		// see if we need to sleep for awhile before the next frame
		long sleepTime = (st + frameTime) - SystemClock.elapsedRealtime();
		// Rounds an overrun up to the next frame boundary. E.g. a 130 ms draw gives -70, then -10,
		// then 50 ms.
		while ( sleepTime < 0 )
		{
			sleepTime += frameTime;
			// doesn't actually ever sleep for negative amounts,
			// so we do it ourselves, by skipping the animation frame
		}
		postInvalidateDelayed(sleepTime); // cause delay and then another pass
	}
	
}
