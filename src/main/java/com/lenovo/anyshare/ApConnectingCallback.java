/*
 * Runs when a connection to a scanned device begins. It shows a connecting message naming the
 * device in the fragment's progress view and sets the fragment to CONNECTING. The user id goes to
 * the fragment's status listener only when both the id and the listener are non-null.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

class ApConnectingCallback extends ErrorCallback{

	/**
	 * The owner's fragment supplies the progress view, resources, connect state and listener used
	 * in the callback.
	 */
	final ScanDeviceOwner owner;
	
	final String deviceName;
	
	ApConnectingCallback(ScanDeviceOwner owner, String deviceName){
		
		this.owner = owner;
		
		this.deviceName = deviceName;
		
	}
	
	@Override
	public void callback(final Exception e) {

		TextView progressinfoview = (TextView) ScanDeviceFragment.getProgressView(owner.fragment).findViewById(
				ResourceHelper.getIdentifier(owner.fragment.getActivity(), "id", "progressinfo"));
		
		progressinfoview.setText(owner.fragment.getResources().getString( ResourceHelper.getIdentifier(owner.fragment.getActivity(), "string", "express_ap_client_connecting"), deviceName));
		
		owner.fragment.setConnectState(ConnectState.CONNECTING);
		
		Logger.d("UI.ScanDeviceFragment", "onConnecting: user id:" + ScanDeviceFragment.getUserId(owner.fragment) + " / callback: " + ScanDeviceFragment.getStatusListener(owner.fragment));
		
		if(ScanDeviceFragment.getUserId(owner.fragment) != null && ScanDeviceFragment.getStatusListener(owner.fragment) != null){
			
			ScanDeviceFragment.getStatusListener(owner.fragment).onText(ScanDeviceFragment.getUserId(owner.fragment));
			
		}
		
	}

}
