/*
 * Builds an abstract settings screen: subclasses supply the layout and header, and this class
 * labels each row, binds its toggles to stored preferences and handles clicks. onCreate runs a
 * fixed chain: inflate, header, labels, listener binding, then loading stored values. Each step
 * reads view fields the step before it filled, so the order cannot change. One shared click
 * listener finds the clicked view by comparing it with cached fields, writes the preference,
 * records a user action and commits. Auto-install is guarded by a background permission check that
 * runs after a click and on every pause. Nickname editing chains a network check, login, fetch,
 * dialog and update.
 */
package com.lenovo.leos.appstore.activities.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lenovo.leos.ams.GetNickNameRequest5;
import com.lenovo.leos.appstore.LocalManageContainer;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.SearchActivity;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.ui.Loft;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ShortCutUtil;
import com.lenovo.leos.appstore.utils.SilentInstallAssistant;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.io.File;

/**
 * Subclasses provide getResource, loadHead and optionally setToggleButtonSize; everything else is
 * driven from onCreate, onResume, onPause and the click listener.
 */
public abstract class BaseSettingActivity extends Activity {
	/**
	 * Log tag for the auto-install and nickname log lines.
	 */
	private static final String TAG = "SettingActivity";
	/**
	 * Page name passed to every Tracer call here and returned by getCurPageName.
	 */
	String curPageName = "Settings";

	/**
	 * Drawable resources handed to setItemView as its switchBtn argument; setItemView treats -1 as
	 * "no toggle", so these must never equal -1.
	 */
	private int mRadioBtn = R.drawable.setting_radiobtn_clickstyle;
	private int mSwitchBtn = R.drawable.setting_switch_clickstyle;
	
    protected LinearLayout headerBack = null;
	/**
	 * Account row, cached by setOnClickListener. A click disables it, and it is enabled again only
	 * by the no-network branch of changeNickname or the 5-second timer in remoteChangeNickName.
	 */
	RelativeLayout mAccount;
	private RelativeLayout mOtherAccelerateGame;
    private RelativeLayout mOther01, mOther02, mOther03, mOther04, mOtherLogNetworkTraffic;
    private ToggleButton cloudScanSettingTBtn, cloudScanSettingTBtn02;
	private ToggleButton browseModeTBtn01, browseModeTBtn02, browseModeTBtn03;
	private ToggleButton brightnessModeTBtn01;
	/**
	 * Package-private because the click listener and doCheckInstallPermission both read and change
	 * the auto-install switch (02) and its dependent auto-update switch (03).
	 */
	ToggleButton downloadSettingTBtn02, downloadSettingTBtn03;
	/**
	 * Auto-update row, shown only while auto-install is on; initData, the listener and
	 * doCheckInstallPermission toggle its visibility.
	 */
	RelativeLayout downloadSetting03;
	private RelativeLayout downloadSetting04;
	private RelativeLayout downloadSettingInstaller;
	private RelativeLayout downloadLocal;
	private ToggleButton downloadSettingTBtn04;
	private ToggleButton downloadSettingTBtnInstaller;
    private SeekBar downloadSeekBar;

    /**
     * Browse-mode snapshot taken once in initData; onPause compares the three toggles against it
     * to decide whether to broadcast a view-mode change.
     */
    private boolean orignalNormal = false;
	private boolean orignalOnlyWlan = false;
	private boolean orignalNoImage = false;
	private ToggleButton updateSettingTBtn01;
	private ToggleButton pushSettingTBtn;
	private ToggleButton otherSettingTBtnAccelerateGame;
	private ToggleButton otherSettingTBtnLogNetworkTraffic;
	
    /**
     * Set by every setting change and by the seek bar; onBackPressed shows a success toast when it
     * is true. Nothing here resets it.
     */
    public boolean changeFlag = false;

	/**
	 * Layout resource id passed to setContentView at the start of onCreate; it must contain every
	 * row id looked up in loadContent and setOnClickListener.
	 */
	protected abstract int getResource();

	/**
	 * Called right after setContentView and before loadContent.
	 */
	protected abstract void loadHead();

	/**
	 * Hook with an empty default, called at the end of every setItemView; tbt may be -1 when the
	 * row has no visible toggle.
	 */
	protected void setToggleButtonSize(int tbt,ToggleButton rigth) {
	}
	
	/**
	 * Broadcast from onPause when the browse mode differs from the snapshot taken in initData.
	 */
	public static final String ACTION_ViEWMODEL_CHANGED = "com.lenovo.leos.appstore.Action_Viewmodel_Changed";
	public static final String ACTION_FEATURELIST_LOADED = "com.lenovo.leos.appstore.Action_FeatureList_Loaded";

