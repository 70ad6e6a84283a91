/*
 * Wraps one receiver action with its context and intent so it can run later, for example on
 * another thread, by passing the captured values to handleAction.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.Intent;

class ReceiverTask implements Runnable {
	final UpgradeReceiver receiver;
	final String action;
	final Context context;
	final Intent intent;

	ReceiverTask(UpgradeReceiver receiver, String action,
			Context context, Intent intent) {
		this.receiver = receiver;
		this.action = action;
		this.context = context;
		this.intent = intent;
	}

	public void run() {
		receiver.handleAction(action, context, intent);
	}
}
