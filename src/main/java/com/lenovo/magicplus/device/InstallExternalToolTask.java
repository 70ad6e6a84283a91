/*
 * Runnable that runs ExternalTools.installScreencap with the stored context on whichever thread
 * executes it.
 */
package com.lenovo.magicplus.device;

import android.content.Context;

final class InstallExternalToolTask implements Runnable {
	final Context context;

	InstallExternalToolTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		ExternalTools.installScreencap(this.context);
	}
}
