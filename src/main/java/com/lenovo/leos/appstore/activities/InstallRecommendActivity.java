/*
 * Base for the install recommendation screens. Subclasses supply the page name, referer, tracking
 * action names and the way to render recommendation data. This class handles leaving, the
 * don't-show-again setting, new intents and page tracking. The back key, the go-home action, back
 * press and destruction each tell RecommendLauncher the screen was left. A new intent either
 * closes the screen when it carries finish=true, or re-renders it from its "data" extra through
 * loadData.
 */
package com.lenovo.leos.appstore.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lenovo.leos.ams.InstallRecommendData;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.services.RecommendLauncher;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

public abstract class InstallRecommendActivity extends BaseActivityGroup {
	private static final String TAG = "InstallRecommend";
	/**
	 * Subclasses bind this to their checkbox view; isChecked mirrors the checkbox's current state.
	 */
	protected TextView btClick;
	protected boolean isChecked = false;
	
	protected abstract String getCurPageName();

	protected abstract String getRefer();

	protected abstract String getUserActionDontShowAgain();

	protected abstract String getUserActionGoHome();
	
	protected abstract void loadData(InstallRecommendData data);
	
	@Override
	protected void destroyActivityImpl() {
	}

	@Override
	protected void createActivityImpl() {
	}

	protected void onClickGoHome() {
		ContentValues trackValues = new ContentValues();
		trackValues.put("referer", getRefer());
		Tracer.userAction(getUserActionGoHome(), trackValues);
		RecommendLauncher.getInstance().installRecommendLeave();
		final Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The setting stores the inverse, so checking the box (true) saves show-again as false.
	 */
	protected void setNotShow(boolean isChecked){
		Setting.setRecommendShowAgain(!isChecked);
		
		ContentValues values = new ContentValues();
		values.put("referer", getRefer());
		values.put("isCheck", isChecked);
		Tracer.userAction(getUserActionDontShowAgain(), values);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed here and takes the go-home path, which tracks the action and
		// opens the main screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickGoHome();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		RecommendLauncher.getInstance().installRecommendLeave();
	}

	@Override
	public void onNewIntent(Intent intent) {
		boolean finish = intent.getBooleanExtra("finish", false);
		if (finish) {
			finish();
		} else {
			refreshNewIntent(intent);
		}
	}

	/**
	 * When the intent or its data is missing, the current content stays as it is and only an error
	 * is logged.
	 */
	private void refreshNewIntent(Intent intent) {
		LogHelper.d(TAG, "onNewIntent(), refreshNewIntent()");
		if (intent == null) {
			LogHelper.e(TAG, "refreshNewIntent() intent is null!");
			return;
		}
		InstallRecommendData data = (InstallRecommendData) intent
				.getSerializableExtra("data");
		if (data == null) {
			LogHelper.e(TAG, "refreshNewIntent() data is null!");
			return;
		}
		loadData(data);
	}

	@Override
	public void onDestroy() {
		RecommendLauncher.getInstance().installRecommendLeave();
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        ContentValues values = new ContentValues();
        values.put("referer", getRefer());
        Tracer.pausePage(getCurPageName(), values);

    }

    /**
     * The referer and page name are published through LeApp before the resume is reported to
     * Tracer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LeApp.setReferer(getRefer());
        LeApp.setCurrPageName(getCurPageName());
        ContentValues values = new ContentValues();
        values.put("referer", getRefer());
        Tracer.resumePage(getCurPageName(), values);
    }
}
