/*
 * Shows a short toast with the registration-success string; RegisterThread posts it to the UI
 * thread when registration returns 0.
 */
package com.lenovo.lsf.account;

import android.widget.Toast;

class RegisterSuccessRunnable implements Runnable {
    final RegisterThread thread;

    RegisterSuccessRunnable(RegisterThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        Toast.makeText(thread.activity,
                        PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string",
                                "registersuccess_string_success"), Toast.LENGTH_SHORT)
                .show();
    }
}
