/*
 * When the device status becomes ONLINE, resends every transfer whose source is in ERROR state and
 * starts the retry count.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

import java.util.List;

class RetryOnlineListener implements StateChangeListener{

	final SendProgressOwner owner;
	
	RetryOnlineListener(SendProgressOwner b) {
		
		this.owner = b;
		
	}
	
	@Override
	public void beforeStateChanged(DeviceStatus paramDeviceStatus, FileInfo paramFileInfo) {
		
	}

	@Override
	public void onStateChanged(DeviceStatus status ,FileInfo fileInfo) {

		if (status.equals(DeviceStatus.ONLINE)) {
			
			ShareListener listener = (ShareListener) SendProgressActivity.getRetryConnection(owner.activity).get(0);
			
			// Each failed item is added to the retry list as it is resent, so later "count/total"
			// text counts all of them. TransferItem2 sources are updated and TransferCollection
			// sources restarted.
			for(TransferItem item : (List<TransferItem>) SendProgressActivity.getItems(this.owner.activity)){
				
				if(item.source.getState() == TransferState.ERROR){
					
					SendProgressActivity.getRetryItems(owner.activity).add(item);
					
					if(item.source instanceof TransferItem2){
						
						listener.onTransferUpdated((TransferItem2) item.source, SendProgressActivity.getUserId(owner.activity));
						
					}else if(item.source instanceof TransferCollection){
						
						listener.onTransferStarted((TransferCollection) item.source, SendProgressActivity.getUserId(owner.activity));
						
					}
					
				}
				
			}
			
			// The count starts at 1 for the first retried item, and the label update is queued
			// through TaskExecutor instead of being done here.
			SendProgressActivity.setRetryCount(owner.activity, 1);
			
			TaskExecutor.exec(new RetryInfoUpdateCallback(this));
			
		}

	}

}
