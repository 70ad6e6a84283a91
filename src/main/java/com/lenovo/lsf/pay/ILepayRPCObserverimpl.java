/*
 * Routes results coming back from the payment service to the observer registered under the same
 * code in a shared map, wrapping code 2 results in an AccountResult.
 */
package com.lenovo.lsf.pay;

import android.os.RemoteException;

import com.lenovo.lsf.payment.ILepayObserver;
import com.lenovo.lsf.payment.ILepayRPCObserver;
import com.lenovo.lsf.payment.model.AccountResult;

import java.util.HashMap;

public class ILepayRPCObserverimpl extends ILepayRPCObserver.Stub {

	private HashMap<String, ILepayObserver> contexts = null;

	public ILepayRPCObserverimpl(HashMap<String, ILepayObserver> contexts) {
		this.contexts = contexts;
	}

	@Override
	public void getResult(String code, String result) throws RemoteException {
		// Codes other than 1 and 2, or codes without a registered observer, are dropped; a
		// non-numeric code makes parseInt throw.
		switch (Integer.parseInt(code)) {
		case 1:
			ILepayObserver observerRecharge = contexts.get("1");
			if (observerRecharge != null) {
				observerRecharge.getResult(null);
			}
			break;
		case 2:
			ILepayObserver mObserver = contexts.get("2");
			if (mObserver != null) {
				AccountResult mAccountResult = new AccountResult(result);
				mObserver.getResult(mAccountResult);
			}
			break;
		default:
			break;
		}
	}

}
