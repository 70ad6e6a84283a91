/*
 * Manages the binding to the web server service and the app's wallpaper, ringtone and app-manage
 * listeners. Nothing is bound at construction; startWebServer requests a bind, then
 * WebServerConnection stores the IJettyRegistry binder and registers the Jetty stub, whose event
 * reaches runtimeListener as web-server-ready. The forwarder stubs read the listener fields on
 * every callback, so those fields are the state shared with them. unbindWebServer drops the binder
 * but keeps the proxy reusable, while release ends it.
 */
package com.lenovo.meplus.deviceservice;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.IJettyRegistry;
import com.lenovo.meplus.deviceservice.webserver.JettyListener;

public class WebServerProxy {

	private Context context = null;

	/**
	 * Called by WebServerConnection right after the binder is stored; after release the null
	 * connection makes it a no-op.
	 */
	void registerJettyStub(JettyListener jettyStub) {
		if (serviceConnection == null || webServerService == null) {
			return;
		}

		try {
			webServerService.registerJettyListener(jettyStub);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds the web server service unless it is already bound.
	 */
	public void startWebServer() {

		// A stored binder means already bound. Needs a context, so the proxy must have been built
		// with one and not released.
		if (webServerService != null) {
			Log.d("WebServerProxy", "webserver started");
		} else {
			Intent intent = new Intent("com.lenovo.meplus.core.WEBSERVER_START");
			intent.setPackage(context.getPackageName());
			context.bindService(intent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}

	}

	/**
	 * Registers the app manage listener with the web server.
	 */
	public void registerAppManageListener(MeplusDeviceService.AppManageListener listener) {
		Log.d("WebServerProxy", "registerAppManageListener ");

		if (serviceConnection == null || webServerService == null) {
			return;
		}

		// The listener is stored only once bound; calling again replaces it, while the same stub
		// is registered each time.
		appManageListener = listener;
		try {
			webServerService.registerAppManageListener(appManageStub);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void registerRingtoneListener(MeplusDeviceService.RingtoneListener ringtoneListener) {
		Log.d("WebServerProxy", "registerRingtoneListener ");
		if (serviceConnection == null || webServerService == null) {
			return;
		}

		this.ringtoneListener = ringtoneListener;
		try {

			// Ringtone events are registered as the remote's connection listener, wallpaper ones
			// as its transfer listener.
			webServerService.registerConnectionListener(ringtoneStub);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void registerWallpaperListener(MeplusDeviceService.WallpaperListener wallpaperListener) {
		Log.d("WebServerProxy", "registerWallpaperListener ");
		if (serviceConnection == null || webServerService == null) {
			return;
		}

		this.wallpaperListener = wallpaperListener;
		try {

			webServerService.registerTransferListener(wallpaperStub);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void unbindWebServer() {
		try {
			// Exceptions are logged and swallowed, for example when nothing is bound; the listener
			// fields stay set.
			context.unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();

		}
		webServerService = null;

	}

	public void unregisterRingtoneListener(MeplusDeviceService.RingtoneListener ringtoneListener) {
		Log.d("WebServerProxy", "unregisterRingtoneListener ");
		if (serviceConnection == null || webServerService == null) {
			return;
		}

		// Cleared before the remote call, so an event arriving meanwhile is dropped by the
		// forwarder.
		this.ringtoneListener = null;
		try {

			webServerService.unregisterConnectionListener(ringtoneStub);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void unregisterWallpaperListener(MeplusDeviceService.WallpaperListener wallpaperListener) {
		Log.d("WebServerProxy", "unregisterWallpaperListener ");
		if (serviceConnection == null || webServerService == null) {
			return;
		}

		this.wallpaperListener = null;
		try {

			webServerService.unregisterTransferListener(wallpaperStub);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void release() {
		if (serviceConnection == null || context == null) {
			return;
		}
		unbindWebServer();
		// A null connection makes later release calls and all register and unregister calls return
		// at once.
		serviceConnection = null;
		runtimeListener = null;
		jettyStub = null;
		context = null;
	}

	MeplusDeviceService.AppManageListener appManageListener = null;
	MeplusDeviceService.WallpaperListener wallpaperListener = null;
	MeplusDeviceService.RingtoneListener ringtoneListener = null;

	/**
	 * A wrapper of JettyRegistry binding state.
	 */
	IJettyRegistry webServerService = null;
	/**
	 * To bind/unbind the web server service.
	 */
	private ServiceConnection serviceConnection = new WebServerConnection(this);

	MeplusRuntime.RuntimeListener runtimeListener;

	/**
	 * Each stub is created once, so register and unregister pass the same binder object.
	 */
	com.lenovo.meplus.deviceservice.webserver.AppManageListener appManageStub = new AppManageForwarder(this);

	JettyListener jettyStub = new JettyReadyForwarder(this);

	com.lenovo.meplus.deviceservice.webserver.WallpaperListener wallpaperStub = new WallpaperForwarder(this);
	com.lenovo.meplus.deviceservice.webserver.RingtoneListener ringtoneStub = new RingtoneForwarder(this);

	/**
	 * Does not bind; with a null context the fields stay null and release does nothing.
	 */
	public WebServerProxy(Context context,
			MeplusRuntime.RuntimeListener runtimeListener) {
		if (context == null) {
			return;
		}
		this.context = context;
		this.runtimeListener = runtimeListener;
	}
}
