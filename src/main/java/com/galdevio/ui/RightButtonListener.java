package com.galdevio.ui;

import android.view.View;

class RightButtonListener implements android.view.View.OnClickListener
{

	@Override
	public void onClick(View v)
	{
		// -3 is DialogInterface.BUTTON_NEUTRAL. The dialog stays open unless the listener
		// dismisses it.
		builder.rightListener.onClick(dialog, -3);
	}

	private final DialogFactory dialog;
	final DialogFactory.Builder builder;

	RightButtonListener(DialogFactory.Builder dialogBuilder, DialogFactory dialogfactory)
	{
		builder = dialogBuilder;
		dialog = dialogfactory;
	}
}
