package com.lenovo.lsf.account.model;

/** The third-party account bound to a sign-in account. */
public class BindAccountInfo {
	private final String bindName;

	public BindAccountInfo(String bindName) {
		this.bindName = bindName;
	}

	public String getBindName() {
		return bindName;
	}
}
