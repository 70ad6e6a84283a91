/*
 * Binder stub for wallpaper-change events from the web server: each event is logged and handed to
 * the proxy's WallpaperListener as onFinished, or dropped when none is set, since the field is
 * read on every call.
 */
package com.lenovo.meplus.deviceservice;

import android.os.RemoteException;
import android.util.Log;

class WallpaperForwarder 
extends
com.lenovo.meplus.deviceservice.webserver.WallpaperListener.Stub{
	final WebServerProxy proxy;
	
	WallpaperForwarder(WebServerProxy proxy){
		this.proxy = proxy;
	}
	
	@Override
	public void onWallpaperChanged(String packageName, String eventType,
			String message) throws RemoteException {
		Log.i("WebServerProxy", "Wallpaper," + packageName + "," + eventType
				+ "," + message);
		{
			if (proxy.wallpaperListener != null) {
				Log.i("WebServerProxy", "onWallpaperFinished");
				proxy.wallpaperListener.onFinished(packageName, eventType,
						message);
			}
		}
	}
}
