/*
 * Started service that, while alive, passes the QUERY_STATE and START_WIFI broadcasts to a
 * DeviceInfoReceiver holding this service. It also fetches the shared DeviceHelper when created.
 * The receiver is registered in onCreate and unregistered in onDestroy, so it lasts exactly as
 * long as the service.
 */
package com.lenovo.magicplus.device;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lenovo.magicplus.util.Logger;

public class DeviceInfoService extends Service {
	DeviceHelper deviceHelper = null;
	Context context = null;
	
	private BroadcastReceiver actionReceiver = new DeviceInfoReceiver(this);
	
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null refuses binding; the service runs only when started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("DeviceInfoService", "DeviceInfoService onCreate...");
		context = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.magicplus.device.DeviceService.QUERY_STATE");
		filter.addAction("com.lenovo.magicplus.action.START_WIFI");
		registerReceiver(actionReceiver, filter);
		deviceHelper = DeviceHelper.getInstance(this);
		
	}
	
	@Override
	public void onDestroy() {
		Logger.debug("DeviceInfoService", "DeviceInfoService onDestroy...");
		// This undoes the registration from onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(actionReceiver);
		super.onDestroy();
	}
}
