/*
 * Forwards status changes from an AppObservable to a listener held only weakly, so a view that has
 * gone away does not stay reachable through the observer. update looks up the current
 * AppStatusBean for the notified key in DataModel. If the listener is gone or was never set, the
 * observer unregisters itself from the observable instead of posting.
 */
package com.lenovo.leos.appstore.observer;

import android.text.TextUtils;

import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class AppObserver implements Observer {

	private static final String TAG = "AppObserver";
	private WeakReference<LeAppStatusListener> viewRef = null;
	/**
	 * Passing null clears the reference, so the next update with a known bean removes this
	 * observer from its observable.
	 */
	public void setView(LeAppStatusListener view) {
		if (view == null) {
			// clear
			if (viewRef != null) {
				viewRef.clear();
			}
			viewRef = null;
		} else {
			viewRef = new WeakReference<LeAppStatusListener>(view);
		}

	}

	@Override
	public void update(Observable o, Object arg) {
		// Only String keys are handled. When no bean matches the key, the call just logs and
		// returns, keeping the registration.
		if (o == null || arg == null || !(arg instanceof String))
			return;
		String notifyKey = (String) arg;
		AppStatusBean appStatusBean = null;
		if (!TextUtils.isEmpty(notifyKey))
			appStatusBean = DataModel.getAppStatusBean(notifyKey);
		if (appStatusBean == null) {
			LogHelper.e(TAG, "AppObserver.update(bean is null");
			return;
		}
		if (viewRef == null) {
			LogHelper.e(TAG, "AppObserver.update(viewRef is null");
			o.deleteObserver(this);
			return;
		}
		final LeAppStatusListener view = viewRef.get();
		if (view == null) {
			LogHelper.e(TAG, "AppObserver.update(view is null");
			o.deleteObserver(this);
		} else {
			final AppStatusBean newAppStatusBean = appStatusBean;
			LogHelper.i(TAG, "AppObserver.update(view:" + view.getClass());
			// updateAppStatus runs later through LeHandler rather than on the notifying thread. The
			// runnable holds the view strongly until it runs.
			LeHandler.getInstance().post(new Runnable() {

				@Override
				public void run() {
					view.updateAppStatus(notifyKey, newAppStatusBean);
				}
			});
		}
	}

}
