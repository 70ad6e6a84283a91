/*
 * Builds the installed-apps browser kept at BrowsersHolder index 1, using the holder's context,
 * whenever the inherited Singleton logic calls create().
 */
package com.lenovo.apkmgr.installed;

import com.lenovo.cleanmanager.ui.Singleton;

class InstalledSingleton extends Singleton<InstalledAppsBrowser> {

	final BrowsersHolder holder;
	InstalledSingleton(BrowsersHolder holder) {  this.holder = holder; }

	@Override
	protected InstalledAppsBrowser create() { return newInstalledBrowser(); }
	
	protected InstalledAppsBrowser newInstalledBrowser() {
		return new InstalledAppsBrowser(holder.context); 
	}
}
