/*
 * Handles Wi-Fi scan events for the scan fragment. Failures and results become queued callbacks,
 * and connection changes go to the fragment's Wi-Fi state handler.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

import java.util.List;

public class WifiScanListener2 extends WifiScanListener {

	final ScanDeviceFragment fragment;

	public WifiScanListener2(ScanDeviceFragment scanDeviceFragment) {

		this.fragment = scanDeviceFragment;

	}

	@Override
	public void onScanFailed() {

		Logger.w("UI.ScanDeviceFragment", "onScanFailed");

		TaskExecutor.exec(new ScanFailedCallback(this));

	}

	@Override
	public void onScanResult(List paramList) {

		Logger.d("UI.ScanDeviceFragment", "AP onScanResult(): " + paramList);

		// The device list is cleared and refilled while holding the fragment's device lock, so
		// other code holding that lock never sees it half replaced. The refresh is queued after
		// the lock is released.
		synchronized (ScanDeviceFragment.getDeviceLock(fragment)) {

			ScanDeviceFragment.getDevices(fragment).clear();

			ScanDeviceFragment.getDevices(fragment).addAll(paramList);

		}

		TaskExecutor.exec(new ScanResultCallback(this));

	}

	@Override
	public void onWifiConnected(boolean b) {

		Logger.d("UI.ScanDeviceFragment", "onWifiConnected: " + b);

		if (b) {

			ScanDeviceFragment.getWifiStateHandler(fragment).onConnected();

		} else {

			ScanDeviceFragment.getWifiStateHandler(fragment).onDisconnected();

		}

	}

}
