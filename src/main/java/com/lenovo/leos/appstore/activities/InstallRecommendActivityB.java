/*
 * Complex-layout recommendation screen. It renders every category of type-2 data as its own group
 * view with a row setting of 1, stacked in one container, alongside the base's don't-show-again
 * checkbox and go-home button. It has no install-all action. Once data loads, the referer gains
 * the data version and is passed to each group.
 */
package com.lenovo.leos.appstore.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.InstallRecommendData;
import com.lenovo.leos.ams.InstallRecommendList;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.InstallRecommendGroupView;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;

import java.util.List;

public class InstallRecommendActivityB extends InstallRecommendActivity {

	private static final int ROWNUM = 1;
	private static final String TAG = "InstallRecommend";
	private LinearLayout groups;
	private final static String referRoot = "magicplus://ptn/other.do?param=essentialAppsList&layout=complex";
	/**
	 * Rewritten in loadData with the version appended, then handed to every group view.
	 */
	private String refer = referRoot;

	@Override
	protected String getCurPageName() {
		return "essentialApps#complex";
	}

	@Override
	protected String getRefer() {
		return refer;
	}

	@Override
	protected String getUserActionDontShowAgain() {
		return "essentialAppsClickCancel#complex";
	}

	@Override
	protected String getUserActionGoHome() {
		return "essentialAppsClickToMain#complex";
	}
	
	/**
	 * Works like the simple screen's toggle but uses the _b drawables.
	 */
	final void onClickCheckbox() {
	    if(btClick != null){
	        if(isChecked) {
	            btClick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.install_recommend_unchecked_b, 0, 0, 0);
	            isChecked = false;
	        }else {
	            btClick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.install_recommend_checked_b, 0, 0, 0);
	            isChecked = true;
	        }
            setNotShow(isChecked);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_recommend_b);
		
		btClick = (TextView)findViewById(R.id.checkbox);
		btClick.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickCheckbox();
			}
		});
		Button btGoHome = (Button) findViewById(R.id.btn_go_home);
		btGoHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGoHome();
			}
		});

        groups = (LinearLayout) findViewById(R.id.groups);
		Intent intent = getIntent();
		if (intent == null) {
			LogHelper.e(TAG, "onCreate() intent is null!");
			return;
		}
		InstallRecommendData data = (InstallRecommendData) intent
				.getSerializableExtra("data");
		if (data == null) {
			LogHelper.e(TAG, "data is null!");
			return;
		}
		
		loadData(data);
	}

	@Override
	protected void loadData(InstallRecommendData data){
		// Rejects any data that is not type 2. Unlike the simple screen, an empty category list is
		// accepted and just leaves the container cleared.
		if (data.getType() != 2) {
			LogHelper.e(TAG, "data is not TYPE_B!");
			return;
		}

		List<InstallRecommendList> categorys = data.getCategorys();
		if (categorys == null) {
			LogHelper.e(TAG, "categorys is null!");
			return;
		}
		
		refer = referRoot + "&version=" + data.getVersion();
		// Clearing first means a reload from a new intent replaces the groups instead of adding to
		// them.
		groups.removeAllViews();
		for (InstallRecommendList list : categorys) {
			InstallRecommendGroupView view = new InstallRecommendGroupView(this);
			// Each group is full width and 172dp tall, with 8dp margins on the left, top and right
			// and none below.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Tool
							.dip2px(this, 172.0F));
			int margin = Tool.dip2px(this, 8.0F);
            params.setMargins(margin, margin, margin, 0);
			view.setLayoutParams(params);
			view.setGroupData(list, ROWNUM, refer);
			groups.addView(view);
		}
	}
}
