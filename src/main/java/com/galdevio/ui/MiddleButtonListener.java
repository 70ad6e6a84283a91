package com.galdevio.ui;

import android.view.View;

class MiddleButtonListener implements android.view.View.OnClickListener
{

	@Override
	public void onClick(View v)
	{
		// -2 is DialogInterface.BUTTON_NEGATIVE. The dialog stays open unless the listener
		// dismisses it.
		builder.middleListener.onClick(dialog, -2);
	}

	private final DialogFactory dialog;
	final DialogFactory.Builder builder;

	MiddleButtonListener(DialogFactory.Builder dialogBuilder, DialogFactory dialogfactory)
	{
		builder = dialogBuilder;
		dialog = dialogfactory;
	}
}
