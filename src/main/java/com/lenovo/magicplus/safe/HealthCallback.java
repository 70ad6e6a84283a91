/*
 * Result callback handed to the remote health service; it does not act on a result inside the
 * binder call but queues the JSON on the bridge's handler.
 */
package com.lenovo.magicplus.safe;

import android.os.RemoteException;

import com.lenovo.safecenter.aidl.health.HealthServiceCallback;

class HealthCallback extends HealthServiceCallback.Stub {

	final private SafeServiceBridge owner;

	HealthCallback(SafeServiceBridge owner) {
		this.owner = owner;
	}

	// 体检结果以 what=2 转给 handler
	@Override
	public void onResult(String json) throws RemoteException {
		owner.handler.sendMessage(owner.handler.obtainMessage(2, 0, 0, json));
	}
}
