package com.lenovo.lsf.account;

import android.content.DialogInterface;

/** Retry of a one-key (SMS) binding. */
class OneKeyFailureRetryListener implements DialogInterface.OnClickListener {
	private final AccountBindingActivity activity;

	OneKeyFailureRetryListener(AccountBindingActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startOneKeyAccountBindingProgress();
	}
}
