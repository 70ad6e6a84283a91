/*
 * Shows a panel that either launches the installed app store or downloads and installs its package
 * through the system DownloadManager. refreshAppStoreState picks the state. It looks for a launch
 * intent under a phone package name and then a tablet one. When neither exists, it reads the saved
 * download id from the "download" preferences, asks queryDownloadStatus for its state, and sets
 * the button text and click listener. startDownload enqueues the request, saves the id there and
 * registers downloadReceiver for completion broadcasts; unregisterReceivers drops both receivers
 * again. Listener classes in the package hold this view and act on its package-private fields.
 */
package com.lenovo.magicplus.view;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.ui.CustomDialog2;
import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;

import java.io.File;

public class AppView extends LinearLayout {
	/**
	 * -1 means no known download; refreshAppStoreState reloads it from preferences and
	 * startDownload sets it from the enqueue result.
	 */
	long downloadId = -1;
	/**
	 * Local file path of the last queried download, filled by queryDownloadStatus from the local
	 * URI column; null when that column could not be parsed.
	 */
	String downloadPath = null;

	Context context = null;
	private View rootView = null;
	private IntentFilter downloadFilter = null;

	TextView appButton;

	View cancelButton;
	private View searchButton;
	/**
	 * Most recently shown settings or mobile-data dialog; every dialog button listener dismisses
	 * through this field, so it must be assigned before show is called.
	 */
	Dialog dialog = null;

	private SharedPreferences preferences;

	View searchLayout;

	private TextView appstoreTips;

	private View appstoreSummary;

	AutoCompleteTextView searchInput;

	private String[] placeholderStrings = { "abcd", "a", "ab", "abc", "abcde" };
	
	public AppView(Context context) {
		super(context);
		this.context = context;
		initViews();
		
		Logger.debug("AppView", "AppView(Context context)...");
	}
	
