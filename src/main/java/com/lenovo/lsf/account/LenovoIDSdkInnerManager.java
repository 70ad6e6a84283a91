package com.lenovo.lsf.account;

/** Sign-in SDK switches: isNoUi makes the SDK use no screens of the separate sign-in app. */
public class LenovoIDSdkInnerManager {
	public static boolean isNoUi = false;
}
