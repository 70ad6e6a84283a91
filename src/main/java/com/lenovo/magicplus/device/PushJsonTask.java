/*
 * Runnable holding a context and a file path for ExternalTools.writeJsonTestFile;
 * ExternalTools.pushJsonTest posts it to a background handler.
 */
package com.lenovo.magicplus.device;

import android.content.Context;

final class PushJsonTask implements Runnable {
	final Context context;
	final String path;

	PushJsonTask(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	@Override
	public void run() {
		ExternalTools.writeJsonTestFile(this.context, this.path);
	}
}
