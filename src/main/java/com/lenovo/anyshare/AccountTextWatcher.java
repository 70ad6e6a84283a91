package com.lenovo.anyshare;

import android.text.Editable;
import android.text.TextWatcher;

import com.lenovo.anyshare.activity.AccountDialogActivity;

/**
 * Enables the dialog's OK button only while the name holds more than blanks.
 */
public class AccountTextWatcher implements TextWatcher {
    final AccountDialogActivity activity;

    public AccountTextWatcher(AccountDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        AccountDialogActivity.getOkButton(activity).setEnabled(s.toString().trim().length() > 0);
    }
}
