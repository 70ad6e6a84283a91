package com.lenovo.leos.appstore.observer;

public interface LeAppStatusListener {
	void updateAppStatus(String key, AppStatusBean appStatusBean);
}
