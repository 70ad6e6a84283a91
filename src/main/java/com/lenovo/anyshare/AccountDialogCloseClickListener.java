/*
 * Closes the account dialog activity when its view is clicked, with no other state change.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.activity.AccountDialogActivity;

public class AccountDialogCloseClickListener implements View.OnClickListener {

    final AccountDialogActivity activity;

    public AccountDialogCloseClickListener(AccountDialogActivity activity) {
        this.activity = activity;
    }

    /**
     * The clicked view is not inspected, so any view bound to this listener closes the dialog.
     */
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
