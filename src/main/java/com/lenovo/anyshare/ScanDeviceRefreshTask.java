/*
 * Restarts device scanning for the fragment: the scan is reset first and then started again.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

public class ScanDeviceRefreshTask implements Runnable{

	final ScanDeviceFragment fragment;
	
	public ScanDeviceRefreshTask(ScanDeviceFragment fragment) {

		this.fragment = fragment;
		
	}
	@Override
	public void run() {

		ScanDeviceFragment.resetScan(fragment);

		ScanDeviceFragment.startScan(fragment);
		
	}

}
