package com.lenovo.apkmgr.installed;

import com.lenovo.cleanmanager.ui.Singleton;

/**
 * Supplies the ApkFileBrowser held by BrowsersHolder at index 0.
 */
class ApkFileSingleton extends Singleton<ApkFileBrowser> {
	final BrowsersHolder holder;
	
	ApkFileSingleton(BrowsersHolder holder) { this.holder = holder; }
	
	@Override
	protected ApkFileBrowser create() { return newApkFileBrowser();}
	
	/**
	 * Reads holder.context only when called, not when this object is built.
	 */
	protected ApkFileBrowser newApkFileBrowser() {
		return new ApkFileBrowser(holder.context); 
	}

}
