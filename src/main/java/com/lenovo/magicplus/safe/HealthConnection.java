/*
 * Carries one deferred health command across an asynchronous bind. The bridge stores the request
 * with receiveCommand and binds. onServiceConnected then caches the proxy on the bridge, registers
 * the bridge's result callback and replays the stored request through dispatchCommand, which now
 * reaches the service directly. A failed registration is only logged, and the request is still
 * replayed.
 */
package com.lenovo.magicplus.safe;

import android.content.ComponentName;
import android.os.IBinder;

import com.lenovo.safecenter.aidl.health.HealthService;
import com.lenovo.magicplus.helper.Logger2;

class HealthConnection implements SafeServiceBridge.ServiceConnectionCallback {
	private String from;
	private String to;
	private String clientName;
	private String body;

	private final SafeServiceBridge owner;

	HealthConnection(SafeServiceBridge owner) {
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
		if (owner.healthService == null) {
			owner.healthService = HealthService.Stub.asInterface(service);

			try {
				owner.healthService.registerCallback(owner.healthCallback);
				Logger2.log("LesafeMessage", "mHealth_Service finish registerCallback");
			} catch (Exception e) {
				Logger2.log("LesafeMessage", "mHealth_Service registerCallback error!!   " + e);
			}
		}

		Logger2.log("LesafeMessage", "onServiceConnected..." + className.toString());

		owner.dispatchCommand(from, to, this.clientName, body);

	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		owner.healthService = null;
		Logger2.log("LesafeMessage", "onServiceDisconnected...");

	}

}
