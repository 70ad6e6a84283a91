package com.lenovo.lsf.account;

import android.os.Bundle;

/** Receives the outcome of a sign-in screen opened for an account request. */
public interface LenovoIDSdkInnerResponse {
	void onResult(Bundle result);

	void onError(int code, String message);
}
