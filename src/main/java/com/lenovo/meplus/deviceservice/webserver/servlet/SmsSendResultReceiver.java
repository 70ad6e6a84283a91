/*
 * Turns the result code of an SMS send broadcast into MessageGetServlet.sendResult: 0 for
 * RESULT_OK, 1 for a generic failure and 2 for any other code.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

class SmsSendResultReceiver extends BroadcastReceiver {

    private static final String TAG = "MessageGetServlet";

    final MessageGetServlet servlet;

    SmsSendResultReceiver(MessageGetServlet servlet) {
        this.servlet = servlet; 
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int errorCode = getResultCode();
        Log.d(TAG, "code is " + errorCode);
        switch (errorCode) {
        case Activity.RESULT_OK:
            Log.d(TAG, "OKOKOKOKOKOKOK");
            servlet.sendResult = 0;
            break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            Log.d(TAG, "GENERIC_FAILURE");
            servlet.sendResult = 1;
            break;
        // Every code other than the two above lands here, not only no service or radio off; a null
        // PDU error is one example.
        default:
            Log.d(TAG, "NO_SERVICE OR RADIO_OFF");
            servlet.sendResult = 2;
            break;
        }
    }

}
