/*
 * Shows the apps the user has collected, with a count and a download-all button. It also has an
 * empty view, a not-logged-in view and a retry view for network errors. createActivityImpl
 * inflates the layout and adds the two null views hidden. It binds the buttons and registers a
 * receiver that rechecks the download-all button when this class's action arrives. onResume calls
 * refreshAll, which shows the error view when offline, reloads the collection fragment when logged
 * in, and otherwise shows the login view through changeView.
 */
package com.lenovo.leos.appstore.activities.localmanage;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.activities.fragment.LocalManage_CollectionFragment;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.NullViewUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.List;

public class CollectionAcitivity extends BaseFragmentActivity {

	private static final String TAG = "Collection";

	private Button btnDownloadAll;
	private BroadcastReceiver bReceiver;
	/**
	 * Number of collected apps whose status matches one of the three labels; reset to zero at the
	 * start of checkDownloadAllButton.
	 */
	private int runSize;
	private View errorRefresh;
	View top;
	TextView tvNum;
	private View haveLoginView;
	private View noLoginView;
	
	private Button refreshButton;

	/**
	 * Hides the download-all button once the number of matching apps reaches the list size. A null
	 * list leaves the button as it was, and an empty list hides it because 0 >= 0.
	 */
	final void checkDownloadAllButton() {
		runSize = 0;
		if (AbstractLocalManager.getCollectionList() != null) {
			for (Application app : AbstractLocalManager.getCollectionList()) {
				AppStatusBean status = DataModel.getAppStatusBean(app.getPackageName() + "#" + app.getVersioncode());
				if (status.getStatus().equals("打开") || status.getStatus().equals("安装")
						|| status.getStatus().equals("安装中")) {
					runSize++;
				}
			}
			if (runSize >= AbstractLocalManager.getCollectionList().size()) {
				btnDownloadAll.setVisibility(View.GONE);
			} else {
				btnDownloadAll.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After any returned result, the collection adapter is told to redraw, if one has been
		// set.
		if (LocalManageData.getCollectionAdapter() != null) {
			LocalManageData.getCollectionAdapter().notifyDataSetChanged();
		}
	}
	
	/**
	 * Asks the fragment with id fragmentCollection to load its data; the cast requires that
	 * fragment to be a LocalManage_CollectionFragment.
	 */
	private void reloadData(){
		LocalManage_CollectionFragment mAppDownloadedFragment = (LocalManage_CollectionFragment) 
				getSupportFragmentManager().findFragmentById(R.id.fragmentCollection);
		mAppDownloadedFragment.loadData();
		
	}

	@Override
	public void onClick(View v) {
		String cpn = getClass().getSimpleName();
		switch (v.getId()) {
		case R.id.btnDownloadAll:
			Tracer.userAction("BATCHDOWNLOAD", cpn);
			List<Application> downloadList = AbstractLocalManager.getCollectionList();
			if (downloadList != null && downloadList.size() > 0) {
				ContentValues apn0Content = new ContentValues();
				apn0Content.put("cpn", cpn);
				apn0Content.put("apn", String.valueOf(downloadList.size()));
				Tracer.debugDownload("bD", apn0Content);
				long allSize = 0;
				for (Application app : downloadList) {
					ContentValues app1Content = new ContentValues();
					app1Content.put("app", app.getPackageName() + '#' + app.getVersioncode());
					app1Content.put("cpn", cpn + "#0");
					app1Content.put("ref", getReferer());
					app1Content.put("act", "d");
					Tracer.debugDownload("cD", app1Content);
					// A collected app is flagged as a patch update only when the best-update entry
					// for its package has the same version code. The flag and the patch size are
					// then copied onto the list entry.
					if(AbstractLocalManager.getCanBestUpdateApp().containsKey(app.getPackageName())){
						Application	 resApp = AbstractLocalManager.getCanBestUpdateApp().get(app.getPackageName());
						if(app.getVersioncode().equals(resApp.getVersioncode())){
							app.setIsSmart(1);
							app.setPatchSize(resApp.getPatchSize());
						}
					}
					// Each app adds its patch size if flagged, else its parsed size if above zero,
					// else getTotalBytes. For example, a patch of 4 plus a size of 20 gives
					// allSize 24.
					if (app.getIsSmart() == 1) {
						allSize += app.getPatchSize();
					}else if(Util.convertLong(app.getSize()) > 0){
						allSize +=  Util.convertLong(app.getSize());
					}else{
						allSize += app.getTotalBytes();
					}
				}
				// The same network choice as batch update, but with 3 as the third argument.
				// Without Wi-Fi, a total that isNeedShow3GDialog accepts brings up the dialog.
				// Otherwise the batch is added with fourth argument 2 or 0, and with 2 when there
				// is no network at all.
				if (Tool.isNetworkAvailable(this)) {
					if (DownloadUtil.isNeedShow3GDialog(allSize)) {
						if (!Tool.isWifi(this)) {
							DownloadUtil.showDownOn3GDialog(this, downloadList, 3);
						} else {
							DownloadUtil.addBatchDownload(this, downloadList, 3,
									2, true);
						}
					} else {
						DownloadUtil.addBatchDownload(this, downloadList, 3,
								0, true);
					}
				} else {
					DownloadUtil.addBatchDownload(this, downloadList, 3, 2, true);
				}
			}
			break;

		}
	}
	
	/**
	 * Sets the count if a view is given, then chooses the views. When logged in, the empty view
	 * shows only for an empty list. When logged out, the error and empty views are hidden and the
	 * login view is shown. The adapter is refreshed in both cases.
	 */
	public void changeView(TextView tvNum){
		if(tvNum != null){
			tvNum.setText(AbstractLocalManager.getCollectionList().size() + "");
		}
		if (PsAuthenServiceL.checkLogin(this)) {
			noLoginView.setVisibility(View.GONE);
			if (AbstractLocalManager.getCollectionList().size() == 0) {
				haveLoginView.setVisibility(View.VISIBLE);
			}else{
				haveLoginView.setVisibility(View.GONE);
			}
		} else {
			errorRefresh.setVisibility(View.GONE);
			haveLoginView.setVisibility(View.GONE);
			noLoginView.setVisibility(View.VISIBLE);
		}
		if (LocalManageData.getCollectionAdapter() != null) {
			LocalManageData.getCollectionAdapter().notifyDataSetChanged();
		}
	}

	@Override
	protected void createActivityImpl() {
		View localManageView = getLayoutInflater().inflate(R.layout.localmanage_collection, null);
		addContentView(localManageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// errorRefresh is looked up in the whole activity content, not in localManageView. Its
		// retry button reloads the fragment.
		errorRefresh = findViewById(R.id.refresh_page);
		refreshButton = (Button) errorRefresh.findViewById(R.id.guess);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reloadData();
			}
		});
		
		top = findViewById(R.id.rlayout_top);

		// Both null views are added over the content and start hidden. changeView and refreshAll
		// decide which one shows.
		haveLoginView = NullViewUtil.getView(this, LeApp.Constant.NullViewCode.COLLECTION_ACTIVITY);
		noLoginView = NullViewUtil.getView(this, LeApp.Constant.NullViewCode.COLLECTION_ACTIVITY_NOLOGIN);
		addContentView(haveLoginView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		addContentView(noLoginView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		haveLoginView.setVisibility(View.GONE);
		noLoginView.setVisibility(View.GONE);

		tvNum = (TextView) localManageView.findViewById(R.id.tvNum);
		btnDownloadAll = (Button) localManageView.findViewById(R.id.btnDownloadAll);
		btnDownloadAll.setOnClickListener(this);
		bReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null
						&& "com.lenovo.leos.appstore.activities.localmanage.CollectionAcitivity".equals(intent.getAction())) {
					checkDownloadAllButton();
				}
			}
		};
		// The top bar is set from the list as it stands at creation. An empty list hides the bar
		// without calling changeView.
		if (AbstractLocalManager.getCollectionList().size() == 0) {
			top.setVisibility(View.GONE);
		} else {
			top.setVisibility(View.VISIBLE);
			changeView(tvNum);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.leos.appstore.activities.localmanage.CollectionAcitivity");
		registerReceiver(bReceiver, filter);
	}

