/*
 * Starts update work on broadcast: the update action runs a silent update and the updateself
 * action runs an update check, both through a VersionUpdater built on the application context.
 */
package com.lenovo.magicplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.VersionUpdater;

public class UpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, including one from a null intent, is caught and printed so onReceive
		// returns normally.
		try {
			String action = intent.getAction();
			if (action != null) {
				Logger.debug("UpdateReceiver", "*****UpdateReceiver*******"
							+ action);
				if (action.equals("com.lenovo.magicplus.update")) {
					new VersionUpdater(context.getApplicationContext()).startSilentUpdate();
				} else if (action.equals("com.lenovo.magicplus.update.updateself")) {
				    new VersionUpdater(context.getApplicationContext()).checkForUpdate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
