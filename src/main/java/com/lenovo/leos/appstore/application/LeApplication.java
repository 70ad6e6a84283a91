/*
 * Runs as the application object of every process in this package and sets each one up by process
 * name in onCreate. Its static block copies this app's resource ids into CommonRes, and the
 * AppInterface methods give shared code the concrete activity classes and a few runtime answers.
 * The main process gets the fullest setup: the download and install listeners, images, an init
 * thread and several broadcast receivers. Other named processes get smaller setups.
 * NetworkChangeReceiver watches connectivity in each process except the loading one and, in the
 * main process only, shows a network error dialog. onTerminate unregisters the receivers that
 * match the current process.
 */
package com.lenovo.leos.appstore.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.LocalManageContainer;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.MePlusReceiver;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.AboutMeActivity;
import com.lenovo.leos.appstore.activities.AppDetailAcitivity;
import com.lenovo.leos.appstore.activities.AppStoreFeedBackActivity;
import com.lenovo.leos.appstore.activities.CommentReplyActivity;
import com.lenovo.leos.appstore.activities.FeedbackActivityNew;
import com.lenovo.leos.appstore.activities.GroupSingleListActivity;
import com.lenovo.leos.appstore.activities.GuessLikeActivity;
import com.lenovo.leos.appstore.activities.HelpActivity;
import com.lenovo.leos.appstore.activities.LeWebActionActivity;
import com.lenovo.leos.appstore.activities.NotifyHelperActivity;
import com.lenovo.leos.appstore.activities.NotifySelfUpdateActivity;
import com.lenovo.leos.appstore.activities.SearchActivity;
import com.lenovo.leos.appstore.activities.SettingActivity;
import com.lenovo.leos.appstore.activities.SignatureErrorActivity;
import com.lenovo.leos.appstore.activities.view.LeNetworkErrorDialog;
import com.lenovo.leos.appstore.activities.virus.CloudScanActivity;
import com.lenovo.leos.appstore.badboy.BadboyReceiver;
import com.lenovo.leos.appstore.common.CommonRes;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.download.BtnStatus;
import com.lenovo.leos.appstore.download.DownloadActionReceiver;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.entry.AppStoreNetworkReceiver;
import com.lenovo.leos.appstore.entry.DownloadInstallApplication;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.install.InstallActionReceiver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.services.AppStoreIntentService;
import com.lenovo.leos.appstore.ui.Loft;
import com.lenovo.leos.appstore.update.UpdateUtil;
import com.lenovo.leos.appstore.utils.AppInterface;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.AppstoreUpdateUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.SysProp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.lcapackageinstaller.LcaInstallerReceiver;
import com.lenovo.leos.net.NetworkHttpRequest;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL;
import com.lenovo.lsf.push.receiver.PushReceiver;

import java.util.Iterator;
import java.util.List;

public class LeApplication extends Application implements AppInterface {

	static String TAG = "LeApp";
	
	/**
	 * Process names that onCreate, onTerminate and isAnyWorkGoing compare with curProcessName to
	 * choose what each process sets up or checks.
	 */
	static final String kRemoteProcessName = "com.lenovo.leos.appstore:remote";
	static final String kBadboyProcessName = "com.goodboy";
	static final String kLoadingProcessName = "com.lenovo.leos.appstore:loading";
	static final String kWallPaperProcessName = "com.lenovo.leos.appstore:wallpaper";
	static final String kPushProcessName = "com.lenovo.leos.appstore:PushService";
	static final String kLsfProcessName = "com.lenovo.lsf";
	static final String kMainProcessName = "com.lenovo.leos.appstore";
	
	/** 激活Activity状态的广播 */
	private static final String ACTION_ACTIVITY_SWITCH = "com.lenovo.safecenter.activityswitch";
	/** 移动网络打开、关闭广播 */
	private static final String ACTION_NETWORK_CHANGE = "android.intent.action.ANY_DATA_STATE";

