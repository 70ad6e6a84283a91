/*
 * Binding callback for the web server: on connect it stores the binder as the proxy's
 * IJettyRegistry and then registers the Jetty-ready stub, while disconnect leaves the stored
 * reference untouched.
 */
package com.lenovo.meplus.deviceservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lenovo.meplus.deviceservice.webserver.IJettyRegistry;

class WebServerConnection implements ServiceConnection{

	final WebServerProxy proxy;
	
	WebServerConnection(WebServerProxy webServerProxy){
		this.proxy = webServerProxy;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		proxy.webServerService = IJettyRegistry.JettyRegistryStub
				.asInterface(service);

		// Must follow the assignment, since registerJettyStub returns early while webServerService
		// is null.
		proxy.registerJettyStub(proxy.jettyStub);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

}
