/*
 * Observable for one app key whose constructor also files the key in DataModel's set for the
 * package named by the text before the first '#'. setAppstatusBean then pushes that key to
 * registered observers such as AppObserver.
 */
package com.lenovo.leos.appstore.observer;

import com.lenovo.leos.appstore.download.model.DataModel;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

public class AppObservable extends Observable implements
		Serializable {

	private static final long serialVersionUID = -7613989064968279774L;
	private String spKey;

	/**
	 * setChanged is needed because Observable.notifyObservers does nothing unless the changed flag
	 * is set. Observers receive the key, not a bean.
	 */
	public void setAppstatusBean(final String spkey) {
		setChanged();
		notifyObservers(spkey);
	}

	public AppObservable(String spkey) {
		super();
		// Example: "pkg#12" is filed under "pkg". Null or empty keys and a lone "#" are not filed.
		if (spkey != null && !"".equals(spkey) && !"#".equals(spkey)) {
			String[] sp = spkey.split("#");
			if (sp != null && sp.length >= 0) {
				String pkgName = sp[0];
				Set<String> appVersionCodeSet = DataModel
						.getAppVersionCodeSet(pkgName);
				if (appVersionCodeSet != null) {
					appVersionCodeSet.add(spkey);
				} else {
					appVersionCodeSet = new HashSet<>();
					appVersionCodeSet.add(spkey);
				}
				DataModel.putAppVersionCodeSet(pkgName, appVersionCodeSet);
			}
		}
		this.spKey = spkey;
	}

	public String getSpKey() {
		return spKey;
	}

	public void setSpKey(String spKey) {
		this.spKey = spKey;
	}

}