	// Hand the app's resource ids to the shared common library
	static {
		CommonRes.id.appdetail_gallery = R.id.appdetail_gallery;
		CommonRes.id.full_screen_image = R.id.full_screen_image;
		CommonRes.id.login_hintText = R.id.login_hintText;
		CommonRes.id.page_loading = R.id.page_loading;
		CommonRes.id.down_info = R.id.down_info;
		CommonRes.id.tip_text = R.id.tip_text;
		CommonRes.id.icon = R.id.icon;
		CommonRes.id.guess = R.id.guess;
		CommonRes.id.btnLogin = R.id.btnLogin;
		CommonRes.id.btnShareSelf = R.id.btnShareSelf;
		CommonRes.id.btnResponse = R.id.btnResponse;
		CommonRes.id.btnSetting = R.id.btnSetting;
		CommonRes.id.btnCheckUpdate = R.id.btnCheckUpdate;
		CommonRes.id.btnHelp = R.id.btnHelp;
		CommonRes.id.btnAbout = R.id.btnAbout;
		CommonRes.id.btnConnectPc = R.id.btnConnectPc;
		CommonRes.anim.image_alpha = R.anim.image_alpha;
		CommonRes.layout.login_hint = R.layout.login_hint;
		CommonRes.layout.notification = R.layout.notification;
		CommonRes.layout.confirm_dialog = R.layout.confirm_dialog;
		CommonRes.layout.localmanage_null = R.layout.localmanage_null;
		CommonRes.layout.list_loading = R.layout.list_loading;
		CommonRes.layout.setting_window = R.layout.setting_window;
		CommonRes.drawable.no_image = R.drawable.no_image;
		CommonRes.drawable.click_to_display = R.drawable.click_to_display;
		CommonRes.drawable.default_app_icon = R.drawable.default_app_icon;
		CommonRes.drawable.default_icon = R.drawable.default_icon;
		CommonRes.drawable.xiao_bian_app_background = R.drawable.xiao_bian_app_background;
		CommonRes.drawable.app_detail_bottom_menu_share = R.drawable.app_detail_bottom_menu_share;
		CommonRes.drawable.detail_rate_bar_selected = R.drawable.detail_rate_bar_selected;
		CommonRes.drawable.detail_rate_bar_unselect = R.drawable.detail_rate_bar_unselect;
		CommonRes.drawable.list_pause = R.drawable.list_pause;
		CommonRes.drawable.list_continue = R.drawable.list_continue;
		CommonRes.drawable.list_delete = R.drawable.list_delete;
		CommonRes.drawable.list_download = R.drawable.list_download;
		CommonRes.drawable.list_install = R.drawable.list_install;
		CommonRes.drawable.list_perform = R.drawable.list_perform;
		CommonRes.drawable.list_update = R.drawable.list_update;
		CommonRes.drawable.list_uninstall = R.drawable.list_uninstall;
		CommonRes.drawable.detail_pause = R.drawable.list_pause;
		CommonRes.drawable.detail_continue = R.drawable.list_continue;
		CommonRes.drawable.detail_delete = R.drawable.list_delete;
		CommonRes.drawable.detail_download = R.drawable.detail_download;
		CommonRes.drawable.detail_install = R.drawable.detail_install;
		CommonRes.drawable.detail_perform = R.drawable.detail_perform;
		CommonRes.drawable.detail_update = R.drawable.detail_update;
		CommonRes.drawable.notification_downloading = R.drawable.notification_downloading;
		CommonRes.drawable.notification_icon = R.drawable.notification_icon;
		CommonRes.drawable.notification_info = R.drawable.notification_info;
		CommonRes.drawable.notification_pause = R.drawable.notification_pause;
		CommonRes.drawable.notification_run = R.drawable.notification_run;
		CommonRes.drawable.notification_self = R.drawable.notification_self;
		CommonRes.drawable.notification_self2 = R.drawable.notification_self2;
		CommonRes.drawable.notification_success = R.drawable.notification_success;
		CommonRes.drawable.notification_update = R.drawable.notification_update;
		CommonRes.drawable.notification_usb = R.drawable.usb_notification;
		CommonRes.drawable.notification_danger = R.drawable.notification_danger;
		CommonRes.drawable.notification_boon = R.drawable.notification_boon;
		CommonRes.drawable.localmanage_null_collection = R.drawable.localmanage_null_collection;
		CommonRes.drawable.localmanage_null_canupdate = R.drawable.localmanage_null_canupdate;
		CommonRes.drawable.localmanage_null_download = R.drawable.localmanage_null_download;
		CommonRes.drawable.localmanage_null_search = R.drawable.localmanage_null_search;
		CommonRes.drawable.default_app_icon_big = R.drawable.default_app_icon_big;
		CommonRes.drawable.ic_launcher = R.drawable.ic_launcher;
		CommonRes.dimen.free_app_item_height = R.dimen.free_app_item_height;
	}

