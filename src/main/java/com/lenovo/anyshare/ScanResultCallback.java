/*
 * Refreshes the fragment's device list after WifiScanListener2.onScanResult has replaced the
 * stored devices.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

class ScanResultCallback extends ErrorCallback {

	final WifiScanListener2 listener;

	ScanResultCallback(WifiScanListener2 listener) {

		this.listener = listener;

	}

	@Override
	public void callback(Exception e) {

		ScanDeviceFragment.refreshDeviceList(listener.fragment);

	}

}
