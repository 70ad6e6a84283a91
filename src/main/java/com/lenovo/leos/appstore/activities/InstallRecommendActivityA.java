/*
 * Simple-layout recommendation screen. It renders the first category of type-1 data in a single
 * group view with a row setting of 3, keeps the applications the view returns and offers an
 * install-all action. Install-all traces the batch, sums the app sizes, queues a batch download in
 * a mode chosen by network state, then leaves for the main screen with show-again turned off. The
 * referer starts at the root and gains the data version once data loads.
 */
package com.lenovo.leos.appstore.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.leos.ams.InstallRecommendData;
import com.lenovo.leos.ams.InstallRecommendList;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.InstallRecommendGroupView;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.services.RecommendLauncher;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;

import java.util.List;

public class InstallRecommendActivityA extends InstallRecommendActivity {
	private static final int ROWNUM = 3;
	private static final String TAG = "InstallRecommend";
	private static final int VIEW_ID = 10;
	private Button btInstallAll;
	private final static String referRoot = "magicplus://ptn/other.do?param=essentialAppsList&layout=simple";
	private List<Application> allInstallList;
	
	private InstallRecommendGroupView group;
	
	/**
	 * loadData replaces this with the version appended; e.g. version 7 gives
	 * ...&layout=simple&version=7.
	 */
	private String refer = referRoot;

	@Override
	protected String getCurPageName() {
		return "essentialApps#simple";
	}

	@Override
	protected String getRefer() {
	    return refer;
	}

	@Override
	protected String getUserActionDontShowAgain() {
		return "essentialAppsClickCancel#simple";
	}

	@Override
	protected String getUserActionGoHome() {
		return "essentialAppsClickToMain#simple";
	}
	
	/**
	 * Unlike onClickGoHome, this also turns off showing the screen again and traces "installAll"
	 * instead of the go-home action.
	 */
	final void traceAndGoHome(){
        Setting.setRecommendShowAgain(false);
        ContentValues values = new ContentValues();
        values.put("referer", getRefer());
        Tracer.userAction("installAll", values);
        RecommendLauncher.getInstance().installRecommendLeave();
        final Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        finish();
	}
	/**
	 * Flips the checkbox icon and its state, then persists the choice; does nothing while the view
	 * is unbound.
	 */
	final void onClickCheckbox() {
	    if(btClick != null){
	        if(isChecked) {
	            btClick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.install_recommend_unchecked, 0, 0, 0);
	            isChecked = false;
	        }else {
	            btClick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.install_recommend_checked, 0, 0, 0);
	            isChecked = true;
	        }
            setNotShow(isChecked);
        }
	}
	
	final void onClickInstallAll() {
		String cpn = getCurPageName();
	    Tracer.userAction("essentialAppsClickInstallAll#simple", cpn);
		// When the list is empty or not yet loaded, only the click is recorded: no downloads are
		// queued and no navigation happens.
		if(allInstallList != null && !allInstallList.isEmpty()) {

            ContentValues bdvalues = new ContentValues();
            bdvalues.put("cpn", cpn);
            bdvalues.put("apn", String.valueOf(allInstallList.size()));
            Tracer.debugDownload("bD", bdvalues);

			long fileSize = 0;

			for(Application tag:allInstallList) {

				ContentValues values2 = new ContentValues();
                values2.put("app", tag.getPackageName() + "#" + tag.getVersioncode());
                values2.put("cpn", cpn+"#"+0);
                values2.put("ref", refer);
                values2.put("act", "d");
                Tracer.debugDownload("cD", values2);

                // The declared size is preferred; when it does not convert to a positive number,
                // total bytes is used instead. E.g. sizes "1000" and "0", the second with 500
                // total bytes, sum to 1500.
                if (Util.convertLong(tag.getSize()) > 0) {
                     fileSize += Util.convertLong(tag.getSize());
                } else {
                     fileSize += tag.getTotalBytes();
                }

			}
			// With no network, the batch is queued in mode 2. When the total size needs the
			// mobile-data prompt and Wi-Fi is off, the dialog handles the batch. When the prompt
			// is needed but Wi-Fi is on, the batch is queued in mode 2. When no prompt is needed,
			// it is queued in mode 0.
			if(Tool.isNetworkAvailable(this)) {
			    if(DownloadUtil.isNeedShow3GDialog(fileSize)){
			        if(!Tool.isWifi(this)){
			            Tracer.userAction("flowProtection");
			            // Here navigation home waits for the dialog's close callback instead of
			            // happening right away.
			            DownloadUtil.showDownOn3GDialog(this, allInstallList, VIEW_ID, null, null, "flowProtectionContinue", "flowProtectionWaitWlan", new DownloadUtil.OnDialogCloseListener() {
                            
                            @Override
                            public void onDialogCloseListener() {
                                traceAndGoHome();
                            }
                        });
			        } else {
			            DownloadUtil.addBatchDownload(this, allInstallList, VIEW_ID, 2, true);
			            traceAndGoHome();
			        }
			    }else{
			        DownloadUtil.addBatchDownload(this, allInstallList, VIEW_ID, 0, true);
	                traceAndGoHome();
			    }
			}else {
				DownloadUtil.addBatchDownload(this, allInstallList, VIEW_ID, 2, true);
				traceAndGoHome();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_recommend_a);
		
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
		btInstallAll = (Button) findViewById(R.id.btn_install_all);
		btInstallAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickInstallAll();
			}
		});
		
		group = (InstallRecommendGroupView)findViewById(R.id.group);

		// When the intent or its data is missing, the buttons are still wired, but no group data
		// is shown and allInstallList stays null.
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
		// Only type 1 data is rendered; other types and empty category lists leave the previous
		// content and referer untouched.
		if (data.getType() != 1) {
			LogHelper.e(TAG, "data is not TYPE_A!");
			return;
		}
		
		List<InstallRecommendList> categorys = data.getCategorys();
		if (categorys == null || categorys.isEmpty()) {
			return;
		}
		InstallRecommendList list = categorys.get(0);

		refer = referRoot + "&version=" + data.getVersion();
		
		allInstallList = group.setGroupData(list, ROWNUM, refer);
		
		// The label caps the count at 12, while the enabled state uses the full count. E.g. 15
		// apps show 12, yet all 15 stay in allInstallList for install-all.
		int count = allInstallList != null ? allInstallList.size() : 0;
		String text = String.format(
				getResources().getString(R.string.install_all), Math.min(count,
						12));
		btInstallAll.setText(text);
		btInstallAll.setEnabled(count != 0);
	}
}
