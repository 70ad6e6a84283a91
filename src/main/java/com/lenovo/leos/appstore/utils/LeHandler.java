/*
 * Keeps one Handler on the main looper, built when the class loads. After onDestroy, getInstance
 * returns null because nothing here creates it again.
 */
package com.lenovo.leos.appstore.utils;

import android.os.Handler;
import android.os.Looper;

public class LeHandler extends Handler {
	
	private static LeHandler mInstance = new LeHandler(Looper.getMainLooper());

	private LeHandler(Looper looper) {
		super(looper);
	}
	
	public static LeHandler getInstance() {
		return mInstance;
	}
	
	public static void onDestroy() {
		mInstance = null;
	}

}