	/**
	 * Set by initCurProcessParam. It stays null if no running process has this pid, and then none
	 * of the process-name comparisons match.
	 */
	private String curProcessName = null;
    private BroadcastReceiver mNetworkReceiver = null;
    private BroadcastReceiver mActivityReceiver = null;
    private BroadcastReceiver mAppLaunchMonitorTriggerReceiver = null;
    private BroadcastReceiver mAppstoreReceiver = null;
    private BroadcastReceiver mPushReceiver = null;
    private BroadcastReceiver mMePlusReceiver = null;
    private BroadcastReceiver mBadboyReceiver = null;
    
    /**
     * Set when this application object is created and never changed here.
     * AppLaunchMonitorTriggerReceiver measures its 60 second gap from it.
     */
    long appLaunchMonitorTriggerTick = SystemClock.elapsedRealtime();
	
    public static void hideSoftInput(View v) {
		// Uses the view's window token, so the view must be attached to a window for the keyboard
		// to be hidden.
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Finds this process's name by matching its pid against the running process list. onCreate
	 * must call this before any getCurProcessName check.
	 */
	private void initCurProcessParam() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
		
		final int pid = android.os.Process.myPid();
		
		for (ActivityManager.RunningAppProcessInfo info : apps) {
			if ( info.pid == pid )
				curProcessName = info.processName;
		}
	}
    
	@SuppressWarnings("deprecation")
	private static void initResource( Context ctx )
	{
		// Reads the pixel size of best_app_item_height into Res. If the lookup throws, it falls
		// back to 192.
		try {
			Res.integer.BestItemHeight = 
					ctx.getResources().getDimensionPixelSize(R.dimen.best_app_item_height);
		} catch(Exception e) {
			LogHelper.w(TAG, "", e);
			Res.integer.BestItemHeight = 192;
		}
		
	}
	
	// 用户登录
	public static void login(final Context context, final Runnable callback) {
		String baseurl = "appstore.example";
		
		AccountManager.getInstance().login(context, baseurl, new PsAuthenServiceL.OnAuthenListener() {
			@Override
			public void onFinished(boolean isValidate, String username) {
				// The callback runs only on a successful login. An Activity context runs it on its
				// UI thread. Any other context posts it through a Handler bound to the looper of
				// the thread that calls onFinished.
				if (isValidate && callback != null) {
					if(context instanceof Activity) {
						((Activity)context).runOnUiThread(callback);
					}
					else
						new Handler().post(callback);
				}
			}
		});
	}
	
