/*
 * Opens AccountDialogActivity from the main fragment's host activity on click.
 */
package com.lenovo.anyshare;

import android.content.Intent;
import android.view.View;

import com.lenovo.anyshare.activity.AccountDialogActivity;

class AccountOpenClickListener implements android.view.View.OnClickListener {
    final MainFragment owner;

    AccountOpenClickListener(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The host activity is both the intent context and the starter, so the fragment must still
        // be attached; getActivity() returns null otherwise.
        Intent intent = new Intent(owner.getActivity(), AccountDialogActivity.class);
        owner.getActivity().startActivity(intent);
    }
}
