/*
 * A DeviceEventHandler that accepts outbound messages, pushes, requests and responses and discards
 * them. Each handler override only writes a log line and returns 0, findDevice returns null, and
 * setEnabled only logs whatever flag it gets. Its log text calls it the bus traffic drops into
 * when every channel to other devices is inactive, so callers get a success code while nothing is
 * sent anywhere.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceEventHandler;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceEventListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceNameCollector;

public class InternalBus extends DeviceEventHandler {

	private LogUtils logger = LogUtils.getInstance();
	DeviceEventListener sink = null;

	@Override
	public int handleEvent(DiscardingStringCollector data) {
		logger.log("superdevicelink", "InternalBus~SEND MESSAGE~ drop into internal bus, all channel to outside is inactive");
		return 0;
	}

	@Override
	public int handleServiceList(ServiceNameCollector data) {
		logger.log("superdevicelink", "InternalBus~PUSH~ drop into internal bus, all channel with other device  is inactive");
		return 0;
	}
	
	@Override
	public int handleDeviceList(DeviceIdCollector data) {
		logger.log("superdevicelink", "InternalBus~REQUEST~ drop into internal bus, all channel with other device  is inactive");
		return 0;
	}
	
	@Override
	public int handleMacList(MacAddressCollector data) {
		logger.log("superdevicelink", "InternalBus~RESPONSE~ drop into internal bus, all channel with other device is inactive");
		return 0;
	}
	
	@Override
	public SFDeviceInfo findDevice(DeviceIdCollector data, String deviceType) {
		logger.log("superdevicelink", "InternalBus~REQUEST~ drop into internal bus, all channel with other device  is inactive");
		return null;
	}

	public void setSink(DeviceEventListener sink) {
		this.sink = sink;
	}

	@Override
	public void setEnabled(boolean enabled) {
		logger.log("superdevicelink", "InternalBusexit internal bus");
	}
}
