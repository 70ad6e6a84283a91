/*
 * Receives the outcome of the balance query's HTTP request. A network error is only logged. Any
 * reply body, whatever its status code, goes to the shared observer as result type "2".
 */
package com.lenovo.lsf.payment;

import android.os.RemoteException;

import com.lenovo.lsf.payment.inner.IHttpResponse;
import com.lenovo.lsf.payment.util.Log;

class BalanceQueryResponse implements IHttpResponse {
	final BalanceQueryThread thread;

	BalanceQueryResponse(BalanceQueryThread thread) {
		this.thread = thread;
	}

	@Override
	public void onError(String errorMessage) {
		Log.i("PAY_SDK","payUnion NETWORK_BREAK:"+errorMessage);
	}

	@Override
	public void onResult(int resultCode, String resultData) {
		Log.i("PAY_SDK", "getBalanceTask onresult");
		// The reply goes to whatever PaymentService.mObserver holds when it arrives, and is
		// dropped if that is not an ILepayRPCObserver.
		if (PaymentService.mObserver instanceof ILepayRPCObserver) {
			try {
				Log.i("PAY_SDK", "getBalanceTask callback");
				((ILepayRPCObserver) PaymentService.mObserver).getResult("2",resultData);
			} catch (RemoteException e) {
				Log.e("PAY_SDK", "getBalanceTask", e);
			}
		}
	}
}
