/*
 * Finishes a row's fade-out by posting the item's removal to the list view 10 ms later, so the
 * adapter changes outside the animation callback. ProgressFragment also calls it directly when the
 * row is off screen.
 */
package com.lenovo.anyshare;

import android.view.animation.Animation;
import android.widget.ListView;

class RemoveAnimationListener implements Animation.AnimationListener {
	final ProgressFragment fragment;
	final ListView listView;
	final int position;
	
	RemoveAnimationListener(ProgressFragment fragment, ListView listView, int position) {
		this.fragment = fragment;
		this.listView = listView;
		this.position = position;
	}

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    	Logger.debug("UI.Progress.ProgressFragment", "Alpha Animation End!");
        this.listView.postDelayed(new RemoveRunnable(this), 10L);
    }

    public void onAnimationRepeat(Animation animation) {

    }
}
