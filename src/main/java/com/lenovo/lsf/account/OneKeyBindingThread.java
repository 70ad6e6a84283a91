package com.lenovo.lsf.account;

import android.os.Bundle;
import android.os.Message;

/**
 * One-key binding: gets an account made from an SMS (LenovoIDSdkInnerService.oneKeyAccount) and
 * hands it to the screen's handler (message 2), which binds it; dialog 11 when that fails.
 */
class OneKeyBindingThread extends Thread {
	private final AccountBindingActivity activity;

	OneKeyBindingThread(AccountBindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.oneKeyInfo = ToolUtil.getOneKeyRegisterDataNew(activity.getApplicationContext());
		activity.registSMSReceiver();
		final String[] account = LenovoIDSdkInnerService.oneKeyAccount(activity, activity.oneKeyInfo);
		if (activity.mDeadFlag) {
			return;
		}
		activity.progressDialog.dismiss();
		if (account == null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.showDialog(11);
				}
			});
			return;
		}
		Message msg = activity.myHandler.obtainMessage(2);
		Bundle data = msg.getData();
		data.putString("username", account[0]);
		data.putString("password", activity.oneKeyInfo.getPassword());
		data.putString("isPasswordSet", String.valueOf(!"0".equals(account[3])));
		activity.myHandler.sendMessage(msg);
	}
}
