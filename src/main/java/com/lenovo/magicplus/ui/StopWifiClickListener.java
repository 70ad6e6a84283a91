/*
 * Handles the Wi-Fi disconnect button. It marks RelMain as disconnected, broadcasts the stop-Wi-Fi
 * action and swaps the button for a waiting layout with a loading animation. It then arms a
 * 20-second timeout as message 7 on handler2 and records an analytics event.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;

class StopWifiClickListener implements View.OnClickListener {
	
	final RelMain main;
	final Button disconnectButton;
	final LinearLayout disconnectTimeout;
	final View wifiView;
	
	StopWifiClickListener(RelMain main, Button disconnectButton, LinearLayout disconnectTimeout, View wifiView) {
		this.main = main;
		this.disconnectButton = disconnectButton;
		this.disconnectTimeout = disconnectTimeout;
		this.wifiView = wifiView;
	}

	public void onClick(View v) {
		main.bConnected=false;
		Intent stopIntent=new Intent("com.lenovo.magicplus.action.STOP_WIFI");
		main.context2.sendBroadcast(stopIntent);
		disconnectButton.setVisibility(View.GONE);
		disconnectButton.setEnabled(false);
		disconnectTimeout.setVisibility(View.VISIBLE);
		
		final ImageView mLoadingImageView = (ImageView) wifiView.findViewById(R.id.loadingImageView);//show the loading animation
		// The loading image's background must be an AnimationDrawable; any other drawable type
		// fails the cast.
		final AnimationDrawable mAnimationDrawable = (AnimationDrawable) mLoadingImageView.getBackground();
		mAnimationDrawable.start();

		// Removing first keeps a single pending timeout, so a repeated click restarts the 20000 ms
		// window instead of queueing a second message.
		main.handler2.removeMessages(7);
		main.handler2.sendEmptyMessageDelayed(7, 20000L);
		
		String sample = main.context2.getResources().getString(R.string.sample_disconnect_wifi);
		AnalyticsTracker.getInstance().trackEvent("connect", sample, "wifi", 1);
	}
}
