/*
 * Switches the scan screen to its Wi-Fi tips mode. It calls onToggle(true) on the status listener,
 * if there is one, shows the Wi-Fi info view with its tip, sets the text in the top tips area and
 * refreshes the device list.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.TextView;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

public class ScanWifiTipsCallback extends ErrorCallback{

	final ScanDeviceFragment fragment;
	
	public ScanWifiTipsCallback(ScanDeviceFragment scanDeviceFragment) {
		
		this.fragment = scanDeviceFragment;
		
	}
	
	@Override
	public void callback(Exception e) {
		
		if(ScanDeviceFragment.getStatusListener(fragment) != null){
			
			ScanDeviceFragment.getStatusListener(fragment).onToggle(true);
			
		}

		ScanDeviceFragment.getWifiInfoView(fragment).setVisibility(View.VISIBLE);

		// setText with an int takes a string resource id, so the text is loaded from resources.
		ScanDeviceFragment.getWifiInfoView(fragment).setText(ResourceHelper.getIdentifier(fragment.getActivity(), "string", "apexpress_scan_wifi_info2"));

		((TextView) (fragment.getView().findViewById(ResourceHelper.getIdentifier(fragment.getActivity(), "id", "top_tips_area"))).findViewById(ResourceHelper.getIdentifier(fragment.getActivity(), "id", "text"))).setText( ResourceHelper.getIdentifier(fragment.getActivity(), "string", "apexpress_scan_top_info1"));

		ScanDeviceFragment.refreshDeviceList(fragment);
		
	}

}
