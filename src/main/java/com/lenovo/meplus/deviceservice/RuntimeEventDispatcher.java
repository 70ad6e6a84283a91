/*
 * Fans each runtime readiness event out to every listener in the runtime's listener collection,
 * logging first; the collection is read on each event, so listeners added later are included.
 */
package com.lenovo.meplus.deviceservice;

import android.util.Log;

class RuntimeEventDispatcher implements MeplusRuntime.RuntimeListener{
	final MeplusRuntime runtime;

	RuntimeEventDispatcher(MeplusRuntime runtime){
		this.runtime = runtime;
	}

	@Override
	public void onDeviceDiscoveryServiceReady() {
		Log.d("MeplusRuntime", "onDeviceDiscoveryServiceReady");
		for(MeplusRuntime.RuntimeListener listener:runtime.listeners){
			listener.onDeviceDiscoveryServiceReady();
		}
	}

	@Override
	public void onWebServerServiceReady() {
		Log.d("MeplusRuntime", "onWebServerServiceReady, size = "
				+ runtime.listeners.size());

		for(MeplusRuntime.RuntimeListener listener:runtime.listeners)
		{
			Log.d("MeplusRuntime", "caller " + listener.toString());
			listener.onWebServerServiceReady();
		}
	}
}
