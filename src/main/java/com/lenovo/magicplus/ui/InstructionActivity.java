/*
 * Shows the connection instructions screen with its header button hidden, and forwards straight to
 * the main UI when the "device_status" preferences say "connected". While resumed it listens for
 * the PC_ONLINE broadcast through a receiver built with this activity. launchMainUi uses the
 * MAINUI action when the store check passes, and otherwise views a magicplus URI. Either way it
 * finishes this activity, with transitions set to none.
 */
package com.lenovo.magicplus.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;

public class InstructionActivity extends BaseContentActivity {
	private IntentFilter filter = new IntentFilter();
	private BroadcastReceiver receiver = new PcOnlineReceiver(this);

	final void launchMainUi() {
		if (AppUtil2.isAppStoreInstalledSystem(this)) {
			Intent intent = new Intent("com.lenovo.magicplus.action.MAINUI");
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(0, 0);
			// Overriding the transition both before and after finish suppresses the animation for
			// the launch and for the close.
			finish();
			overridePendingTransition(0, 0);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("magicplus://ptn/page.do?magicplus_connect=true"));
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicplus_instruction_layout);
		setHeaderTitle(R.string.magicplus_ins_title);
		findViewById(R.id.title_qrcode_btn).setVisibility(View.INVISIBLE);
		// The action is added once in onCreate, and the same filter is reused by each registration
		// in onResume.
		filter.addAction("com.lenovo.magicplus.action.PC_ONLINE");
		SharedPreferences sp = getSharedPreferences("device_status",
				MODE_PRIVATE);
		if (sp != null && sp.getBoolean("connected", false)) {
			launchMainUi();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug("InstructionActivity","InstructionActivity onPause()...");
		try {
			// Exceptions are swallowed because unregistering a receiver that is not registered
			// throws IllegalArgumentException.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("InstructionActivity","InstructionActivity onResume()...");
		try {
			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
	}
}
