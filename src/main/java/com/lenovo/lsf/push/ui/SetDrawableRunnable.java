/*
 * Posted by ImageViewLoadCallback; on the UI thread it puts the loaded drawable into that
 * callback's ImageView, with no caching.
 */
package com.lenovo.lsf.push.ui;

import android.graphics.drawable.Drawable;

class SetDrawableRunnable implements Runnable {
	final ImageViewLoadCallback owner;
	final Drawable drawable;
	
	SetDrawableRunnable(ImageViewLoadCallback owner, Drawable drawable) {
		this.owner = owner;
		this.drawable = drawable;
	}
	 
	@Override
	public void run() {
		owner.imageView.setImageDrawable(drawable);
	}
}
