/*
 * Gallery that advances one item at a time, both when flung and on a five-second timer, animating
 * each slide over 900 ms. A self-rescheduling runnable drives the timer while isAutoScroll is set;
 * a touch down pauses it and lifting the finger starts a fresh full delay. On touch down it also
 * stops the attached ListView from intercepting, so horizontal drags stay with the gallery.
 */
package com.lenovo.leos.appstore.activities.view.newfeatured;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Gallery;
import android.widget.ListView;

import com.lenovo.leos.appstore.R;

public class NewFeaturedGallery extends Gallery{
	private static final int SLIDE_DURATION = 5000;
	private static final int SLIDE_ANIMATION = 900;
	Handler handler = new Handler();
	private Runnable runSlide = null;
	boolean isAutoScroll = false;
	private ListView listView;
	public NewFeaturedGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NewFeaturedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewFeaturedGallery(Context context) {
		super(context);
		init();
	}

	private void init() {
		setAnimationDuration(SLIDE_ANIMATION);
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.adv_animation);
		LayoutAnimationController controller = new LayoutAnimationController(anim);
		setLayoutAnimation(controller);
		runSlide = new Runnable() {
			public void run() {
				slideToNext();
				// Re-posting from inside run keeps the cycle going; clearing isAutoScroll ends it
				// after the current step.
				if (isAutoScroll)
					handler.postDelayed(this, SLIDE_DURATION);
			}
		};
	}

	private void setSlideRunnable(boolean isOpen) {
		if (isOpen) {
			handler.postDelayed(runSlide, SLIDE_DURATION);
		} else {
			handler.removeCallbacks(runSlide);
		}
	}
	final void slideToNext() {
		// A right d-pad key press moves the Gallery selection to the next item with its slide
		// animation.
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e2.getX() > e1.getX()) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		// Turning the fling into a single key step and returning false means a fling of any speed
		// moves exactly one item.
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (isAutoScroll) {
				setSlideRunnable(false);
			}
		} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			if (isAutoScroll) {
				setSlideRunnable(true);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			if (isAutoScroll) {
				setSlideRunnable(true);
			}
		}
		if (listView != null && action == MotionEvent.ACTION_DOWN) { 
			listView.requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
	
	public void setAutoScroll(boolean isAutoScroll) {
		// Skips only an on-to-on call, so calling this again while already on does not queue a
		// second runSlide; turning off removes pending callbacks.
		if (!this.isAutoScroll || !isAutoScroll) {
			this.isAutoScroll = isAutoScroll;
			setSlideRunnable(this.isAutoScroll);
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}
}
