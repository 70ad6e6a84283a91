/*
 * Implements the binder interface that clients call to pay, query a balance or recharge. Each
 * method logs the library version string from resources, ignoring any failure to read it. It then
 * hands its arguments to PaymentService, which stores the observer and callback statically and
 * starts the work.
 */
package com.lenovo.lsf.payment;

import android.os.RemoteException;

import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.Log;

class PayServiceStub extends IPayService.Stub {
	final PaymentService service;

	PayServiceStub(PaymentService service) {
		this.service = service;
	}

	@Override
	public void pay(String payString, IPayObserver observer,
			IAuthenCallback authenCallback) throws RemoteException {
		try{
			Log.i("PAY_SDK",
					"pay jar_version:"+service.getString(PaymentLink.lepay_static_version()));
		}catch (Exception e) {
			Log.e("PAY_SDK", "pay jar_version error", e);
		}
		service.payTask(payString, observer, authenCallback);
	}

	@Override
	public void queryBalance(String accountString, String queryBalanceString,
			ILepayRPCObserver callback, IAuthenCallback authenCallback)
			throws RemoteException {
		try{
			Log.i("PAY_SDK",
					"queryBalance jar_version:"+service.getString(PaymentLink.lepay_static_version()));
		}catch (Exception e) {
			Log.e("PAY_SDK", "queryBalance jar_version error", e);
		}
		// Returns at once; the balance arrives later through the callback's getResult with type
		// "2".
		service.getBalanceTask(queryBalanceString,callback,authenCallback);
	}

	@Override
	public void recharge(String accountString, String queryBalanceString,
			ILepayRPCObserver callback, IAuthenCallback authenCallback)
			throws RemoteException {
		try{
			Log.i("PAY_SDK",
					"recharge jar_version:"+service.getString(PaymentLink.lepay_static_version()));
		}catch (Exception e) {
			Log.e("PAY_SDK", "recharge jar_version error", e);
		}
		// Returns once the recharge activity has been started; no result is produced here.
		service.rechargeTask(queryBalanceString,callback,authenCallback);
	}

}
