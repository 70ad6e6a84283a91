/*
 * A TextView that listens for app status changes and passes each new status, itself and the price
 * of the Application stored in its tag to StatusManager.setStatus.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.LeAppStatusListener;
import com.lenovo.leos.appstore.observer.StatusManager;

public class TextViewForStatus extends TextView implements LeAppStatusListener {

	public TextViewForStatus(Context context) {
		super(context);
	}

	public TextViewForStatus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewForStatus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void updateAppStatus(String packageName, AppStatusBean appStatusBean) {
		// The tag must already hold an Application: a null tag throws NullPointerException at
		// getPrice, and any other type fails this cast.
		Application application = (Application)this.getTag();
		StatusManager.setStatus(appStatusBean, this, application.getPrice());
	}
}
