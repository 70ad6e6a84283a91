package com.lenovo.magicplus.ui;

import android.view.View;

/** The close button closes the menu and gives way to the settings button. */
class SettingUpClickListener implements View.OnClickListener {
	final MainCommonActivity activity;

	SettingUpClickListener(MainCommonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.menuDialog != null) {
			activity.menuDialog.dismiss();
		}
		activity.settingUpButton.setVisibility(View.INVISIBLE);
		activity.settingDownButton.setVisibility(View.VISIBLE);
	}
}
