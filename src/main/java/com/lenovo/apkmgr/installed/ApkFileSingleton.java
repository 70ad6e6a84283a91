/*
 * Builds the UninstallPage kept at BrowsersHolder index 0, using the holder's context, whenever
 * the inherited Singleton logic calls create().
 */
package com.lenovo.apkmgr.installed;

import com.lenovo.cleanmanager.ui.Singleton;

/**
 * Supplies the ApkFileBrowser (UninstallPage) held by BrowsersHolder at index 0.
 */
class ApkFileSingleton extends Singleton<UninstallPage> {
	final BrowsersHolder holder;
	
	ApkFileSingleton(BrowsersHolder holder) { this.holder = holder; }
	
	@Override
	protected UninstallPage create() { return newApkFileBrowser();}
	
	protected UninstallPage newApkFileBrowser() {
		return new UninstallPage(holder.context); 
	}

}
