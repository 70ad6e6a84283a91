package com.galdevio.ui;

import android.view.View;

class LeftButtonListener implements android.view.View.OnClickListener
{

	@Override
	public void onClick(View v)
	{
		// -1 is DialogInterface.BUTTON_POSITIVE. The dialog stays open unless the listener
		// dismisses it.
		builder.leftListener.onClick(dialog, -1);
	}

	private final DialogFactory dialog;
	final DialogFactory.Builder builder;

	LeftButtonListener(DialogFactory.Builder dialogBuilder, DialogFactory dialogfactory)
	{
		builder = dialogBuilder;
		dialog = dialogfactory;
	}
}
