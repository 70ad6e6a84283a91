/*
 * Entry activity that answers shortcut-creation requests, or else shows either a paged welcome
 * with indicator dots or a splash layout, depending on welcomeShown. When the store check fails,
 * it creates a Loft and forwards each lifecycle callback to it. The splash path posts HELLO to a
 * StartupHandler one second after each resume. enterApp launches the main UI and records the
 * current versionCode, which onCreate compares to decide whether the welcome has been seen.
 * finishOnPause makes the activity finish once it leaves the foreground.
 */
package com.lenovo.magicplus.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.leos.appstore.ui.Loft;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;

import java.util.ArrayList;

public class Main extends Activity {
	public static final String TAG = Main.class.getSimpleName();
	Context context;

	/**
	 * Builds the ACTION_CREATE_SHORTCUT result: a launch intent for this class, named from
	 * R.string.about and using the main icon. onCreate finishes right after, so the caller
	 * receives RESULT_OK.
	 */
	void setShortcutResult() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getApplicationContext(), getClass());

		Intent result = new Intent();
		result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		result.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(
				R.string.about));
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
				.fromContext(getApplicationContext(), R.drawable.magicplus_main_icon);
		result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		setResult(RESULT_OK, result);
	}

	/**
	 * Message code posted in onResume and handled by StartupHandler.
	 */
	static final int HELLO = 1;
	Handler handler = new StartupHandler(this);
	private int currentPage = 0;
	private ViewPager viewPager;
	private ImageView dot0, dot1, dot2, dot3;
	private LinearLayout dotsContainer;
	/**
	 * When true, onPause finishes this activity so it does not stay behind the screen it handed
	 * off to.
	 */
	private boolean finishOnPause = false;
	/**
	 * Decides whether the fourth welcome page and its dot are used.
	 */
	private boolean hasFourPages = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Intent launchIntent = getIntent();
		if (android.content.Intent.ACTION_CREATE_SHORTCUT.equals(getIntent()
				.getAction())) {
			setShortcutResult();
			finish();
		} else {
			// Every lifecycle override repeats this same check before calling appStore, so the
			// Loft must exist from here on in that case.
			if (!AppUtil2.isAppStoreInstalledSystem(context)) {
				appStore = new Loft();
				appStore.setActivity(this);
			}
			if (AppUtil2.isTablet(context)) {
				Logger.debug("jdoe", "pad ");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
			hasFourPages = AppUtil2.isLenovoDevice();
			boolean newIntent = false;
			// A true "welcome" extra makes the welcome count as unseen in the check below.
			if (launchIntent != null && launchIntent.getBooleanExtra("welcome", false)) {
				newIntent = true;
			}
			SharedPreferences sp = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			int welcomeShownVersionCode = sp.getInt(
					"welcomeShownVersionCode", 0);
			try {
				// The welcome counts as shown only if it is not forced, a code was stored (0 means
				// none), and that code equals the installed versionCode. For example, a stored 12
				// against an installed 13 gives false. If the lookup fails, the field keeps its
				// earlier value.
				welcomeShown = newIntent == false
						&& welcomeShownVersionCode != 0
						&& welcomeShownVersionCode == context
								.getPackageManager().getPackageInfo(
										getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			welcomeShown = true;
			if (!welcomeShown) {
				LocalActivityManager mgr = new LocalActivityManager(this, true);
				mgr.dispatchResume();
				mgr.dispatchPause(false);
				mgr.dispatchStop();
				setContentView(R.layout.magicplus_whatsnew_viewpager);
				hasFourPages = AppUtil2.isLenovoDevice();
				viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
				viewPager.setOnPageChangeListener(new PageChangeListener());

				dot0 = (ImageView) findViewById(R.id.page0);
				dot1 = (ImageView) findViewById(R.id.page1);
				dot2 = (ImageView) findViewById(R.id.page2);
				dot3 = (ImageView) findViewById(R.id.page3);
				// Three-page layouts hide the fourth dot.
				if (!hasFourPages) {
					dot3.setVisibility(View.GONE);
				}
				dotsContainer = (LinearLayout) findViewById(R.id.welcome_dots);
				LayoutInflater inflater = LayoutInflater.from(this);
				View whatsnew1 = inflater.inflate(R.layout.magicplus_whats1,
						null);
				View whatsnew2 = inflater.inflate(R.layout.magicplus_whats2,
						null);
				View whatsnew3 = inflater.inflate(R.layout.magicplus_whats3,
						null);
				View whatsnew4 = inflater.inflate(R.layout.magicplus_whats4,
						null);
				ArrayList<View> allViews = new ArrayList<View>();
				allViews.add(whatsnew1);
				allViews.add(whatsnew2);
				allViews.add(whatsnew3);
				// The fourth page is inflated in every case but handed to the adapter only on
				// four-page devices.
				if (hasFourPages) {
					allViews.add(whatsnew4);
				}

				if (AppUtil2.isAppStoreInstalledSystem(context)) {
					new Intent("com.lenovo.magicplus.action.MAINUI");
				} else {
					new Intent(Intent.ACTION_VIEW);
					launchIntent.setData(Uri
							.parse("magicplus://ptn/page.do"));
				}
				PagerAdapterImpl adapter = new PagerAdapterImpl(this, allViews);
				viewPager.setAdapter(adapter);
			} else {
				// The splash path finishes on pause.
				finishOnPause = true;
				setContentView(R.layout.magicplus_whats5);
				String channel = AppUtil2.getMetaDataString(context,
						"lenovo:channel");
				// A "lenovo:channel" meta-data value containing "channel_ceshi", in any case,
				// shows the test tag.
				if (channel.toLowerCase().contains("channel_ceshi")) {
					ImageView iv = (ImageView) findViewById(R.id.test_tag);
					if (iv != null) {
						iv.setVisibility(View.VISIBLE);
					}
				}
				AnalyticsTracker.getInstance().smartInitialize(context);

				if (!AppUtil2.isAppStoreInstalledSystem(context)) {
					appStore.onCreate(savedInstanceState);
				}

				// Sends an analytics event when either store package is installed.
				if (AppUtil2.isPackageInstalled(context,
						"com.lenovo.leos.appstore")
						|| AppUtil2.isPackageInstalled(context,
								"com.lenovo.leos.appstore.pad")) {
					AnalyticsTracker.getInstance().trackEvent(
							context.getResources().getString(
									R.string.appstore_category),
							context.getResources().getString(
									R.string.sample_appstore_exist), "app", 1);
				}
			}
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			Logger.debug(TAG, "onPageScrollStateChanged " + state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Marks the selected page's dot as current and resets the rest. Position 3 does this only
		 * with four pages; otherwise it hides the dots and enters the app, as position 4 always
		 * does.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				dot0.setImageDrawable(getResources().getDrawable(
						R.drawable.magicplus_welcome_dot_cur));
				dot1.setImageDrawable(getResources().getDrawable(
						R.drawable.magicplus_welcome_dot));
				dot2.setImageDrawable(getResources().getDrawable(
						R.drawable.magicplus_welcome_dot));
				if (hasFourPages) {
					dot3.setImageDrawable(getResources().getDrawable(
							R.drawable.magicplus_welcome_dot));
				}
				break;
			case 1:
				dot1.setImageDrawable(getResources().getDrawable(
						R.drawable.magicplus_welcome_dot_cur));
				dot0.setImageDrawable(getResources().getDrawable(
						R.drawable.magicplus_welcome_dot));
				dot2.setImageDrawable(getResources().getDrawable(
						R.drawable.magicplus_welcome_dot));
				if (hasFourPages) {
					dot3.setImageDrawable(getResources().getDrawable(
							R.drawable.magicplus_welcome_dot));
				}
				break;
			case 2:
				dot2.setImageDrawable(getResources().getDrawable(
						R.drawable.magicplus_welcome_dot_cur));
				dot1.setImageDrawable(getResources().getDrawable(
						R.drawable.magicplus_welcome_dot));
				dot0.setImageDrawable(getResources().getDrawable(
						R.drawable.magicplus_welcome_dot));
				if (hasFourPages) {
					dot3.setImageDrawable(getResources().getDrawable(
							R.drawable.magicplus_welcome_dot));
				}
				break;
			case 3:
				if (hasFourPages) {
					dot3.setImageDrawable(getResources().getDrawable(
							R.drawable.magicplus_welcome_dot_cur));
					dot1.setImageDrawable(getResources().getDrawable(
							R.drawable.magicplus_welcome_dot));
					dot0.setImageDrawable(getResources().getDrawable(
							R.drawable.magicplus_welcome_dot));
					dot2.setImageDrawable(getResources().getDrawable(
							R.drawable.magicplus_welcome_dot));
				} else {
					dotsContainer.setVisibility(View.GONE);
					enterApp(null);
				}
				break;
			case 4:
				dotsContainer.setVisibility(View.GONE);
				enterApp(null);
				break;
			}
			Main.this.currentPage = position;
		}

	}

	/**
	 * Leaves for the main UI by the same route as the instructions screen, except that the
	 * fallback opens a leapp URI. It then records the installed versionCode so the welcome check
	 * passes on later launches of this version.
	 */
	public void enterApp(View v) {
		finishOnPause = true;
		Intent i;
		if (AppUtil2.isAppStoreInstalledSystem(context)) {
			i = new Intent("com.lenovo.magicplus.action.MAINUI");
			i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
			overridePendingTransition(0, 0);
		} else {
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("leapp://ptn/page.do"));
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
			overridePendingTransition(0, 0);
		}

		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		try {
			ed.putInt("welcomeShownVersionCode", context.getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the version lookup failed, this commit writes nothing new and the stored code stays
		// unchanged.
		ed.commit();
	}

	private boolean welcomeShown = false;

	@Override
	public void onDestroy() {
		if (!AppUtil2.isAppStoreInstalledSystem(context)) {
			try {
				appStore.onDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back ends the whole process instead of just finishing this activity.
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back ends the process only while "device_status" is not connected; otherwise the key
		// gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences sp = context.getSharedPreferences("device_status",
					Context.MODE_PRIVATE);
			boolean connected = sp.getBoolean("connected", false);
			if (!connected) {
				System.exit(0);
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private Loft appStore = null;

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(TAG, "onPause ");
		if (!AppUtil2.isAppStoreInstalledSystem(context)) {
			try {
				appStore.onPause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This runs after Loft's onPause, so the store component pauses before the activity
		// finishes.
		if (finishOnPause) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!AppUtil2.isAppStoreInstalledSystem(context)) {
			try {
				appStore.onResume();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (welcomeShown) {
			// Posted on every resume of the splash path, so each return to it schedules HELLO
			// again after 1000 ms.
			handler.sendEmptyMessageDelayed(HELLO, 1000);
		}
	}

	@Override
	public void onStart() {
		if (!AppUtil2.isAppStoreInstalledSystem(context)) {
			// The Loft is started before the activity's own onStart, and it is stopped before
			// super.onStop below.
			appStore.onStart();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (!AppUtil2.isAppStoreInstalledSystem(context)) {
			appStore.onStop();
		}
		super.onStop();
	}

}
