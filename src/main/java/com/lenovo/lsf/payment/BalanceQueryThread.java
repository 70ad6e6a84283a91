/*
 * Runs one balance query off the binder thread. It first checks the user token from the
 * authentication callback, then issues a GET to the balance endpoint whose reply is handled by
 * BalanceQueryResponse.
 */
package com.lenovo.lsf.payment;

import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.Log;

import org.json.JSONObject;

class BalanceQueryThread extends Thread {
	final ILepayRPCObserver observer;
	final PaymentService service;
	final IAuthenCallback authenCB;
	final String queryString;

	BalanceQueryThread(PaymentService context,IAuthenCallback authenCallback,ILepayRPCObserver observer, String queryBalanceString){
		service=context;
		authenCB=authenCallback;
		this.observer=observer;
		this.queryString=queryBalanceString;
	}

	@Override
	public void run() {
		try {
			String lpsust = authenCB.getUstData("pay.vendor.example",false);
			// A token that is null, blank, or the word null in any case after trimming (for
			// example " Null ") fails the query at once: a JSON body with status F is sent as
			// result type "2".
			if(!(lpsust == null || lpsust.trim().equals("")
					|| lpsust.trim().toLowerCase().equals("null"))){
				}else{
				Log.e("PAY_SDK", "lpsust is null");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("status", "F");
				jsonObject.put("res_code", "lpsust is null");
				observer.getResult("2",jsonObject.toString());
				return;
			}
		} catch (Exception e) {
			Log.e("PAY_SDK", "", e);
		}
		// getBaseUrl is used as a plain prefix, so with query a=1 the URI becomes base +
		// "lepay/queryBalance?a=1".
		String uri = service.getBaseUrl() + "lepay/queryBalance" + '?' + queryString;
		WebClientMethod webMethod= new WebClientMethod(service,service.mHandler,"getBalance");
		// Request type 2 selects GET in HttpRequestThread, and true asks the handler to show and
		// later hide a progress dialog.
		webMethod.executeHttpMethod(service, uri, 2, null,
				service.getString(PaymentLink.dlg_progress_pay_result()),
				new BalanceQueryResponse(this), true);

	}
}
