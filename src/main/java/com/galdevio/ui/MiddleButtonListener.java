/*
 * Forwards a click on the dialog's middle button to the builder's middle listener, passing the
 * dialog and BUTTON_NEGATIVE as the pressed button.
 */
package com.galdevio.ui;

import android.content.DialogInterface;
import android.view.View;

class MiddleButtonListener implements android.view.View.OnClickListener
{

	@Override
	public void onClick(View v)
	{
		// The dialog stays open unless the listener dismisses it.
		builder.middleListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	private final DialogFactory dialog;
	final DialogFactory.Builder builder;

	MiddleButtonListener(DialogFactory.Builder builder, DialogFactory dialog)
	{
		this.builder = builder;
		this.dialog = dialog;
	}
}
