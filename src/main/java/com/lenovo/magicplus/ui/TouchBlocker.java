/*
 * Swallows every touch on its view by reporting each event as handled, so the view's own touch
 * handling never runs.
 */
package com.lenovo.magicplus.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchBlocker implements View.OnTouchListener {
	
	final RelMain main;
	
	TouchBlocker(RelMain main) {
		this.main = main;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
