/*
 * Handles a tap on a list row by flipping that app's checked state. It then updates the browser's
 * selected list, the select-all box, the list display and the delete button to match.
 */
package com.lenovo.apkmgr.installed;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.apkmgr.ApkFileItem;

class AppItemClickListener implements AdapterView.OnItemClickListener{
    final InstalledAppsBrowser.LoadAppsTask owner;
    AppItemClickListener(InstalledAppsBrowser.LoadAppsTask owner) { this.owner = owner; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ApkFileItem app = owner.browser.installedApps.get(position);
		app.toggle();
		if (app.isChecked()) {
		    owner.browser.selectedApps.add(app);
		}else
		    owner.browser.selectedApps.remove(app);
		// Select-all shows checked only when the two list sizes match, which assumes selectedApps
		// holds no duplicates and no items outside installedApps.
		if(owner.browser.selectedApps.size() == owner.browser.installedApps.size()){
		    owner.browser.selectAllCheckBox.setChecked(true);
		}else{
		    owner.browser.selectAllCheckBox.setChecked(false);
		}
		owner.browser.adapter.notifyDataSetChanged();
		owner.browser.updateDeleteButton();	
    }

}
