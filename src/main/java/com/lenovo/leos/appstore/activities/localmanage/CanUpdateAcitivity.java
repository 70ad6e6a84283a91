/*
 * Shows the installed apps that have updates, leaving out ignored ones, with a count, a size hint,
 * a saved-size line and a batch-update button. createActivityImpl inflates the layout and binds
 * the views. It then fills the header through refCanUpdateBtnNum and initSavedSize, and registers
 * a receiver that reruns those two when one of three broadcast actions arrives. onResume sets the
 * batch button through refreshUpdateAll. Every refresh reads the lists again from static
 * AbstractLocalManager accessors, and destroyActivityImpl unregisters the receiver and posts a
 * zero update count once the list is empty.
 */
package com.lenovo.leos.appstore.activities.localmanage;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadHelpers;

import java.math.BigDecimal;
import java.util.List;

public class CanUpdateAcitivity extends BaseFragmentActivity {

	private static final String TAG = "CanUpdate";
	private RelativeLayout mRelLayoutMiddle;
	private RelativeLayout mLayoutTop;
	private TextView tvNum , tvHintBegin, tvHintMiddle, tvHintEnd ;
	private Button updateAll;
	/**
	 * Number of listed apps whose status matches one of the three labels checked in
	 * refreshUpdateAll; reset to zero on each call there.
	 */
	private int runSize;
	private BroadcastReceiver bReceiver ;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the batch button once the number of matching apps reaches the list size. For example,
	 * 3 apps with 3 matches gives GONE and 3 apps with 2 matches gives VISIBLE, and an empty list
	 * gives GONE because 0 >= 0. The null check is made on getCanUpdateList, while the loop walks
	 * the list without ignored apps.
	 */
	public void refreshUpdateAll() {
		if(AbstractLocalManager.getCanUpdateList() != null ) {
			runSize = 0 ;
			List<Application> list = AbstractLocalManager
					.getCanUpdateListWithoutIgnoreApps();
			for (Application app : list) {
				AppStatusBean status = DataModel.getAppStatusBean(app
						.getPackageName() + "#" + app.getVersioncode());

				if (status.getStatus().equals("打开") || status.getStatus().equals("安装") || status.getStatus().equals("安装中")) {
					runSize++;
				}
			}

			if (runSize >= list.size()) {
				updateAll.setVisibility(View.GONE);
			} else {
				updateAll.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fills the header. A null or empty list hides both the top and the middle layouts. Otherwise
	 * the size strings are summed, the count is shown and one of two hint layouts is chosen. A
	 * size that is null, empty or not parseable adds nothing to sumSize.
	 */
	public void refCanUpdateBtnNum() {
		LogHelper.d(TAG, "refCanUpdateBtnNum");
		List<Application> appUpdateList = AbstractLocalManager
				.getCanUpdateListWithoutIgnoreApps();
		long sumSize = 0;
		if (appUpdateList == null || appUpdateList.size() == 0) {
			mLayoutTop.setVisibility(View.GONE);
			mRelLayoutMiddle.setVisibility(View.GONE);
		} else {
			for (Application app : appUpdateList ) {
				if (app.getSize() != null && !"".equals(app.getSize())) {
					try {
						sumSize += Long.parseLong(app.getSize());
					} catch (Exception e) {
						sumSize += 0;
					}
				}
			}
			mLayoutTop.setVisibility(View.VISIBLE);
			mRelLayoutMiddle.setVisibility(View.VISIBLE);
			tvNum.setText(appUpdateList.size() + "");
			// Any exception while the hint is built is swallowed, so the hint views keep whatever
			// text they had before.
			try {
				// The three-part hint is used only when getCanBestUpdateApp has entries. Its total
				// counts the patch size for apps whose package is a key there, and the full size
				// for all others. For example, sizes 10 and 20 with a patch of 4 for the first app
				// give sumSize 30 and updateAllSize 24.
				if(!AbstractLocalManager.getCanBestUpdateApp().isEmpty() && !appUpdateList.isEmpty()){
					Resources resources = getResources();
					String tvHintBeginString  = resources.getString(R.string.localmanage_canupdate_less_top_tvHint);
					String tvHintMiddleString = ToolKit.getAppSize(String.valueOf(sumSize));
					Long updateAllSize = 0L;
					for (Application app : appUpdateList ) {
						updateAllSize = AbstractLocalManager.getCanBestUpdateApp().containsKey(app.getPackageName()) ? (updateAllSize + app.getPatchSize()) : (updateAllSize + ToolKit.convertLong(app.getSize())) ;
					}
					String tvHintEndString = ToolKit.getAppSize(String.valueOf(updateAllSize));
					// The Long is unboxed and compared numerically with the long. Equal totals mean
					// no patch saves anything, so the single-line hint is shown.
					if(updateAllSize == sumSize ){
						String updateOtherString =  getResources().getString(R.string.localmanage_canupdate_top_tvHint, ToolKit.getAppSize(String.valueOf(sumSize)));
						tvHintBegin.setText(Html.fromHtml(Tool.replceHighLight(updateOtherString, "#e86200")));
						tvHintMiddle.setText("");
						tvHintEnd.setText("");
					}else{
						String tvHintEndString1 = resources.getString(R.string.localmanage_canupdate_less_top_tvHint_other,tvHintEndString);
						tvHintBegin.setText(tvHintBeginString);
						tvHintMiddle.setText(tvHintMiddleString);
						tvHintEnd.setText(Html.fromHtml(Tool.replceHighLight(tvHintEndString1, "#e86200")));
					}
				}else{
					String updateOtherString =  getResources().getString(R.string.localmanage_canupdate_top_tvHint, ToolKit.getAppSize(String.valueOf(sumSize)));
					tvHintBegin.setText(Html.fromHtml(Tool.replceHighLight(updateOtherString, "#e86200")));
					tvHintMiddle.setText("");
					tvHintEnd.setText("");
				}
			} catch (Exception e) {
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		// The simple class name is the cpn tag in every trace record written below.
		String cpn = getClass().getSimpleName();
		switch (v.getId()) {
		case R.id.btnUpdateAll:
			Tracer.userAction("BATCHUPDATE", cpn);
			List<Application> updateList = AbstractLocalManager.getCanUpdateListWithoutIgnoreApps();
			if (updateList != null && updateList.size() > 0) {
				ContentValues apn0Content = new ContentValues();
				apn0Content.put("cpn", cpn);
				apn0Content.put("apn", String.valueOf(updateList.size()));
				Tracer.debugDownload("bU", apn0Content);
				long allSize = 0;
				for (Application app : updateList) {
					ContentValues apn1Content = new ContentValues();
					apn1Content.put("app", app.getPackageName() + '#' + app.getVersioncode());
					apn1Content.put("cpn", cpn + "#0");
					apn1Content.put("ref", getReferer());
					apn1Content.put("act", "u");
					Tracer.debugDownload("cD", apn1Content);

					// An app is flagged as a patch update only when the best-update entry for its
					// package has the same version code. The flag and the patch size are then
					// written onto the list entry itself, before its size is added to the total.
					if(AbstractLocalManager.getCanBestUpdateApp().containsKey(app.getPackageName())){
						Application	 resApp = AbstractLocalManager.getCanBestUpdateApp().get(app.getPackageName());
						if(app.getVersioncode().equals(resApp.getVersioncode())){
							app.setIsSmart(1);
							app.setPatchSize(resApp.getPatchSize());
						}
					}
					// Each app adds its patch size if flagged, else its parsed size if that is
					// above zero, else getTotalBytes. The sum, allSize, is what isNeedShow3GDialog
					// checks.
					if (app.getIsSmart() == 1) {
						allSize += app.getPatchSize();
					}else if(Util.convertLong(app.getSize()) > 0){
						allSize +=  Util.convertLong(app.getSize());
					}else{
						allSize += app.getTotalBytes();
					}
				}
				// With a network and a total that isNeedShow3GDialog accepts, a non-Wi-Fi
				// connection gets the confirmation dialog, while Wi-Fi adds the batch with fourth
				// argument 2. A smaller total adds it with 0. With no network, the batch is still
				// added with 2.
				if (Tool.isNetworkAvailable(this)) {
					if (DownloadUtil.isNeedShow3GDialog(allSize)) {
						if (!Tool.isWifi(this)){
							DownloadUtil.showDownOn3GDialog(this, updateList, 1);
						} else {
							DownloadUtil.addBatchDownload(this, updateList, 1, 2, true);
						}
					} else {
						DownloadUtil.addBatchDownload(this, updateList, 1, 0, true);
					}
				} else {
					DownloadUtil.addBatchDownload(this, updateList, 1, 2, true);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void createActivityImpl() {
		View localManageView = getLayoutInflater().inflate(R.layout.localmanage_canupdate, null);
		addContentView(localManageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		mLayoutTop = (RelativeLayout) localManageView.findViewById(R.id.rlayout_top);
		tvNum = (TextView) localManageView.findViewById(R.id.tvNum);
		tvHintBegin =  (TextView) localManageView.findViewById(R.id.tvHintBegin);
		tvHintMiddle =  (TextView) localManageView.findViewById(R.id.tvHintMiddle);
		tvHintEnd =  (TextView) localManageView.findViewById(R.id.tvHintEnd);
		updateAll = (Button) localManageView.findViewById(R.id.btnUpdateAll);
		mRelLayoutMiddle = (RelativeLayout) localManageView.findViewById(R.id.rlayout_middle);
		updateAll.setOnClickListener(this);
		refCanUpdateBtnNum();
		initSavedSize(this);
		// Either the ignore action or this class's own action reruns refCanUpdateBtnNum, and the
		// refresh-size action reruns initSavedSize. Because && binds tighter than ||, the
		// class-action test runs whatever the first part gives.
		bReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null && "IgnoreAction".equals(intent.getAction())
						|| "com.lenovo.leos.appstore.activities.localmanage.CanUpdateAcitivity".equals(intent.getAction())) {
					refCanUpdateBtnNum();
				}
				if("com.lenovo.leos.download.action.refreshUpdateSize".equals(intent.getAction())) {
					initSavedSize(CanUpdateAcitivity.this);
				}
			}
		};
		// The filter lists exactly the three actions the receiver tests. The receiver stays
		// registered until destroyActivityImpl.
		IntentFilter filter = new IntentFilter();
		filter.addAction("IgnoreAction");
		filter.addAction("com.lenovo.leos.appstore.activities.localmanage.CanUpdateAcitivity");
		filter.addAction("com.lenovo.leos.download.action.refreshUpdateSize");
		registerReceiver(bReceiver, filter);
	}

	@Override
	protected String getCurPageName() {
		return "CanUpdate";
	}

	@Override
	protected String getReferer(){
		return "magicplus://ptn/appmanager.do?page=canupdate";
	}

	@Override
	protected void onPause() {
		// onSuperPause and onSuperResume are called here, not super.onPause and super.onResume.
		// The running flag is cleared on pause and set again on resume.
		LeApp.setLeStoreRunning(false);
		super.onSuperPause();
	}

	@Override
	protected void onResume() {
		// Recomputes the batch button's visibility each time the screen resumes.
		refreshUpdateAll();
		LeAppStoreUtil.setBrightness(this);
		LeApp.setLeStoreRunning(true);
		LeApp.setCurActivity(this);
		super.onSuperResume();
	}

	public void initSavedSize(Context context) {
		displaySavedSize(context, DownloadHelpers.getSavedSize());
	}

	/**
	 * Divides the byte count by DownloadHelpers._M, rounds half-up to two decimals and wraps the
	 * result in em tags for highlighting; for example, a quotient of 1.235 shows 1.24. A zero or
	 * negative count prints 0. The text view is looked up inside mRelLayoutMiddle, so that field
	 * must be bound first, as createActivityImpl does before calling initSavedSize.
	 */
	public void displaySavedSize(Context context, Long savedSize) {
		String savedSizeValue = savedSize > 0 ? Double.valueOf(ToolKit.round(Float.valueOf((float) savedSize/ DownloadHelpers._M),2, BigDecimal.ROUND_HALF_UP)).toString() : "0";
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append("<em>").append(savedSizeValue).append("M</em>");
		Spanned strPre = Html.fromHtml(Tool.replceHighLight(context.getString(R.string.update_middle_top,
				sbuffer.toString())));
		((TextView) mRelLayoutMiddle.findViewById(R.id.text_update)).setText(strPre);
	}
	
	/**
	 * Returns the view that shows the update count.
	 */
	public TextView getSizeView(){
		return tvNum;
	}
	
	@Override
	protected boolean needInvokeSuperBackPressed() {
		return false;
	}

	@Override
	protected void destroyActivityImpl() {
		// Any exception from unregistering, such as for a receiver that was never registered, is
		// swallowed so the cleanup below still runs.
		try {
			if (bReceiver != null) {
				unregisterReceiver(bReceiver);
			}
		} catch (Exception e) {
		}
		// When no updatable app is left as the screen closes, the update notification is sent with
		// a count of zero.
		List<Application> list = AbstractLocalManager.getCanUpdateListWithoutIgnoreApps();
		if (list.isEmpty()) {
			NotificationUtil.sendAppsUpdateMessage(this,0);
		}
	}


}
