/*
 * Binds a download button to status notifications for one app key. registOb attaches a new
 * observer to the observable kept in DataModel under that key, creating and storing one if none
 * exists. updateAppStatus passes matching status to StatusManager for the button.
 */
package com.lenovo.leos.appstore.adapter;

import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.LeDownLoadButton;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppObserver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.LeAppStatusListener;
import com.lenovo.leos.appstore.observer.StatusManager;

public class DownloadAppHoldler implements LeAppStatusListener {
	private String spKey = "";
	/**
	 * Must be assigned before registOb or unregistOb is called, since both read its tags.
	 */
	public LeDownLoadButton downloadApp;
	
	public String getSpKey() {
		return spKey;
	}
	
	public void setSpKey(String spKey) {
		this.spKey = spKey;
	}
	
	public void registOb(String spKey){
		
		// Must run before spKey is overwritten, because unregistOb finds the old observable by the
		// old key. Skipping it would leave the previous observer attached.
		unregistOb();
		this.spKey = spKey;
		AppObservable ob = DataModel.getAppObservable(spKey);
		if(ob == null){
			ob = new AppObservable(spKey);
			DataModel.putAppObservable(spKey, ob);
		}
		AppObserver obs = new AppObserver();
		obs.setView(this);
		// The observer is kept under R.id.tag, a slot separate from the plain tag that holds the
		// Application, so unregistOb can find it later.
		downloadApp.setTag(R.id.tag, obs);
		ob.addObserver(obs);
	}
	
	public void unregistOb(){
		Object o = downloadApp.getTag(R.id.tag);
		if(null != o){
			AppObserver obs = (AppObserver)o;
			obs.setView(null);
			downloadApp.setTag(R.id.tag, null);
			AppObservable ob = DataModel.getAppObservable(spKey);
			if(ob != null){
			    ob.deleteObserver(obs);
			}
		}
	}

	@Override
	public void updateAppStatus(String selfKey, AppStatusBean bean) {
		// A notification for a different key means this button now shows another app, so ignore
		// it instead of updating.
		if(!TextUtils.equals(selfKey, spKey)){
			return;
		}else{
			Application app = (Application)downloadApp.getTag();
			StatusManager.setStatus(bean, downloadApp, app, 0);
		}
	}

}
