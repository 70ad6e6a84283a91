/*
 * A static about page that inflates the aboutme layout and reports a fixed page name and referer.
 */
package com.lenovo.leos.appstore.activities;

import android.content.Intent;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.utils.LogHelper;

public class AboutMeActivity extends BaseFragmentActivity{

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Only logs the call; the request goes on to the base class unchanged.
		LogHelper.i("wst", "AboutMe....startActivityForResult");
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void createActivityImpl() {
		// Adds the inflated view full-size on top of any content the base class has already set.
		addContentView(getLayoutInflater().inflate(R.layout.aboutme,null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	protected void destroyActivityImpl() {

	}

	@Override
	protected String getCurPageName() {
		return "AboutMe";
	}

	@Override
	public void onBackPressed() {
		// Closes this page directly instead of using the default back handling.
		finish();
	}

	@Override
	protected String getReferer() {
		// A fixed referer that does not depend on the intent.
		return "magicplus://ptn/other.do?param=about";
	}

}
