/*
 * Loader callback for a single ImageView of the activity: a null drawable is ignored; otherwise a
 * SetDrawableRunnable is posted so the image is set on the UI thread.
 */
package com.lenovo.lsf.push.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class ImageViewLoadCallback implements DrawableCallback {
	final DisplayActivity activity;
	final ImageView imageView;
	
	ImageViewLoadCallback(DisplayActivity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}
	
	@Override
	public void onDrawableLoaded(Drawable drawable) {
		if (drawable != null) {
			imageView.post(new SetDrawableRunnable(this, drawable));
		}
	}
}
