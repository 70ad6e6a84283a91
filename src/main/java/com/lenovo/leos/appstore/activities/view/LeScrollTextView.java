/*
 * A TextView that always reports itself focused, so any TextView behaviour that checks isFocused
 * acts as if the view had focus; the setText override only delegates.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LeScrollTextView extends TextView {

	public LeScrollTextView(Context context) {
		super(context);
	}

	public LeScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
    public void setText(final CharSequence text, final BufferType type) {
        super.setText(text, type);
    }
}
