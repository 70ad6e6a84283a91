/*
 * Shows a self-update dialog opened from the notification bar. It first reports a page-view
 * statistic, then reads an UpdateInfo from the intent extras and either shows the update dialog or
 * finishes at once. While alive, it listens for the NOTIFY_SELF_UPDATE_EXIT_ACTION broadcast so
 * other code can close it. The receiver is registered in onCreate and unregistered in onDestroy,
 * so the two calls must stay paired.
 */
package com.lenovo.leos.appstore.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.utils.AppstoreUpdateUtil;
import com.lenovo.leos.appstore.utils.Tracer;

public class NotifySelfUpdateActivity extends BaseActivityGroup {

	public static final String NOTIFY_SELF_UPDATE_EXIT_ACTION = "com.lenovo.leos.appstore.intent.action.notifyHelperActivityExit";

	@Override
	protected void createActivityImpl() {
		// 页面揭示量统计
		ContentValues values = new ContentValues();
		values.put("ctg", "2");
		values.put("url", "");
		values.put("pgn", "NotifySelfUpdateActivity");
		values.put("app", "");
		// The statistic is sent before the extras are checked, so it is recorded even when no
		// update data arrives.
		Tracer.clickNotifyBarSpec(values);

		Bundle selfUpdateData = getIntent().getExtras();
		if (selfUpdateData != null) {
			UpdateInfo selfUpdateInfo = (UpdateInfo) selfUpdateData.getSerializable("SelfUpdateInfo");

			// When no update is needed, the activity finishes right away instead of staying open.
			if (selfUpdateInfo.needUpdate()) {
				// 在activity的创建阶段就弹出更新对话框
				AppstoreUpdateUtil.showUpdateDiglog(NotifySelfUpdateActivity.this, selfUpdateInfo, null);
			} else {
				finish();
			}
		}

	}

	@Override
	protected void destroyActivityImpl() {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * The receiver is one final instance per activity, so the exact object registered in onCreate
	 * is the one unregistered in onDestroy.
	 */
	final BroadcastReceiver exitReciever = new BroadcastReceiver() {
		// 收到退出广播后关闭此Activity
		@Override
		public void onReceive(Context context, Intent intent) {
			NotifySelfUpdateActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NOTIFY_SELF_UPDATE_EXIT_ACTION);
		registerReceiver(exitReciever, intentFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(exitReciever);
		super.onDestroy();
	}
}
