/*
 * Started on a new thread by LanBus when an offline message arrives. Any failure of shutdown is
 * logged here rather than rethrown.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.lan;

/* shuts the connection down without a status message */
class DisconnectTask implements Runnable {
	final LanBus owner;

	DisconnectTask(LanBus owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			owner.logger.log("superdevicelink", "SFLanBus: lanConnection.disconnect(null,true)");
			owner.connection.shutdown(null, true);
		} catch (Exception e) { 
			owner.logger.log("superdevicelink", "SFLanBus: "+ e.toString() + e);
		}
	}
}
