/*
 * Main preload screen that shows the connection state inside a ConnectView. In onResume,
 * refreshState reads the "device_status" preferences, stores connected, usbMode and deviceName,
 * and posts message 1, 2 or 3 to the handler. A broadcast receiver and a preferences listener are
 * registered at the same time. updateMainView picks one of three cached views from those fields:
 * connected over USB, USB debug needed, or not connected with a three-page pager that starts a
 * 5000 ms message 13. onPause unregisters the receiver. onDestroy unregisters the listener and
 * drops the pending messages. When nothing is connected and Wi-Fi is off, Back must be pressed
 * twice to stop the device service and exit.
 */
package com.lenovo.magicplus.preloadui;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.sus.SUS;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.helper.MagicAppUtil;
import com.lenovo.magicplus.ui.CustomDialog2;
import com.lenovo.magicplus.view.ConnectView;

import java.util.ArrayList;

/**
 * 预装程序主面板
 * @project MagicPlus
 */
public class PreLoadMain extends MainCommonActivity {
	/**
	 * The views are inflated the first time they are needed and then reused, so listeners and the
	 * pager are set up once.
	 */
	private View mainView = null;
	private View pcConnectedView = null;
	private View pcNotConnectedView = null;
	private View usbDebugView = null;
	/**
	 * updateMainView reads these fields. refreshState writes connected, usbMode and deviceName
	 * from preferences.
	 */
	boolean connected = true;
	boolean exitPending = false;
	String deviceName = "test";
	boolean usbDebugMode = false;
	boolean debugConnected = false;
	boolean usbMode = true;
	Context context;
	boolean hasPendingState = false;
	private ConnectView connectView = null;
	Dialog userTipsDialog = null;

	/**
	 * Replaces whatever ConnectView shows with this single view; does nothing before ConnectView
	 * is created in onCreate.
	 */
	private void showView(View view) {
		if (connectView != null) {
			connectView.removeAllViews();
			connectView.addView(view);
		}
	}

	private LocalActivityManager activityManager;

	final void sendMessage(int messageId) {
		Message m = new Message();
		m.what = messageId;
		this.handler.sendMessage(m);
	}

	SharedPreferences deviceStatusPrefs;

	/**
	 * The preferences object is kept in a field so that unregisterPrefsListener removes the
	 * listener from the same instance.
	 */
	private void registerPrefsListener() {
		Logger.info("PreLoadMain", "registSharedPreferencesListener...");
		if (deviceStatusPrefs == null) {
			deviceStatusPrefs = context.getSharedPreferences("device_status",
					Context.MODE_PRIVATE);
		}
		deviceStatusPrefs
				.registerOnSharedPreferenceChangeListener(this.prefsChangeListener);
	}

	/**
	 * If the listener was never registered, deviceStatusPrefs is null and nothing happens.
	 */
	private void unregisterPrefsListener() {
		Logger.info("PreLoadMain", "un registSharedPreferencesListener...");
		if (deviceStatusPrefs != null) {
			deviceStatusPrefs
					.unregisterOnSharedPreferenceChangeListener(this.prefsChangeListener);
		}
	}

	/**
	 * Example: connected=true with no "usb" key gives usbMode=true and message 1; "usb"=false
	 * gives message 2; a missing "connected" key counts as false and gives message 3.
	 */
	private void refreshState() {
		Logger.info("PreLoadMain", "now getCurrentState()...");
		SharedPreferences deviceStatePrefs = context.getSharedPreferences(
				"device_status", Context.MODE_PRIVATE);
		if (deviceStatePrefs != null) {
			connected = deviceStatePrefs.getBoolean("connected", false);

			if (connected) {
				usbMode = deviceStatePrefs.getBoolean("usb", true);
				deviceName = deviceStatePrefs.getString("device_name", "PC");
				// 1: connected via USB, 2: connected otherwise
				sendMessage(usbMode ? 1 : 2);
			} else if (!connected) {
				// 3: disconnected
				sendMessage(3);
			}
		}
	}

