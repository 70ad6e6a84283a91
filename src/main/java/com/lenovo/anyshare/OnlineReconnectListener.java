/*
 * Resends one transfer when the device status turns ONLINE. Using the activity's first reconnect
 * connection, it updates a TransferItem2 source or starts a TransferCollection source for the
 * activity's user id.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

class OnlineReconnectListener implements StateChangeListener{

	final ApConnectHolder owner;
	
	OnlineReconnectListener(ApConnectHolder b) {
		
		this.owner = b;
		
	}
	@Override
	public void beforeStateChanged(DeviceStatus deviceStatus, FileInfo paramFileInfo) {
		
	}

	@Override
	public void onStateChanged(DeviceStatus status ,FileInfo fileInfo) {

		if (status.equals(DeviceStatus.ONLINE)) {
			
			ShareListener listener = (ShareListener) SendProgressActivity.getReconnectConnection(owner.activity).get(0);
			
			// Sources of any other type are skipped; other statuses do nothing, and
			// beforeStateChanged is empty.
			if(owner.item.source instanceof TransferItem2){
				
				listener.onTransferUpdated((TransferItem2) owner.item.source, SendProgressActivity.getUserId(owner.activity));
				
			}else if(owner.item.source instanceof TransferCollection){
				
				listener.onTransferStarted((TransferCollection) owner.item.source, SendProgressActivity.getUserId(owner.activity));
				
			}
			
		}
		
	}
	
	
}
