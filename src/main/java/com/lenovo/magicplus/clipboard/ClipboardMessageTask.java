/*
 * Main-handler Runnable posted by copyTextFromJson that writes one message to the system clipboard
 * as plain text and confirms it with a toast. Below API level 11 (Honeycomb),
 * android.content.ClipboardManager and ClipData are unavailable, so it only shows the failure
 * toast.
 */
package com.lenovo.magicplus.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;

class ClipboardMessageTask implements Runnable {
	final ClipboardController outer;
	final String message;
	
	ClipboardMessageTask(ClipboardController controller, String message) {
		this.outer = controller;
		this.message = message;
	}
	
	@Override
	public void run() {
		Logger.info("ClipboardController", "setClipBoardMessage Run " + message);
		// The SDK level comes from AppUtil2 using the controller's stored Context, which is also
		// used for the toast and the service lookup.
		int sdkVersion = AppUtil2.getSdkVersion(outer.context);
		if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			Toast.makeText(outer.context, R.string.clipboard_fail, Toast.LENGTH_SHORT)
					.show();
		}else {
			// If the service lookup or the clip write throws, the stack trace is printed and
			// neither toast is shown.
			try {
				ClipboardManager clipBoardManager = (ClipboardManager) outer.context
				        .getSystemService(Context.CLIPBOARD_SERVICE);
				clipBoardManager.setPrimaryClip(ClipData.newPlainText("magicplus", message));
				Toast.makeText(outer.context, R.string.clipboard_success, Toast.LENGTH_SHORT).show();
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
