/*
 * Records that the test hint was shown by setting is_test_hint_showed in RelMain's config
 * preferences, then dismisses RelMain's new-version dialog.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class TestHintDismissListener implements DialogInterface.OnClickListener {
	final RelMain main;
	
	TestHintDismissListener(RelMain main) {
		this.main = main;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (main.configPrefs != null) {
			SharedPreferences.Editor configPrefs = main.configPrefs.edit();
			configPrefs.putBoolean("is_test_hint_showed", true);
			// commit writes synchronously. When configPrefs is null the write is skipped, but the
			// dialog is still dismissed.
			configPrefs.commit();
		}

		main.newVersionDialog.dismiss();
	}
}
