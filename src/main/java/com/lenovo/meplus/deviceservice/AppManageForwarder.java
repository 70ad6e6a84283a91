/*
 * Binder stub that the web server calls for app management, relaying each call to the app's
 * MeplusDeviceService.AppManageListener held in the owning WebServerProxy. The field is read on
 * every call, so a listener registered later takes effect at once. With no listener, permission
 * checks and queries answer 0, getAppInfo answers null and events are only logged.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

class AppManageForwarder
extends com.lenovo.meplus.deviceservice.webserver.AppManageListener.AppManageListenerStub {
	final WebServerProxy proxy;
	
	AppManageForwarder(WebServerProxy proxy){
		this.proxy = proxy;
	}

	/**
	 * Names differ across the boundary: checkAppPermission maps to execute, checkAppPermissions to
	 * executeWithArgs and queryAppPermissions to query.
	 */
	@Override
	public int checkAppPermission(String appName, String operation)
			throws RemoteException {

		if (proxy.appManageListener != null) {
			return proxy.appManageListener.execute(appName, operation);
		}
		return 0;
	}

	@Override
	public int checkAppPermissions(String appName, String[] operation)
			throws RemoteException {
		if (proxy.appManageListener != null) {
			return proxy.appManageListener.executeWithArgs(appName, operation);
		}
		return 0;
	}

	@Override
	public String getAppInfo() throws RemoteException {
		String result = null;
		if (proxy.appManageListener != null) {
			result = proxy.appManageListener.getAppName();
		}

		return result;
	}

	@Override
	public void onAppStatus(String appName, String operation, String message)
			throws RemoteException {
		Log.i("WebServerProxy", appName + operation + message);

		if (proxy.appManageListener != null) {
			proxy.appManageListener.onAppEvent(appName, operation, message);
		}
	}

	/**
	 * The remote onAppEvent reaches the listener as onAppEventDetail, while onAppStatus above maps
	 * to onAppEvent; detailInfo is not logged.
	 */
	@Override
	public void onAppEvent(String appName, String operation, String message,
			String detailInfo) throws RemoteException {
		Log.i("WebServerProxy", appName + operation + message);
		if (proxy.appManageListener != null) {
			proxy.appManageListener.onAppEventDetail(appName, operation, message,
					detailInfo);
		}
	}

	@Override
	public int queryAppPermissions(String appName, String[] operations)
			throws RemoteException {
		if (proxy.appManageListener != null) {
			return proxy.appManageListener.query(appName, operations);
		}
		return 0;
	}
}
