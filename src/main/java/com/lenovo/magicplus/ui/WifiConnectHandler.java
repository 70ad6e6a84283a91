/*
 * Drives WifiConnectActivity from connection codes: 1 and 2 mark it connected and finish it, 3
 * rebuilds its views, and any other code is ignored.
 */
package com.lenovo.magicplus.ui;

import android.os.Handler;
import android.os.Message;

class WifiConnectHandler extends Handler {
	
	final WifiConnectActivity activity;

	WifiConnectHandler(WifiConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
		case 2:
			activity.connected = true;
			activity.finish();
			break;
		case 3:
			activity.initViews();
			break;
		}
	}

}
