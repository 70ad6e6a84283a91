/*
 * Turns a plain view click on the dialog's left button into a call to the builder's left listener,
 * passing the dialog and BUTTON_POSITIVE.
 */
package com.galdevio.ui;

import android.content.DialogInterface;
import android.view.View;

class LeftButtonListener implements android.view.View.OnClickListener
{

	@Override
	public void onClick(View v)
	{
		// The dialog stays open unless the listener dismisses it.
		builder.leftListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private final DialogFactory dialog;
	final DialogFactory.Builder builder;

	LeftButtonListener(DialogFactory.Builder builder, DialogFactory dialog)
	{
		this.builder = builder;
		this.dialog = dialog;
	}
}
