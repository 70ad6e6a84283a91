package com.lenovo.magicplus.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Starts DeviceService while Wi-Fi is available. When Wi-Fi is unavailable or absent, it stops the
 * service unless the service reports a USB device. If getInstance returns null, nothing is
 * stopped.
 */
public class NetworkReceiver extends BroadcastReceiver {

	private Context context = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		ConnectivityManager manger = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null on devices without Wi-Fi, which falls through to the stop branch.
		NetworkInfo info = manger.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if(info != null){
			if(info.isAvailable()){
				Intent serviceIntent = new Intent("com.lenovo.magicplus.device.DeviceService.Start");
				this.context.startService(serviceIntent);
			}else{
				DeviceService serviceHandle = DeviceService.getInstance();

				if (serviceHandle != null) {
					// keep the service running while a USB device is attached
					if (!serviceHandle.hasUsbDevice()) {
						Intent serviceIntent = new Intent(
								"com.lenovo.magicplus.device.DeviceService.Stop");
						this.context.stopService(serviceIntent);
					}
				}
			}
		}else{
			DeviceService serviceHandle = DeviceService.getInstance();
			
			if (serviceHandle != null) {
				if (!serviceHandle.hasUsbDevice()) {
					Intent serviceIntent = new Intent("com.lenovo.magicplus.device.DeviceService.Stop");
					this.context.stopService(serviceIntent);
				}
			}
		}
	}
}
