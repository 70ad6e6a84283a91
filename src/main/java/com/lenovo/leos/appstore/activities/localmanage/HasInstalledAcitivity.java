/*
 * Shows the list of installed apps with a control for sorting it by name, date or space (0, 1 and
 * 2). The chosen sort is pushed into the shared `AbstractLocalManager` sort type and saved under
 * "installed_app_sort". The fragment tagged "localmanage_installed" is then asked to re-sort. A
 * broadcast receiver, registered on create and unregistered on destroy, refreshes that fragment
 * when the action named after this class arrives and the saved sort is date. `refHasInstallBtnNum`
 * fills the header with the app count and the free internal and external space.
 */
package com.lenovo.leos.appstore.activities.localmanage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.activities.fragment.LocalManage_HasInstalledFragment;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.Tool;

public class HasInstalledAcitivity extends BaseFragmentActivity {
	private static final String TAG = "HasInstalled";
	private BroadcastReceiver bReceiver;
	private TextView topSortTextView;
	private TextView tvNum;
	private TextView tvHint;
	private PopupWindow mHasInstalledPopupWindow = null;
	LocalManage_HasInstalledFragment mFragmentList;

	/**
	 * The saved sort (default 1, date) is set on `AbstractLocalManager` before the layout is
	 * inflated. The header label at the end mirrors the same value; any value other than 0, 1 or 2
	 * leaves the label as the layout defines it.
	 */
	@Override
	protected void createActivityImpl() {
		// 获取上次排序
		int sort = Setting.getInt("installed_app_sort", 1);
		// 通知栏跳入默认按日期排序
		if (getIntent().getBooleanExtra("IsFromNotify", false)) {
			// Entry from the notification forces date sort for this visit only; the stored setting
			// is not rewritten, so a later normal entry restores the saved choice.
			sort = 1;
		}
		AbstractLocalManager.setHasInastallSortType(sort);
		View view = getLayoutInflater().inflate(R.layout.localmanage_hasinstalled, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		RelativeLayout sortRL = (RelativeLayout) view.findViewById(R.id.btn_sort);
		sortRL.setOnClickListener(this);

		topSortTextView = (TextView) view.findViewById(R.id.topSortTextView);

		tvNum = (TextView) view.findViewById(R.id.tvNum);
		tvHint = (TextView) view.findViewById(R.id.tvHint);
		mFragmentList = (LocalManage_HasInstalledFragment) getSupportFragmentManager().
				findFragmentByTag("localmanage_installed");

		// The receiver re-reads the setting rather than using the local `sort`, so a sort picked
		// later through the popup is honoured. Only date sort (1) triggers a refresh.
		bReceiver = new BroadcastReceiver() {           
			@Override
			public void onReceive(Context context, Intent intent) {                
				if(intent.getAction().equalsIgnoreCase(
						"com.lenovo.leos.appstore.activities.localmanage.HasInstalledAcitivity"))
				{
					int sort = Setting.getInt("installed_app_sort", 1);
					if (sort == 1)
					{
						mFragmentList.refreshSortAppList();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lenovo.leos.appstore.activities.localmanage.HasInstalledAcitivity");
		// Paired with `unregisterReceiver` in `destroyActivityImpl`; removing either side breaks
		// the pairing.
		registerReceiver(bReceiver, intentFilter);
		
		
		if (sort == 0) {
			topSortTextView.setText(R.string.localmanage_hasinstalled_dialog_order_name);
		}else if (sort == 1) {
			topSortTextView.setText(R.string.localmanage_hasinstalled_dialog_order_date);
		}else if (sort==2) {
			topSortTextView.setText(R.string.localmanage_hasinstalled_dialog_order_space);
		}
	}
	
	@Override
	protected void destroyActivityImpl() {
		// An exception from unregistering, such as the receiver not being registered, is ignored
		// so teardown continues.
		try {
		if(bReceiver!=null){
			unregisterReceiver(bReceiver);
		}
		}catch(Exception e)
		{}

	}

	@Override
	protected String getCurPageName() {
		return TAG;
	}
	
	@Override
	protected String getReferer() {
		return "magicplus://ptn/appmanager.do?page=installed";
	}
	
	@Override
	protected boolean needInvokeSuperBackPressed(){
		return false;
	}

	/**
	 * 弹出的dialog
	 * @return PopupWindow
	 */
	private PopupWindow createPopupDialog() {
		View popLayout = LayoutInflater.from(this).inflate(R.layout.localmanage_hasinstalled_dialog, null);
		PopupWindow popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		SortListener sortListener = new SortListener();
		Button btn1 = (Button) popLayout.findViewById(R.id.btnSortName);
		Button btn2 = (Button) popLayout.findViewById(R.id.btnSortDate);
		Button btn3 = (Button) popLayout.findViewById(R.id.btnSortSpace);

		btn1.setOnClickListener(sortListener);
		btn2.setOnClickListener(sortListener);
		btn3.setOnClickListener(sortListener);
		return popupWindow;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_sort){
			// The popup is built on the first tap and reused for later taps.
			if (null == mHasInstalledPopupWindow) {
				mHasInstalledPopupWindow = createPopupDialog();
			}
			mHasInstalledPopupWindow.showAsDropDown(findViewById(R.id.btn_sort), 0, 0);
		}
	}

	/**
	 * 弹出dialog监听事件
	 *
	 */
	class SortListener implements View.OnClickListener {
		/**
		 * Each button updates the label, the shared sort type and the saved setting, in that
		 * order. Any click then dismisses the popup and re-sorts the fragment, which it looks up
		 * again by tag instead of using `mFragmentList`.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnSortName) {
				topSortTextView.setText(R.string.localmanage_hasinstalled_dialog_order_name);
				AbstractLocalManager.setHasInastallSortType(0);
				
				Setting.putInt("installed_app_sort", 0);//按名称
				Setting.commit();
			} else if (v.getId() == R.id.btnSortDate) {
				topSortTextView.setText(R.string.localmanage_hasinstalled_dialog_order_date);
				AbstractLocalManager.setHasInastallSortType(1);
				Setting.putInt("installed_app_sort", 1);//按 日期
				Setting.commit();
			} else if (v.getId() == R.id.btnSortSpace) {
				topSortTextView.setText(R.string.localmanage_hasinstalled_dialog_order_space);
				AbstractLocalManager.setHasInastallSortType(2);
				Setting.putInt("installed_app_sort", 2);//按 空间
				Setting.commit();
			}
			mHasInstalledPopupWindow.dismiss();

			LocalManage_HasInstalledFragment refreshFrage = (LocalManage_HasInstalledFragment) getSupportFragmentManager().findFragmentByTag(
					"localmanage_installed");
			refreshFrage.refreshSortAppList();
		}
	}

	@Override
	protected void onResume() {
		// Marks the store as running and this as the current activity before delegating to
		// `onSuperResume`; `onPause` clears the running flag.
		LeAppStoreUtil.setBrightness(this);
		LeApp.setLeStoreRunning(true);
		LeApp.setCurActivity(this);
		super.onSuperResume();
	}

	@Override
	protected void onPause() {
		LeApp.setLeStoreRunning(false);
		super.onSuperPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result, whatever its codes, redraws the shared installed-apps adapter if
		// one exists.
		if (LocalManageData.getHasInstalledAdapter() != null) {
			LocalManageData.getHasInstalledAdapter().notifyDataSetChanged();
		}
	}

	public TextView getSizeView() {
		return tvNum;
	}

	public void refHasInstallBtnNum() {
		tvNum.setText(AbstractLocalManager.getHasInstalledList().size() + "");
		
	    // Bytes become GB by dividing by 1024 three times, e.g. 3,221,225,472 bytes gives 3.0.
	    // Only the first entry of the external array is used.
	    float in = (float)AppUtil.getInternalStorageAvailableSpace()/1024/1024/1024;
	    long extSizes[] = AppUtil.getAllExternalStorageSpace(); // 得到外置存储空间信息
	    float ext = (float)extSizes[0]/1024/1024/1024;   // GB
	    try{
	    	// Rounding `x*100` and dividing by 100 keeps two decimals: 2.3456 becomes 234.56, then
	    	// 235, then 2.35. A failure in formatting or highlighting is swallowed and leaves the
	    	// hint unchanged.
	    	String filteredAppName = getResources().getString(R.string.localmanage_hasinstalled_top_tvHint, (float)Math.round(in*100)/100, (float)Math.round(ext*100)/100);
	    	tvHint.setText(Html.fromHtml(Tool.replceHighLight2(filteredAppName, "#ea7824", "#7bca46", "c0c0c0")));
	    }catch(Exception e) {}
	}

}
