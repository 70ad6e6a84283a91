package com.lenovo.lsf.payment.model;

/** The pay server's answer to a balance query, as it came. */
public class AccountResult extends BasePaymentModel {
	private final String result;

	public AccountResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}
}
