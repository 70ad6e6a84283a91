/*
 * Starts HTTP requests for the payment, recharge or balance flows and sets browser cookies for
 * them. The pay type given at construction steers both this class and HttpRequestThread: the value
 * payment targets the static fields of Payment, and any other value targets those of
 * RechargeActivity. executeHttpMethod sets the progress text, posts the show-dialog message and
 * starts the request thread, which later posts the hide message and calls the listener. setCookie
 * reads the user token through PaymentService.authenCB, so a pay, recharge or balance task must
 * have stored that callback first.
 */
package com.lenovo.lsf.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.webkit.CookieManager;

import com.lenovo.lsf.payment.inner.IHttpResponse;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.model.PayString;
import com.lenovo.lsf.payment.util.GetMobileInfo;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.PayUtil;

import org.apache.http.HttpEntity;

public class WebClientMethod implements PayString {
	String mpaytype;
	Context mContext;
	Handler mHandler;
	String TAG = "PAY_SDK";
	public WebClientMethod mWebClientMethod;
	public WebClientMethod(Context context,Handler mHandler,String mpaytype) {

		this.mHandler=mHandler;
		this.mpaytype=mpaytype;
		mContext=context;

		Log.i(TAG, "mpaytype=========:" + mpaytype);
	}





	public void executeHttpMethod(Context context, String uri,
			int requestType, HttpEntity entity, String mProgressMsg,
			IHttpResponse listener, boolean isShowDialog) {

		Log.i(TAG,"WebClientMethod executeHttpMethod mpaytype:"+mpaytype);
		// A null progress message falls back to the default progress string resource.
		if(mProgressMsg!=null){
			if(mpaytype.equals("payment"))
				Payment.mProgressMsg=mProgressMsg;
			else
				RechargeActivity.mProgressMsg=mProgressMsg;
		}
		else{
			if(mpaytype.equals("payment"))
				Payment.mProgressMsg=mContext.getString(PaymentLink.dlg_progress_default());
			else
				RechargeActivity.mProgressMsg=mContext.getString(PaymentLink.dlg_progress_default());
		}
		if(mpaytype.equals("payment")) {
		}
		HttpRequestThread thread=new HttpRequestThread(this,uri, requestType,entity, context, isShowDialog, listener);
		// The show message is posted before the thread starts, so it is queued ahead of the hide
		// message the thread posts in its finally block.
		if (isShowDialog) {
			mHandler.obtainMessage(1, 9, 0).sendToTarget();
		}
		thread.start();
	}

	public void setCookie(Handler handler, final int flag,
			final Object data, GetMobileInfo mMobileInfo) {
		Log.i(TAG, "Javascript invoke rechargeActivity freshCookie mpaytype:"+mpaytype);
		String lpsust = "";
		String BASE_URL="";
		try {

			// Without a stored callback no token can be read. The payment flow fails with the
			// low-memory text and message 5; other flows close the hosting context if it is an
			// Activity.
			if (PaymentService.authenCB==null) {
				Log.i(TAG, "PaymentService.authenCB is nulll=========================>");
				if("payment".equals(mpaytype)){
					Log.i(TAG, "mpaytype:" + mpaytype);
					Payment.alertMessage=mContext.getResources().getString(PaymentLink.low_memory_finish());
					mHandler.obtainMessage(5, "PAY_FAILED").sendToTarget();
				}else{
					Log.i(TAG, "mpaytype:" + mpaytype);
					if (mContext instanceof Activity)
						((Activity) mContext).finish();
				}


				return;
			}
			lpsust = PaymentService.authenCB.getUstData("pay.vendor.example",false);
			Log.i(TAG, "lpsust=========:" + PayUtil.parseLpsust(lpsust));
			Log.i(TAG, "mpaytype=========:" + mpaytype);
			// The URL the cookies are bound to comes from the static BASE_URL of the screen
			// matching the pay type.
			if(mpaytype.equals("payment")){
				BASE_URL=Payment.BASE_URL;
				Log.i(TAG, "Payment  BASE_URL:" +BASE_URL);
			}else{
				BASE_URL=RechargeActivity.BASE_URL;
				Log.i(TAG, "RechargeActivity  BASE_URL:" +BASE_URL);
			}
			CookieManager cookieManager = CookieManager.getInstance();
			Log.i(TAG, "BASE_URL:" + BASE_URL);
			try {
				// Each device-info cookie is set separately; if listing them throws, only the
				// token is set, as lpsust=<token>.
				for (String cookie:mMobileInfo.getMobileInfos()) {
					cookieManager.setCookie(BASE_URL,cookie);
				}
			} catch (Exception e) {
				cookieManager.setCookie(BASE_URL,"lpsust=" + lpsust);
				Log.e(TAG, "cookieManager.setCookie cookie:" + mMobileInfo.getMobileInfo(), e);
			}
			if (handler != null) {
				Log.i(TAG, "setCookie callback lpsust");
				// The caller's handler receives message flag with obj set to a two-element array
				// {data, lpsust}.
				handler.obtainMessage(flag, new Object[] { data, lpsust })
						.sendToTarget();
			} else {
				Log.i(TAG, "setCookie callback is null");

			}
		} catch (RemoteException e) {
			if(mpaytype.equals("payment")){
				Payment.alertMessage=mContext.getResources().getString(PaymentLink.NO_ACCOUNT_INFO());
				mHandler.obtainMessage(5, "PAY_FAILED").sendToTarget();
			}
			else{
				mHandler.obtainMessage(10).sendToTarget();
			}
		}

	}


}
