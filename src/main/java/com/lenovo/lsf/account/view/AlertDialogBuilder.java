package com.lenovo.lsf.account.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The sign-in screens' dialog builder: a platform AlertDialog over the screen's context, whose
 * positive button may also take a view click listener (set after the title and message).
 */
public class AlertDialogBuilder extends AlertDialog.Builder {
	public AlertDialogBuilder(Context context) {
		super(context);
	}

	@Override
	public AlertDialogBuilder setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		return this;
	}

	@Override
	public AlertDialogBuilder setTitle(int titleId) {
		super.setTitle(titleId);
		return this;
	}

	@Override
	public AlertDialogBuilder setMessage(int messageId) {
		super.setMessage(messageId);
		return this;
	}

	public AlertDialog.Builder setPositiveButton(int textId, final View.OnClickListener listener) {
		return setPositiveButton(textId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		});
	}
}
