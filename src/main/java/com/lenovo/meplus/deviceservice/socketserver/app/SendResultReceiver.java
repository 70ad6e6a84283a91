/*
 * Turns the result code of an SMS-send broadcast into a number on the owning handler, so the
 * handler can read the outcome after this receiver has run.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

class SendResultReceiver extends BroadcastReceiver {
	private static final String TAG = "REQ_MESSAGE";

	SendResultReceiver(SmsRequestHandler handler){
		owner = handler;
	}
	final SmsRequestHandler owner;
	@Override
	public void onReceive(Context context, Intent intent) {
		int resultCode = this.getResultCode();
		Log.d(TAG, "code is " + resultCode );
		// sendResult: 0 = sent, 1 = generic failure, 2 = no service or radio off
		if(Activity.RESULT_OK == resultCode){
			Log.d(TAG, "OKOKOKOKOKOKOK");
			owner.sendResult = 0;
		} else if(SmsManager.RESULT_ERROR_GENERIC_FAILURE == resultCode){
			Log.d(TAG, "GENERIC_FAILURE");
			owner.sendResult = 1;
		} else {
			Log.d(TAG, "NO_SERVICE OR RADIO_OFF");
			owner.sendResult = 2;
		}
	}
}
