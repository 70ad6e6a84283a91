/*
 * Placeholder layout that inflates the shared title layout at full size and sets its title to the
 * literal text "ConnectView". Each of the three constructors stores the context before calling
 * initView, which needs it to inflate.
 */
package com.lenovo.magicplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;

public class ConnectView extends LinearLayout{
	private Context context = null;
	private View titleView = null;

	public ConnectView(Context context) {
		super(context);
		this.context = context;
		initView();
		
		Logger.debug("ConnectView", "ConnectView(Context context)...");
	}
	
	public ConnectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		
		Logger.debug("ConnectView", "ConnectView(Context context, AttributeSet attrs)...");
	}

	public ConnectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
		
		Logger.debug("ConnectView", "ConnectView(Context context, AttributeSet attrs, int defStyle)...");
	}
	
	private void initView() {
		// Inflated with a null parent, so the full-size layout params are set by hand before the
		// view is added.
		this.titleView = LayoutInflater.from(context).inflate(R.layout.magicplus_title_layout, null);
		// This local shadows the titleView field: the field keeps the inflated root, the local
		// only its title text view.
		TextView titleView = (TextView)this.titleView.findViewById(R.id.title_name);
		titleView.setText("ConnectView");
		
		this.titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(this.titleView);
	}
}
