/*
 * Bound service that exposes the payment binder and starts pay, recharge and balance work for a
 * client. Each entry point first stores the client's observer and authentication callback in
 * static fields that later code reads. PayResultThread and onRechargeFinish use them for results,
 * BalanceQueryResponse for balance replies, and WebClientMethod for the user token. Because these
 * fields are static, a new request replaces the observer of any earlier one still in flight.
 */
package com.lenovo.lsf.payment;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.PsServerInfo;

public class PaymentService extends Service{
	private final static String TAG = "PAY_SDK";
	/**
	 * Typed as Object because it may hold an IPayObserver or an ILepayRPCObserver; every reader
	 * checks the type before calling.
	 */
	static Object mObserver;
	private IPayService.Stub payService = new PayServiceStub(this);
	public static IAuthenCallback authenCB;
	Handler mHandler = new PaymentHandler(this);

	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind:" + intent.getAction());
		 String action = intent.getAction();
         // Only an intent whose action is this class's full name gets the binder; any other bind
         // receives null.
         if (PaymentService.class.getName().equals(action)) {
             return payService ;
         }
        return null;
	}

	public void onDestroy() {
		Log.i(TAG, "paymentservice onDestroy");
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
			// Any failure here is only logged, so super.onDestroy still runs.
			activityManager.restartPackage(getPackageName());
		} catch (Exception e) {
			Log.d(TAG, null, e);
		}
		super.onDestroy();
	}

	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "paymentService onUnbind");
		return super.onUnbind(intent);
	}

	synchronized void payTask(String payString, Object observer, IAuthenCallback authenCallback) {
		mObserver = observer;
		authenCB = authenCallback;
		Intent intent = new Intent(this, Payment.class);
		intent.setPackage(getApplicationContext().getApplicationInfo().packageName);
		intent.putExtra("pay", payString);
		intent.putExtra("BASE_URL", getBaseUrl());
		// Needed because the activity is started from a Service rather than from an Activity
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	final String getBaseUrl() {
		return PsServerInfo.queryServerUrl(this,"pay");
	}

	public static synchronized void onResult(String result){
		Log.i(TAG, "PaymentService onResult("+result);
		if (mObserver != null) {
			// The observer is called on a new thread, so the caller of onResult is not blocked by
			// the remote callback.
			new PayResultThread(result).start();
        }else{
        	Log.e(TAG, "No observer specified for callback payResult("+result);
        }
	}

	public static void onRechargeFinish(){
		Log.i(TAG, "onRechargeFinish");
		if (mObserver != null && mObserver instanceof ILepayRPCObserver) {
			try {
				Log.i(TAG, "onRechargeFinish getResult");
				((ILepayRPCObserver) mObserver).getResult("1","");
			} catch (RemoteException e) {
				Log.e(TAG, "getBalanceTask", e);
			}
		}
	}

	final void rechargeTask(String queryBalanceString,ILepayRPCObserver observer, IAuthenCallback authenCallback) {
		mObserver = observer;
		authenCB = authenCallback;
		Intent intent_Recharge = new Intent(this, RechargeActivity.class);
		Uri uri = Uri.parse(getBaseUrl() + "lepay/charge" + '?' + queryBalanceString + "&lpg_v=4.0.0.1");
		intent_Recharge.setData(uri);
		intent_Recharge.setPackage(getApplicationContext().getApplicationInfo().packageName);
		intent_Recharge.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent_Recharge);
	}

	final void getBalanceTask(String queryBalanceString,ILepayRPCObserver observer, IAuthenCallback authenCallback) {
		Log.i(TAG, "getBalanceTask start");
		mObserver = observer;
		authenCB = authenCallback;
		// The thread receives the observer directly, but the HTTP reply is delivered through the
		// static mObserver.
		BalanceQueryThread thread=new BalanceQueryThread(this,authenCallback,observer,queryBalanceString);
		thread.start();
	}

}
