/*
 * Shows the phone's PC-connection screen by picking one of three panels: a connected panel marked
 * for USB or Wi-Fi, or one of two not-connected panels chosen by a manifest meta-data flag.
 * onCreate inflates the layout, registers for "changeView" broadcasts, waits half a second, and
 * then broadcasts state and Wi-Fi queries. Each "changeView" broadcast and each onNewIntent
 * re-runs setPcStatus, which reads the current status from PcToolsStatus. onResume and onPause
 * report the page to Tracer, and the receiver is unregistered in onDestroy.
 */
package com.lenovo.leos.appstore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.view.NoConnect;
import com.lenovo.leos.appstore.view.NoConnectBU;
import com.lenovo.leos.appstore.view.PCToolConnectedView;
import com.lenovo.leos.appstore.view.PcToolsStatus;

public class ConnectPcActivity extends Activity implements View.OnClickListener{
	private PCToolConnectedView pCToolConnectedView;
	private NoConnectBU noConnectBU;
	private NoConnect noConnect;
	/**
	 * Created with the activity, so it is never null; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
	/**
	 * Static, so the value outlives this activity and is shared by every instance; onCreate
	 * updates it only when the launching intent carries extras.
	 */
	public static boolean fromNotify = false;
	/**
	 * Read from the "lenovo:pctoolsBU" manifest meta-data; stays false if the package lookup fails
	 * or the key is absent.
	 */
	private boolean isPctoolsBU;
	private View headerBack;
	private String referer = "magicplus://ptn/other.do?param=ConnectPc";
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setPcStatus();
		}
	}
	private String getCurPageName() {
		return "ConnectPc";
	}
	
	/**
	 * Shows exactly one panel: when connected, the connected panel with USB or Wi-Fi marked (the
	 * setting defaults to true, which means USB); otherwise one of the two not-connected panels,
	 * chosen by isPctoolsBU.
	 */
	private void setPcStatus(){
		if(PcToolsStatus.isMEPlusConnected()){
			if(Setting.getBoolean("CONNECT_PC_USB_OR_WIFI", true)){
				pCToolConnectedView.setUsbUsing();
			}else{
				pCToolConnectedView.setWifiUsing();
			}
			pCToolConnectedView.setVisibility(View.VISIBLE);
			noConnectBU.setVisibility(View.GONE);
			noConnect.setVisibilityGone();
		}else{
			pCToolConnectedView.setVisibility(View.GONE);
			if(isPctoolsBU){
				noConnectBU.setVisibility(View.VISIBLE);
				noConnect.setVisibilityGone();
			}else{
				noConnectBU.setVisibility(View.GONE);
				noConnect.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Tracer.userAction("onBackPressed", getCurPageName());
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v == headerBack){
			Tracer.userAction("headerBack", getCurPageName());
			// Opens the main activity explicitly and finishes, unlike system back, which only pops
			// this screen.
			startActivity(new Intent(ConnectPcActivity.this, LeApp.getMainActivityClass()));
			finish();
		}
	}
	
	@Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The views must be looked up before setPcStatus runs further down, and the receiver is
        // registered before the query broadcasts so that a "changeView" reply is not missed.
        startService(new Intent("com.lenovo.magicplus.device.DeviceInfoService.Start"));
        PcToolsStatus.hasMagrcPlus(this);// 判断机中是否有magicplus;
		setContentView(com.lenovo.leos.appstore.pctools.R.layout.connect_pc);
		
		pCToolConnectedView = (PCToolConnectedView) findViewById(com.lenovo.leos.appstore.pctools.R.id.usb_using);
		noConnectBU=(NoConnectBU) findViewById(com.lenovo.leos.appstore.pctools.R.id.usb_unused);
		noConnect=(NoConnect) findViewById(com.lenovo.leos.appstore.pctools.R.id.choose_model);
		headerBack = findViewById(com.lenovo.leos.appstore.pctools.R.id.header_back);
		headerBack.setOnClickListener(this);
		Intent intent = this.getIntent();
		if(intent != null){
			Bundle b = intent.getExtras();
			if(b != null){
				fromNotify = b.getBoolean("CONNECT_PC_FROM_NOTIFY");
				if(fromNotify){
					ContentValues values = new ContentValues();
					values.put("ctg", "5");
					values.put("url", "");
					values.put("pgn", "ConnectPcActivity");
					values.put("app", "");
					Tracer.clickNotifyBarSpec(values);
				}
			}
		}
		//注册监听消息  
		this.registerReceiver(myBroadcastReceiver, new IntentFilter("changeView"));
		// 等待500毫秒
		try {
			// Sleeps on the main thread, so the screen is held for 500 ms; an interrupt only
			// prints the trace and continues.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.sendBroadcast(new Intent("com.lenovo.magicplus.device.DeviceService.QUERY_STATE"));//查询状态
		this.sendBroadcast(new Intent("com.lenovo.magicplus.action.START_WIFI"));//wifi指引，判断wifi状态
		
		try {
			ApplicationInfo info = this.getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
				isPctoolsBU = info.metaData.getBoolean("lenovo:pctoolsBU");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Sets the starting panel from whatever state is known now; later replies arrive through
		// the receiver.
		setPcStatus();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering throws IllegalArgumentException if the receiver is not registered; the
		// catch keeps onDestroy going so the panels are still released.
		if (myBroadcastReceiver != null) {
			try {
				this.unregisterReceiver(myBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(noConnect != null){
			noConnect.onDistory();
		}
		if(noConnectBU != null){
			noConnectBU.onDistory();
		}
		
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Re-reads the connection state only; the new intent's extras are not read, so fromNotify
		// is not updated here.
		setPcStatus();
		super.onNewIntent(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onPause() {
		Tracer.pausePage(getCurPageName());
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Runs each time the page comes to the front, making this page the app-wide referer and
		// current page name; this pairs with pausePage in onPause.
		LeApp.setReferer(referer);
		LeApp.setCurrPageName(getCurPageName());
		ContentValues values = new ContentValues();
		values.put("referer", referer);
		Tracer.resumePage(getCurPageName(), values);
		super.onResume();
	}
}
