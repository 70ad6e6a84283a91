/*
 * Handles messages posted to PaymentService's handler. Only what 10, sent after a 401 outside the
 * payment flow, is logged; every other message is ignored.
 */
package com.lenovo.lsf.payment;

import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.payment.util.Log;

class PaymentHandler extends Handler {
	final PaymentService service;

	PaymentHandler(PaymentService service) {
		this.service = service;
	}

	public void handleMessage(Message msg) {
		Log.i("PAY_SDK", "mHandler:" + msg.what);
		switch (msg.what) {
		case 10:
			Log.i("PAY_SDK", "PAY_FAILURE_401");
			break;
		default:
			break;
		}

	}
}
