package com.lenovo.meplus.deviceservice.superdevicelink.service.lan;

/* stops the server and shuts the connection down with an offline status message */
class ReconnectTask implements Runnable {
	final LanBus owner;

	ReconnectTask(LanBus owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			owner.connection.stopServer();
			owner.connection.shutdown(owner.buildStatusMessage(false), true);
		} catch (Exception e) { 
			owner.logger.log("superdevicelink", "SFLanBus: "+ e.toString() + e);
		}
	}
}
