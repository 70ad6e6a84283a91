/*
 * Forwards a click to the account dialog's static launchCamera helper, passing the activity it was
 * built with; the clicked view is ignored.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.activity.AccountDialogActivity;

public class AccountDialogLoginClickListener implements View.OnClickListener {
    final AccountDialogActivity activity;

    public AccountDialogLoginClickListener(AccountDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AccountDialogActivity.launchCamera(activity);
    }
}
