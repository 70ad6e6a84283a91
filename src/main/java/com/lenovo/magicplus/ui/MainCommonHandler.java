package com.lenovo.magicplus.ui;

import android.os.Message;

/**
 * MainCommonActivity's handler: 0 opens the about dialog (its menu's only item); the feedback
 * results 10 and 11 are handled as on the main screen.
 */
class MainCommonHandler extends MainMessageHandler {

	MainCommonHandler(MainCommonActivity activity) {
		super(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.showAboutDialog();
		} else {
			super.handleMessage(msg);
		}
	}
}
