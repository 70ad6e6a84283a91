/*
 * Starts DataCopyIntentService when a broadcast carries ACTION_DATA_COPY; other actions, including
 * the ACTION_DATA_COPYED result that service sends, are only logged.
 */
package com.lenovo.leos.appstore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataCopyReceiver extends BroadcastReceiver {

	public static final String ACTION_DATA_COPY = "com.lenovo.leos.appstore.action.DataCopy";
	public static final String ACTION_DATA_COPYED = "com.lenovo.leos.appstore.action.DataCopyed";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogHelper.i("DataCopy", "data copy broad cast received: " + action);
		if (ACTION_DATA_COPY.equals(action)) {
			Intent i = new Intent(context, DataCopyIntentService.class);
			context.startService(i);
		}
	}
}
