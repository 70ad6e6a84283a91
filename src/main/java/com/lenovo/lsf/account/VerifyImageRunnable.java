/*
 * Applies a fetched captcha image on the UI thread and keeps the captcha error message in step
 * with it.
 */
package com.lenovo.lsf.account;

import android.graphics.drawable.Drawable;

class VerifyImageRunnable implements Runnable {
    final VerifyImageThread thread;
    final Drawable pic;

    VerifyImageRunnable(VerifyImageThread thread, Drawable pic) {
        this.thread = thread;
        this.pic = pic;
    }

    @Override
    public void run() {
        if (pic != null) {
            thread.activity.VerifyImage.setImageDrawable(pic);
            thread.activity.VerifyImage.invalidate();
            // The error label is hidden only when it shows the captcha-load message, so other
            // registration errors stay visible.
            if (thread.activity.logRegErrorText.getText().toString().equals(thread.activity
                    .getResources().getString(PsLoginActivity.getIdentifier(
                            PsLoginActivity.mContext, "string",
                            "lenovouser_register_error6")))) {
                thread.activity.hideErrorMessage();
            }
        } else {
            // A failed fetch reports an error only on the registration page.
            if (thread.activity.isRegistPage) {
                thread.activity.showErrorMessage(thread.activity
                        .getIdentifier(PsLoginActivity.mContext, "string",
                                "lenovouser_register_error6"));
            }
        }
        // The progress indicator is turned off whether or not the image arrived.
        thread.activity.setProgressBarIndeterminateVisibility(false);
    }

}
