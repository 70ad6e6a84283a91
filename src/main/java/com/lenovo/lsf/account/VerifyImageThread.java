/*
 * Fetches a new captcha image off the UI thread and hands the result, possibly null, to
 * VerifyImageRunnable.
 */
package com.lenovo.lsf.account;

import android.graphics.drawable.Drawable;

import java.util.UUID;

class VerifyImageThread extends Thread {
    PsLoginActivity activity;

    VerifyImageThread(PsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A random UUID without hyphens has 32 hex characters; the first 20 become VerifyId, which
        // is set before the fetch and later sent with the registration.
        UUID uniqueKey = UUID.randomUUID();
        activity.VerifyId = uniqueKey.toString().replaceAll("-", "")
                .substring(0, 20);
        final Drawable pic = PsCaptServerToolkit.captGetImage(activity,
                activity.VerifyId);
        activity.runOnUiThread(new VerifyImageRunnable(this, pic));
    }
}
