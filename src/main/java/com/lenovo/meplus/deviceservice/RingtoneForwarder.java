/*
 * Binder stub for ringtone-change events from the web server: each event is logged and passed to
 * the proxy's RingtoneListener as onFinished, or dropped when none is registered.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

class RingtoneForwarder
extends
com.lenovo.meplus.deviceservice.webserver.RingtoneListener.Stub{

	final WebServerProxy proxy;
	
	RingtoneForwarder(WebServerProxy proxy){
		this.proxy = proxy;
	}
	
	@Override
	public void onRingtoneChanged(String packageName, String eventType,
			String message) throws RemoteException {
		Log.i("WebServerProxy", "ringtone," + packageName + ","
				+ eventType + "," + message);
		if (proxy.ringtoneListener != null) {
			Log.i("WebServerProxy", "onRingtoneFinished");
			proxy.ringtoneListener.onFinished(packageName, eventType, message);
		}
		
	}
}
