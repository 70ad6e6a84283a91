package com.lenovo.lps.sus;

/** Stand-in for the maker's self-update SDK: receives its events. */
public interface SUSListener {
	void onUpdateNotification(EventType event, String info, Object data);
}
