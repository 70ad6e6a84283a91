package com.lenovo.lps.sus;

/** Stand-in for the update SDK's (SUS) listener. */
public interface SUSListener {
	void onUpdateNotification(EventType event, String message, Object data);
}