	/**
	 * Fills labels only; no listeners and no stored values yet. It also caches the download rows
	 * and the seek bar in fields, which setOnClickListener and refresh use, so it must run before
	 * both.
	 */
	protected void loadContent() {

		RelativeLayout account = (RelativeLayout) findViewById(R.id.account);
		RelativeLayout account01 = (RelativeLayout) findViewById(R.id.account01);

		RelativeLayout browseMode = (RelativeLayout)findViewById(R.id.browseMode);
		RelativeLayout browseMode01 = (RelativeLayout)findViewById(R.id.browseMode01);
		RelativeLayout browseMode02 = (RelativeLayout)findViewById(R.id.browseMode02);
		RelativeLayout browseMode03 = (RelativeLayout)findViewById(R.id.browseMode03);

		RelativeLayout brightnessMode = (RelativeLayout)findViewById(R.id.brightnessMode);
		RelativeLayout brightnessMode01 = (RelativeLayout)findViewById(R.id.brightnessMode01);

		RelativeLayout downloadSetting = (RelativeLayout) findViewById(R.id.downloadSetting);
		RelativeLayout downloadSetting02 = (RelativeLayout) findViewById(R.id.downloadSetting02);
		downloadSetting03 = (RelativeLayout) findViewById(R.id.downloadSetting03);
		downloadSetting04 = (RelativeLayout) findViewById(R.id.downloadSetting04);
		downloadLocal = (RelativeLayout) findViewById(R.id.downloadLocal);
        
		downloadSeekBar = (SeekBar)findViewById(R.id.downloadSeekBar);
        
		downloadSettingInstaller = (RelativeLayout) findViewById(R.id.downloadSettingInstaller);
		RelativeLayout updateSetting = (RelativeLayout) findViewById(R.id.updateSetting);
		RelativeLayout updateSetting01 = (RelativeLayout) findViewById(R.id.updateSetting01);
        RelativeLayout pushSetting01 = (RelativeLayout) findViewById(R.id.pushSetting01);
        RelativeLayout cloudScanSetting = (RelativeLayout)findViewById(R.id.cloudScanSetting);
        RelativeLayout cloudScanSetting01 = (RelativeLayout)findViewById(R.id.cloudScanSetting01);
        RelativeLayout cloudScanSetting02 = (RelativeLayout)findViewById(R.id.cloudScanSetting02);
		RelativeLayout other = (RelativeLayout) findViewById(R.id.other);
		RelativeLayout other01 = (RelativeLayout) findViewById(R.id.other01);
		RelativeLayout other02 = (RelativeLayout) findViewById(R.id.other02);
		RelativeLayout other03 = (RelativeLayout) findViewById(R.id.other03);
		RelativeLayout other04 = (RelativeLayout) findViewById(R.id.other04);
        RelativeLayout other05 = (RelativeLayout) findViewById(R.id.other05);
        RelativeLayout otherAccelerateGame = (RelativeLayout) findViewById(R.id.otherAccelerateGame);

		// Passing -1 hides the row's toggle, so the whole row acts as a tappable item instead of a
		// switch.
		setTitleView(account, R.string.text_account);
		setItemView(account01, getString(R.string.nickname_set), getString(R.string.account_set_self),  -1);

		setTitleView(browseMode, R.string.browse_mode);
		setItemView(browseMode01, getString(R.string.common_mode),  null, mRadioBtn);
		setItemView(browseMode02, getString(R.string.onlywlan_mode), getString(R.string.only_use_in_wlan), mRadioBtn);
		setItemView(browseMode03, getString(R.string.on_image_mode), getString(R.string.not_load_image), mRadioBtn);

		setTitleView(brightnessMode, R.string.brightness_mode);
		setItemView(brightnessMode01, getString(R.string.nightly_mode), getString(R.string.nightly_mode_desc), mSwitchBtn);
		
		setTitleView(updateSetting, R.string.message_set);
		setItemView(updateSetting01, getString(R.string.update_notify), getString(R.string.update_notify_small), mSwitchBtn);
        setItemView(pushSetting01, getString(R.string.push_notify), getString(R.string.push_notify_small), mSwitchBtn);
        
        setTitleView(cloudScanSetting, R.string.cloud_scan_setting);
        setItemView(cloudScanSetting01, getString(R.string.cloud_scan_setting_title), getString(R.string.cloud_scan_setting_desc), mSwitchBtn);
        setItemView(cloudScanSetting02, getString(R.string.cloud_scan_setting2_title), getString(R.string.cloud_scan_setting2_desc), mSwitchBtn);
		setTitleView(downloadSetting, R.string.download_set);
		// Without normal install permission the auto-install row gets an extra subtitle; with it,
		// null hides the subtitle line.
		if (SilentInstallAssistant.getInstance(this).hasNormalInstallPermission()) {
			setItemView(downloadSetting02, getString(R.string.auto_install), null, mSwitchBtn);
		} else {
			setItemView(downloadSetting02, getString(R.string.auto_install), getString(R.string.need_root), mSwitchBtn);
		}
		setItemView(downloadSetting03, getString(R.string.auto_update), getString(R.string.auto_update_detail), mSwitchBtn);
        setItemView(downloadSetting04, getString(R.string.download_file_setting_title), getString(R.string.download_file_setting_detail), mSwitchBtn);
        // The subtitle set here is replaced with the public folder path by refresh whenever
        // external storage is mounted.
        setItemView(downloadLocal, getString(R.string.download_file_local_title), getString(R.string.download_file_setting_detail), -1);
		setItemView(downloadSettingInstaller, getString(R.string.setting_installer_title), getString(R.string.setting_installer_detail), mSwitchBtn);
		
		setTitleView(other, R.string.other);
		setItemView(other01, getString(R.string.clear_cache), getString(R.string.clear_installfile_text_picture), -1);
		setItemView(other02, getString(R.string.create_shortcut), getString(R.string.create_shortcut_desktop), -1);
		setItemView(other03, getString(R.string.create_manage_shortcut), getString(R.string.create_manage_desktop), -1);
		setItemView(other04, getString(R.string.create_search_shortcut), getString(R.string.create_search_desktop), -1);
		setItemView(otherAccelerateGame, getString(R.string.setting_AccelerateGame_title), getString(R.string.setting_AccelerateGame_detail), mSwitchBtn);
		setItemView(other05, getString(R.string.setting_logNetworkTraffic_title), getString(R.string.setting_logNetworkTraffic_detail), mSwitchBtn);
		
	}
	
	/**
	 * A null labelBellow hides the second line, otherwise both lines are set. switchBtn -1 hides
	 * the row's toggle and any other value becomes its background, e.g. passing mSwitchBtn gives a
	 * switch look. Exceptions from the toggle step are swallowed, and the size hook still runs
	 * after.
	 */
	public void setItemView(View rootView, String labelAbove, String labelBellow, int switchBtn) {
		TextView tvLeftAbove = (TextView) rootView.findViewById(R.id.tvLeftAbove);
		TextView tvLeftBottom = (TextView) rootView.findViewById(R.id.tvLeftBottom);
		ToggleButton tbtnRigth = (ToggleButton)rootView.findViewById(R.id.tbtnRigth);
		if(labelBellow == null) {
			tvLeftAbove.setText(labelAbove);
			tvLeftBottom.setVisibility(View.GONE);
		} else {
			tvLeftAbove.setText(labelAbove);
			tvLeftBottom.setText(labelBellow);
		}
		try {
		    if (switchBtn == -1) {
		        tbtnRigth.setVisibility(View.GONE);
		    } else {
		        tbtnRigth.setBackgroundResource(switchBtn);
		    }
		} catch(Exception e) {
		}
		setToggleButtonSize(switchBtn,tbtnRigth);
	}

