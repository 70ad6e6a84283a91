/*
 * Handles the receive screen's prompt dialog. OK confirms through the activity, cancel does
 * nothing, and the checkbox stores the inverse of its state as the prompt setting.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class ReceiveDialogListener
        extends BaseDialogFragment {

    final ReceiveServiceListener outer;

    ReceiveDialogListener(ReceiveServiceListener serviceListener) {
        outer = serviceListener;
    }

    @Override
    public void onCancelClick() {
    }

    @Override
    public void onCheckChanged(boolean z) {
        // Checked means the prompt is turned off; z true stores false.
        AccountStore
                .setPromptEnabled(this.outer.activity, !z);
    }

    @Override
    public void onOkClick() {
        ReceiveProgressActivity.onDialogConfirmed(
                this.outer.activity);
    }
}
