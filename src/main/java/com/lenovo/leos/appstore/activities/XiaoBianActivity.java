/*
 * Shows the xiao_bian layout full screen and keeps a selected position in a static field that all
 * instances share.
 */
package com.lenovo.leos.appstore.activities;

import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;

public class XiaoBianActivity extends BaseFragmentActivity {
	/**
	 * Stays -1 until setPosition is called. Because it is static, it outlives any single activity
	 * instance.
	 */
	private static int selectPosition = -1;

	public static int getPosition() {
		return selectPosition;
	}

	public static void setPosition(int position) {
		XiaoBianActivity.selectPosition = position;
	}

	@Override
	protected void createActivityImpl() {
		 // The layout is inflated without a parent, so its size comes from the MATCH_PARENT params
		 // passed to addContentView.
		 View view = getLayoutInflater().inflate(R.layout.xiao_bian, null);
		 this.addContentView(view, new ViewGroup.LayoutParams(
		 ViewGroup.LayoutParams.MATCH_PARENT,
		 ViewGroup.LayoutParams.MATCH_PARENT));
		
	}

	@Override
	protected void destroyActivityImpl() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected String getCurPageName() {
		return "XiaoBian";
	}

	@Override
	protected String getReferer() {
		return "magicplus://ptn/xiaobian.do";
	}
	
	@Override
	protected void onResume() {
		// The red point view is looked up here, after createActivityImpl has added the layout.
		LocalManageTools.setTopRedPoint(findViewById(R.id.header_point));
		super.onResume();
	}
}
