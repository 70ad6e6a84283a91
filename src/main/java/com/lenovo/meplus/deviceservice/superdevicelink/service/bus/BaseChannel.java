/*
 * Base type for a transport channel: subclasses must implement request and handleMessage, each
 * returning an int. onDeviceEvent is optional and returns 0 unless overridden. The public fields
 * carry a connected flag, a service description and a GeneralRequestListener.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.GeneralRequestListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;

public abstract class BaseChannel {

	public boolean connected = false;

	public SFServiceInfo serviceInfo = new SFServiceInfo();

	public GeneralRequestListener deviceLink;

	public abstract int request(DeviceIdCollector msg);

	public abstract int handleMessage(DiscardingStringCollector msg);

	public int onDeviceEvent(String source, String event, String value, String additionalInfo) {
		return 0;
	}
}
