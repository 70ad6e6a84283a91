/*
 * Activity whose lifetime bounds a registration with the runtime singleton, using a listener that
 * only logs the two readiness callbacks.
 */
package com.lenovo.meplus.deviceservice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * Registers with the MeplusRuntime singleton on create and releases on destroy. onResume
 * reports whether the handle is held.
 */
public class MainActivity extends Activity {
	private MeplusDeviceService meplusHandle = null;
	private ServiceReadyListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (meplusHandle == null) {
			Log.d("main","registerApp");
			listener = new ServiceReadyListener();
			// The listener is added before configure and registerApp, so it is already attached
			// when they run.
			MeplusRuntime.getInstance().addServiceReadyListener(listener);
			MeplusRuntime.getInstance().configure(false, false, true);
			meplusHandle = MeplusRuntime.getInstance().registerApp(this, "mepluscore", "appSignature",
					"mepluscore");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed and the handle released together. Nulling the handle makes any
		// second pass skip this block.
		if (meplusHandle != null) {
			MeplusRuntime.getInstance().removeServiceReadyListener(listener);
			meplusHandle.release();
			meplusHandle = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports only whether this activity still holds a handle, not the actual state of the
		// service.
		if (meplusHandle != null) {
			Toast.makeText(this, "MeplusCore is running", Toast.LENGTH_LONG).show();
		}
		else{
			Toast.makeText(this, "MeplusCore has exited", Toast.LENGTH_LONG).show();
		}
	}

	private final class ServiceReadyListener implements MeplusRuntime.RuntimeListener
	{
		
		@Override
		public void onDeviceDiscoveryServiceReady() {
			Log.d("main","onDeviceDiscoveryServiceReady");
		}

		@Override
		public void onWebServerServiceReady() {
			Log.d("main","onWebServerServiceReady");
		}
	}
}
