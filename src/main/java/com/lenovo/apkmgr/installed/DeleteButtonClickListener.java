/*
 * Handles taps on the delete button. With nothing selected it shows a long toast saying there is
 * nothing to delete; otherwise it builds and shows the browser's delete-confirmation dialog.
 */
package com.lenovo.apkmgr.installed;

import android.view.View;
import android.widget.Toast;

import com.lenovo.cleanmanager.ResUtil;

class DeleteButtonClickListener implements View.OnClickListener {
	final InstalledAppsBrowser.LoadAppsTask owner;
	DeleteButtonClickListener(InstalledAppsBrowser.LoadAppsTask owner) { this.owner= owner; }
	@Override
	public void onClick(View v) {
		int selectedAppsSize = owner.browser.selectedApps.size();
		if (selectedAppsSize == 0) {
			Toast.makeText(owner.browser.getContext(), ResUtil.getResourceId(owner.browser.viewContext, "string", "appmgr_no_target_to_delete"), Toast.LENGTH_LONG).show();
		} else
			owner.browser.createDeleteDialog().show();
	}
}
