/*
 * Deletes SMS and MMS records through MessageGetServlet on a background thread, then hands the
 * default SMS role back if this app holds it. An empty id string skips its delete, and the delete
 * counts are only logged. On Android 4.4 and later, if this package is the current default SMS app
 * and a package name was saved under defaultSms in the smscheck preferences, it opens the system
 * change-default dialog for that saved package.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

class DeleteMessagesTask implements Runnable {

    private static final String TAG = "MessageGetServlet";

    final String smsIds;

    final String mmsIds;

    final MessageGetServlet servlet;

    DeleteMessagesTask(MessageGetServlet servlet, String smsIds, String mmsIds) {
        this.servlet = servlet;
        this.smsIds = smsIds;
        this.mmsIds = mmsIds;
    }

    @Override
    public void run() {
        int count;
        if (!TextUtils.isEmpty(smsIds)) {
            count = servlet.deleteSms(smsIds);
            Log.d(TAG, "delete sms count = " + count);
        }

        if (!TextUtils.isEmpty(mmsIds)) {
            count = servlet.deleteMms(mmsIds);
            Log.d(TAG, "delete mms count = " + count);
        }

        // The default SMS app check exists only from API 19, where only the default app may write
        // to the SMS provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String myPackageName = servlet.context.getPackageName();
            final String defaultApp = Telephony.Sms.getDefaultSmsPackage(servlet.context);
            // no default SMS app may be set, so compare against our own package name
            if (myPackageName.equalsIgnoreCase(defaultApp)) {
                SharedPreferences sharedPreferences = servlet.context.getSharedPreferences(
                        "smscheck",
                        Activity.MODE_PRIVATE);
                String defualtSms = sharedPreferences.getString("defaultSms", "");
                Log.d(TAG, "####defualtSms " + defualtSms);
                if (!"".equalsIgnoreCase(defualtSms)) {
                    Intent rollbackDefaultSMSPkg =
                            new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    // NEW_TASK is required when an activity is started from a context that is not
                    // an Activity.
                    rollbackDefaultSMSPkg
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    rollbackDefaultSMSPkg.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                            defualtSms);
                    servlet.context.startActivity(rollbackDefaultSMSPkg);
                }
            }
        }

    }

}
