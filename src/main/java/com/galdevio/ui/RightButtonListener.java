/*
 * Passes a click on the dialog's right button to the builder's right listener, along with the
 * dialog and BUTTON_NEUTRAL.
 */
package com.galdevio.ui;

import android.content.DialogInterface;
import android.view.View;

class RightButtonListener implements android.view.View.OnClickListener
{

	@Override
	public void onClick(View v)
	{
		// The dialog stays open unless the listener dismisses it.
		builder.rightListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
	}

	private final DialogFactory dialog;
	final DialogFactory.Builder builder;

	RightButtonListener(DialogFactory.Builder builder, DialogFactory dialog)
	{
		this.builder = builder;
		this.dialog = dialog;
	}
}
