/*
 * Title bar layout that inflates the shared title layout at full size and exposes setters for its
 * title text. Each constructor stores the context and calls initView. initView must run first,
 * because both setters write to titleNameView, which it assigns.
 */
package com.lenovo.magicplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;

public class TitleView extends LinearLayout{
	private Context context = null;
	private View titleView = null;
	private TextView titleNameView = null;
	
	public TitleView(Context context) {
		super(context);
		this.context = context;
		initView();
		Logger.debug("TitleView", "TitleView(Context context)...");
	}
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		Logger.debug("TitleView", "TitleView(Context context, AttributeSet attrs)...");
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		initView();
		Logger.debug("TitleView", "TitleView(Context context, AttributeSet attrs, int defStyle)...");
	}
	
	private void initView() {
		// A null parent drops the XML root's layout params, so full-size params are set explicitly
		// before addView.
		this.titleView = LayoutInflater.from(context).inflate(R.layout.magicplus_title_layout, null);
		this.titleNameView = (TextView)this.titleView.findViewById(R.id.title_name);
		
		this.titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(this.titleView);
	}
	
	public void setTitleName(int resid) {
		this.titleNameView.setText(resid);
	}
	
	/**
	 * Sets text, color and size together; size is read as scale-independent pixels, so 18 gives
	 * 18sp and follows the user's font scale.
	 */
	public void setTitleName(int resid, int color, int size) {
		this.titleNameView.setText(resid);
		this.titleNameView.setTextColor(color);
		this.titleNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
	}
}
