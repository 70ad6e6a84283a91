package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.activity.AccountDialogActivity;

/**
 * Saves the name and the chosen avatar, then closes the dialog. A blank name is not saved.
 */
public class OkClickListener implements View.OnClickListener {
    final AccountDialogActivity activity;

    public OkClickListener(AccountDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String name = AccountDialogActivity.getAccountInput(activity).getText().toString().trim();
        if (name.length() == 0) {
            return;
        }
        AccountStore.setAccount(activity, name, AccountDialogActivity.getAvatarIndex(activity));
        activity.finish();
    }
}
