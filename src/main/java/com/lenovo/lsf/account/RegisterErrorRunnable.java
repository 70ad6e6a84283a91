/*
 * Shows the outcome of a failed registration on the UI thread. It maps the code from
 * RegisterThread to a message and moves focus to the field that needs attention.
 */
package com.lenovo.lsf.account;

class RegisterErrorRunnable implements Runnable {
    final RegisterThread thread;
    final int ret;

    RegisterErrorRunnable(RegisterThread thread, int ret) {
        this.thread = thread;
        this.ret = ret;
    }

    @Override
    public void run() {
        // Codes 100 and 104 point at the account field, 170 at the password fields and 140 at the
        // verify code; all others, including -1, open dialog 5.
        if (ret == 100) {
            thread.activity.showErrorMessage(thread.activity
                    .getIdentifier(PsLoginActivity.mContext, "string",
                            "lenovouser_register_error1"));
            thread.activity.RegisterAccountEdit.requestFocus();
        } else if (ret == 104) {
            thread.activity.showErrorMessage(thread.activity
                    .getIdentifier(PsLoginActivity.mContext, "string",
                            "lenovouser_register_error2"));
            thread.activity.RegisterAccountEdit.requestFocus();
        } else if (ret == 170) {
            thread.activity.showErrorMessage(thread.activity
                    .getIdentifier(PsLoginActivity.mContext, "string",
                            "lenovouser_register_error3"));
            thread.activity.RegisterPasswordEdit.requestFocus();
            // Both password fields are emptied so the password is typed and confirmed again.
            thread.activity.RegisterPasswordEdit.setText("");
            thread.activity.RegisterPasswordAgainEdit.setText("");
        } else if (ret == 140) {
            thread.activity.showErrorMessage(thread.activity
                    .getIdentifier(PsLoginActivity.mContext, "string",
                            "lenovouser_register_error5"));
            thread.activity.RegisterVerifyCodeEdit.requestFocus();
        } else {
            thread.activity.showDialog(5);
        }
        // For -1 the captcha and the typed verify code are kept and onResume is not called; any other
        // failure gets a new captcha image.
        if (ret != -1) {
            thread.activity.refreshVerifyImage();
            // The typed code belongs to the captcha being replaced, so it is cleared along with
            // it.
            thread.activity.RegisterVerifyCodeEdit.setText("");
            thread.activity.onResume();
        }
    }
}
