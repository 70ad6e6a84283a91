/*
 * Receives virus-scan results over binder and posts each one as a BUMP_MSG_VIRUS message, so
 * SafeMessageHandler handles it on the handler's thread.
 */
package com.lenovo.magicplus.service2;

import android.os.RemoteException;

import com.lenovo.killvirus.aidl.ScanVirusCallback;

class VirusCallback extends ScanVirusCallback.Stub {
	final SafeServiceBridge owner;
	VirusCallback(SafeServiceBridge bridge) {
		owner = bridge;
	}
	
	@Override
	public void onResult(String result) throws RemoteException {
		owner.handler.sendMessage(owner.handler.obtainMessage(SafeServiceBridge.BUMP_MSG_VIRUS, 0, 0, result));
	}
}
