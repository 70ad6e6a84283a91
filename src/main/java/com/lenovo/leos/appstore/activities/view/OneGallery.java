package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The banner gallery: while auto-scroll is on it moves on to the next banner every few seconds,
 * from the last one back to the first.
 */
public class OneGallery extends Gallery {
	private static final long SCROLL_DELAY = 4000;
	private boolean autoScroll = false;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			if (autoScroll && count > 1) {
				setSelection((getSelectedItemPosition() + 1) % count, true);
				postDelayed(this, SCROLL_DELAY);
			}
		}
	};

	public OneGallery(Context context) {
		super(context);
	}

	public OneGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OneGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
		removeCallbacks(next);
		if (autoScroll) {
			postDelayed(next, SCROLL_DELAY);
		}
	}
}
