/*
 * Callback contract that clients register with ClientManager. It has one method per inbound kind
 * (message, push, response), each taking its own collector type and returning an int that the
 * manager passes back to its caller.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceNameCollector;

public interface ClientHandler {

	public int handleMessage(DiscardingStringCollector msg);

	public int handlePush(ServiceNameCollector msg);
	
	public int handleResponse(MacAddressCollector msg);
}
