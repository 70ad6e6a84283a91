package com.lenovo.lsf.push.ui;

import android.widget.Toast;

/*
 * Shows the "task queued" toast for addDownload().
 */
final class ToastRunnable implements Runnable {
	
	final DownloadController owner;
	
	final int lowTraffic;

	ToastRunnable(DownloadController controller, int netmode) {
		owner = controller;
		lowTraffic = netmode;		
	}

	@Override
	public final void run() {
		if (lowTraffic == 1) {
			Toast.makeText(owner.context.getApplicationContext(),
			                "\u4efb\u52a1\u5df2\u52a0\u5165\u96f6\u6d41\u91cf\u4e0b\u8f7d\u961f\u5217.",
			                android.widget.Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(owner.context.getApplicationContext(),
			                "\u4efb\u52a1\u5df2\u52a0\u5165\u4e0b\u8f7d\u961f\u5217.",
			                android.widget.Toast.LENGTH_LONG).show();
		}
	}
}
