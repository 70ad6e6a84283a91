/*
 * Shows the scan-failed message in the fragment of the given WifiScanListener2; that listener's
 * onScanFailed queues this callback.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

class ScanFailedCallback extends ErrorCallback {

	final WifiScanListener2 listener;

	ScanFailedCallback(WifiScanListener2 listener) {

		this.listener = listener;

	}

	@Override
	public void callback(Exception e) {

		ScanDeviceFragment.showMessage(listener.fragment, ResourceHelper.getIdentifier(listener.fragment.getActivity(), "string", "apexpress_discover_scan_failed"));

	}

}
