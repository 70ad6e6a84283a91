/*
 * Marks the scan fragment CONNECTED and passes the device's id to the fragment's status listener.
 * When no listener is registered, it does nothing, and the state is not changed either.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

public class ConnectedCallback extends ErrorCallback{

	final ScanDeviceFragment fragment;
	
	final ApDevice device;
	
	public ConnectedCallback(ScanDeviceFragment scanDeviceFragment, ApDevice apDevice) {
		
		this.fragment = scanDeviceFragment;
		
		this.device = apDevice;
		
	}
	
	@Override
	public void callback(Exception e) {
		
		if(ScanDeviceFragment.getStatusListener(fragment) != null){
			
			fragment.setConnectState(ConnectState.CONNECTED);
			
			ScanDeviceFragment.getStatusListener(fragment).onText(device.getId());
			
		}
		
	}

}
