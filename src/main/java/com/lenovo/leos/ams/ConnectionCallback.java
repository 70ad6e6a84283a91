package com.lenovo.leos.ams;

/**
 * The answer of an asynchronous sign-in token (ST) request: whether it succeeded, the token, and
 * when the request started and ended (milliseconds).
 */
public interface ConnectionCallback {
	void onReceived(boolean isSuccess, String stData, long startTime, long endTime);
}
