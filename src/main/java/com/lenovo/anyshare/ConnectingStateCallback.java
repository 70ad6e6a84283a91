/*
 * Shows the connecting message with the chosen device's name in the fragment's progress view, then
 * sets the fragment's state to CONNECTING.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

public class ConnectingStateCallback extends ErrorCallback{

	final ScanDeviceFragment fragment;
	
	final ApDevice device;
	
	public ConnectingStateCallback(ScanDeviceFragment fragment, ApDevice device) {
		
		this.fragment = fragment;
		
		this.device = device;
		
	}
	@Override
	public void callback(Exception e) {

		TextView progressinfoview = (TextView) ScanDeviceFragment.getProgressView(fragment).findViewById(
				ResourceHelper.getIdentifier(fragment.getActivity(), "id", "progressinfo"));

		String deviceName = device.getName();

		// The string resource is a format string whose argument is the device name; unlike
		// ApConnectingCallback, no listener is told.
		progressinfoview.setText(fragment.getResources().getString(ResourceHelper.getIdentifier(fragment.getActivity(), "string", "express_ap_client_connecting"), deviceName));
		
		fragment.setConnectState(ConnectState.CONNECTING);
		
	}

}
