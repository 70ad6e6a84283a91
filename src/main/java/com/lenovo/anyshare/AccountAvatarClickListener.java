/*
 * Click handler for one avatar choice in the account dialog: it records its fixed index on the
 * activity, then redraws the shown avatar from that same index.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.activity.AccountDialogActivity;

public class AccountAvatarClickListener implements View.OnClickListener {
    final AccountDialogActivity activity;
    final int avatarIndex;

    public AccountAvatarClickListener(AccountDialogActivity activity, int avatarIndex) {
        this.activity = activity;
        this.avatarIndex = avatarIndex;
    }

    /**
     * The index is saved before the redraw, so the stored choice and the picture always match.
     */
    @Override
    public void onClick(View v) {
        AccountDialogActivity.setAvatarIndex(activity, avatarIndex);
        AccountDialogActivity.getAvatarView(activity)
                .setImageDrawable(UserIconUtil.getUserIcon(activity, avatarIndex));
    }
}
