/*
 * Receives health-check results over binder and posts each one as a BUMP_MSG_HEALTH message, so
 * SafeMessageHandler handles it on the handler's thread.
 */
package com.lenovo.magicplus.service2;

import android.os.RemoteException;

import com.lenovo.healthcheck.aidl.HealthCheckCallback;

class HealthCallback extends HealthCheckCallback.Stub {
	final SafeServiceBridge owner;
	HealthCallback(SafeServiceBridge bridge) {
		owner = bridge;
	}
	
	@Override
	public void onResult(String result) throws RemoteException {
		owner.handler.sendMessage(owner.handler.obtainMessage(SafeServiceBridge.BUMP_MSG_HEALTH, 0, 0, result));
	}
}
