/*
 * A footer bar inflates a layout with search and manage entries, sends taps on them to new
 * activities and keeps an update-count button filled in. Construction inflates the layout, wires
 * the clicks, sets the count once and registers a receiver for the "LocalManageInitComplete"
 * broadcast, which sets the count again. onDistory unregisters that receiver, so the owner calls
 * it when the view goes away. Clicks log a user action, start the target activity and finish the
 * host, so the view's Context must be an Activity.
 */
package com.lenovo.leos.appstore.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.pctools.R;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

public class FootView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Used to start activities, finish the host and unregister the receiver; it is the same object
	 * the receiver was registered on.
	 */
	Context context;
	View search;
	View manage;
	/**
	 * Stays null until registerReceiver runs; unregisterReceiver checks for this.
	 */
	BroadcastReceiver mReceiver;
	

	public FootView(Context context) {
		super(context);
		this.context=context;
		getUi(context);
	}

	public FootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		getUi(context);
	}
	
	public FootView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		getUi(context);
	}
	
	
	private String getCurPageName(){
		return "ConnectPc";
	}
	
	private void getUi(Context context){
		// With attachToRoot true, inflate returns this view, so the lookups below search the
		// footer's own children.
		View view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.foot,this, true);
		search=view.findViewById(R.id.search_rlayout);
		manage=view.findViewById(R.id.manage_rlayout);
		search.setOnClickListener(this);
		manage.setOnClickListener(this);
		
		// Fills the count right away so the button is set before any broadcast arrives.
		LocalManageTools.setTopCanUpdateBtnNum((Button) manage.findViewById(R.id.header_updatenum));
		// 注册LocalManageInitComplete广播接收器			
		registerReceiver(context);
	}
	
	private void registerReceiver(Context ctx) {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx , Intent intent) {
				// Sets the count again when the local-manage load reports it is complete.
				LocalManageTools.setTopCanUpdateBtnNum((Button) manage.findViewById(R.id.header_updatenum));
				
			}
		};
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("LocalManageInitComplete"); 
		ctx.registerReceiver(mReceiver, filter);
	}
	
	private void unregisterReceiver() {
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		// Compares identity against the two views stored in getUi.
		if (v==search) {
			Tracer.userAction("search", getCurPageName());
			context.startActivity(new Intent(context,LeApp.getSearchActivityClass()));
			((Activity) context).finish();
		}else if (v==manage) {
			Tracer.userAction("manage", getCurPageName());
			Intent intent=new Intent(context,LeApp.getLocalManageContainerClass());
			// Passes the "LocalManage" extra with value 1 to the container activity.
			intent.putExtra("LocalManage", 1);
			context.startActivity(intent);
			((Activity) context).finish();
		}

	}
	/**
	 * The owner calls this to drop the receiver registered at construction.
	 */
	public void onDistory(){
		LogHelper.d("appdev", "footView onDistory");
		unregisterReceiver();
	}

}