	@Override
	protected void destroyActivityImpl() {
		// Any exception from unregistering is swallowed.
		try {
			if (bReceiver != null) {
				unregisterReceiver(bReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected String getCurPageName() {
		return "Collection";
	}

	@Override
	protected boolean needInvokeSuperBackPressed() {
		return false;
	}

	@Override
	protected String getReferer() {
		return "magicplus://ptn/applist.do?type=collection";
	}

	@Override
	protected void onPause() {
		// The running flag is cleared on pause and set again on resume. The super calls go through
		// onSuperPause and onSuperResume.
		LeApp.setLeStoreRunning(false);
		super.onSuperPause();
	}

	@Override
	protected void onResume() {
		refreshAll();
		LeAppStoreUtil.setBrightness(this);
		LeApp.setLeStoreRunning(true);
		LeApp.setCurActivity(this);
		super.onSuperResume();
	}

	public void refreshAll() {
		// The top bar is hidden for a null or empty list; this method never makes it visible.
		if(AbstractLocalManager.getCollectionList() == null || AbstractLocalManager.getCollectionList().size() == 0){
			top.setVisibility(View.GONE);
		}
		haveLoginView.setVisibility(View.GONE);
		noLoginView.setVisibility(View.GONE);
		// When offline, the error view is shown and nothing else happens. When online and logged
		// in, it is hidden and the fragment reloads. When logged out, changeView shows the login
		// view.
		if (!Tool.isNetworkAvailable(CollectionAcitivity.this)) {
			errorRefresh.setVisibility(View.VISIBLE);
		}else{
			if (PsAuthenServiceL.checkLogin(this)) {
				errorRefresh.setVisibility(View.GONE);
				reloadData();
			} else {
				changeView(tvNum);
			}
		}
	}
}