	/**
	 * Each section header layout holds a single title TextView with id tvSettingTitle.
	 */
	public void setTitleView(View rootView, int labelContent) {
		TextView tvTitle = (TextView)rootView.findViewById(R.id.tvSettingTitle);
		tvTitle.setText(labelContent);
	}

	/**
	 * Must run after loadContent, because downloadSeekBar is set there. It caches every toggle in
	 * a field, and the shared listener identifies clicks by comparing against those fields. Each
	 * toggle is found inside its own row, since all rows reuse the id tbtnRigth.
	 */
	public void setOnClickListener() {
	    MyOnClickListener mOnClick = new MyOnClickListener();

		mAccount = (RelativeLayout) findViewById(R.id.account01);
		mAccount.setOnClickListener(mOnClick);

		RelativeLayout browseMode01 = (RelativeLayout)findViewById(R.id.browseMode01);
		browseModeTBtn01 = (ToggleButton) browseMode01.findViewById(R.id.tbtnRigth);
		RelativeLayout browseMode02 = (RelativeLayout)findViewById(R.id.browseMode02);
		browseModeTBtn02 = (ToggleButton) browseMode02.findViewById(R.id.tbtnRigth);
		RelativeLayout browseMode03 = (RelativeLayout)findViewById(R.id.browseMode03);
		browseModeTBtn03 = (ToggleButton) browseMode03.findViewById(R.id.tbtnRigth);
		// The three browse-mode toggles behave as a radio group; the listener checks one and
		// clears the other two.
		browseModeTBtn01.setOnClickListener(mOnClick);
		browseModeTBtn02.setOnClickListener(mOnClick);
		browseModeTBtn03.setOnClickListener(mOnClick);
		
		RelativeLayout brightnessModeLayout = (RelativeLayout)findViewById(R.id.brightnessMode01);
		brightnessModeTBtn01 = (ToggleButton) brightnessModeLayout.findViewById(R.id.tbtnRigth);
		brightnessModeTBtn01.setOnClickListener(mOnClick);

		RelativeLayout downloadSetting02Layout = (RelativeLayout) findViewById(R.id.downloadSetting02);
		downloadSettingTBtn02 = (ToggleButton) downloadSetting02Layout.findViewById(R.id.tbtnRigth);
		RelativeLayout downloadSetting03Layout = (RelativeLayout) findViewById(R.id.downloadSetting03);
		downloadSettingTBtn03 = (ToggleButton) downloadSetting03Layout.findViewById(R.id.tbtnRigth);
		RelativeLayout downloadSetting04Layout = (RelativeLayout) findViewById(R.id.downloadSetting04);
		downloadSettingTBtn04 = (ToggleButton) downloadSetting04Layout.findViewById(R.id.tbtnRigth);
		RelativeLayout downloadSettingInstallerLayout = (RelativeLayout) findViewById(R.id.downloadSettingInstaller);
		downloadSettingTBtnInstaller = (ToggleButton) downloadSettingInstallerLayout.findViewById(R.id.tbtnRigth);

        downloadSettingTBtn02.setOnClickListener(mOnClick);
        downloadSettingTBtn03.setOnClickListener(mOnClick);
        downloadSettingTBtn04.setOnClickListener(mOnClick);
        downloadSettingTBtnInstaller.setOnClickListener(mOnClick);
        
        // The seek bar has four stops; only onStopTrackingTouch saves anything, so programmatic
        // setProgress calls in initData change the display without writing settings.
        downloadSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                LogHelper.d("edison", "onProgressChanged");
                // snap to the nearest step: 0, 3, 5 or 8
                if (progress <= 1) {
                    seekBar.setProgress(0);
                } else if (progress > 1 && progress <= 4) {
                    seekBar.setProgress(3);
                } else if (progress > 4 && progress < 7) {
                    seekBar.setProgress(5);
                } else {
                    seekBar.setProgress(8);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogHelper.d("edison", "onStartTrackingTouch");
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the snapped stop to settings: 0 means WLAN only with limit 0; 3 gives
                // 10*1024*1024 = 10485760; 5 gives 52428800; 8 gives -1. initData uses the same
                // pairs in reverse. Any other progress would leave onlyWlan false and limit 0, but
                // snapping makes that unreachable.
                boolean onlyWlan = false;
                long limitValue = 0;
                switch(seekBar.getProgress()) {
                case 0:
                    onlyWlan = true;
                    break;
                case 3:
                    onlyWlan = false;
                    limitValue = 10*1024*1024;
                    break;
                case 5:
                    onlyWlan = false;
                    limitValue = 50*1024*1024;
                    break;
                case 8:
                    onlyWlan = false;
                    limitValue = -1;
                    break;
                }
                // Both values are written on every release, so switching from WLAN-only to a limit
                // also turns WLAN-only off.
                DownloadHelpers.setDownloadOnlyWlan(onlyWlan);
                DownloadHelpers.setDownloadLimitSite(limitValue);
                
                // The chosen limit in bytes (or -1) is attached to the tracked action.
                ContentValues contentValues = new ContentValues();
                contentValues.put("limitValue", limitValue);
                Tracer.userAction("changeDownloadSeekBar", curPageName, contentValues);
                changeFlag = true;
                LogHelper.d("edison", "onStopTrackingTouch limitValue:" + limitValue);
            }});
        RelativeLayout updateSetting01Layout = (RelativeLayout) findViewById(R.id.updateSetting01);
        updateSettingTBtn01 = (ToggleButton) updateSetting01Layout.findViewById(R.id.tbtnRigth);
        RelativeLayout pushSetting01Layout = (RelativeLayout) findViewById(R.id.pushSetting01);
        pushSettingTBtn = (ToggleButton) pushSetting01Layout.findViewById(R.id.tbtnRigth);
        updateSettingTBtn01.setOnClickListener(mOnClick);
        pushSettingTBtn.setOnClickListener(mOnClick);
        RelativeLayout cloudScanSetting01Layout = (RelativeLayout) findViewById(R.id.cloudScanSetting01);
        cloudScanSettingTBtn = (ToggleButton) cloudScanSetting01Layout.findViewById(R.id.tbtnRigth);
        cloudScanSettingTBtn.setOnClickListener(mOnClick);
        RelativeLayout cloudScanSetting02Layout = (RelativeLayout) findViewById(R.id.cloudScanSetting02);
        cloudScanSettingTBtn02 = (ToggleButton) cloudScanSetting02Layout.findViewById(R.id.tbtnRigth);
        cloudScanSettingTBtn02.setOnClickListener(mOnClick);

        // Rows other01 to other04 are plain tappable items (toggle hidden with -1). The
        // game-acceleration and traffic-logging rows are driven by their toggles, so only those
        // toggles get the listener.
        mOther01 = (RelativeLayout) findViewById(R.id.other01);
		mOther02 = (RelativeLayout) findViewById(R.id.other02);
		mOther03 = (RelativeLayout) findViewById(R.id.other03);
		mOther04 = (RelativeLayout) findViewById(R.id.other04);
		mOtherLogNetworkTraffic = (RelativeLayout) findViewById(R.id.other05);
        mOtherAccelerateGame = (RelativeLayout) findViewById(R.id.otherAccelerateGame);
		mOther01.setOnClickListener(mOnClick);
		mOther02.setOnClickListener(mOnClick);
		mOther03.setOnClickListener(mOnClick);
		mOther04.setOnClickListener(mOnClick);
		
	    RelativeLayout otherSettingTBtnAccelerateGame = (RelativeLayout)findViewById(R.id.otherAccelerateGame);
	    this.otherSettingTBtnAccelerateGame = (ToggleButton) otherSettingTBtnAccelerateGame.findViewById(R.id.tbtnRigth);
	    this.otherSettingTBtnAccelerateGame.setOnClickListener(mOnClick);
		
		RelativeLayout otherSettingTBtnLogNetworkTraffic = (RelativeLayout)findViewById(R.id.other05);
		this.otherSettingTBtnLogNetworkTraffic = (ToggleButton) otherSettingTBtnLogNetworkTraffic.findViewById(R.id.tbtnRigth);
		this.otherSettingTBtnLogNetworkTraffic.setOnClickListener(mOnClick);
	}

	/**
	 * One instance serves every control. onClick checks the view against each cached field in
	 * turn, so a field that is still null just never matches. Every click, matched or not, ends
	 * with Setting.commit and ImageUtil.checkLoadImage.
	 */
	class MyOnClickListener implements View.OnClickListener {
        public MyOnClickListener() {
        }

        @Override
        public void onClick(View v) {

            Context context = v.getContext();
		    // Disabled first so repeated taps cannot start the nickname flow twice while it is
		    // running.
		    if (v.equals(mAccount)) {
				Tracer.userAction("accountManager", curPageName);
				mAccount.setEnabled(false);
				changeNickname();
            } else if (v.equals(browseModeTBtn01)) {
                Tracer.userAction("browseModeTBtn01", curPageName);
                // Each branch checks one toggle, clears the other two and writes three booleans,
                // so exactly one browse-mode key is true after any click.
                browseModeTBtn01.setChecked(true);
                browseModeTBtn02.setChecked(false);
                browseModeTBtn03.setChecked(false);
                Setting.putBoolean("browsemode_common", true);
                Setting.putBoolean("browsemode_onlywlan", false);
                Setting.putBoolean("browsemode_noimage", false);
                changeFlag = true;
		    } else if (v.equals(browseModeTBtn02)) {
                Tracer.userAction("browseModeTBtn02", curPageName);
                browseModeTBtn01.setChecked(false);
                browseModeTBtn02.setChecked(true);
                browseModeTBtn03.setChecked(false);
                Setting.putBoolean("browsemode_common", false);
                Setting.putBoolean("browsemode_onlywlan", true);
                Setting.putBoolean("browsemode_noimage", false);
                changeFlag = true;
            } else if (v.equals(browseModeTBtn03)) {
                Tracer.userAction("browseModeTBtn03", curPageName);
                browseModeTBtn01.setChecked(false);
                browseModeTBtn02.setChecked(false);
                browseModeTBtn03.setChecked(true);
                Setting.putBoolean("browsemode_common", false);
                Setting.putBoolean("browsemode_onlywlan", false);
                Setting.putBoolean("browsemode_noimage", true);
                changeFlag = true;
			} else if(v.equals(brightnessModeTBtn01)){
				// A ToggleButton flips its checked state before calling onClick, so isChecked here
				// is the new state the user just chose. The same holds for every toggle branch
				// below.
				boolean isNightlyModeOn = brightnessModeTBtn01.isChecked();
				Setting.putBoolean("nightly_mode_on", isNightlyModeOn);
				if(isNightlyModeOn){
					Tracer.userAction("brightnessModeTBtn01", curPageName);
				}else{
					Tracer.userAction("cancelBrightnessModeTBtn01", curPageName);
				}
				LeAppStoreUtil.setBrightness(BaseSettingActivity.this, isNightlyModeOn);
				changeFlag = true;
            } else if (v.equals(downloadSettingTBtn02)) {
                boolean isAutoInstall = downloadSettingTBtn02.isChecked();
				if (isAutoInstall) {
					Tracer.userAction("downloadSettingTBtn02", curPageName);
				} else {
					Tracer.userAction("cancelDownloadSettingTBtn02", curPageName);
				}
				LogHelper.d(TAG, "downloadSettingTBtn02 clicked：" + isAutoInstall);
	            // Turning auto-install off also disables auto-uninstall, forces the dependent
	            // auto-update switch off and disabled, hides its row and stores auto_update_model
	            // as false.
	            if (!isAutoInstall) {
	                InstallHelper.setAutoInstallEnable(false);
					InstallHelper.setAutoUninstallEnable(false);
	                downloadSettingTBtn03.setChecked(false);
	                downloadSettingTBtn03.setEnabled(false);
	                downloadSetting03.setVisibility(View.GONE);
	                Setting.putBoolean("auto_update_model", false);
	            } else {
					// Turning it on does not store anything yet. The switch stays disabled until
					// doCheckInstallPermission finishes, and that check may switch it back off.
					downloadSettingTBtn02.setEnabled(false);
					doCheckInstallPermission(v.getContext());
				}
				changeFlag = true;
            } else if (v.equals(downloadSettingTBtn03)) {
                // Only reachable while the auto-update row is visible, which requires auto-install
                // to be on.
                Setting.putBoolean("auto_update_model", downloadSettingTBtn03.isChecked());
				if (downloadSettingTBtn03.isChecked()) {
					Tracer.userAction("downloadSettingTBtn03", curPageName);
				} else {
					Tracer.userAction("cancelDownloadSettingTBtn03", curPageName);
				}
				changeFlag = true;
            } else if (v.equals(downloadSettingTBtn04)) {
                InstallHelper.setAutoDeleteInstalledApk(downloadSettingTBtn04.isChecked());
				if (downloadSettingTBtn04.isChecked()) {
					Tracer.userAction("downloadSettingTBtn04", curPageName);
				} else {
					Tracer.userAction("cancelDownloadSettingTBtn04", curPageName);
				}
				changeFlag = true;
            } else if (v.equals(downloadSettingTBtnInstaller)) {
                // Stores the preferred-installer choice. doCheckInstallPermission reads it, and
                // when it is on, auto-install is allowed even without normal install permission.
                InstallHelper.setPerferGoogleInstaller(downloadSettingTBtnInstaller.isChecked());
				if (downloadSettingTBtnInstaller.isChecked()) {
					Tracer.userAction("downloadSettingTBtnInstaller", curPageName);
				} else {
					Tracer.userAction("cancelDownloadSettingTBtnInstaller", curPageName);
				}
				changeFlag = true;
            } else if (v.equals(updateSettingTBtn01)) {
                boolean statusUpdate = updateSettingTBtn01.isChecked();
                if (statusUpdate) {
					Tracer.userAction("updateSettingTBtn01", curPageName);
				} else {
					Tracer.userAction("cancelUpdateSettingTBtn01", curPageName);
				}
                Setting.putBoolean("update_notification", statusUpdate);
                changeFlag = true;
            } else if (v.equals(pushSettingTBtn)) {
                boolean statusUpdate = pushSettingTBtn.isChecked();
                if (statusUpdate) {
					Tracer.userAction("pushSettingTBtn", curPageName);
				} else {
					Tracer.userAction("cancelPushSettingTBtn", curPageName);
				}
                Setting.putBoolean("push_notification", statusUpdate);
                changeFlag = true;
			} else if (v.equals(cloudScanSettingTBtn)) {
                boolean isEnable = cloudScanSettingTBtn.isChecked();
				if (isEnable) {
					Tracer.userAction("cloudScanSettingTBtn", curPageName);
				} else {
					Tracer.userAction("cancelCloudScanSettingTBtn", curPageName);
				}
                Setting.putBoolean("auto_cloud_scan_setting", isEnable);
                changeFlag = true;
            } else if (v.equals(cloudScanSettingTBtn02)) {
                boolean isEnable = cloudScanSettingTBtn02.isChecked();
                if (isEnable) {
					Tracer.userAction("cloudScanSettingTBtn02", curPageName);
				} else {
					Tracer.userAction("cancelCloudScanSettingTBtn02", curPageName);
				}
                Setting.putBoolean("auto_cloud_scan_setting_when_install", isEnable);
                changeFlag = true;
            } else if (v.equals(mOther01)) {
            	Tracer.userAction("clearCache", curPageName);
                clearCache(context);

            } else if (v.equals(mOther02)) {
                // Each shortcut branch adds the isShortCut extra and stores isShortcut as true.
                // These branches do not set changeFlag, so creating shortcuts alone does not
                // trigger the back-press toast.
                Tracer.userAction("createMainShortcut", curPageName);
                Bundle extras = new Bundle();
                extras.putInt("isShortCut", 1);
                ShortCutUtil.addShortcut(
                        context,
                        context.getString(R.string.applaunch_name),
                        Loft.class.getName(), R.drawable.default_icon, true,
                        extras);
                Setting.putBoolean("isShortcut", true);
    		} else if (v.equals(mOther03)) {
                Tracer.userAction("createAppManageShortcut", curPageName);
                Bundle extras = new Bundle();
                extras.putInt("isShortCut", 1);
                // The app-management shortcut carries one more extra, LocalManage = 2, for the
                // launched container to read.
                extras.putInt("LocalManage", 2);
                ShortCutUtil.addShortcut(
                        context,
                        context.getString(R.string.appmanage_name),
                        LocalManageContainer.class.getName(),
                        R.drawable.appman_icon, true, extras);
                Setting.putBoolean("isShortcut", true);
            } else if (v.equals(mOther04)) {
                Tracer.userAction("createSearchShortcut", curPageName);
                Bundle extras = new Bundle();
                extras.putInt("isShortCut", 1);
                ShortCutUtil.addShortcut(
                        context,
                        context.getString(R.string.appsearch_name),
                        SearchActivity.class.getName(),
                        R.drawable.search_icon, false, extras);
                Setting.putBoolean("isShortcut", true);
 
            } else if (v.equals(otherSettingTBtnAccelerateGame)) {
            	boolean accelerateGameSwitch = otherSettingTBtnAccelerateGame.isChecked();
            	// The new switch state is written before the tracked action, which depends on the
            	// same isChecked value.
            	LeApp.setAccelerateGame(context, accelerateGameSwitch);
            	if (otherSettingTBtnAccelerateGame.isChecked()) {
    				Tracer.userAction("otherSettingAccelerateGame", curPageName);
    			} else {
    				Tracer.userAction("cancelOtherSettingAccelerateGame", curPageName);
    			}
    			changeFlag = true;
            } else if (v.equals(otherSettingTBtnLogNetworkTraffic)) {
                // The same action name is recorded whether logging is switched on or off.
                Tracer.userAction("setNetworkTrafficDataLog", curPageName);
                LeApp.setNetworkTrafficDataLog(context, otherSettingTBtnLogNetworkTraffic.isChecked());
                changeFlag = true;
            }
            // Commits after every click, including shortcut and cache rows that wrote nothing or
            // only isShortcut.
            Setting.commit();
            ImageUtil.checkLoadImage(context);
        }
    }

	/**
	 * A toast shows first. In the background it clears the database, the app cache directory, the
	 * .Lestore/pic folder on external storage and the download files, in that order. If any step
	 * throws, the later steps are skipped, the result is false and the failure toast shows.
	 */
	private void clearCache(final Context context) {
		new LeAsyncTask<String, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Toast.makeText(BaseSettingActivity.this, R.string.toast_begin_clear_cache, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				Boolean result;
				try {
					DBUtil.clearData(BaseSettingActivity.this);
					LocalManageTools.clearCache(new File(AppUtil.getCacheStorageDirectory(context)));
					LocalManageTools.clearCache(new File(Environment.getExternalStorageDirectory() + "/.Lestore/pic/"));
					DownloadHelpers.clearDownloadFiles(BaseSettingActivity.this);
					result = true;
				} catch (Exception e) {
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					Toast.makeText(BaseSettingActivity.this, R.string.toast_clear_cache_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BaseSettingActivity.this, R.string.toast_clear_cache_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("");
	}
	
	/**
	 * With no network, it re-enables the account row and stops. When not logged in, it starts
	 * login and calls itself again after 5000 ms, repeating the network and login checks until one
	 * of the other branches is taken. When logged in, it fetches the current nickname in the
	 * background and opens the edit dialog with it.
	 */
	public void changeNickname() {
		
		if (!Tool.isNetworkAvailable(this)) {
			mAccount.setEnabled(true);
			Toast.makeText(this, R.string.toast_load_nickname_fail_network, Toast.LENGTH_SHORT).show();
		} else if (!PsAuthenServiceL.checkLogin(this)) {
			// 如果没登录，执行登录
			LeApplication.login(this, null);

			// 延时后检查登录状态
			LeHandler.getInstance().postDelayed(new Runnable() {
				public void run() {
					changeNickname();
				}
			}, 5000);
		} else {
			new LeAsyncTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    Toast.makeText(BaseSettingActivity.this, R.string.toast_load_nickname, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected String doInBackground(String... params) {
                    // Stays null when the response reports failure or the request throws, and the
                    // dialog then opens with an empty field.
                    String oldNickName = null;
                    try {
                        CategoryDataProvidor5 categoryDataProvidor5 = new CategoryDataProvidor5();
                        GetNickNameRequest5.GetNickNameResponse5 getNickNameResponse5 = categoryDataProvidor5.getNickName5(BaseSettingActivity.this);
                        if (getNickNameResponse5.ismIsSuccess()) {
                            oldNickName = getNickNameResponse5.getNickName();
                            Setting.saveNickName(oldNickName);
                            LogHelper.d(TAG, "oldNickName:"+oldNickName);
                        } else {
                            LogHelper.e(TAG, "fail to get NickName");
                        }
                    } catch (Exception e) {
                    }
                    // A fetched nickname is also saved locally through Setting.saveNickName before
                    // the dialog opens.
                    return oldNickName;
                }

                @Override
                protected void onPostExecute(String oldNickName) {
                    super.onPostExecute(oldNickName);
                    remoteChangeNickName(oldNickName);
                }
            }.execute("");
		}
	}

   /**
    * Returns the literal "OK" when the nickname passes, otherwise a message string that the caller
    * shows as a toast. Null and empty get the no-nickname message. When
    * LocalManageTools.getChineseNum equals the string length, 2 to 10 characters are allowed;
    * otherwise 4 to 16. Example: a 3-character name passes if the count is 3 but fails if it is 0,
    * since 3 < 4.
    */
   final String checkNickName(String nickname) {
        String status = "OK";
        if (nickname == null) {
            status = getString(R.string.no_nickname);
        } else if (nickname.equals("")) {
            status = getString(R.string.no_nickname);
        } else {
            int nickLen = LocalManageTools.getChineseNum(nickname);

            if (nickLen == nickname.length()) {
                if (nickLen < 2 || nickLen > 10) {
                    status = getString(R.string.input_nickname);
                }
            } else {
                if (nickname.length() < 4 || nickname.length() > 16) {
                    status = getString(R.string.input_nickname);
                }
            }
        }
        return status;
    }

    /**
     * 远程的修改昵称
     * 
     * @param oldNickName
     *            老的昵称
     */
    final boolean remoteChangeNickName(final String oldNickName) {
        // 5秒后重新启用账号项
        LeHandler.getInstance().postDelayed(new Runnable() {
            // This timer, not the dialog result, re-enables the account row, so the row becomes
            // usable again 5 seconds after the dialog opens, whether or not the user has answered.
            @Override
            public void run() {
                mAccount.setEnabled(true);
            }
        }, 5000);
  
        // Pre-filled with the fetched nickname, with the cursor placed after its last character;
        // empty when the fetch failed.
        final EditText text = new EditText(this);
        if (TextUtils.isEmpty(oldNickName)) {
            text.setText("");
        } else {
            text.setText(oldNickName);
            text.setSelection(oldNickName.length());
        }	

        // Only the OK button does anything: it checks the network, validates with checkNickName
        // and then sends the update in the background. Cancel just closes the dialog. The method
        // returns false right after showing it.
        new AlertDialog.Builder(this).setTitle(R.string.nickname_set).setView(text)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (!Tool.isNetworkAvailable(BaseSettingActivity.this)) {
                            Toast.makeText(BaseSettingActivity.this, R.string.toast_set_nickname_fail_network,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Despite its name, this holds the validation status ("OK" or a
                            // message), not the nickname.
                            final String nickname = checkNickName(text.getText().toString());
                            if (!nickname.equals("OK")) {
                                Toast.makeText(BaseSettingActivity.this, nickname, Toast.LENGTH_SHORT).show();
                            } else {

                                new LeAsyncTask<String, Void, Boolean>() {
                                    // Starts as "fail", so if the update request throws,
                                    // onPostExecute shows the generic failure toast.
                                    String resultStatus = "fail";
                                    String nickname = "";

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        Toast.makeText(BaseSettingActivity.this, R.string.toast_setting_nickname,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        boolean hasPermission = true;
                                        try {
                                            // The field text is read again here, after validation,
                                            // and that value is what gets sent and later saved.
                                            nickname = text.getText().toString();
                                            CategoryDataProvidor5 categoryDataProvidor5 = new CategoryDataProvidor5();
                                            resultStatus = categoryDataProvidor5.updateNikeName5(BaseSettingActivity.this,
                                                    nickname).getStatus();

                                        } catch (Exception e) {
                                        }
                                        return hasPermission;
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean hasPermission) {
                                        super.onPostExecute(hasPermission);
                                        // "success" and "same" both save the nickname locally.
                                        // "exist" and "sensitive" each get their own toast, and
                                        // "fail" or any other status gets the failure toast.
                                        if ("success".equals(resultStatus) || "same".equals(resultStatus)) {
                                            Setting.saveNickName(nickname);
                                            Toast.makeText(BaseSettingActivity.this, R.string.toast_set_nickname_success,
                                                    Toast.LENGTH_SHORT).show();
                                        } else if ("fail".equals(resultStatus)) {
                                            Toast.makeText(BaseSettingActivity.this, R.string.toast_set_nickname_fail,
                                                    Toast.LENGTH_SHORT).show();
                                        } else if ("exist".equals(resultStatus)) {
                                            Toast.makeText(BaseSettingActivity.this, R.string.toast_set_nickname_used,
                                                    Toast.LENGTH_SHORT).show();
                                        } else if ("sensitive".equals(resultStatus)) {
                                            Toast.makeText(BaseSettingActivity.this, R.string.toast_set_nickname_invalid,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(BaseSettingActivity.this, R.string.toast_set_nickname_fail,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }.execute("");
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        return false;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResource());
		loadHead();
		loadContent();
		setOnClickListener();
		initData();
	}

	/**
	 * Overridable page name used for Tracer page tracking and LeApp.setCurrPageName in onResume
	 * and onPause.
	 */
	protected String getCurPageName() {
		return curPageName;
	}
	
	/**
	 * Stored through LeApp.setReferer and attached to the resume-page event in onResume.
	 */
	protected String getReferer() {
		return "magicplus://ptn/settings.do";
	}

	@Override
	protected void onPause() {
	    if(orignalNormal != browseModeTBtn01.isChecked() 
	            || orignalOnlyWlan != browseModeTBtn02.isChecked()
                || orignalNoImage != browseModeTBtn03.isChecked()) {
	        sendBroadcast(new Intent(ACTION_ViEWMODEL_CHANGED));
	    }
	    LeApp.getBusiness2Handler().post(new Runnable(){
            @Override
            public void run() {
                downloadSettingTBtn02.setEnabled(true);
                doCheckInstallPermission(BaseSettingActivity.this);
            }
        });
		Tracer.pausePage(getCurPageName());
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// changeFlag is never cleared, so one change made at any time during this activity's life
		// is enough for the toast.
		if(changeFlag) {
			Toast.makeText(BaseSettingActivity.this, R.string.toast_set_success, Toast.LENGTH_SHORT).show();
		}
		super.onBackPressed();
	}

	@Override
    protected void onResume() {
		LeAppStoreUtil.setBrightness(this);
    	refresh();
        LeApp.setReferer(getReferer());
    	LeApp.setCurrPageName(getCurPageName());
		ContentValues values = new ContentValues();
		values.put("referer", getReferer());
		Tracer.resumePage(getCurPageName(), values);

        super.onResume();
    }    
    
    /**
     * When external storage is mounted, it shows the auto-delete and download-location rows and
     * puts the public folder path in the location row's subtitle; otherwise it hides both. The
     * traffic-logging row also needs mounted storage, plus either the option being offered or
     * logging already being on.
     */
    void refresh() {

		boolean sdcardok = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
    	if(sdcardok){
			downloadSetting04.setVisibility(View.VISIBLE);
			downloadLocal.setVisibility(View.VISIBLE);
			String path = AppUtil.getPublicFolderFullPath();
			setItemView(
					downloadLocal,
					getString(R.string.download_file_local_title),
					path, -1);	
    	}else{
			downloadSetting04.setVisibility(View.GONE);
			downloadLocal.setVisibility(View.GONE);
    	}

		if (sdcardok &&
			(LeApp.showLogNetworkTrafficOption() || LeApp.isLogNetworkTrafficData(this))) {
			mOtherLogNetworkTraffic.setVisibility(View.VISIBLE);
		} else {
			mOtherLogNetworkTraffic.setVisibility(View.GONE);
		}
    }
    
	/**
	 * Reads every stored value, copies it into the toggles and seek bar, takes the browse-mode
	 * snapshot, then writes most values back and commits, which stores defaults for keys that were
	 * never set, e.g. browsemode_common becomes true on first run. In WLAN-only mode the download
	 * limit is reset to its default and the shown limit stays 0.
	 */
	public void initData() {

		boolean browseModeBoolCommon = Setting.getBoolean("browsemode_common", true);
		boolean browseModeBoolOnlyWlan = Setting.getBoolean("browsemode_onlywlan", false);
		boolean browseModeBoolNoImage = Setting.getBoolean("browsemode_noimage", false);
        boolean downloadOnlyWLAN = LeAppStoreUtil.isDownloadOnlyWLAN();
        long limitValue = 0;
        if (downloadOnlyWLAN) {
            DownloadHelpers.setDownloadLimitSiteDefault();
        } else {
            limitValue = LeAppStoreUtil.getDownloadLimitSize();
        }
		boolean autoInstallBool = InstallHelper.isEnableAutoInstall();
		boolean AutoUninstallBool = InstallHelper.isAutoUninstallEnable();
		boolean downloadSetting03Bool = Setting.getBoolean("auto_update_model", false);
		boolean updateSettingBool = Setting.getBoolean("update_notification", true);
		boolean pushSettingBool = Setting.getBoolean("push_notification", true);
		
		boolean caScanSettingBoolean = LeAppStoreUtil.isAutoCloudScanLocalApps();
        boolean caScanSetting02Boolean = LeAppStoreUtil.isAutoCloudScanInstalledApp();
        
        boolean nightlyMode = Setting.getBoolean("nightly_mode_on", false);

		orignalNormal = browseModeBoolCommon;
		orignalOnlyWlan = browseModeBoolOnlyWlan;
        orignalNoImage = browseModeBoolNoImage;
		
		browseModeTBtn01.setChecked(browseModeBoolCommon);
		browseModeTBtn02.setChecked(browseModeBoolOnlyWlan);
		browseModeTBtn03.setChecked(browseModeBoolNoImage);

        // Reverse of the seek bar mapping: 0 gives progress 0, 10485760 gives 3, 52428800 gives 5,
        // -1 gives 8. Any other limit, e.g. 20*1024*1024, falls back to progress 3.
        if (downloadOnlyWLAN) {
            downloadSeekBar.setProgress(0);
        } else {
            long mLimitValue = limitValue;
            int progress = 0;
            if (limitValue == 0) {
                progress = 0;
            } else if (mLimitValue == 10*1024*1024) {
                progress = 3;
            } else if (mLimitValue == 50*1024*1024) {
                progress = 5;
            } else if (mLimitValue == -1) {
                progress = 8;
            } else {
                progress = 3;
            }
            
            downloadSeekBar.setProgress(progress);
            LogHelper.d("edison", "initData get limitValue:" + progress);
        }
		// The auto-update switch is enabled and its row shown only while auto-install is on, the
		// same rule the click listener and doCheckInstallPermission apply.
		downloadSettingTBtn02.setChecked(autoInstallBool);
		downloadSettingTBtn03.setChecked(downloadSetting03Bool);
		downloadSettingTBtn03.setEnabled(autoInstallBool);
		downloadSetting03.setVisibility(autoInstallBool ? View.VISIBLE : View.GONE);
		boolean downloadSetting04Bool = InstallHelper.isAutoDeleteInstalledApk();
		downloadSettingTBtn04.setChecked(downloadSetting04Bool);
		boolean prefGoogleInstallerBool = InstallHelper.isPerferGoogleInstaller();
		downloadSettingTBtnInstaller.setChecked(prefGoogleInstallerBool);

		updateSettingTBtn01.setChecked(updateSettingBool);
		pushSettingTBtn.setChecked(pushSettingBool);
        cloudScanSettingTBtn.setChecked(caScanSettingBoolean);
        cloudScanSettingTBtn02.setChecked(caScanSetting02Boolean);
        
        brightnessModeTBtn01.setChecked(nightlyMode);
		otherSettingTBtnAccelerateGame.setChecked(LeApp.isAccelerateGameEnable(this));
		otherSettingTBtnLogNetworkTraffic.setChecked(LeApp.isLogNetworkTrafficData(this));
		
		// Auto-delete, preferred installer, cloud scan, push, game acceleration and traffic
		// logging are only read here, not written back.
		Setting.putBoolean("browsemode_common", browseModeBoolCommon);
		Setting.putBoolean("browsemode_onlywlan",browseModeBoolOnlyWlan);
        Setting.putBoolean("browsemode_noimage", browseModeBoolNoImage);
        DownloadHelpers.setDownloadOnlyWlan(downloadOnlyWLAN);
		InstallHelper.setAutoInstallEnable(autoInstallBool);
		InstallHelper.setAutoUninstallEnable(AutoUninstallBool);
		Setting.putBoolean("auto_update_model", downloadSetting03Bool);
		Setting.putBoolean("update_notification", updateSettingBool);
		
		Setting.putBoolean("nightly_mode_on", nightlyMode);
		Setting.commit();
	}

	
    /**
     * Decides whether a checked auto-install switch may stay on. It fails only when the switch is
     * checked, normal install permission is missing and the preferred installer is off; then it
     * turns off auto-install and auto-uninstall in the background. An unchecked switch always
     * passes, and afterwards the switch is just re-enabled.
     */
    public void doCheckInstallPermission(final Context context) {

		new LeAsyncTask<String, Void, Boolean>() {
			// Result shared between the two callbacks; onPostExecute reads this field rather than
			// its result parameter, and both hold the same value.
			boolean checkPermission = false;
			@Override
			protected Boolean doInBackground(String... params) {
				if(downloadSettingTBtn02.isChecked()
						&& !SilentInstallAssistant.getInstance(context).hasNormalInstallPermission()
						&& !InstallHelper.isPerferGoogleInstaller()) {
					checkPermission = false;
	                InstallHelper.setAutoInstallEnable(false);
					InstallHelper.setAutoUninstallEnable(false);
				} else {
					checkPermission = true;
				}
				return checkPermission;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Always re-enables the switch that was disabled while the check ran. On failure
				// it clears and disables the auto-update child and hides its row, as a manual
				// uncheck does, but it does not write InstallHelper again; that already happened
				// in doInBackground. A checked switch that passes is kept on and shows the child.
				super.onPostExecute(result);
				downloadSettingTBtn02.setEnabled(true);
				if(!checkPermission) {
	                downloadSettingTBtn02.setChecked(false);
	                downloadSettingTBtn03.setChecked(false);
	                downloadSettingTBtn03.setEnabled(false);
	                Setting.putBoolean("auto_update_model", false);
	                downloadSetting03.setVisibility(View.GONE);
				} else if (downloadSettingTBtn02.isChecked()) {
					InstallHelper.setAutoInstallEnable(true);
					downloadSettingTBtn03.setEnabled(true);
					downloadSetting03.setVisibility(View.VISIBLE);
				}
			}

		}.execute("");

	}

}
