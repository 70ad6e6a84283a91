/*
 * Forwards a click to the account dialog's static launchGallery helper, passing the activity it
 * was built with; the clicked view is ignored.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.activity.AccountDialogActivity;

public class AccountDialogLogoutClickListener implements View.OnClickListener {
    final AccountDialogActivity activity;

    public AccountDialogLogoutClickListener(AccountDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AccountDialogActivity.launchGallery(activity);
    }
}
