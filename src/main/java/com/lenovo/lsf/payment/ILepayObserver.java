/*
 * Callback that receives a BasePaymentModel result within the same process.
 */
package com.lenovo.lsf.payment;

import com.lenovo.lsf.payment.model.BasePaymentModel;

public interface ILepayObserver {
    public void getResult(BasePaymentModel result);
}