	public AppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		
		Logger.debug("AppView", "AppView(Context context, AttributeSet attrs)...");
	}

	public AppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		
		Logger.debug("AppView", "AppView(Context context, AttributeSet attrs,int defStyle)...");
	}

	/**
	 * Returns the DownloadManager status for id. It returns -1 when there is no row, and also when
	 * a finished or failed store download is cleared out, so callers treat both as "not
	 * downloaded". Only rows whose URI is one of the two store download addresses can change the
	 * status or the button.
	 */
	int queryDownloadStatus(long id) {
		int status = -1;

		// query_download_info
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		Cursor cursor = downloadManager.query(query);

		if (cursor != null && cursor.moveToFirst()) {
			try {
				// A null local URI, as before any file exists, makes this line throw; the catch
				// leaves downloadPath null instead of failing the whole query.
				downloadPath = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
			} catch (Exception e) {
				Log.d("AppView", "Exception " + e.toString());
				downloadPath = null;
			}

			status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			
			String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
			
			// Any other URL is only logged, and its raw status is returned unchanged.
			if (url.equals("http://downloads.example/ams/3.0/appdownaddress.do?cid=17142&dt=1&ty=2&pn=com.lenovo.leos.appstore.pad&dp=0&ic=0") || url.equals("http://downloads.example/ams/3.0/appdownaddress.do?cid=17142&dt=1&ty=2&pn=com.lenovo.leos.appstore&dp=0&ic=0")) {
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL: {
					Logger.verbose("AppView", "STATUS_SUCCESSFUL " + "PATH = " + downloadPath);					
					File file = new File(downloadPath);
					// A successful entry whose file no longer exists is removed from the download
					// database and reported as -1, so the caller offers a fresh download rather
					// than an install.
					if (file != null && file.exists()) {
					} else {// 删除下载数据库文件，再从新重下
						downloadManager.remove(id);
						status = -1;
					}
					break;
				}
				case DownloadManager.STATUS_FAILED: {
					// A failed download loses its partial file and its database entry and returns
					// -1, letting the user start over.
					File file = downloadPath != null ? new File(downloadPath) : null;
					if (file != null && file.exists()) {
						file.delete();
					}
					downloadManager.remove(downloadId);
					status = -1;
					Logger.verbose("AppView", "STATUS_FAILED");
					break;
				}
				// Paused and pending have no break, so they fall through to the running case and
				// also disable the button with the downloading text.
				case DownloadManager.STATUS_PAUSED: {
					Logger.verbose("AppView", "STATUS_PAUSED");
				}
				case DownloadManager.STATUS_PENDING: {
					Logger.verbose("AppView", "STATUS_PENDING ");
				}
				case DownloadManager.STATUS_RUNNING: {
					Logger.verbose("AppView", "STATUS_RUNNING");
					appButton.setEnabled(false);
					appButton.setText(R.string.downloading_appstore);

					break;
				}
				}
			} else {
				Logger.debug("AppView", "url " + url);
			}
		}

		// Closed on every path once the row has been read, including when the URL did not match.
		if (cursor != null) {
			cursor.close();
		}

		return status;
	}

	/*
	 * 进入乐应用后自动搜索
	 */
	void startSearch(String keyword) {
		// An empty keyword only shows a toast; otherwise it is encoded into the store search link,
		// e.g. "a b" becomes "a%20b".
		if (keyword.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("leapp://ptn/appsearch.do?keywords=" + Uri.encode(keyword)));

			// The analytics event is sent only when startActivity succeeds; a missing handler or
			// any other exception is printed and swallowed.
			try {
				context.startActivity(intent);
				
				// 统计
				AnalyticsTracker.getInstance().trackEvent(
						context.getResources().getString(R.string.app_category),
						context.getResources().getString(R.string.sample_app_search), "app", 1);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(context, R.string.search_null_toast, Toast.LENGTH_SHORT).show();
		}

	}

	private void initViews() {
		preferences = context.getSharedPreferences("appview", Context.MODE_PRIVATE);
		// 为app升级做注册
		downloadFilter = new IntentFilter();
		// The same filter is reused by startDownload and refreshAppStoreState whenever
		// downloadReceiver is registered.
		downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

		// Inflating with a null parent drops the XML root's layout params, so full-size params are
		// set explicitly before addView.
		rootView = LayoutInflater.from(context).inflate(R.layout.magicplus_app_view, null);
		rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		searchLayout = rootView.findViewById(R.id.search_layout);
		
		/*
		 * App
		 */
		appButton = (TextView) rootView.findViewById(R.id.app);

		appstoreTips = (TextView) rootView.findViewById(R.id.appstore_tips);
		appstoreSummary = rootView.findViewById(R.id.appstore_summary);

		cancelButton = rootView.findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new ClearSearchListener(this));

		searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.search_input);
		// 监听搜索框事件，如果内容为空，隐藏清空按钮，有内容显示清空按钮
		searchInput.addTextChangedListener(new SearchTextWatcher(this));

		searchInput.setOnItemClickListener(new AppViewItemClickListener(this));

		// 输入结束后，点击搜索按钮
		searchInput.setOnKeyListener(new AppViewKeyListener(this));

		searchButton = rootView.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new SearchButtonClickListener(this));

		addView(rootView);
	}

	/**
	 * Picks the tablet or phone address, allows mobile or Wi-Fi but not roaming, and saves the
	 * file as lestore.apk in the public download directory. The id is committed to the "download"
	 * preferences so refreshAppStoreState can find this download after the view is rebuilt.
	 */
	final void startDownload() {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(AppUtil2.isTablet(context) ? "http://downloads.example/ams/3.0/appdownaddress.do?cid=17142&dt=1&ty=2&pn=com.lenovo.leos.appstore.pad&dp=0&ic=0"
				: "http://downloads.example/ams/3.0/appdownaddress.do?cid=17142&dt=1&ty=2&pn=com.lenovo.leos.appstore&dp=0&ic=0");

		DownloadManager.Request request = new DownloadManager.Request(uri);

		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);

		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(AppUtil2.isTablet(context) ? "http://downloads.example/ams/3.0/appdownaddress.do?cid=17142&dt=1&ty=2&pn=com.lenovo.leos.appstore.pad&dp=0&ic=0"
				: "http://downloads.example/ams/3.0/appdownaddress.do?cid=17142&dt=1&ty=2&pn=com.lenovo.leos.appstore&dp=0&ic=0"));
		request.setMimeType(mimeString);
		try {
			// If the external directory cannot be used, this throws IllegalStateException; the
			// early return then leaves no download enqueued, no id saved and no receiver
			// registered.
			request.setDestinationInExternalPublicDir("/download/", "lestore.apk");
		} catch (IllegalStateException e) {
			Toast.makeText(context, R.string.download_app_sd_fail_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		request.setTitle(context.getResources().getText(R.string.downloading_appstore));

		downloadId = downloadManager.enqueue(request);

		context.getSharedPreferences("download", Context.MODE_PRIVATE).edit().putLong("ID", downloadId).commit();

		context.registerReceiver(downloadReceiver, downloadFilter);

		appButton.setEnabled(false);
		appButton.setText(R.string.downloading_appstore);
		
		String eventName = context.getResources().getString(R.string.sample_app_download);
		
		AnalyticsTracker.getInstance().trackEvent(
				"APP", eventName, "app", 1);
	}

	/**
	 * The positive button opens system settings and the negative one dismisses; both reach the
	 * dialog through the dialog field.
	 */
	final void showWifiDialog() {
		dialog = new CustomDialog2.Builder(context)
				.setTitle(R.string.no_wifi_network_1)
				.setMessage(getResources().getString(R.string.no_wifi_network_2))
				.setPositiveButton(R.string.no_wifi_dialog_3, new OpenWirelessSettingsListener(this), false)
				.setNegativeButton(R.string.no_wifi_dialog_4, new NoWifiDismissListener(this), true)
				.create();
		dialog.show();
	}

	/**
	 * Asks before a download over mobile data; confirming starts the download and cancelling only
	 * closes the dialog.
	 */
	final void show3gDialog() {
		dialog = new CustomDialog2.Builder(context)
				.setTitle(R.string.alert)
				.setMessage(getResources().getString(R.string.update_via_3g_confirm_2))
				.setPositiveButton(R.string.alert_dialog_ok, new UpdateConfirmListener(this), false)
				.setNegativeButton(R.string.alert_dialog_cancel, new UpdateCancelListener(this), true).create();
		dialog.show();
	}

	/**
	 * With no launch intent, the panel shows the download tips and a download button, then
	 * upgrades the button according to any saved download. With an installed store, the button
	 * becomes a launcher but is hidden along with the search area, leaving only a loading tip.
	 */
	public void refreshAppStoreState() {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = null;

		try {
			intent = packageManager.getLaunchIntentForPackage("com.lenovo.leos.appstore");
		} catch (Exception e) {
			intent = null;
		}

		try {
			// The tablet package is looked up only when the phone package gave no launch intent.
			intent = intent == null ? packageManager.getLaunchIntentForPackage("com.lenovo.leos.appstore.pad") : intent;
		} catch (Exception e) {
			intent = null;
		}

		if (intent == null) {// 未安装
			appstoreTips.setText(R.string.appstore_tips);
			appstoreSummary.setVisibility(View.VISIBLE);

			appButton.setText(R.string.download_appstore);
			appButton.setOnClickListener(new ConnectClickListener(this));

			searchLayout.setVisibility(View.GONE);

			// -1 when no download was ever saved, which queryDownloadStatus reports back as -1.
			downloadId = context.getSharedPreferences("download", Context.MODE_PRIVATE).getLong("ID", -1);
			int downloadStatus = queryDownloadStatus(downloadId);

			// Any real status other than success (pending, running, paused) registers for the
			// completion broadcast, so the view learns when the download ends.
			if (downloadStatus != -1 && downloadStatus != DownloadManager.STATUS_SUCCESSFUL) {
				context.registerReceiver(downloadReceiver, downloadFilter);
			}

			if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {

				// On a finished download, package add and remove broadcasts are watched, and the
				// button switches to install the file.
				IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
				intentFilter.addDataScheme("package");
				context.registerReceiver(packageReceiver, intentFilter);

				appButton.setVisibility(VISIBLE);
				appButton.setEnabled(true);
				appButton.setText(R.string.install_appstore);
				appButton.setOnClickListener(new InstallAppStoreListener(this));
			}
		} else { // 已安装
			appButton.setText(R.string.start_appstore);
			appButton.setEnabled(true);
			appButton.setOnClickListener(new StartAppStoreListener(this));

			searchLayout.setVisibility(GONE);
			
			appButton.setVisibility(GONE);
			
			appstoreTips.setText(R.string.loading_appstore);
			appstoreSummary.setVisibility(GONE);
		}
	}

	/**
	 * InstallAppStoreListener posts this single shared runnable to a background handler.
	 */
	final Runnable installRunnable = new InstallApkRunnable(this);

	// 为app升级做注册
	private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);

	/**
	 * Registered only in refreshAppStoreState after a successful download is found.
	 */
	BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);

	public void release() {
	}

	/**
	 * Each unregister is wrapped because unregisterReceiver throws IllegalArgumentException for a
	 * receiver that was never registered, which happens whenever its matching register path did
	 * not run.
	 */
	public void unregisterReceivers() {
		try {
			context.unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
		}

		try {
			context.unregisterReceiver(packageReceiver);
		} catch (Exception e) {
		}

	}

}
