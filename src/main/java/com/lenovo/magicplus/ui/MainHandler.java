/*
 * Runs RelMain's connection screen on message codes and acts on the fields of the shared RelMain
 * instance. Connect and disconnect codes set the connection flags and refresh the dialog. Codes 6,
 * 7 and 12 clear their own queued repeats on RelMain's second handler before updating flags. Code
 * 13 advances the connect pager and re-posts itself every five seconds, and 14 opens an app store.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;

class MainHandler extends Handler {
	
	final RelMain main;
	
	MainHandler(RelMain main) {
		this.main = main;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1: // usb connect
			main.bConnected = true;
			main.usbMode = true;
			main.showNoWifiDialog();
			break;
		case 2: // wifi connect
			main.bConnected = true;
			main.usbMode = false;
			main.showNoWifiDialog();
			break;
		// Disconnect leaves bConnected as it is; MainReceiver clears it itself before sending 3
		// for an offline PC.
		case 3: // disconnect
			main.showNoWifiDialog();
			break;
		case 6: // clear the back flag
			// Dropping queued 6 messages means this delivery alone resets backPressed.
			main.handler2.removeMessages(6);
			main.backPressed = false;
			break;
		case 7:
			main.bConnected = false;
			main.handler2.removeMessages(7);
			main.showNoWifiDialog();
			break;
		case 12:
			main.pendingFlag = true;
			main.handler2.removeMessages(12);
			main.showNoWifiDialog();
			break;
		case 13: // if the pager shows content,change
											// it to next
			if(main.connectPager!=null){
				int item=main.connectPager.getCurrentItem();
				item++;
				// This wraps before overflow: item MAX_VALUE-1 becomes MAX_VALUE after the
				// increment and is reset to 300.
				if(item==Integer.MAX_VALUE)
					item=300;
				main.connectPager.setCurrentItem(item);
			}
			// Re-posting makes the pager advance every 5000 ms once a single 13 is sent, even
			// while connectPager is null; removing message 13 stops the cycle.
			sendEmptyMessageDelayed(13, 5000L);
			
			break;
			
		case 14: // go to app store
			Intent intent;
			PackageManager pm = main.context2.getPackageManager();
			try {
				intent = pm
						.getLaunchIntentForPackage("com.lenovo.leos.appstore");
				if (null == intent)
					intent = pm.getLaunchIntentForPackage("com.lenovo.leos.appstore.pad");
			} catch (Exception ne) {
				ne.printStackTrace();
				try{
					intent = pm.getLaunchIntentForPackage("com.lenovo.leos.appstore.pad");
				}catch (Exception e) {
					e.printStackTrace();
					intent = null;
				}
			}
			
			if (null == intent) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("leapp://ptn/page.do"));
			}
			
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from_source", "magicplus");
				main.context2.startActivity(intent);
				// Zero for both animation resources suppresses the transition animation.
				main.overridePendingTransition(0, 0);
				// The start event is recorded only if startActivity did not throw; the click event
				// below is recorded either way.
				AnalyticsTracker
						.getInstance()
						.trackEvent(
								main.context2.getResources().getString(
										R.string.app_category),
								main.context2.getResources().getString(
										R.string.sample_app_start),
								"app", 1);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			AnalyticsTracker.getInstance().trackEvent(
					main.context2.getResources().getString(R.string.app_category),
					main.context2.getResources().getString(R.string.sample_app_click),
					"app", 1);
		}
	}
}
