/*
 * Opens the LAN connection on its own thread, trying each given address in turn, and sends the
 * online status message once connected. If it is still unconnected at the end, it starts the local
 * server if that is not running. It then uploads QR info when both connect parameters are set, and
 * reports connect_fail to the listener if that upload fails.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.lan;

import java.util.ArrayList;
import java.util.List;

class ConnectTask implements Runnable {
    
	final LanBus owner;
	final String[] address;
	final int port;

	ConnectTask(LanBus owner, String[] address, int port) {
		this.owner = owner;
		this.address = address;
		this.port = port;
	}

	@Override
	public void run() {
		 List<Exception> exceptions = new ArrayList<Exception>();
		 int count = 0;
		 // each address in turn, twice round
		 while(count < 2 * address.length) {
		  try{
				// count % address.length picks the address, so with addresses a and b, counts 0 to
				// 3 try a, b, a, b before the loop gives up.
				owner.connection.connect(this.address[count % address.length], this.port);
				if(!owner.connection.isConnected()) {
					// not connected counts as a failed try
					count++;
					continue;
				}
				owner.logger.log("superdevicelink", "SFLanBus: Lan has connected");
				String statusMsg = owner.buildStatusMessage(true);
				try {
					owner.connection.sendPacket(statusMsg);
				} catch(Exception e) {
					owner.logger.log("superdevicelink", "SFLanBus: exception" + e.getMessage()); 
				}
			} catch (Exception ex) {
				owner.logger.log("superdevicelink", "SFLanBus: connetion exception,"+ ex.getMessage() + " try again! No = " + count); 
				exceptions.add(ex);
				// An exception whose message is exactly "Ignore same connected" does not count as
				// a try and falls through to break, which ends the loop.
				if(ex.getMessage() == null 
						|| !ex.getMessage().equals("Ignore same connected"))  {
					count++;
					owner.logger.log("superdevicelink", "SFLanBus: connetion exception,try again! No = " + count); 
					ex.printStackTrace();
					continue;
				}
			}
			break;
		 }
			 
		 if(!owner.connection.isConnected()) {

			owner.logger.log("superdevicelink", "SFLanBus: Lan not connected " + exceptions);
		
	    	if(!owner.connection.isRunning()) {
	    		
	    		owner.connection.startServer();
	    	
	    	}
	    	// connect_fail with "2" is reported only when token and code are both non-null and
	    	// uploadQrInfo returns false.
	    	if(owner.connectToken != null && owner.authCode != null && !owner.connection.uploadQrInfo(owner.serverAddress, owner.connectToken, owner.authCode)) {
	    		if(owner.messageListener != null) {
		    		owner.messageListener.onMessage("connect_fail", "2");
		    	}
	    	}
			    				
         }
	
	}
}
