/*
 * Relays package-manager result broadcasts. Each recognised incoming action is answered with a new
 * broadcast whose action drops the PM_ part. The new broadcast carries the package name and result
 * code, only the result code for the test result, or only the port for the socket-port action. An
 * action that matches none of the branches is ignored and nothing is sent.
 */
package com.lenovo.leos.appstore.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public class PmReceiver extends BroadcastReceiver implements
		SilentInstallConstant {

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context content, Intent intent) {
		// The constant is on the left of equals, so an intent with no action matches no branch
		// instead of throwing.
		if ("action_com.lenovo.leos.appstore.PM_INSTALL_RESULT".equals(intent.getAction())) {
			Intent in = new Intent("action_com.lenovo.leos.appstore.INSTALL_RESULT");
			in.putExtra("packageName", intent.getStringExtra("packageName"));
			// A missing result code is forwarded as -1, and a missing package name is forwarded as
			// null.
			in.putExtra("resultCode", intent.getIntExtra("resultCode", -1));
			content.sendBroadcast(in);
		} else if ("action_com.lenovo.leos.appstore.PM_UNINSTALL_RESULT".equals(intent.getAction())) {
			Intent in = new Intent("action_com.lenovo.leos.appstore.UNINSTALL_RESULT");
			in.putExtra("packageName", intent.getStringExtra("packageName"));
			in.putExtra("resultCode", intent.getIntExtra("resultCode", -1));
			content.sendBroadcast(in);
		} else if ("action_com.lenovo.leos.appstore.PM_MOVE_RESULT".equals(intent.getAction())) {
			Intent in = new Intent("action_com.lenovo.leos.appstore.MOVE_RESULT");
			in.putExtra("packageName", intent.getStringExtra("packageName"));
			in.putExtra("resultCode", intent.getIntExtra("resultCode", -1));
			content.sendBroadcast(in);
		} else if ("action_com.lenovo.leos.appstore.PM_TEST_RESULT".equals(intent.getAction())) {
			Intent in = new Intent("action_com.lenovo.leos.appstore.TEST_RESULT");
			in.putExtra("resultCode", intent.getIntExtra("resultCode", -1));
			content.sendBroadcast(in);
		}else if ("action_com.lenovo.leos.appstore.PM_SOCKET_PORT".equals(intent.getAction())) {
			Intent in = new Intent("action_com.lenovo.leos.appstore.SOCKET_PORT");
			in.putExtra("port", intent.getIntExtra("port", -1));
			content.sendBroadcast(in);
		}
	}
}
