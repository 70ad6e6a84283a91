/*
 * Delivers a payment result to the shared observer on a separate thread, passing an empty string
 * for a null result. An observer of any other type, or a thrown exception, is only logged.
 */
package com.lenovo.lsf.payment;

import com.lenovo.lsf.payment.util.Log;

final class PayResultThread extends Thread {
	final String result;

	PayResultThread(String result) {
		this.result = result;
	}

	public void run() {
		try {
			if (PaymentService.mObserver instanceof IPayObserver) {
				Log.i("PAY_SDK", "com.lenovo.leos.pay.IPayObserver");
	        	((IPayObserver)PaymentService.mObserver).payResult(result==null?"":result);
	        } else {
	        	Log.e("PAY_SDK", "class [" + PaymentService.mObserver.getClass().getName() + "] not supported!");
	        }
        }   catch (Exception e) {
        	Log.e("PAY_SDK", "Exception on callback observer.payResult(...", e);
        }
    }
}
