/*
 * Dispatches message 100 to a DeviceService broadcast and message 101 to the observer's
 * missed-call check; any other code is ignored.
 */
package com.lenovo.magicplus.device;

import android.os.Handler;
import android.os.Message;

class IncomingCallHandler extends Handler {
    final IncomingCallObserver observer;

    IncomingCallHandler(IncomingCallObserver observer) {
    	this.observer = observer;
    }

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 100:
			DeviceService deviceService = DeviceService.getInstance();
			if (null != deviceService) {
				// Checked when the message is handled; nothing is broadcast if no DeviceService
				// instance exists or ringing is false.
				if (IncomingCallObserver.ringing)
					deviceService.broadcastMessage(msg.obj.toString());
			}
			break;
		case 101:
			observer.checkMissedCalls();
			break;
		}
	}

}