	/**
	 * Filled with three actions in onCreate and used by registerReceiver in onResume.
	 */
	private IntentFilter stateFilter = new IntentFilter();
	private SharedPreferences configPrefs = null;
	/**
	 * Created with the activity, so the same listener object is used to register and to
	 * unregister.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new PreLoadPrefsListener(this);
	private BroadcastReceiver usbStateReceiver = new PreLoadMainReceiver(this);
	Handler handler = new PreLoadMainHandler(this);

	/**
	 * When connected but not in USB mode, no branch runs and ConnectView keeps the view it already
	 * shows.
	 */
	final void updateMainView() {
		Logger.info("PreLoadMain", "updateMainView()...");
		View view = null;
		if (mainView == null) {
			mainView = LayoutInflater.from(context).inflate(
					R.layout.pre_main_layout, null);
		}
		if (connected) {
			if (usbMode) {
				if (pcConnectedView == null) {
					pcConnectedView = LayoutInflater.from(context).inflate(
							R.layout.conn_pc_connected, null);
				}
				// The view is cached, so the device name is set again on every call to reflect the
				// latest deviceName.
				TextView mTextView1 = (TextView) pcConnectedView
						.findViewById(R.id.usb_device_name);
				mTextView1.setText(deviceName);
				view = pcConnectedView;
				showView(view);
			}
		} else {
			// The debug-needed view is shown only when usbDebugMode is set and debugConnected is
			// not; any other disconnected state shows the not-connected view.
			if ((usbDebugMode) && (!debugConnected)) {
				if (usbDebugView == null) {
					usbDebugView = LayoutInflater.from(context).inflate(
							R.layout.conn_usb_no_debug, null);
					TextView mTextView2 = (TextView) usbDebugView
							.findViewById(R.id.usb_debug_open);
					mTextView2
							.setOnClickListener(new PreLoadDevSettingsListener(this));
				}
				view = usbDebugView;
				showView(view);
			} else {
				if (pcNotConnectedView == null) {
					pcNotConnectedView = LayoutInflater.from(context).inflate(
							R.layout.conn_pc_no_connected, null);
					pcNotConnectedView.findViewById(R.id.usb_connect)
							.setOnClickListener(new UsbConnectClickListener(this));
					// Runs only when the view is first inflated, so the pager and its message 13
					// timer are set up once per view.
					initViewPager();
				}
				view = pcNotConnectedView;
				showView(view);
			}
		}
	}

	ViewPager viewPager;
	private ImageView page0Dot, page1Dot, page2Dot;

