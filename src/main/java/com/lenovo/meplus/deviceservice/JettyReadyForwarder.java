/*
 * Binder stub for the web server's Jetty event: each event is logged and relayed as
 * onWebServerServiceReady to the owning proxy's runtime listener, and dropped when none is set.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.JettyListener;

class JettyReadyForwarder 
extends JettyListener.JettyListenerStub{

	final WebServerProxy proxy;
	
	JettyReadyForwarder(WebServerProxy proxy){
		this.proxy = proxy;
	}
	
	@Override
	public void onJettyEvent() throws RemoteException {
		Log.d("WebServerProxy", "#########onJettyReady ");
		if (proxy.runtimeListener != null) {
			proxy.runtimeListener.onWebServerServiceReady();
			Log.d("WebServerProxy", "#########onWebServerServiceReady ");
		}
	}
}