	public static void loginSettingWindow(final Context context, final View v) {
		String baseurl = "appstore.example";
		
		AccountManager.getInstance().login(context, baseurl, new PsAuthenServiceL.OnAuthenListener() {
			@Override
			public void onFinished(boolean isLoginSucc, String userName) {
				// On success, SettingActivity.setResponseOpt runs on LeHandler after 500 ms. A
				// failure shows a toast after the same delay, unless userName is "cancel", in
				// which case nothing is shown.
				if (isLoginSucc) {
					LeHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	SettingActivity.setResponseOpt(v);
                        }
                    }, 500);
				}
				else if(!"cancel".equals(userName)) {
					LeHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	Toast.makeText(context, R.string.login_failed_msg, Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
				}
			}
		});
	}
	
    /**
     * Main process only. This registers the receivers that onTerminate unregisters through
     * mAppstoreReceiver and mMePlusReceiver.
     */
    private void registerCommonReceiver(Context ctx)
    { 	  	
      	mAppstoreReceiver = new AppStoreNetworkReceiver();
      	IntentFilter filter = new IntentFilter();
      	filter.addAction(Intent.ACTION_USER_PRESENT);
      	// Maximum priority, so this receiver is offered USER_PRESENT before lower-priority
      	// receivers.
      	filter.setPriority(Integer.MAX_VALUE);
      	ctx.registerReceiver(mAppstoreReceiver, filter);

      	mMePlusReceiver = new MePlusReceiver();
      	filter = new IntentFilter();
      	filter.addAction("android.hardware.usb.action.USB_STATE");
      	ctx.registerReceiver(mMePlusReceiver, filter);
    }

	@Override
	public Class<AboutMeActivity> getAboutMeActivityClass() {
		return AboutMeActivity.class;
	}

	@Override
	public Class<AppDetailAcitivity> getAppDetailAcitivityClass() {
		return AppDetailAcitivity.class;
	}

	@Override
	public Class<CommentReplyActivity> getCommentReplyActivityClass() {
		return CommentReplyActivity.class;
	}
	
	@Override
	public Class<FeedbackActivityNew> getFeedbackActivityNewClass() {
		return FeedbackActivityNew.class;
	}
	
	@Override
	public int getGlobalDrawableCachePoolSize() {
		
		long memory_total;
		
		// On API 16 and above, totalMem in bytes is shifted right by 10 to get kilobytes. Older
		// versions read the total from Util.getTotalMem instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			ActivityManager af = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			af.getMemoryInfo(mi);
			 memory_total = mi.totalMem>>10;
		} else {
			memory_total = Util.convertLong(Util.getTotalMem());
		}
		
		// 1024 * 512 kilobytes is 512 MB. For example, a device with 1 GiB gives 1073741824 >> 10
		// = 1048576, which is above 524288, so API 14 and above get 120 entries. Smaller devices
		// or older APIs get 60.
		if (memory_total > 1024 * 512 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return 120;
		}
		return 60;
	}

	@Override
	public Class<GroupSingleListActivity> getGroupSingleListActivityClass() {
		return GroupSingleListActivity.class;
	}

	@Override
	public Class<GuessLikeActivity> getGuessLikeActivityClass() {
		return GuessLikeActivity.class;
	}

	@Override
	public Class<HelpActivity> getHelpActivityClass() {
		return HelpActivity.class;
	}

	@Override
	public View getListLoadingView(Activity context) {
		View ret = ListLoadingView.getLoadingView(context);
		ret.setBackgroundResource(R.drawable.free_app_item_background);
		return ret;
	}

	@Override
	public Class<LocalManageContainer> getLocalManageContainerClass() {
		return LocalManageContainer.class;
	}

	@Override
	public Class<Loft> getLoftActivityClass() {
		return Loft.class;
	}

	@Override
	public Class<Main> getMainActivityClass() {
		return Main.class;
	}

	@Override
	public Class<NotifyHelperActivity> getNotifyHelperActivityClass() {
		return NotifyHelperActivity.class;
	}

	@Override
	public Class<NotifySelfUpdateActivity> getNotifySelfUpdateActivityClass() {
		return NotifySelfUpdateActivity.class;
	}

	@Override
	public Class<SettingActivity> getSettingActivityClass() {
		return SettingActivity.class;
	}

	@Override
	public Class<LeWebActionActivity> getLeWebActionActivityClass() {
		return LeWebActionActivity.class;
	}

	@Override
	public boolean isInLocalManager() {
		return LocalManageContainer.isInLocalManager;
	}
	
	@Override
	public boolean isAnyWorkGoing() {

		LogHelper.i(TAG, "checkWork(" + curProcessName);

		if (!kMainProcessName.equals(curProcessName))
			return false;

		int businessCount = Util.getBusinessCount();

		if (businessCount > 0)
			return true;

		for (AppStatusBean appStatusBean : DataModel.getAppStatusBeanList()) {
			int appState = appStatusBean.getIntStatus();

			if (appState == BtnStatus.STATE_PREPAREING
					|| appState == BtnStatus.STATE_INSTALLING
					|| appState == BtnStatus.STATE_DOWNLOADING)
				return true;
		}

		int downloadOngoingCount = DownloadHelpers.getOnGoingCount(this);

		LogHelper.i(TAG, "checkWork(" + curProcessName + ", businessCount="
				+ businessCount + ", downloadOngoingCount="
				+ downloadOngoingCount);

		if (downloadOngoingCount > 0)
			return true;

		ActivityManager activityManager = null;

		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		if (activityManager == null)
			return false;

		String leosPkgName = this.getPackageName();
		// Scans up to 100 tasks. A task counts only if the class name of its base activity starts
		// with this package name.
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager
				.getRunningTasks(100);

		for (ActivityManager.RunningTaskInfo task : runningTasks) {
			if (task.baseActivity == null)
				continue;

			String pkgName = task.baseActivity.getClassName();

			if (!pkgName.startsWith(leosPkgName))
				continue;

			LogHelper.i(TAG, "checkWork(runningTask: " + pkgName + ", running:"
					+ task.numRunning);

			// A matching task with running activities calls LeApp.signKillOff before reporting
			// work.
			if (task.numRunning > 0) {
				LeApp.signKillOff();
				return true;
			}
		}

		return false;
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
	/**
	 * A bit set shared across the process. Flags are only ever added by OR, never cleared, so
	 * adding 1 and then 4 leaves 5.
	 */
	private static int curFlag = 0;

	@Override
	public int getApplicationFlag() {
		return curFlag;
	}

	@Override
	public int addApplicationFlag(int appFlag) {
		curFlag = curFlag | appFlag;
		return curFlag;
	}

	@Override
	public void onLowMemory() {
		// When isAppStoreExist is true, low memory is passed straight to the framework. Otherwise
		// flag bit 1 is recorded first.
		if (LeAppStoreUtil.isAppStoreExist(this)) {
			super.onLowMemory();
			return;   
		}

		addApplicationFlag(1);
		LogHelper.d(TAG, "onLowMemory(" + curProcessName);
		super.onLowMemory();
	}

	
	@Override
	public void onCreate() {
		super.onCreate();

		// When isAppStoreExist is true, nothing below runs, so no receivers are registered.
		// onTerminate returns early on the same check.
		if (LeAppStoreUtil.isAppStoreExist(this))
			return;

        // Debug mode follows the FLAG_DEBUGGABLE bit of the installed application info.
        LeApp.setDebug((getApplicationInfo().flags &ApplicationInfo.FLAG_DEBUGGABLE) != 0);

		LogHelper.i(TAG, "onCreate(uid: " + android.os.Process.myUid() + ", pid:" + android.os.Process.myPid() + ", tid:" + android.os.Process.myTid() );
		// The process name must be known before any of the branches below.
		initCurProcessParam();
		LogHelper.i(TAG, "onCreate(procName : " + getCurProcessName() + " @" + Tracer.getTick());

		AmsSession.initAms0(getApplicationContext());

		// The loading process only gets Setting.init0 and skips everything else, including the
		// network receiver.
		if(kLoadingProcessName.equals(getCurProcessName())) {
			Setting.init0(this, "preferences");
		} else {
			
	        Setting.init(this, "preferences");

	        Tracer.init(getApplicationContext());

	        NetworkHttpRequest.initChid(this);

			NetworkHttpRequest.checkNetworkType(this);

			boolean fullInit = false;
            // fullInit is true only here. It tells NetworkChangeReceiver to drive the network
            // error dialog, which other processes never show.
            if (kMainProcessName.equals(getCurProcessName())) {
            	fullInit = true;

                AppUtil.init(this, DownloadInstallApplication.getInstance());
                LeApp.init(this, this, kMainProcessName);

                AppUtil.setExternalSilentInstallerEnable(false);
                
                DownloadActionReceiver.registDownloadActionListener(this);
				InstallActionReceiver.registInstallActionListener(this);

				ImageUtil.initDrawables(this);
				initResource( this );
				// ApplicationInitThread runs its startup work off the main thread, after the
				// resources above are set.
				new ApplicationInitThread(this).start();

				mActivityReceiver = new ActivityChangeReceiver(getApplicationContext());
				IntentFilter intentfilter = new IntentFilter(ACTION_ACTIVITY_SWITCH);
				registerReceiver(mActivityReceiver, intentfilter);
				
				registerCommonReceiver(this);
				
				LcaInstallerReceiver.registReceiver(this);
			
            }
            else if (kWallPaperProcessName.equals(getCurProcessName())) {
                AppUtil.setApp(DownloadInstallApplication.getInstance());
                LeApp.init(this, this, kMainProcessName);
                ImageUtil.initDrawables(this);
            }
            else if (kBadboyProcessName.equals(getCurProcessName())) {
                AppUtil.setApp(DownloadInstallApplication.getInstance());
                LeApp.init(this, this, kMainProcessName);
          	
                mBadboyReceiver = new BadboyReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(mBadboyReceiver, intentFilter);
 
            } 
            else if (kPushProcessName.equals(getCurProcessName())) {
                AppUtil.setApp(DownloadInstallApplication.getInstance());
                LeApp.setApp(this);
                LeApp.setContext(this);
        		
                mPushReceiver = new PushReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(mPushReceiver, intentFilter);
                
                intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                registerReceiver(mPushReceiver, intentFilter);
            } 
            else {
                AppUtil.setApp(DownloadInstallApplication.getInstance());
                LeApp.setApp(this);
                LeApp.setContext(this);
            }

        	// Created on this thread, so the receiver's Handler is bound to the main looper.
        	mNetworkReceiver = new NetworkChangeReceiver(getApplicationContext(), fullInit);
        	IntentFilter filter = new IntentFilter();
        	filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        	filter.addAction(ACTION_NETWORK_CHANGE);
        	registerReceiver(mNetworkReceiver, filter);
       	    
        	// Every process except remote, among those that reach here, starts the launch monitor
        	// service and listens for connectivity and unlock events to trigger it again.
        	if ( !kRemoteProcessName.equals(getCurProcessName()) ) {
        		startAppLaunchMonitorService();
        		//
        		//监听链接、登录
        		//
        		mAppLaunchMonitorTriggerReceiver = new AppLaunchMonitorTriggerReceiver();
        		filter = new IntentFilter();
        		filter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
        		filter.addAction( Intent.ACTION_USER_PRESENT );
        		filter.setPriority(Integer.MAX_VALUE);
        		registerReceiver(mAppLaunchMonitorTriggerReceiver, filter);
        	}

			LogHelper.i(TAG, "onCreate(" + curProcessName + ") end: " + Tracer.getTick() );
		}
	}
	
	/**
	 * Sends the launch-monitor schedule action. When background data is enabled, it also asks
	 * AppStoreIntentService to fetch the monitored apps. A failure to start either service is
	 * logged, not thrown.
	 */
	void startAppLaunchMonitorService() {
		try {
			Intent intent = new Intent("action_magicplus_schedule_monit_app_lanuch");
			startService(intent);

			if (SysProp.isBgDataEnable(this)) {
				intent = new Intent(this, AppStoreIntentService.class);
				intent.setAction("action_fetch_monit_lanuch_apps");
				startService(intent);
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "startService:action_fetch_monit_lanuch_apps", e);
		}
		
	}
	
	private class AppLaunchMonitorTriggerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts that arrive less than 60 * 1000 ms after appLaunchMonitorTriggerTick are
			// ignored. Because the tick is not updated here, every later broadcast starts the
			// service.
			if  ( SystemClock.elapsedRealtime() - appLaunchMonitorTriggerTick >= 60 * 1000L )	{
				startAppLaunchMonitorService();
			}
		}
	}

	@Override
	public void onTerminate() {
		if (LeAppStoreUtil.isAppStoreExist(this))
			return;

		// The unregister calls mirror onCreate's branches, so each receiver is removed only in the
		// process that registered it.
		if (mNetworkReceiver != null)
			unregisterReceiver(mNetworkReceiver);

		if ( kMainProcessName.equals(getCurProcessName()) ) {
			if (mActivityReceiver != null)
				unregisterReceiver(mActivityReceiver);

			if (mAppstoreReceiver != null) {
				unregisterReceiver(mAppstoreReceiver);
			}
			
			if (mMePlusReceiver != null) {
				unregisterReceiver(mMePlusReceiver);
			}
			
			LcaInstallerReceiver.unregistReceiver(this);
			
		}
		
		if(!kRemoteProcessName.equals(getCurProcessName()) && mAppLaunchMonitorTriggerReceiver != null)
			unregisterReceiver(mAppLaunchMonitorTriggerReceiver);
		
		if ( kPushProcessName.equals(getCurProcessName()) && mPushReceiver != null )
			unregisterReceiver(mPushReceiver);

		if ( kBadboyProcessName.equals(getCurProcessName()) && mBadboyReceiver != null )
			unregisterReceiver(mBadboyReceiver);

		Tracer.shutdown();
		LogHelper.i(TAG, "onTerminate(" + curProcessName + ") end: " + android.os.Process.getElapsedCpuTime());

		super.onTerminate();
	}
	
	/**
	 * Main process only. When the activity-switch broadcast names a package other than this one,
	 * it posts a debug notification with id 9999.
	 */
	private class ActivityChangeReceiver extends BroadcastReceiver {
		private Context mContext;

		public ActivityChangeReceiver(Context ctx) {
			mContext = ctx;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String pkgName = intent.getStringExtra("newPkg");

			if (!mContext.getPackageName().equals(pkgName)) {
				String title = context.getString(R.string.lesafe_prompt);
				String info = "StartActivity:pkgName=" + pkgName;
				NotificationUtil.sendDebugInfoNotify(mContext, title, info, 9999);
			}
		}
	}

	/**
	 * Tracks connectivity changes to refresh the network type and image loading. In the main
	 * process it also shows or hides the network error dialog.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {
		Context mContext;
		/**
		 * Seeded from current availability in the constructor, so a broadcast that repeats the
		 * starting state is ignored.
		 */
		private NetworkInfo.State oldState = NetworkInfo.State.DISCONNECTED;
		private boolean mMainProcess = false;
		Dialog alertDialog;
		/**
		 * The pid at construction. onReceive shows the dialog only when it still runs in that same
		 * process.
		 */
		private int myProcessID;

		public NetworkChangeReceiver(Context ctx, boolean fullInit) {
			mContext = ctx;
			myProcessID = android.os.Process.myPid();
			mMainProcess = fullInit;
			oldState = Tool.isNetworkAvailable(ctx) ? NetworkInfo.State.CONNECTED
					: NetworkInfo.State.DISCONNECTED;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo info = (NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				// Duplicate broadcasts with an unchanged state are dropped before any work is
				// done.
				if (info == null || oldState == info.getState())
					return;

				oldState = info.getState();

				NetworkHttpRequest.checkNetworkType( context);

				if (!mMainProcess)
					return;

				if (!Tool.isNetworkAvailable(context)) {
					String currPackage = mContext.getPackageName();
					if (android.os.Process.myPid() == myProcessID) {
						ActivityManager am = (ActivityManager) context
								.getSystemService(ACTIVITY_SERVICE);

						// Only the topmost task is checked. The dialog is shown only when this
						// package's activity is in front.
						List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
						if (runningTasks != null) {
							for (Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks
									.iterator(); iterator.hasNext();) {
								ActivityManager.RunningTaskInfo taskInfo = iterator
										.next();
								if (taskInfo.topActivity != null) {
									if (taskInfo.topActivity.getPackageName()
											.equalsIgnoreCase(currPackage)) {
										// Shows the dialog now and queues a hide after 15 seconds,
										// so it closes by itself if the network stays down.
										this.mHandler
												.obtainMessage(MSG_DIALOG_SHOW)
												.sendToTarget();
										this.mHandler.sendEmptyMessageDelayed(
												MSG_DIALOG_HIDE, 15 * 1000);
										break;
									}
								}
							}
						}
					}
				} else {
					// Reconnecting hides any dialog that is showing and cancels the pending
					// delayed hide.
					this.mHandler.obtainMessage(MSG_DIALOG_HIDE)
							.sendToTarget();
				}

				ImageUtil.checkLoadImage(info);
			} else if (action.equals(ACTION_NETWORK_CHANGE)) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null) {
					oldState = info.getState();
				} else {
					return;
				}
				NetworkHttpRequest.checkNetworkType( context);
				ImageUtil.checkLoadImage(info);
			}
		}

		static final int MSG_DIALOG_SHOW = 0x0001;
		static final int MSG_DIALOG_HIDE = 0x0002;

		/**
		 * Both show and hide run on this handler's looper, so alertDialog is only touched from one
		 * thread.
		 */
		Handler mHandler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DIALOG_SHOW:
					// The dialog is built once and reused until a hide sets alertDialog to null.
					if (alertDialog == null) {
						alertDialog = new LeNetworkErrorDialog.Builder(mContext)
								.setconfirmButton(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												String action;
												
												// Above SDK 10 the confirm button opens the general
												// settings screen, otherwise the wireless settings.
												// NEW_TASK is needed because mContext is not an
												// activity.
												if(ToolKit.convertInteger(Build.VERSION.SDK) > 10) 
													action = "android.settings.SETTINGS";
												else 
													action = "android.settings.WIRELESS_SETTINGS";
												
												Intent intent = new Intent(action);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												mContext.startActivity(intent);
												dialog.dismiss();
												
							                    // Dismissing the dialog does not clear alertDialog.
							                    // The delayed hide does that 10 seconds later.
							                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_HIDE, 10 * 1000);
											}
										})
								.setcancelButton(new DialogInterface.OnDismissListener() {
							                @Override
							                public void onDismiss(DialogInterface dialog)
							                {
							                    dialog.cancel();
							                    
							                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_HIDE, 10 * 1000);
							                }
							            }
								).create();
						Window window = alertDialog.getWindow();
						// A system alert window type, so the dialog can show on top of other
						// windows from the application context rather than an activity.
						if(window != null)
							window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

					}

					try {
						// 允许弹出界面
						alertDialog.show();
						InputMethodManager m = (InputMethodManager) LeApplication.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					} catch (Exception e) {
						LogHelper.e(TAG, "showNetworkTipDialog", e);
					}

					// Drops any queued show requests so that a burst of disconnect broadcasts
					// shows the dialog only once.
					mHandler.removeMessages(MSG_DIALOG_SHOW);
					break;

					case MSG_DIALOG_HIDE:
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					// Cleared even if the dialog was not showing, so the next show builds a fresh
					// dialog.
					alertDialog = null;
					
					// Removes any other pending hides, such as the 15 second one queued with the
					// show.
					mHandler.removeMessages(MSG_DIALOG_HIDE);
					break;
				}
			}
		};
	}

	/**
	 * Holds values worked out at runtime. BestItemHeight is filled by initResource in the main
	 * process.
	 */
	public static final class Res {
		public static final class integer {
			public static int BestItemHeight;
		}
	}

	public String getCurProcessName() {
		return this.curProcessName;
	}

	@Override
	public Class<?> getSignatureErrorActivity() {
		return SignatureErrorActivity.class;
	}

	@Override
	public Class<?> getAppStoreFeedBackClass() {
		return AppStoreFeedBackActivity.class;
	}

	@Override
	public Class<?> getSearchActivityClass() {
		return SearchActivity.class;
	}

    @Override
    public Class<?> getCloudScanActivityClass() {
        return CloudScanActivity.class;
    }

    @Override
    public void onGhostDownloadSelfUpgradeSucces(final Context context) {

		if (!LeApp.isLeStoreRunning())
			return;

		if (AppstoreUpdateUtil.hasAutoLanuchedSelfUpgradeDialog())
			return;

		String packageName = getPackageName();
		int versionCode = -1;
		UpdateInfo savedUpdateInfo = UpdateUtil.getSavedUpdateInfo();
		if (savedUpdateInfo != null) {
			try {
				// If the saved version code is not a number, versionCode stays -1 and the download
				// lookups below use "-1".
				versionCode = Integer.parseInt(savedUpdateInfo.getAppVersionCode());
			} catch (Exception e) {
			}

			// The saved update info is marked as downloaded, pointed at the local file and flagged
			// as an update before the dialog gets it.
			if (DownloadUtil.isGhostDownloadComplete(packageName, versionCode + "", 0)) {
				savedUpdateInfo.setFileUrl(DownloadUtil.getGhostDownloadFilePath(packageName, versionCode + ""));
				savedUpdateInfo.setUpgradeFileDownloaded(true);
				savedUpdateInfo.setUpdate("1");
				AppstoreUpdateUtil.lanuchSelfUpgradeDialog(context,savedUpdateInfo, true);
			}
		}
	}

	@Override
	public boolean onPackageInstalledOrUninstalled(Context context,Intent intent) {
		String actionEvent = intent.getStringExtra("actionEvent");
		String packageName = intent.getStringExtra("packageName");

		if (Intent.ACTION_PACKAGE_ADDED.equals(actionEvent)) {

			// A newly installed app is scanned only when auto cloud scan is supported, the setting
			// is on (default true) and the device is on Wi-Fi.
			if (LeAppStoreUtil.isAutoCloudScanInstalledApp()){

				if (false == context.getPackageName().equalsIgnoreCase(packageName)) {

					// 查看设置是否开启自动扫描
					boolean isAutoScan = Setting.getBoolean("auto_cloud_scan_setting", true);

					if (isAutoScan && !context.getPackageName().equals(packageName) && Tool.isWifi(context)) {
						// 查看是否开启自动联网已经ＷＩＦＩ状态下
						Intent scanIntent = new Intent(getApplicationContext(),	AppStoreIntentService.class);
						scanIntent.setAction("action_scan_app");
						scanIntent.putExtra("packageName", packageName);
						context.startService(scanIntent);

						// Asks Util to keep business work alive for 5 * 1000 ms after sending the
						// scan request.
						Util.ensurePostBusinessLaunch( "send action_scan_app", 5 * 1000);
					}
				}
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(actionEvent)) {
			// Every removal of another package sends a scan notification request, with no setting
			// or Wi-Fi check.
			if (false == context.getPackageName().equalsIgnoreCase(packageName)) {
				Intent scanIntent = new Intent(getApplicationContext(),
						AppStoreIntentService.class);
				scanIntent.setAction("action_scan_app_notification");
				scanIntent.putExtra("packageName", packageName);
				context.startService(scanIntent);

				Util.ensurePostBusinessLaunch( "send action_scan_app_notification", 5 * 1000);
			}
		}

		return false;
	}

}
