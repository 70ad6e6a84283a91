package com.lenovo.lsf.account;

import android.content.DialogInterface;

/** Retry of a binding that did not reach the server. */
class LoginFailureRetryListener implements DialogInterface.OnClickListener {
	private final AccountBindingActivity activity;

	LoginFailureRetryListener(AccountBindingActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startBinding(false);
	}
}
