/*
 * Performs one blocking HTTP request on its own thread and routes the outcome. A 401 reply becomes
 * a handler message for the payment or recharge screen, any other reply goes to the listener's
 * onResult, and an exception goes to onError. The owning WebClientMethod supplies the pay type and
 * handler this routing uses. The request carries device details as a Cookie header, and the
 * client's connection manager is shut down after every attempt.
 */
package com.lenovo.lsf.payment;

import android.content.Context;
import android.net.Uri;

import com.lenovo.lsf.payment.inner.IHttpResponse;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.GetMobileInfo;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.NetworkHandler;
import com.lenovo.lsf.payment.util.PayUtil;

import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class HttpRequestThread extends Thread {
    final String uri;
    final int requestType;
    final HttpEntity entity;
    final IHttpResponse listener;
    final Context context;
    final boolean showDialog;
    final WebClientMethod outer;
    HttpRequestThread(WebClientMethod webClientMethod,
			String uri, int requestType, HttpEntity entity,
			Context context, boolean isShowDialog, IHttpResponse listener) {
    	this.outer=webClientMethod;
    	this.uri=uri;
    	this.requestType=requestType;
    	this.entity=entity;
    	this.context=context;
    	this.showDialog=isShowDialog;
    	this.listener=listener;
	}
	public void run() {

		int resCode = -1;
		String resBody = null;
		boolean isError = false;
		String errorInfo = uri;
		HttpUriRequest method = null;
		boolean isShowDialog = false;
		// Type 2 builds a GET and type 1 a POST; only a POST receives the entity.
		switch (requestType) {
		case 2:
			method = new HttpGet(uri);
			break;
		case 1:
			method = new HttpPost(uri);;
			break;
		}
		if (entity != null && method instanceof HttpPost) {
			((HttpPost) method).setEntity(entity);
		}
		DefaultHttpClient httpClient = null;
		httpClient = NetworkHandler.getHttpClient(context,null);
		try {
			// The Cookie header value is the device details joined with "; ".
			method.addHeader("Cookie", new GetMobileInfo(context).getMobileInfo("; "));
			Uri mUri = Uri.parse(uri);
			Log.i(outer.TAG, "executeHttpMethod.url=" + PayUtil.parseLpsustInLog(uri));
			// The URL's own port, else 443 for https and 80 otherwise.
			int mPort=80;
			if ("https".equalsIgnoreCase(mUri.getScheme()))
				mPort=443;
			else
				mPort=80;
			if (mUri.getPort() != -1)
				mPort=mUri.getPort();
			HttpHost target = new HttpHost(mUri.getHost(), mPort, mUri.getScheme());
			Log.i(outer.TAG, "~~~~~~~~~~~~~host: " + mUri.getHost());
			Log.i(outer.TAG, "~~~~~~~~~~~scheme: " + mUri.getScheme());
			HttpResponse response = httpClient.execute(target, method);
			Log.i(outer.TAG, "====================================");
			resCode = response.getStatusLine().getStatusCode();
			// The body is read fully before any status check, so non-401 error bodies also reach
			// onResult.
			resBody = EntityUtils.toString(response.getEntity());
			Log.i(outer.TAG, "executeHttpMethod.resCode=" + resCode);
			Log.i(outer.TAG, "executeHttpMethod.resBody=" + resBody);

			// With pay type payment, a 401 sets Payment's static alertMessage and sends message 5
			// with PAY_FAILED. Any other pay type sets RechargeActivity's alertMessage and sends
			// message 10 to the same handler.
			if (resCode == 401) {
				String ret = outer.mContext.getResources().getString(PaymentLink.NO_ACCOUNT_INFO());
				if(outer.mpaytype.equals("payment")){
					Payment.alertMessage=ret;
					outer.mHandler.obtainMessage(5, "PAY_FAILED").sendToTarget();

				}else{
					RechargeActivity.alertMessage=ret;
					outer.mHandler.obtainMessage(10).sendToTarget();
				}
				// an unauthorized response is reported through the handler only
				return;
			}else{
				if(outer.mpaytype.equals("payment"))
					isShowDialog=true;
			}
		} catch (Exception e) {
			if(outer.mpaytype.equals("payment"))
				isShowDialog=true;

			isError = true;

			// A timeout is reported with a localized timeout message; any other exception with its
			// toString text.
			if (e instanceof SocketTimeoutException) {
				errorInfo = context.getString(PaymentLink.err_connection_timeout());
			} else
				errorInfo = e.toString();
		} finally {
			// This block runs after the 401 return too, so the hide message and client shutdown
			// happen on every path.
			if(outer.mpaytype.equals("payment"))
				isShowDialog=true;
			if (showDialog) {
				// Message 2 with arg1 9 pairs with the message 1 that executeHttpMethod posts
				// before starting this thread.
				outer.mHandler.obtainMessage(2, 9, 0).sendToTarget();
			}

			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		// The listener is called only after the finally block, so the connection is already shut
		// down and the body already read.
		if (isError) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
		} else {
			if (listener != null) {
				listener.onResult(resCode, resBody);
			}
		}

    }

}
