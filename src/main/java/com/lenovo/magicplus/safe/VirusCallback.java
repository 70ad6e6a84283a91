/*
 * Result callback handed to the remote virus service; it does not act on a result inside the
 * binder call but queues the JSON on the bridge's handler.
 */
package com.lenovo.magicplus.safe;

import android.os.RemoteException;

import com.lenovo.safecenter.aidl.virus.VirusServiceCallback;

class VirusCallback extends VirusServiceCallback.Stub {
	final private SafeServiceBridge owner;

	VirusCallback(SafeServiceBridge owner) {
		this.owner = owner;
	}

	// 杀毒结果以 what=1 转给 handler
	@Override
	public void onResult(String json) throws RemoteException {
		owner.handler.sendMessage(owner.handler.obtainMessage(1, 0, 0, json));
	}
}
