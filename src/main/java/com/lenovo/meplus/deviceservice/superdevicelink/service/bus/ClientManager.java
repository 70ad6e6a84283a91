/*
 * Routes inbound messages, pushes and responses to the ClientHandler registered under the item's
 * clientName field. Clients register once under a key. Each dispatch method looks that key up and
 * returns the handler's int result, or -1 when no handler is registered. One shared instance is
 * reached through getInstance, so registrations made on it are visible to every later dispatch
 * through it.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import java.util.HashMap;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceNameCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;

public class ClientManager {
	private LogUtils logger = LogUtils.getInstance();
	private HashMap<String, ClientHandler> clients = new HashMap<String, ClientHandler>();

	private static ClientManager instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ClientManager getInstance() {
		if (instance == null)
			instance = new ClientManager();
		return instance;
	}

	/**
	 * dispatch the message to the registered client
	 */
	public int dispatchMessage(DiscardingStringCollector d) {
		logger.log("superdevicelink", "ClientManager: " + d.clientName + " CLTMgr recv message from" + d.clientName);
		ClientHandler pTempClient = getClient(d.clientName);
		if (pTempClient != null) {
			return pTempClient.handleMessage(d);
		} else {
			logger.log("superdevicelink", "ClientManager: pTempClient is null");
		}
		return -1;
	}
	
	/**
	 * dispatch the push to the registered client
	 */
	public int dispatchPush(ServiceNameCollector d) {
		logger.log("superdevicelink", "ClientManager: " + d.clientName + " recv push, start proccess length" + d.clientName.length());
		ClientHandler pTempClient = getClient(d.clientName);
		if (pTempClient != null) {
			return pTempClient.handlePush(d);
		} else {
			logger.log("superdevicelink", "ClientManager: pTempClient is null");
		}
		return -1;
	}
	
	/**
	 * dispatch the response to the registered client
	 */
	public int dispatchResponse(MacAddressCollector d) {
		logger.log("superdevicelink", "ClientManager: " + d.clientName + " recv response, start proccess length" + d.clientName.length());
		ClientHandler pTempClient = getClient(d.clientName);
		if (pTempClient != null) {
			return pTempClient.handleResponse(d);
		} else {
			logger.log("superdevicelink", "ClientManager: pTempClient is null");
		}
		return -1;
	}

	/**
	 * A null client returns -1. A duplicate key keeps the first handler and still returns 0, so
	 * registering again never replaces an existing client.
	 */
	public int registerClient(ClientHandler client, String key) {
		if (client == null) {
			return -1;
		}
		if (!clients.containsKey(key)) {
			clients.put(key, client);
		}
		return 0;
	}

	/**
	 * Returns null for an unknown key, and each dispatch method turns that null into -1.
	 */
	public ClientHandler getClient(String key) {
		if (!clients.containsKey(key)) {
			return null;
		} else {
			return clients.get(key);
		}
	}
}
