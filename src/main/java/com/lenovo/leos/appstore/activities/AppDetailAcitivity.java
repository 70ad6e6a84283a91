/*
 * Shows an app's detail page from the intent and limits how many of these pages stay open, using
 * LeApp's shared detail-activity list. An activity adds itself on create and removes itself on
 * destroy.
 */
package com.lenovo.leos.appstore.activities;

import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.utils.LeApp;

public class AppDetailAcitivity extends BaseFragmentActivity {
	private Application mApplication;
	private String  referer = "";

	@Override
	protected void createActivityImpl() {
		// When an insert makes the list longer than 3, the entry at index 1 is closed and index 0
		// is kept: with [A,B,C] and D added, B finishes and the list becomes [A,C,D].
		LeApp.getDetailActivity().add(this);
		if (LeApp.getDetailActivity().size() > 3) {
			LeApp.getDetailActivity().get(1).finish();
			LeApp.getDetailActivity().remove(1);
		}
		mApplication = readAppFromIntent();

		// With no package name the page finishes, no layout is set and referer stays "".
		if (TextUtils.isEmpty(mApplication.getPackageName())) { //包名为空，则直接销毁详情页
			this.finish();
		} else {
			Uri uri = getIntent().getData();
			// The tab query parameter is only read when the intent carries a data URI.
			if( null != uri && !TextUtils.isEmpty(uri.toString())){ //若从协议头启动，则读取tab
				putData("tab", uri.getQueryParameter("tab"));
			}
			putData("app",mApplication);
			referer = "magicplus://ptn/appinfo.do?pn="+mApplication.getPackageName()+"&vc="+mApplication.getVersioncode();
			setContentView(getLayoutInflater().inflate(R.layout.appdetail, null),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void destroyActivityImpl() {
		LeApp.getDetailActivity().remove(this);
	}

	@Override
	protected String getCurPageName() {
		return "AppDetail";
	}

	@Override
	protected String getReferer() {
		return referer;
	}

}
