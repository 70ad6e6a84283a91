/*
 * Carries one deferred app-info request across an asynchronous bind. The bridge stores the request
 * with receiveCommand and then binds. When the binder arrives, onServiceConnected caches the proxy
 * on the bridge, reads and logs the battery, ranking and whitelist strings, and replays the stored
 * request through dispatchCommand, which now finds the proxy set and answers directly.
 * Disconnection clears the proxy so the next query binds again.
 */
package com.lenovo.magicplus.safe;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.powercenter.aidl.appinfo.AppInfoService;
import com.lenovo.magicplus.helper.Logger2;

class AppInfoConnection implements SafeServiceBridge.ServiceConnectionCallback {
	private String from;
	private String to;
	private String clientName;
	private String body;

	private final SafeServiceBridge owner;

	AppInfoConnection(SafeServiceBridge owner) {
		this.owner = owner;
		this.body = null;
		this.from = null;
		this.to = null;
		this.clientName = null;
	}

	@Override
	public void receiveCommand(String from, String to, String clientName, String body) {
		// Only the most recent request is kept: a second one arriving before the bind completes
		// overwrites the first, and only that one is replayed.
		this.body = body;
		this.from = from;
		this.to = to;
		this.clientName = clientName;

	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		String batteryInfo = null, AppList = null, frozeAppWhiteList = null;
		if (owner.appInfoService == null) {
			owner.appInfoService = AppInfoService.Stub.asInterface(service);
		}
		try {
			batteryInfo = owner.appInfoService.getBatteryInfo();
			AppList = owner.appInfoService.getAppConsumptionRankList();
			frozeAppWhiteList = owner.appInfoService.getFrozeAppWhiteList();

		} catch (RemoteException e) {
			e.printStackTrace();

		}
		Logger2.log("LesafeMessage", " battary info = " + batteryInfo + " AppList = " + AppList
				+ " frozeAppWhiteList = " + frozeAppWhiteList);
		owner.dispatchCommand(from, to, this.clientName, body);

	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		owner.appInfoService = null;
		Logger2.log("LesafeMessage", "onServiceDisconnected...");

	}

}
