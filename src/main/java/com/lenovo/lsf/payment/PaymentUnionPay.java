/*
 * Hands payment data to an external plugin activity and relays its outcome. When started with the
 * union_pay_data extra, it forwards that data as UTF-8 bytes, names itself as the activity to
 * return to, and finishes. When resumed with an intent lacking merchantPackageName, it
 * rebroadcasts that intent's extras inside its own package, choosing the pay or recharge action
 * from Payment.query_flag, and finishes.
 */
package com.lenovo.lsf.payment;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.lsf.payment.util.Log;

import java.io.UnsupportedEncodingException;

public class PaymentUnionPay extends ActivityGroup {
	private static final String TAG = "PAY_SDK";
	/**
	 * Extra key under which the caller passes the payment data; onCreate tests the same key as a
	 * literal before reading it through this field.
	 */
	static String UnionPayData = "union_pay_data";
	static String UnionPayBroadcast="com.lenovo.leos.payment.unionpay.broadcast";
	public void onCreate(Bundle instance) {
		Log.i(TAG,"PaymentProxy CLASS onCreate!!");
		super.onCreate(instance);
		final Intent intent = this.getIntent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	if (intent.getStringExtra("union_pay_data") != null) {
		Intent unionPayIntent = new Intent(
				"com.unionpay.upomp.lthj.android.appstock.plugin.test");
		unionPayIntent.putExtra("action_cmd", "cmd_pay_plugin");
		unionPayIntent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		try {
			bundle.putByteArray("xml", intent.getStringExtra(UnionPayData)
					.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {

		}
		bundle.putString("merchantPackageName", getPackageName());
		// The plugin is told to return to this class within this package.
		bundle.putString("merchantActivityName", "com.lenovo.lsf.payment.PaymentUnionPay");
		unionPayIntent.putExtras(bundle);
		startActivity(unionPayIntent);
		finish();
	}

	}
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"PaymentProxy onDestroy");
	}
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"PaymentProxy onResume");
		Intent i = getIntent();
		Bundle b=i.getExtras();
		String	pn=b.getString("merchantPackageName");
		if(pn==null){
			// Query flag "1" sends the pay broadcast; any other value, including null, sends the
			// recharge broadcast.
			if("1".equals(Payment.query_flag)){
				sendBroadCast("com.lenovo.leos.payment.unionpay.broadcast");
				Log.i(TAG,"PaymentProxy sendPayBroadcast packagename:"+getApplicationContext().getApplicationInfo().packageName);
			}else{
				sendBroadCast("com.lenovo.leos.payment.recharge.broadcast");
				Log.i(TAG,"PaymentProxy sendRechargeBroadcast packagename:"+getApplicationContext().getApplicationInfo().packageName);
			}
		}
	}
	void sendBroadCast(String action){
		   final Intent i = new Intent(action);
		   final Intent tIntent = getIntent();
		   Bundle b=tIntent.getExtras();
		   // Every extra of this activity's intent is copied, so receivers see exactly the extras
		   // it was resumed with.
		   i.putExtras(b);
		   // setPackage limits delivery to receivers in this application.
		   i.setPackage(getApplicationContext().getApplicationInfo().packageName);
            sendBroadcast(i);

	     finish();

	}
}
