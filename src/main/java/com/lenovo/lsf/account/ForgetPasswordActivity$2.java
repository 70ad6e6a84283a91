package com.lenovo.lsf.account;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** Loads a new captcha for the reset screen; the default picture when none comes. */
class ForgetPasswordActivity$2 extends Thread {
	final ForgetPasswordActivity activity;

	ForgetPasswordActivity$2(ForgetPasswordActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.VerifyId = LenovoIDSdkInnerService.newVerifyId();
		final Bitmap bitmap = LenovoIDSdkInnerService.getRandImage(activity, LenovoIDSdkInnerService.captchaUrl(activity, activity.VerifyId),
				activity.getResources().getDisplayMetrics().density);
		if (activity.mDeadFlag) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (bitmap != null) {
					activity.VerifyImage.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
				} else {
					activity.VerifyImage.setBackgroundResource(PsLoginActivity.getIdentifier(activity, "drawable", "verify_default"));
				}
			}
		});
	}
}
