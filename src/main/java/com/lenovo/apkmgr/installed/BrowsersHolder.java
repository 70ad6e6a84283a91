/*
 * Holds the page browsers in a fixed order: the uninstall page at index 0 and the installed-apps
 * browser at index 1. Each is wrapped in a Singleton that builds it from this holder's context.
 */
package com.lenovo.apkmgr.installed;

import android.content.Context;
import android.util.Log;

import com.lenovo.cleanmanager.media.Browser;
import com.lenovo.cleanmanager.ui.Singleton;

import java.util.ArrayList;

public class BrowsersHolder {
	
	Context context;
	private final ArrayList<Singleton<? extends Browser>> browsers;

	public BrowsersHolder(Context context){ 
		browsers = new ArrayList<Singleton<? extends Browser>>(); 
		Log.d("jjj" , "in BrowsersHolder constructor");
		this.context=context;
		browsers.add(0, new ApkFileSingleton(this));
		browsers.add(1, new InstalledSingleton(this));
		browsers.trimToSize(); 
	}
	
	public int getBrowserCount() {
		return browsers.size();
	}
	
	public Browser getBrowser(int position) {
		// A position outside 0..size-1 returns null instead of throwing.
		return (position >= 0 && position < browsers.size()) ?
			browsers.get(position).get() : null;
	}

}