	/**
	 * Fills the pager with three intro pages and starts message 13 for 5000 ms later. Old 13
	 * messages are removed first, so at most one is pending.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) pcNotConnectedView.findViewById(R.id.viewpager);

		page0Dot = (ImageView) pcNotConnectedView.findViewById(R.id.conn_page0);
		page1Dot = (ImageView) pcNotConnectedView.findViewById(R.id.conn_page1);
		page2Dot = (ImageView) pcNotConnectedView.findViewById(R.id.conn_page2);

		viewPager.setOnPageChangeListener(new PageIndicatorListener());

		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.conn_whats1, null);
		View view2 = inflater.inflate(R.layout.conn_whats2, null);
		View view3 = inflater.inflate(R.layout.conn_whats3, null);

		ArrayList<View> pageViews = new ArrayList<View>();
		pageViews.add(view1);
		pageViews.add(view2);
		pageViews.add(view3);

		PreLoadPagerAdapter pagerAdapter = new PreLoadPagerAdapter(this, pageViews);
		viewPager.setAdapter(pagerAdapter);

		handler.removeMessages(13);
		handler.sendEmptyMessageDelayed(13, 5000);// 五秒切换换页面
	}

	/**
	 * Highlights the dot for the selected page and dims the other two. Positions other than 0 to 2
	 * leave the dots unchanged.
	 */
	public class PageIndicatorListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				page0Dot.setImageDrawable(context.getResources().getDrawable(
						R.drawable.magicplus_conn_dot_cur));
				page1Dot.setImageDrawable(context.getResources().getDrawable(
						R.drawable.magicplus_conn_dot));
				page2Dot.setImageDrawable(context.getResources().getDrawable(
						R.drawable.magicplus_conn_dot));
				break;
			case 1:
				page1Dot.setImageDrawable(context.getResources().getDrawable(
						R.drawable.magicplus_conn_dot_cur));
				page0Dot.setImageDrawable(context.getResources().getDrawable(
						R.drawable.magicplus_conn_dot));
				page2Dot.setImageDrawable(context.getResources().getDrawable(
						R.drawable.magicplus_conn_dot));
				break;
			case 2:
				page2Dot.setImageDrawable(context.getResources().getDrawable(
						R.drawable.magicplus_conn_dot_cur));
				page1Dot.setImageDrawable(context.getResources().getDrawable(
						R.drawable.magicplus_conn_dot));
				page0Dot.setImageDrawable(context.getResources().getDrawable(
						R.drawable.magicplus_conn_dot));
				break;
			}
		}
	}

	/**
	 * connectView must already exist, because it is added into origview_layout here; onCreate
	 * builds it just before this call.
	 */
	public void initLayout() {
		if (mainView == null) {
			mainView = LayoutInflater.from(context).inflate(
					R.layout.pre_main_layout, null);
		}
		@SuppressWarnings("unused")
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 2 / 4f * 160);
		
		// Logs half the display width minus 20 pixels, e.g. 720 wide gives 340.
		Logger.info("PreLoadMain", "screen width is "
				+ (this.getWindowManager().getDefaultDisplay().getWidth() / 2 - 20));
		this.setContentView(mainView);
		LinearLayout origview = (LinearLayout) mainView
				.findViewById(R.id.origview_layout);
		origview.addView(connectView);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters in onCreate: actions, then ConnectView, then layout, then the tips dialog.
		super.onCreate(savedInstanceState);
		Logger.info("PreLoadMain", "MainUI onCreate()...");
		// Set first, because every later step uses context for inflating and preferences.
		this.context = this;

		stateFilter.addAction("android.hardware.usb.action.USB_STATE");
		stateFilter.addAction("com.lenovo.magicplus.action.PC_ONLINE");
		stateFilter.addAction("com.lenovo.magicplus.action.PC_OFFLINE");

		// The local activity manager is taken through resume, pause and stop right away, leaving
		// it in the stopped state.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchResume();
		activityManager.dispatchPause(false);
		activityManager.dispatchStop();
		connectView = new ConnectView(this);
		configPrefs = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		initLayout();

		// A missing CAN_NETWORK_TIPS key counts as true, so the tips dialog shows until something
		// stores false.
		boolean bCan = aboutPrefs.getBoolean("CAN_NETWORK_TIPS", true);
		if (bCan) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View view = layoutInflater.inflate(R.layout.user_tips, null);
			userTipsDialog = new CustomDialog2.Builder(
					this).setCustomView(view)
					.setPositiveButton(R.string.alert_dialog_ok, new NetworkTipsDialogListener(this))
					.setNegativeButton(R.string.alert_dialog_cancel, new PreLoadExitListener(this))
					.create();
			// The checkboxes are found inside the created dialog, so this needs the user_tips view
			// passed to setCustomView.
			CheckBox checkBox = (CheckBox) userTipsDialog.findViewById(R.id.can_network);
			checkBox.setChecked(true);
			CheckBox info = (CheckBox) userTipsDialog.findViewById(R.id.can_network_tips);
			// Inside this branch bCan is true, so this box always starts unchecked.
			info.setChecked(bCan ? false : true);
			userTipsDialog.findViewById(R.id.rel_title).setVisibility(View.GONE);
			userTipsDialog.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.info("PreLoadMain", "onCreateOptionsMenu");
		// Item id 1 is the one onOptionsItemSelected matches to open the about screen.
		menu.add(0, 1, 0, R.string.magic_menu_about);
		return true;
	}

	@Override
	public void onDestroy() {
		Logger.debug("PreLoadMain", "MainUI onDestroy()...");
		// After this, preference changes no longer reach this activity's listener.
		unregisterPrefsListener();
		// Pending messages 6, 12, 7 and the 13 loop are dropped so the handler gets none of them
		// after destroy. SUS.finish() also ends any update session.
		handler.removeMessages(6);
		handler.removeMessages(13);
		handler.removeMessages(12);
	    handler.removeMessages(7);
		SUS.finish();
		super.onDestroy();
	}

	/**
	 * Example: with no connection and no Wi-Fi, the first Back press posts message 6 after 2000
	 * ms, shows a toast and sets exitPending; a second press while exitPending is still true stops
	 * the service and exits. Any other key or state goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!connected) && !MagicAppUtil.isWifiConnected(context)) {
			Logger.info("PreLoadMain", "bConnected is false,and onKeyDown() KEYCODE_BACK...");
			if (!exitPending) {
				this.handler.sendEmptyMessageDelayed(6, 2000);
				Toast.makeText(context, R.string.exit_toast, Toast.LENGTH_SHORT).show();
				exitPending = true;
			} else {
				Logger.info("PreLoadMain", "pressed KEYCODE_BACK twice within 5 sec. finish Main UI...");
				Logger.info("PreLoadMain", "bConnected is false, so DEVICESERVICE_STOP");
				stopDeviceService();
				finish();
				// Ends the whole process after finish, not just this activity.
				System.exit(0);
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Log.d("tag", "sample_about " + context.getResources().getString(R.string.sample_about));
			// Opens the about screen by action string, so an activity must declare this action.
			Intent aboutDlgIntent = new Intent("com.lenovo.magicplus.action.more");
			startActivity(aboutDlgIntent);
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.info("PreLoadMain", "MainUI onPause()...");
		// Pairs with registerReceiver in onResume; the receiver is registered only while the
		// activity is in the foreground.
		context.unregisterReceiver(this.usbStateReceiver);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.info("PreLoadMain", "onRestoreInstanceState");
		int i = savedInstanceState.getInt("page");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info("PreLoadMain", "MainUI onResume()...");
		// The receiver is registered before refreshState, so a state broadcast after the
		// preferences are read still arrives. Resetting exitPending means a Back press before
		// pausing does not count toward the double press.
		context.registerReceiver(this.usbStateReceiver, this.stateFilter);
		refreshState();
		registerPrefsListener();
		exitPending = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.info("PreLoadMain", "onSaveInstanceState");
	}

}
