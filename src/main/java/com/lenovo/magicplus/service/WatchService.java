/*
 * Runs a ten-second timer that restarts each time the service is started with the
 * com.lenovo.magicplus.WatchService action. When the timer fires, WatchHandler checks for a
 * connected device and stops the service.
 */
package com.lenovo.magicplus.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.lenovo.magicplus.util.Logger;

public class WatchService extends Service {
	
	private final Handler handler = new WatchHandler(this);
	Context context;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("WatchService", "onDestroy Finish");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		if(intent == null){
			intent = new Intent();
			action = null;
		}else{
			action = intent.getAction();
		}
		Logger.debug("WatchService", "onStartCommand " + action);
		if( action != null && action.equals("com.lenovo.magicplus.WatchService")){
			// Removing the pending message first means repeated starts push the deadline back
			// instead of queuing several checks.
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 10000);
		}
		super.onStartCommand(intent, 1, startId);
		// START_STICKY lets the system recreate the service with a null intent, which the null
		// check above handles.
		return START_STICKY;
	}

}
