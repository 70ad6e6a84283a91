/*
 * Animation listener that makes the page's animated view invisible when its animation ends; start
 * and repeat events are ignored.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEnd implements Animation.AnimationListener {
	final ContentPage owner;

	HideOnAnimationEnd(ContentPage owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// INVISIBLE, not GONE, so the view keeps its place in the layout.
		this.owner.animatedView.setVisibility(View.INVISIBLE);
	}

}
