/*
 * A RadioButton, usable inside RemoteViews, that reports itself to ILeView code as a BUTTON and
 * exposes a BaseViewSize.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RemoteViews;

import com.lenovo.leos.appstore.activities.interfaces.ILeView;

@RemoteViews.RemoteView
public class LeButton extends RadioButton implements ILeView{

	/**
	 * Only the two-argument constructor, the one used for layout inflation with attributes,
	 * creates this. The other two constructors leave it null, so getBaseViewSize returns null for
	 * them.
	 */
	private BaseViewSize baseViewSize = null;
	@Override
	public ILeView.BaseViewType getViewType() {
		return ILeView.BaseViewType.BUTTON;
	}
	
	@Override
	public BaseViewSize getBaseViewSize() {
		return baseViewSize;
	}

	
	public LeButton(Context context) {
		super(context);
	}

	public LeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LeButton(Context context, AttributeSet attrs) {
		super(context, attrs,0);
		baseViewSize = new BaseViewSize(context, attrs);
	}
	
	/**
	 * Implements ILeView's LinearLayout-typed method by passing the params on to View's own
	 * setLayoutParams.
	 */
	@Override
	public void setLayoutParams(LinearLayout.LayoutParams params) {
		super.setLayoutParams(params);
	}
}
