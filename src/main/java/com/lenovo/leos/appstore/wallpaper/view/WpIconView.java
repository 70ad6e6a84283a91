/*
 * An ImageView that draws only while it has an image. If its bitmap has been recycled, it drops
 * the image instead of drawing it. A later setImageDrawable call turns drawing back on.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WpIconView extends ImageView {

	public WpIconView(Context context) {
		super(context);
	}

	public WpIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WpIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// onDraw turns drawing off while there is no image, so a new image turns it back on.
	@Override
	public void setImageDrawable(Drawable drawable) {
		setWillNotDraw(false);
		super.setImageDrawable(drawable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable != null && BitmapDrawable.class.isInstance(drawable)) {
			Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
			// Canvas cannot draw a recycled bitmap, so the image is cleared and this draw pass is
			// skipped.
			if (bm != null && bm.isRecycled()) {
				setImageDrawable(null);
				// setImageDrawable(null) has just turned drawing back on, so it is turned off
				// again here.
				setWillNotDraw(true);
				return;
			}
		}

		setWillNotDraw(drawable == null);
		super.onDraw(canvas);
	}
}
