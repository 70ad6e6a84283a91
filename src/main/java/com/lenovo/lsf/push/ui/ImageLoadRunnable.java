/*
 * Runs on the UI thread to show a loaded drawable in its ImageView and store it in the adapter's
 * drawables array at the callback's position, so later getView calls reuse it.
 */
package com.lenovo.lsf.push.ui;

import android.graphics.drawable.Drawable;

class ImageLoadRunnable implements Runnable {
	final ImageLoadCallback callback;
	final Drawable drawable;
	
	ImageLoadRunnable(ImageLoadCallback callback, Drawable drawable) {
		this.callback = callback;
		this.drawable = drawable;
	}
	 
	@Override
	public void run() {
		callback.imageView.setImageDrawable(drawable);
		
		callback.adapter.drawables[callback.position] = drawable;
	}
}
