package com.lenovo.magicplus.ui;

import android.view.View;

/** The settings button opens the menu and gives way to the close button. */
class SettingDownClickListener implements View.OnClickListener {
	final MainCommonActivity activity;

	SettingDownClickListener(MainCommonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showMenu();
		activity.settingDownButton.setVisibility(View.INVISIBLE);
		activity.settingUpButton.setVisibility(View.VISIBLE);
	}
}
