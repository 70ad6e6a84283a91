/*
 * Receives the drawable fetched for one adapter position and, when it is not null, posts an
 * ImageLoadRunnable to the view so the view and the adapter cache are updated on the UI thread.
 */
package com.lenovo.lsf.push.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class ImageLoadCallback implements DrawableCallback {
	final ImageAdapter adapter;
	final ImageView imageView;
	final int position;
	
	ImageLoadCallback(ImageAdapter adapter, ImageView imageView, int position) {
		this.adapter = adapter;
		this.imageView = imageView;
		this.position = position;
	}
	
	@Override
	public void onDrawableLoaded(Drawable drawable) {
		if (drawable != null) {
			imageView.post( new ImageLoadRunnable(this, drawable));
		}
	}
}
