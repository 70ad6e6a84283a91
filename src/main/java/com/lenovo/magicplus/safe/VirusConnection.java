/*
 * Carries one deferred virus command across an asynchronous bind. The bridge stores the request
 * with receiveCommand and binds. onServiceConnected then caches the proxy on the bridge, registers
 * the bridge's result callback and replays the stored request through dispatchCommand, which now
 * reaches the service directly. A failed registration is only logged, and the request is still
 * replayed.
 */
package com.lenovo.magicplus.safe;

import android.content.ComponentName;
import android.os.IBinder;

import com.lenovo.safecenter.aidl.virus.VirusService;
import com.lenovo.magicplus.helper.Logger2;

class VirusConnection implements SafeServiceBridge.ServiceConnectionCallback {
	private String body;
	private String from;
	private String to;
	private String clientName;

	final private SafeServiceBridge owner;

	VirusConnection(SafeServiceBridge owner) {
		this.owner = owner;
		this.body = null;
		this.from = null;
		this.to = null;
		this.clientName = null;

	}

	@Override
	public void receiveCommand(String from, String to, String clientName, String body) {
		this.body = body;
		this.from = from;
		this.to = to;
		this.clientName = clientName;

	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Registration happens only when no proxy is cached, so a repeated connect with a proxy
		// still set does not register the callback twice.
		if (owner.virusService == null) {
			owner.virusService = VirusService.Stub.asInterface(service);
			try {
				owner.virusService.registerCallback(owner.virusCallback);
				Logger2.log("LesafeMessage", "mVirus_Service finish registerCallback");
			} catch (Exception e) {
				Logger2.log("LesafeMessage", "mVirus_Service registerCallback error!!   " + e);
			}
		}
		Logger2.log("LesafeMessage", "onServiceConnected..." + className.toString());
		owner.dispatchCommand(from, to, this.clientName, body);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		owner.virusService = null;
		Logger2.log("LesafeMessage", "onServiceDisconnected...");

	}

}
