/*
 * Drives the disk-clean screen. On create it copies a bundled database into the app's data
 * directory, builds three list rows (rubbish, redundant APKs, media) and shows storage usage on a
 * ring. The clear-all button starts a scan through the adapter. The adapter's callbacks update
 * each CleanItem and then redraw the rows through showCleanResult and the header through
 * refreshview. Both renderers switch on the shared mStage value, so each transition sets mStage
 * first and then calls them. Update helpers check the network and channel and post dialogs through
 * mHandler, and back navigation stops the scan and clears shared rubbish and APK data.
 */
package com.lenovo.cleanmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdevio.ui.DialogFactory;
import com.lenovo.apkmgr.ApkManagerMainActivity;
import com.lenovo.apkmgr.SdcardApkInfoManager;
import com.lenovo.cleanmanager.allRubbish.AllRubbish;
import com.lenovo.cleanmanager.filesystem.AllRubbishInfoManager;
import com.lenovo.cleanmanager.filesystem.JunkFileHolder;
import com.lenovo.cleanmanager.filesystem.NewDeviceDisk;
import com.lenovo.cleanmanager.media.FileManagerActivity;
import com.lenovo.cleanmanager.receiver.ScanSdReceiver;
import com.lenovo.cleanmanager.ui.AnimationRing;
import com.lenovo.cleanmanager.update.LeSafeUpdate;
import com.lenovo.cleanmanager.update.LeSafeUpdateInfo;
import com.lenovo.cleanmanager.utils.TrackEvent;
import com.lenovo.cleanmanager.utils.WflUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CleanMainActivity extends Activity {
	private final String TAG = "jdoe_cleanmananger";

	/**
	 * Icon resource ids for row status, filled in initIconTitleArray; showCleanResult uses index 0
	 * for prepare and no-SD, 1 while scanning, 2 when a row has something to clean and 4 when it
	 * has nothing.
	 */
	private final int[] sClearItemIcons = new int[5];
	/**
	 * Title string ids for the three rows in list order; rows are matched back to a kind by
	 * comparing their title id with these entries, so index 0 marks the rubbish row.
	 */
	final int[] sClearItemTitles = new int[3];
	Context context;
	private TextView mAvailableText = null;
	private TextView mUsedText = null;
	AnimationRing mAnimationRing = null;

	/**
	 * Cleanable total captured when a scan stops, finishes or finds no SD card; refreshview
	 * compares the cleared total against it to choose between "continue cleaning" and "done".
	 */
	private long mTotalSizeBeforeClean = 0l;
	/**
	 * Checked by the title-bar back button, which ignores clicks while this is true.
	 */
	final AtomicBoolean onPausedOrStoped = new AtomicBoolean(false);

	MyAdapter mAdapter;
	ArrayList<CleanItem> mCleanItems = new ArrayList<CleanItem>();
	private ScanSdReceiver mScanSdReceiver;
	private ImageView mDetial;

	/**
	 * Message codes handled by mHandler: the no-network dialog and the install-update dialog.
	 */
	public static final int DIALOG_MANUAL_NO_NET = 10;
	public static final int UPDATE_NOW_DIALOG = 11;
	/**
	 * Compared with HttpUtils.getChannel; a match selects the platform AlertDialog, and any other
	 * channel selects the DialogFactory dialog.
	 */
	protected static final Object LE_STORE_VERSION = "AQ200009";

	/**
	 * Relative to the app data directory; initDatabase prefixes these with dataDir plus a
	 * separator when one is needed.
	 */
	private static  String DBPath = "databases";
	private static  String DBFullPath = "databases/galdevio.opti.db";

	
	
	SharedPreferences preferences;
	/**
	 * Key in the Last_Clean_Time preferences where refreshview stores the time of the last clean
	 * that freed space.
	 */
	private static String KEY_RUBBISH_CLEAN_UP_TIME = "rubbish_clean_up_time";

	/**
	 * Built on the first initVersionUpdate call and reused on later calls.
	 */
	private LeSafeUpdate safeUpdate;

	/**
	 * Copies the raw "data" resource to the databases directory under the app's data dir,
	 * overwriting any earlier copy. Example: a dataDir of /data/data/pkg gives
	 * /data/data/pkg/databases/galdevio.opti.db. I/O failures are only printed, and startup
	 * continues.
	 */
	private void initDatabase() {
		Context context = getBaseContext();
		Resources resources = context.getResources();
		InputStream inputStream = resources.openRawResource(ResUtil
				.getResourceId(context, "raw", "data"));
		FileOutputStream fos;

		try {
			String dataDir = this.getApplicationInfo().dataDir;
			String dbPath, dbFullPath;
			// Avoids a doubled separator when dataDir already ends with a slash.
			if (dataDir.endsWith("/")) {
				dbPath = dataDir + DBPath;
				dbFullPath = dataDir + DBFullPath;
			} else {
				dbPath = dataDir + "/" + DBPath;
				dbFullPath = dataDir + "/" + DBFullPath;
			}
			File file = new File(dbPath);
			// The databases directory must exist before the output stream is opened, or the open
			// throws FileNotFoundException.
			if (!file.exists()) {
				file.mkdirs();
			}
			fos = new FileOutputStream(dbFullPath, false);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			fos.write(buffer);
			fos.close();
			inputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves resource ids by name at runtime; it must run before initview and showCleanResult,
	 * which read these arrays, and onCreate calls it first.
	 */
	private void initIconTitleArray() {
		Context context = getBaseContext();

		sClearItemIcons[0] = ResUtil.getResourceId(context, "drawable",
				"content_icon_status_01");
		sClearItemIcons[1] = ResUtil.getResourceId(context, "drawable",
				"content_icon_status_02");
		sClearItemIcons[2] = ResUtil.getResourceId(context, "drawable",
				"content_icon_status_03");
		sClearItemIcons[3] = ResUtil.getResourceId(context, "drawable",
				"content_icon_status_04");
		sClearItemIcons[4] = ResUtil.getResourceId(context, "drawable",
				"content_icon_status_05");

		sClearItemTitles[0] = ResUtil.getResourceId(context, "string",
				"clear_rubbish");
		sClearItemTitles[1] = ResUtil.getResourceId(context, "string",
				"redundance_apk");
		sClearItemTitles[2] = ResUtil.getResourceId(context, "string",
				"media_information");
	}

	/**
	 * Sets the title text, hides the settings button and wires the back view to onBackPressed.
	 */
	private void initTitleView(Bundle savedInstanceState) {
		TextView tv_title = (TextView) findViewById(ResUtil.getResourceId(
				context, "id", "title_bar_title"));
		tv_title.setText(ResUtil.getResourceId(context, "string",
				"diskmgr_module_name"));

		ImageView img_title = (ImageView) findViewById(ResUtil.getResourceId(
				context, "id", "title_bar_set_btn"));
		img_title.setVisibility(View.INVISIBLE);

		View backBtn = findViewById(ResUtil.getResourceId(context, "id",
				"title_bar_back"));
		// The back view is null-checked, so a layout without it still loads.
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!onPausedOrStoped.get()) {
						onBackPressed();
					}
				}
			});
		}
	}

	/**
	 * Screen states held in mStage. A typical flow is PREPARE, ONGOING while scanning, NEEDTODO or
	 * STOP, then CLEANING_RUBBISH, START_CLEAN and CLEAN_FINISH. NO_SDCARD is used when there is
	 * no SD card or the scan cannot start.
	 */
	private static final int STAGE_CLEAN_FINISH = 6;
	private static final int STAGE_CLEANING_RUBBISH = 5;
	private static final int STAGE_START_CLEAN = 4;
	private static final int STAGE_DANGER = 3;
	private static final int STAGE_NO_SDCARD = 8;
	private static final int STAGE_NEEDTODO = 2;
	private static final int STAGE_ONGOING = 1;
	private static final int STAGE_PREPARE = 0;
	private static final int STAGE_STOP = 7;
	/**
	 * Number of list rows; the row loops use it as a fixed bound, and sClearItemTitles has exactly
	 * this many entries.
	 */
	private static final int ITEMCOUNT = 3;
	int mStage;

	/**
	 * Binds the header and list views and shows free and used space summed over internal data and
	 * SD storage. For example, 64 GB total with 16 GB free gives a percent of 0.25, so the ring
	 * gets 0.25 free and 0.75 used, sized by the screen width.
	 */
	private void initview() {
		mStage = STAGE_PREPARE;
		mDetial = (ImageView) findViewById(ResUtil.getResourceId(context, "id",
				"iv_space_detail"));
		mAnimationRing = (AnimationRing) findViewById(ResUtil.getResourceId(
				context, "id", "space_detail_ring"));
		mAvailableText = (TextView) findViewById(ResUtil.getResourceId(context,
				"id", "tv_space_above_left"));
		mUsedText = (TextView) findViewById(ResUtil.getResourceId(context,
				"id", "tv_space_bottom_left"));

		long toalSize = NewDeviceDisk.getTotalDataStorageSize()
				+ NewDeviceDisk.getTotalSdcardStorageSize();
		long mToatalAvailable = NewDeviceDisk.getAvailableDataStorageSize()
				+ NewDeviceDisk.getAvailableSdcardStorageSize();
		float percent = (mToatalAvailable) / (float) toalSize;
		Log.d("jlee", "percent = " + percent);
		Log.d("jlee", "mToatalAvailable = "
				+ Formatter.formatFileSize(this, mToatalAvailable));
		mAvailableText.setText(getString(ResUtil.getResourceId(context,
				"string", "rem_space"), Formatter.formatFileSize(this,
				mToatalAvailable)));
		mUsedText.setText(getString(ResUtil.getResourceId(context, "string",
				"used_space"), Formatter.formatFileSize(this, toalSize
				- mToatalAvailable)));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d("jlee", "dm.widthPixels" + dm.widthPixels);
		mAnimationRing.setPercent(percent, 1.0f - percent, dm.widthPixels);

		mDetial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CleanMainActivity.this,
						MemoryInfoActivity.class);
				startActivity(intent);
			}
		});

		ListView mListView = (ListView) findViewById(ResUtil.getResourceId(
				context, "id", "list_view_main"));

		// One row per title in sClearItemTitles order, so list position 0 is the rubbish row, 1
		// the APK row and 2 the media row.
		for (int i = 0; i < ITEMCOUNT; i++) {
			CleanItem item = new CleanItem(sClearItemTitles[i]);
			mCleanItems.add(item);
		}

		Context context = getBaseContext();
		mAdapter = new MyAdapter(getBaseContext(),
				ResUtil.getResourceId(context, "layout", "cleanlistitem"),
				mCleanItems);
		Log.i(TAG, "1111 getBaseContext = " + this.getBaseContext());

		mListView.setAdapter(mAdapter);

		/**
		 * listview点击响应事件： 响应事件类型有两种： 1.扫描完成之后，点击事件，直接进入listview选择的详情界面
		 * 2.清理完成之后，点击事件，直接进入相应的清理界面
		 * 
		 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows open only after a scan has produced results (NEEDTODO, STOP or START_CLEAN)
				// and only when the row's size is non-zero. Opening a row moves the stage to
				// START_CLEAN, so onResume refreshes sizes when the user comes back.
				if ((mStage == STAGE_NEEDTODO || mStage == STAGE_START_CLEAN || mStage == STAGE_STOP)
						&& mAdapter.getItem(position).mCleanSize != 0) {
					mStage = STAGE_START_CLEAN;
					// Resets the three stored cleared-size counters to 0 before a detail screen
					// opens.
					mAdapter.initSharedPreference();
					if (position == 0) {
						mAdapter.initSharedPreference();
						startActivity(new Intent(CleanMainActivity.this,
								AllRubbish.class));
					} else if (position == 1) {
						Intent intent = new Intent(CleanMainActivity.this,
								ApkManagerMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Extras tell the APK manager which tab to open first and that its APK
						// data is already prepared.
						intent.putExtra("firstTab", 1);
						intent.putExtra("ApkInfoDataReady", true);
						startActivity(intent);
					} else {
						startActivity(new Intent(CleanMainActivity.this,
								FileManagerActivity.class));
					}
				}
			}

		});

		mClearBtn = (Button) findViewById(ResUtil.getResourceId(context, "id",
				"clean_btn_all"));
		mClearBtn.setVisibility(View.VISIBLE);
		mClearBtn.setOnClickListener(clearallBtnListener);

		RelativeLayout ll_safe_update = (RelativeLayout) findViewById(ResUtil
				.getResourceId(this.context, "id", "safeupdate_main"));
		// The update panel is kept hidden on this screen.
		ll_safe_update.setVisibility(View.GONE);

	}

	/**
	 * Prompts to install a downloaded update APK at most once per 24 hours. For example, with the
	 * last prompt at T and now at T+23h, the gap is 82,800,000 ms, which is under 86,400,000, so
	 * nothing is shown. At T+25h the timestamp is rewritten and UPDATE_NOW_DIALOG is posted. A
	 * stored 0 means the user was never prompted.
	 */
	private void intallFullVerson() {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Continues only when the stored update path names an existing file.
		if (new File(preferences.getString("update_apk_path", ""))
				.exists()) {
			long timestamp = preferences.getLong(
					"lesafe_install_dialog_timestamp", 0l);
			Log.d("jlee", "lesafe_install_dialog_timestamp = " + timestamp);
			long now = System.currentTimeMillis();
			if (now - timestamp >= 24 * 60 * 60 * 1000l || timestamp == 0l) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("lesafe_install_dialog_timestamp", now);
				// The new timestamp is committed before the dialog is posted, so a second call
				// within the day sees it and does nothing.
				editor.commit();
				mHandler.sendEmptyMessage(UPDATE_NOW_DIALOG);
			}
		}
	}

	/**
	 * Starts the update check when the network is available; otherwise it posts the no-network
	 * dialog.
	 */
	private void myUpdate() {
		boolean isNetAvailable = false;
		isNetAvailable = WflUtils.isNetworkAvailable(this);
		if (isNetAvailable) {
			initVersionUpdate();
		} else
			mHandler.sendEmptyMessage(DIALOG_MANUAL_NO_NET);
	}

	/**
	 * Shows dialogs on the main thread for the two message codes. Each case builds the same dialog
	 * twice, with AlertDialog or with DialogFactory depending on the channel, so any change to
	 * text or buttons must be made in both branches.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context cl = CleanMainActivity.this;
			switch (msg.what) {

			case DIALOG_MANUAL_NO_NET:
				if (HttpUtils.getChannel(cl).equals(LE_STORE_VERSION)) {
					AlertDialog network = new AlertDialog.Builder(
							CleanMainActivity.this)
							.setTitle(
									ResUtil.getResourceId(context, "string",
											"is_update_lable"))
							.setMessage(
									getResources().getString(
											ResUtil.getResourceId(context,
													"string",
													"no_net_update_failure")))
							.setPositiveButton(
									ResUtil.getResourceId(context, "string",
											"reduce_weight_dialog_ok"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The confirm button opens wireless settings so the
											// user can connect.
											WflUtils.startWirelessSettingsActivity(CleanMainActivity.this);
											dialog.dismiss();
										}
									})
							.setNegativeButton(
									ResUtil.getResourceId(context, "string",
											"reduce_weight_dialog_cancel"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					network.show();
				} else {
					DialogFactory network = new DialogFactory.Builder(
							CleanMainActivity.this)
							.setTitle(
									ResUtil.getResourceId(context, "string",
											"is_update_lable"))
							.setMessage(
									getResources().getString(
											ResUtil.getResourceId(context,
													"string",
													"no_net_update_failure")))
							.setLeftButton(
									ResUtil.getResourceId(context, "string",
											"reduce_weight_dialog_ok"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Same action as the AlertDialog branch's confirm
											// button.
											WflUtils.startWirelessSettingsActivity(CleanMainActivity.this);
											dialog.dismiss();
										}
									})
							.setMiddleButton(
									ResUtil.getResourceId(context, "string",
											"reduce_weight_dialog_cancel"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					network.show();
				}
				break;
			case UPDATE_NOW_DIALOG:
				if (HttpUtils.getChannel(cl).equals(LE_STORE_VERSION)) {
					AlertDialog updateNow = new AlertDialog.Builder(
							CleanMainActivity.this)
							.setTitle(
									ResUtil.getResourceId(context, "string",
											"dialog_update_title"))
							.setMessage(
									getResources().getString(
											ResUtil.getResourceId(context,
													"string",
													"dialog_update_msg")))
							.setPositiveButton(
									ResUtil.getResourceId(context, "string",
											"reduce_weight_dialog_ok"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setDataAndType(
													Uri.parse("file://"
															+ preferences
																	.getString(
																			"update_apk_path",
																			"")),
													"application/vnd.android.package-archive");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											dialog.dismiss();
										}
									})
							.setNegativeButton(
									ResUtil.getResourceId(context, "string",
											"reduce_weight_dialog_cancel"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					updateNow.show();
				} else {
					DialogFactory updateNow = new DialogFactory.Builder(
							CleanMainActivity.this)
							.setTitle(
									ResUtil.getResourceId(context, "string",
											"dialog_update_title"))
							.setMessage(
									getResources().getString(
											ResUtil.getResourceId(context,
													"string",
													"dialog_update_msg")))
							.setLeftButton(
									ResUtil.getResourceId(context, "string",
											"reduce_weight_dialog_ok"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Same install intent as the AlertDialog branch.
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setDataAndType(
													Uri.parse("file://"
															+ preferences
																	.getString(
																			"update_apk_path",
																			"")),
													"application/vnd.android.package-archive");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											dialog.dismiss();
										}
									})
							.setMiddleButton(
									ResUtil.getResourceId(context, "string",
											"reduce_weight_dialog_cancel"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					updateNow.show();
				}
				break;
			}
		}
	};

	/**
	 * Opens a download page, built as a base URL followed by the channel, in whatever app handles
	 * VIEW. On a pad device a fixed base URL and channel are used; otherwise both come from
	 * HttpUtils. If no app handles the intent, the exception is swallowed and nothing happens.
	 */
	final void upDataFromUrl() {
		Intent intent = new Intent();
		Context context = getApplicationContext();
		String url;
		String channel;
		if (HttpUtils.detectDeviceType(context) == HttpUtils.DEVICETYPE.DEVICE_PAD) {
			url = "http://api.example/adpserver" + "/"
					+ "GetPackByPN?PackageName=com.lenovo.safecenter.hd&ChannelKey=";
			channel = "Release_PRC";
		} else {
			channel = HttpUtils.getChannel(context);
			url = HttpUtils.getDownloadUrl(context);
		}
		Uri uri = Uri.parse(url + channel);
		intent.setData(uri);
		intent.setAction("android.intent.action.VIEW");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the full package is absent. That leaves
	 * the flag false and leads to the install prompt.
	 */
	private void updateFullVersion() {
		boolean fullVersionInstalled = false;
		try {
			getPackageManager().getApplicationInfo("com.lenovo.safecenter",
					0);
			fullVersionInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!fullVersionInstalled)
			intallFullVerson();
	}

	/**
	 * Creates the update helper once, with this app's versionCode (0 if the lookup fails) and its
	 * channel, then starts a check on every call. The listener callbacks are empty, so results do
	 * not change this screen.
	 */
	void initVersionUpdate() {
		if (safeUpdate == null) {

			int versionCode = 0;
			try {
				versionCode = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Context ctx = getApplicationContext();
			String channel = HttpUtils.getChannel(ctx);

			safeUpdate = new LeSafeUpdate(this, "com.lenovo.safecenter",
					versionCode, channel, false, false, false,
					new LeSafeUpdate.LeSafeUpdateListenser() {
						@Override
						public void onQueryResp(final String respStr,
								LeSafeUpdateInfo res) {
						}

						@Override
						public void onDownLoadComplete(String installPath) {
						}

						@Override
						public void onDownLoadException(int errcode) {
						}

						@Override
						public void onInstallComplete(boolean isOK) {
						}
					});

		}
		safeUpdate.upDate(false);
	}

	Button mClearBtn;
	/**
	 * Starts a scan: animates the ring, enters ONGOING and resets every row. If startScan returns
	 * false, the stage switches to NO_SDCARD and the rows are redrawn for that state. refreshview
	 * runs in both cases to update the header.
	 */
	private final View.OnClickListener clearallBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (HttpUtils.canUserDataCollection()) {
				TrackEvent.reportScan(context);
			}

			mAnimationRing.startAnimation();
			// mStage must be ONGOING before initData, because initData calls showCleanResult,
			// which formats rows by the current stage.
			mStage = STAGE_ONGOING;
			mAdapter.initData();
			if (!mAdapter.startScan()) {
				mStage = STAGE_NO_SDCARD;
				mAnimationRing.stopAnimation();
				mAdapter.showCleanResult();
			}
			/**
			 * 更新外部界面
			 */
			refreshview();
		}
	};

	/**
	 * Adapter over the three CleanItems that also receives scan and clean callbacks. Each callback
	 * updates item sizes or mStage; showCleanResult then recomputes each row's display fields, and
	 * refreshview redraws the header.
	 */
	class MyAdapter extends CleanAdapter {

		/**
		 * Only the rubbish row's button starts a clean here. Any press sets START_CLEAN, but when
		 * the row's title is the rubbish title the stage becomes CLEANING_RUBBISH, the rows show
		 * "cleaning" and clearRubbish runs. Completion arrives in onClearRubbishFinished.
		 */
		private final View.OnClickListener itemBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// setButton stores the row's CleanItem as the button tag.
				int text = ((CleanItem) v.getTag()).getCleanTitle();
				mStage = STAGE_START_CLEAN;
				if (text == sClearItemTitles[0]) {
					mStage = STAGE_CLEANING_RUBBISH;
					mAnimationRing.startAnimation();
					showCleanResult();
					clearRubbish();
				}
			}
		};

		public MyAdapter(Context context, int textViewResourceId,
				List<CleanItem> items) {
			super(context, textViewResourceId, items);
		}

		/**
		 * Zeroes the clean size and cleared size of each row, then redraws the rows for the
		 * current stage.
		 */
		final void initData() {
			for (int i = 0; i < getCount(); i++) {
				getItem(i).setCleanSize(0l, getContext());
				getItem(i).setClearedSize(0l);
			}
			showCleanResult();

			return;
		}

		/**
		 * Applies the item's button visibility; the tag, listener, text and background are set
		 * only when the button is VISIBLE. The rubbish row gets the green background, and the
		 * other rows get the common background and the dialog text color.
		 */
		private void setButton(View view, CleanItem item) {
			Button button = (Button) view
					.findViewById(ResUtil.getResourceId(context, "id",
							"clear_button"));
			// Row layouts without a clear_button are skipped.
			if (button != null) {
				button.setVisibility(item.getmButtonStatus());
				if (item.getmButtonStatus() == View.VISIBLE) {
					button.setTag(item);
					button.setOnClickListener(itemBtnListener);
					button.setText(item.getmButtonText());
					if (item.getCleanTitle() == sClearItemTitles[0]) {
						button.setBackgroundResource(ResUtil.getResourceId(
								context, "drawable", "green_btn_selector"));
					} else {
						button.setBackgroundResource(ResUtil.getResourceId(
								context, "drawable", "btn_common_bg"));
						button.setTextColor(getContext()
								.getResources()
								.getColor(
										ResUtil.getResourceId(context, "color",
												"dialog_bottom_btn")));
					}
				}
			}
		}

		/**
		 * Matches the status text width to the button width when the row has a button, then
		 * applies the item's status visibility and text.
		 */
		private void setStatus(View view, CleanItem item) {
			TextView textView = (TextView) view.findViewById(ResUtil
					.getResourceId(context, "id", "clean_ongoing"));
			Button button = (Button) view.findViewById(ResUtil
					.getResourceId(context, "id", "clear_button"));
			if (button != null) {
				textView.setWidth(button.getWidth());
			}
			textView.setVisibility(item.getmCleanResultStatus());
			if (item.getmCleanResultStatus() == View.VISIBLE) {
				textView.setText(item.getmCleanResultText());
			}
		}

		/**
		 * Leaves mStage unchanged and redraws both the rows and the header on each progress tick.
		 */
		@Override
		protected void onCleanScanProgressUpdate() {
			showCleanResult();
			refreshview();
		}

		/**
		 * 初始化存储已清理大小的sharepreference
		 */
		protected void initSharedPreference() {
			// Each counter lives in its own preferences file and is committed synchronously.
			SharedPreferences sp_app = getContext().getSharedPreferences(
					"Delete_Apk_Size", Context.MODE_PRIVATE);
			sp_app.edit().putLong("apk_size", 0).commit();

			SharedPreferences sp = getContext().getSharedPreferences(
					"Delete_Rubbish_Size", Context.MODE_PRIVATE);
			sp.edit().putLong("rubbish_size", 0).commit();

			SharedPreferences sp_media = getContext().getSharedPreferences(
					"Delete_Media_Size", Context.MODE_PRIVATE);
			sp_media.edit().putLong("media_size", 0).commit();
		}

		/**
		 * Entering STOP makes rows with a non-zero size openable and shows their clean actions.
		 */
		protected void onCleanScanCanceled() {
			mAnimationRing.stopAnimation();
			mStage = STAGE_STOP;
			refreshview();
			showCleanResult();
		}

		/**
		 * Entering NEEDTODO makes refreshview record mTotalSizeBeforeClean from the adapter total;
		 * that is the baseline later compared with the cleared size.
		 */
		@Override
		protected void onCleanScanFinished() {
			mAnimationRing.stopAnimation();
			mStage = STAGE_NEEDTODO;
			refreshview();
			showCleanResult();

		}

		/**
		 * Passes the rubbish row's current clean size to updateSize as TYPE_RUBBISH. It then
		 * returns to START_CLEAN, so refreshview compares the cleared total with the pre-clean
		 * total.
		 */
		@Override
		public void onClearRubbishFinished() {
			long size = this.getItem(0).getCleanSize();
			this.getItem(0).updateSize(size, CleanItem.TYPE_RUBBISH, getContext());

			mStage = STAGE_START_CLEAN;
			mAdapter.showCleanResult();
			mAnimationRing.stopAnimation();
			refreshview();
		}

		/**
		 * Copies the display fields that showCleanResult computed into one row's views. In
		 * NO_SDCARD the status keeps the first setStatus result and only the button is reapplied.
		 * In PREPARE no button is bound.
		 */
		@Override
		public void onItemViewRefresh(View v, final CleanItem item,
				final int position) {
			ImageView imgView_icon = (ImageView) v.findViewById(ResUtil
					.getResourceId(context, "id", "clean_item_icon"));
			TextView textView_title = (TextView) v.findViewById(ResUtil
					.getResourceId(context, "id", "clean_item_name"));
			if (textView_title != null) {
				textView_title.setText(item.getCleanTitle());
			}
			/*
			 * clean_item_size
			 */
			TextView textView_cleansize = (TextView) v.findViewById(ResUtil
					.getResourceId(context, "id", "clean_item_size"));
			textView_cleansize.setText(item.getmCleanSizeText());
			/*
			 * clean_icon_status
			 */
			imgView_icon.setImageResource(item.getmIconStatus());
			setStatus(v, item);
			switch (mStage) {
			case STAGE_ONGOING:
			case STAGE_NEEDTODO:
			case STAGE_START_CLEAN:
			case STAGE_CLEANING_RUBBISH:
			case STAGE_STOP:
			case STAGE_CLEAN_FINISH:
				setButton(v, item);
				setStatus(v, item);
				break;
			case STAGE_NO_SDCARD:
				Log.i(TAG, "---------COME into no sdcard");
				textView_cleansize.setText(item.getmCleanSizeText());
				setButton(v, item);
				break;
			default:
				break;
			}

		}

		/**
		 * Without a junk holder, only the cache size is shown on the rubbish row. Otherwise row 1
		 * gets the APK size and row 0 gets junk plus cache; for example, 30 MB of junk and 20 MB
		 * of cache show 50 MB. That branch also moves the progress bar and needs cacheHolder to be
		 * non-null. The media row is not touched here.
		 */
		@Override
		protected void onRubbishFileScanProgressUpdate(
				final JunkFileHolder junkHolder,
				final CacheFileHolder cacheHolder, final int listSize) {
			if (junkHolder == null) {
				if (cacheHolder != null) {
					getItem(0).setCleanSize(
							cacheHolder.getmCacheSize(), getContext());
				}
			} else {
				long temp = junkHolder.getCurrentApkSize();
				getItem(1).setCleanSize(temp, getContext());

				temp = (junkHolder.getCurrentJunkSize() + cacheHolder
						.getmCacheSize());
				getItem(0).setCleanSize(temp, getContext());

				String cacheApp = cacheHolder.getmLastPackageName();
				// listSize is passed as "which": 0 shows the cache package name, and any other
				// value shows the junk file path.
				refreshProgress(junkHolder.getPBPercentage(),
						junkHolder.getJunkFileName(), cacheApp, listSize);

			}
			showCleanResult();
			refreshview();
		}

		/**
		 * 改变listview对应的项内容
		 */
		public void showCleanResult() {
			// In the result stages, a row with size 0 gets icon 4 and no action. A non-zero
			// rubbish row gets the auto-clean button, and other non-zero rows get "hand clean"
			// text instead of a button. notifyDataSetChanged at the end makes the list redraw.
			for (int position = 0; position < ITEMCOUNT; position++) {
				final CleanItem item = getItem(position);
				switch (mStage) {

				case STAGE_PREPARE:
					item.setmButtonStatus(View.INVISIBLE);
					item.setmIconStatus(sClearItemIcons[0]);
					item.setmCleanResultStatus(View.GONE);
					break;
				case STAGE_ONGOING:
					item.setmCleanSizeText(Formatter.formatFileSize(
							getContext(), item.getCleanSize()));
					item.setmButtonStatus(View.INVISIBLE);
					item.setmIconStatus(sClearItemIcons[1]);
					item.setmCleanResultStatus(View.GONE);
					break;
				case STAGE_NEEDTODO:
				case STAGE_STOP:
					// For example, if a scan finds 0 bytes of APKs, row 1 gets the empty icon and
					// no button, while row 0 with 50 MB gets the auto-clean button.
					if (item.getCleanSize() == 0) {
						item.setmIconStatus(sClearItemIcons[4]);
						item.setmButtonStatus(View.INVISIBLE);
						item.setmCleanResultStatus(View.GONE);
					} else {
						item.setmIconStatus(sClearItemIcons[2]);
						item.setmButtonStatus(View.VISIBLE);
						if (position == 0) {
							item.setmButtonText(getString(ResUtil
									.getResourceId(context, "string",
											"auto_clean")));
							item.setmButtonStatus(View.VISIBLE);
						} else {
							item.setmButtonStatus(View.GONE);
							item.setmCleanResultStatus(View.VISIBLE);
							item.setmCleanResultText(getString(ResUtil
									.getResourceId(context, "string",
											"hand_clean")));
						}
					}
					break;
				case STAGE_START_CLEAN:
				case STAGE_CLEAN_FINISH:
					Log.i(TAG,
							"position =  " + position + " item.ismAfteropti() = "
									+ item.ismAfteropti());
					if (getItem(position).getCleanSize() != 0l) {
						Log.i(TAG, "1111111111COME INTO CLEAN SIZE != 0");
						item.setmCleanResultText("");
						item.setmCleanResultStatus(View.GONE);
						item.setmIconStatus(sClearItemIcons[2]);
						item.setmButtonStatus(View.VISIBLE);
						if (position == 0) {
							item.setmButtonText(getString(ResUtil
									.getResourceId(context, "string",
											"auto_clean")));
						} else {
							item.setmButtonStatus(View.GONE);
							item.setmCleanResultStatus(View.VISIBLE);
							item.setmCleanResultText(getString(ResUtil
									.getResourceId(context, "string",
											"hand_clean")));
						}
					} else {
						item.setmButtonStatus(View.INVISIBLE);
						// "Already cleared" appears only on the rubbish row once its item is
						// marked as optimized; other empty rows show no status.
						if (position == 0 && item.ismAfteropti()) {
							item.setmCleanResultStatus(View.VISIBLE);
							item.setmCleanResultText(getString(ResUtil
									.getResourceId(context, "string",
											"already_cleared")));
						} else {
							item.setmCleanResultStatus(View.GONE);
							item.setmCleanResultText("");
						}
						item.setmIconStatus(sClearItemIcons[4]);

					}

					break;
				// No row shows a button while rubbish is being cleaned.
				case STAGE_CLEANING_RUBBISH:
					if (position == 0) {
						item.setmButtonStatus(View.GONE);
						item.setmCleanResultStatus(View.VISIBLE);
						item.setmCleanResultText(getString(ResUtil
								.getResourceId(context, "string",
										"is_cleaning")));
					} else {
						item.setmButtonStatus(View.GONE);
						item.setmCleanResultStatus(View.VISIBLE);
						item.setmCleanResultText(getString(ResUtil
								.getResourceId(context, "string", "hand_clean")));
					}
					break;
				// Every row's size text is replaced by the no-SD-card message.
				case STAGE_NO_SDCARD:
					Log.i(TAG, "---------COME into no sdcard");
					item.setmCleanSizeText(getString(ResUtil.getResourceId(
							context, "string", "no_sdcard_deep_clean")));
					item.setmCleanResultStatus(View.GONE);
					item.setmButtonStatus(View.INVISIBLE);
					item.setmIconStatus(sClearItemIcons[0]);

					break;

				default:
					break;
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Stops the ring and the adapter's rubbish scan, then enters STOP and redraws.
		 * onBackPressed and the progress stop button both call it.
		 */
		public void stopScan() {
			mAnimationRing.stopAnimation();
			mAdapter.stopScanRubbish();
			mStage = STAGE_STOP;
			showCleanResult();
			refreshview();
		}

	};

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first. The scan is then stopped and the shared singleton data
		// (SD-card APK info, rubbish lists and caches) is cleared. On API 14 and later it also
		// broadcasts MEDIA_MOUNTED for external files, and any exception from that broadcast is
		// logged.
		super.onBackPressed();
		SdcardApkInfoManager apkInfoManager = SdcardApkInfoManager.getInstance();
		Log.i(TAG, "---going to sdcardApkInfoManager.clear ---");
		mAdapter.stopScan();
		apkInfoManager.clear();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Uri uri = Uri.parse("content://media/external/file");
			try {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		AllRubbishInfoManager rubbishInfoManager = AllRubbishInfoManager.getInstance();
		// Null-checked before the lists are cleared.
		if (rubbishInfoManager != null) {
			rubbishInfoManager.ClearAllList();
			rubbishInfoManager.getCacheInfos().clear();
			rubbishInfoManager.getmCanliuResultInfos().clear();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: icons and titles are resolved before initview builds the rows.
		// requestWindowFeature must come before setContentView, and setContentView must come
		// before any findViewById. The receiver registered here is unregistered in onDestroy.
		super.onCreate(savedInstanceState);

		context = this.getBaseContext();
		HttpUtils.DEVICETYPE deviceType = HttpUtils.detectDeviceType(context);
		// On pads, orientation follows the sensor.
		if (deviceType == HttpUtils.DEVICETYPE.DEVICE_PAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		initIconTitleArray();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getResourceId(context, "layout",
				"layout_deep_clean_main_view"));
		mAnimationRing = (AnimationRing) findViewById(ResUtil.getResourceId(
				context, "id", "space_detail_ring"));

		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media-scanner broadcasts carry file data, so the filter needs the file scheme to match
		// them.
		intentFilter.addDataScheme("file");
		mScanSdReceiver = new ScanSdReceiver();
		registerReceiver(mScanSdReceiver, intentFilter);

		initTitleView(savedInstanceState);
		Boolean canUserDataCollect = HttpUtils.canUserDataCollection();
		if (canUserDataCollect) {
			// Track start.
			TrackEvent.reportStart(context);
		}

		this.initDatabase();
		initview();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mScanSdReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (HttpUtils.canUserDataCollection()) {
			// Track pause Activity.
			TrackEvent.trackPause(context);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (HttpUtils.canUserDataCollection()) {
			// Track resume Activity.
			TrackEvent.trackResume(context);
		}

		// Without an SD card, every row is redrawn in the NO_SDCARD state. After a return from a
		// detail screen (START_CLEAN), UpdateOnResume refreshes the item sizes and refreshview
		// re-evaluates the cleared total.
		if (!DeviceDisk.hasSDCard()) {
			mStage = STAGE_NO_SDCARD;
			mAdapter.showCleanResult();
			refreshview();
		} else if (mStage == STAGE_START_CLEAN) {
			mAdapter.UpdateOnResume();
			mAdapter.showCleanResult();
			refreshview();
		}
	}

	/**
	 * 刷新进度条
	 * 
	 * @param pkgname
	 *            shown when which is 0
	 */
	public void refreshProgress(int percent, File file, String pkgname,
			final int which) {
		ProgressBar progressBar = (ProgressBar) findViewById(ResUtil
				.getResourceId(context, "id", "progressBar"));
		TextView tv_rubbish_scaning = (TextView) findViewById(ResUtil
				.getResourceId(context, "id", "progress_path"));
		String path;

		tv_rubbish_scaning.setHorizontallyScrolling(true);
		tv_rubbish_scaning.setEllipsize(TextUtils.TruncateAt.END);

		// Progress is a percentage, so the maximum is fixed at 100.
		progressBar.setMax(100);
		progressBar.setProgress(percent);
		// The label changes only when a file is given. "which" selects the package name (0) or the
		// file's absolute path. A path of 100 characters or more is not shown, and the previous
		// text stays.
		if (file != null) {
			if (which != 0) {
				path = file.getAbsolutePath();
			} else {
				path = pkgname;
			}

			if (path.length() < 100) {
				tv_rubbish_scaning.setText(path);
			}

		}
	}

	/**
	 * Redraws the header for mStage. It hides the space images and the clear-all button and shows
	 * the adapter's cleanable total, then sets the status text for the stage. In START_CLEAN it
	 * may advance mStage to CLEAN_FINISH, and it records the clean time when anything was freed.
	 */
	protected void refreshview() {
		ImageView spaceAboveImage = (ImageView) findViewById(ResUtil.getResourceId(
				context, "id", "iv_space_above"));
		spaceAboveImage.setVisibility(View.GONE);
		ImageView spaceBottomImage = (ImageView) findViewById(ResUtil.getResourceId(
				context, "id", "iv_space_bottom"));
		spaceBottomImage.setVisibility(View.GONE);
		mClearBtn.setVisibility(View.GONE);
		// The two text fields are rebound here: mAvailableText now refers to the bottom-left view
		// and mUsedText to the top-left one, the reverse of initview.
		mAvailableText = (TextView) findViewById(ResUtil.getResourceId(context,
				"id", "tv_space_bottom_left"));
		mUsedText = (TextView) findViewById(ResUtil.getResourceId(context,
				"id", "tv_space_above_left"));
		long toScanSize = mAdapter.getTotalSize();
		mAvailableText.setText(getString(ResUtil.getResourceId(context,
				"string", "can_clean_space"), Formatter.formatFileSize(this,
				toScanSize)));
		mAvailableText.setTextColor(getBaseContext().getResources().getColor(
				ResUtil.getResourceId(context, "color", "secondary_text")));
		switch (mStage) {
		case STAGE_PREPARE:

			break;
		case STAGE_ONGOING:
			mUsedText.setText(getString(ResUtil.getResourceId(context, "string",
					"is_scanning")));
			findViewById(
					ResUtil.getResourceId(context, "id", "progressBarArea"))
					.setVisibility(View.VISIBLE);
			mDetial.setVisibility(View.GONE);

			/**
			 * 点击progressBar 停止按钮 响应事件
			 */
			Button stopScanBtn = (Button) findViewById(ResUtil.getResourceId(
					context, "id", "progress_button"));
			// A new listener is attached on every ONGOING redraw and replaces the previous one.
			stopScanBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAnimationRing.stopAnimation();
					mAdapter.stopScan();
					mStage = STAGE_STOP;
					refreshview();
				}
			});

			break;
		case STAGE_START_CLEAN:
			long mAlreadyClearedSize = mAdapter.getTotalClearedSize();

			mAvailableText.setText(getString(ResUtil.getResourceId(context,
					"string", "have_release_space"), Formatter.formatFileSize(
					this, mAlreadyClearedSize)));

			Log.i(TAG, "AlreadyClearedSize = " + mAlreadyClearedSize);
			// For example, with 50 MB cleanable before cleaning and 20 MB freed so far, the header
			// shows "can go on cleaning". At 50 MB freed it shows done and moves to CLEAN_FINISH.
			if (mAlreadyClearedSize < mTotalSizeBeforeClean) {
				mUsedText.setText(
						getString(ResUtil.getResourceId(context, "string",
								"can_go_on_clean"))
				);
			} else {
				mUsedText.setText(getString(ResUtil.getResourceId(context,
						"string", "clean_done")));
				mStage = STAGE_CLEAN_FINISH;
			}
			// The clean time is stored only when something was actually freed.
			if (mAlreadyClearedSize > 0l) {
				SharedPreferences preferences = getBaseContext()
						.getSharedPreferences("Last_Clean_Time", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(KEY_RUBBISH_CLEAN_UP_TIME,
						System.currentTimeMillis());
				editor.commit();
			}

			break;
		case STAGE_CLEANING_RUBBISH:

			break;
		case STAGE_NO_SDCARD:
			findViewById(
					ResUtil.getResourceId(context, "id", "progressBarArea"))
					.setVisibility(View.GONE);
			mUsedText.setText(getString(ResUtil.getResourceId(context, "string",
					"scan_finish")));
			// Sets the baseline for the later cleared-versus-total comparison.
			mTotalSizeBeforeClean = mAdapter.getTotalSize();
			mDetial.setVisibility(View.VISIBLE);
			mAvailableText.setText(getString(ResUtil.getResourceId(context,
					"string", "can_clean_space"), Formatter.formatFileSize(this,
					0)));

			break;
		case STAGE_STOP:
		case STAGE_NEEDTODO:
			findViewById(
					ResUtil.getResourceId(context, "id", "progressBarArea"))
					.setVisibility(View.GONE);

			if (mStage == STAGE_STOP) {
				mUsedText.setText(getString(ResUtil.getResourceId(context,
						"string", "scan_stop")));
			} else {
				mUsedText.setText(getString(ResUtil.getResourceId(context,
						"string", "scan_finish")));
			}

			// Captures the baseline each time a scan ends or is stopped.
			mTotalSizeBeforeClean = mAdapter.getTotalSize();
			mDetial.setVisibility(View.VISIBLE);

			break;

		default:
			break;
		}
	}

}
