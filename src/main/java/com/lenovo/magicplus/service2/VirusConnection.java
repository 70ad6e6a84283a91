/*
 * Handles the binding to the virus-scan service. rememberCommand stores the command that triggered
 * bindService. On connect the proxy is set on the bridge, the shared VirusCallback is registered
 * and the stored command is replayed through dispatchCommand. Disconnect clears the proxy so the
 * next virus command binds again.
 */
package com.lenovo.magicplus.service2;

import android.content.ComponentName;
import android.os.IBinder;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.killvirus.aidl.ScanVirusService;

class VirusConnection implements SafeServiceBridge.CommandConnection {
	final SafeServiceBridge owner;
	private String body = null;
	private String sender = null;
	private String receiver = null;
	private String clientName = null;
	
	VirusConnection(SafeServiceBridge bridge) {
		owner = bridge;
	}

	@Override
	public void rememberCommand(String from, String to, String clientname, String strMessage) {
		body = strMessage;
		sender = from;
		receiver = to;
		clientName = clientname;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		// The callback is registered only when the proxy is first set; a registration failure is
		// logged and the command is still replayed.
		if (owner.virusService == null) {
			owner.virusService = ScanVirusService.Stub.asInterface(service);
			try {
				owner.virusService.registerCallback(owner.virusCallback);
				Logger.debug("LesafeMessage","mVirus_Service finish registerCallback");
			} catch(Exception e) {
				Logger.debug("LesafeMessage","mVirus_Service registerCallback error!!   " + e);
			}		 
		}
		Logger.debug("LesafeMessage","onServiceConnected..." + name.toString());
		owner.dispatchCommand(sender, receiver, clientName, body);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		owner.virusService = null;
		Logger.debug("LesafeMessage","onServiceDisconnected...");
	}
}
