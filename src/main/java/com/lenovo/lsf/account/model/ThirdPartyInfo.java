package com.lenovo.lsf.account.model;

/** A third-party sign-in provider's app key and the address it calls back. */
public class ThirdPartyInfo {
	private String appkey;
	private String callbackurl;

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getCallbackurl() {
		return callbackurl;
	}

	public void setCallbackurl(String callbackurl) {
		this.callbackurl = callbackurl;
	}
}
