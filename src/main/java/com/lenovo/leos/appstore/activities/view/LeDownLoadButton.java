/*
 * Keeps this button in step with the status of one app version. registedOb builds a key from the
 * package name and version code, finds or creates the AppObservable stored under that key in
 * DataModel, and adds a new AppObserver that points back at this view. The observer is kept under
 * the R.id.tag tag so unregistOb can detach it later. updateAppStatus passes notifications to
 * StatusManager.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppObserver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.LeAppStatusListener;
import com.lenovo.leos.appstore.observer.StatusManager;

/**
 *下载按钮 
 *
 */
public class LeDownLoadButton extends LeImageButton implements LeAppStatusListener {

	/**
	 * The key this button currently follows. unregistOb uses it to find the old observable, and
	 * updateAppStatus uses it to filter notifications.
	 */
	private String spKey;

	public LeDownLoadButton(Context context) {
		super(context);
	}

	public LeDownLoadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registedOb(Application copyBean) {
		String pName = copyBean.getPackageName();
		String versionCode = copyBean.getVersioncode();
		// For package "com.a.b" and version code "12" the key is "com.a.b#12". If either value is
		// empty, nothing changes and any earlier registration stays in place.
		if (!TextUtils.isEmpty(pName) && !TextUtils.isEmpty(versionCode)) {
			registedOb(pName + "#" + versionCode);
		}
	}

	public void registedOb(String aSpKey) {
		// This must run before spKey is overwritten, because unregistOb looks up the previous
		// observable through the old key.
		unregistOb();
		spKey = aSpKey;
		AppObservable appObs = DataModel.getAppObservable(aSpKey);
		if(appObs == null){
			appObs = new AppObservable(aSpKey);
		}
		AppObserver ob = new AppObserver();
		ob.setView(this);
		setTag(R.id.tag, ob);
		appObs.addObserver(ob);
		// Storing the observable here lets a newly created one be shared by later lookups for the
		// same key.
		DataModel.putAppObservable(aSpKey,appObs);
	}

	public void unregistOb() {

		AppObserver ob = (AppObserver) getTag(R.id.tag);
		if (ob != null) {
			AppObservable appObs = DataModel.getAppObservable(spKey);
			if(appObs != null){
				ob.setView(null);
				appObs.deleteObserver(ob);
				// The tag is cleared only when an observable is still stored for the old key.
				setTag(R.id.tag, null);
			}
			
		}

	}

	@Override
	public void updateAppStatus(String sp, AppStatusBean bean) {
		
		// A call for a different key is a late notification for the app this button showed before,
		// so it is ignored. The plain tag must hold the Application for setStatus.
		if(TextUtils.equals(spKey, sp)){
			StatusManager.setStatus(bean, this, (Application) getTag(),0);
		}
	}
}
