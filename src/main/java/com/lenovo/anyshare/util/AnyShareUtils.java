/*
 * Opens an external file-sharing app through intents and, when that app is missing, gets it
 * installed. A background task checks the package manager, then the local download list. It then
 * installs a finished download, resumes a paused one, reports one in progress, or asks the user to
 * start a new download. A new download fetches app details over HTTP on a worker thread, builds a
 * DownloadInfo and posts it to the business handler, where checkDownload picks a Wi-Fi status from
 * the network type and the remaining size. Toasts are posted to the main handler.
 */
package com.lenovo.anyshare.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.AppDetailDataResult5;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.DownloadInstallUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.util.List;

public final class AnyShareUtils {
	private static final String TAG = "AnyShareUtils";

	private static final String anySharePkgName = "com.lenovo.anyshare";

	/**
	 * Queues di as a new download, sizing the check on the bytes still left (total minus current).
	 * On a non-Wi-Fi network with a size that needs the prompt, nothing is queued here; di goes to
	 * showResumeOn3GDialog instead. When no prompt is needed, WIFI_STATUS_DOWNLOAD_NOW is set
	 * before queuing.
	 */
	static void checkDownload(Context context, DownloadInfo di) {

		if (Tool.isNetworkAvailable(context)) {
			if (DownloadUtil.isNeedShow3GDialog((di.getTotalBytes() - di
					.getCurrentBytes()))) {
				if (!Tool.isWifi(context)) {
					DownloadUtil.showResumeOn3GDialog(context, di, null);
				} else {
					di.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
					DownloadHelpers.addDownloadForNew(context, di, true);
				}
			} else {
				di.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
				DownloadHelpers.addDownloadForNew(context, di, true);
			}
		} else {
			// With no network at all the download is still queued, flagged WIFI_STATUS_DEFAULT like the Wi-Fi case.
			di.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
			DownloadHelpers.addDownloadForNew(context, di, true);
		}
	}

	/**
	 * Runs the blocking HTTP request in getAppDetail, so showDownloadDialog calls it on a new
	 * Thread. Any failure, including a non-200 reply, posts the failure toast to the main handler.
	 */
	static void download(final Context context, String appName) {
		try {
			Application app = new Application();
			app.setPackageName(appName);

			// di stays null when the detail lookup fails, which selects the toast branch below.
			DownloadInfo di = null;
			if (getAppDetail(context, app)) {
				di = DownloadInfo.getInstance(appName,
						app.getVersioncode());

				di.setIconAddr(app.getIconAddr());
				di.setAppName(app.getName());

				// A size that is not a plain number throws here; the catch logs it and shows the
				// failure toast.
				di.setTotalBytes(Long.parseLong(app.getSize()));
			}

			if (di != null) {
				di.setDownloadUrl("http://norequest/");
				di.setReferer("magicplus://ptn/page.do?param=settings");
				// checkDownload overwrites this status in every branch except the non-Wi-Fi prompt
				// case, where DEFAULT is what the dialog receives.
				di.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
				// di is reassigned above and so cannot be captured by the anonymous Runnable; this
				// final local holds the same reference.
				final DownloadInfo queuedInfo = di;
				LeApp.getBusiness0Handler().post(new Runnable() {

					@Override
					public void run() {
						checkDownload(context, queuedInfo);
					}
				});
			} else {
				LeApp.getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, R.string.hint_lesafe_download_init_fail, Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (Exception e) {
			LogHelper.d(TAG, "" + e.getMessage());
			LeApp.getMainHandler().post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, R.string.hint_lesafe_download_init_fail, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Copies developer name, icon, name, size and version code from the detail reply into app and
	 * returns true only for code 200; any other code leaves app untouched and returns false.
	 */
	private static boolean getAppDetail(Context context, Application app) {
		boolean result = false;

		AppDetailDataResult5 appdetailRe = new CategoryDataProvidor5()
				.getAppDetailForPartResult5FromHttp(context, app);
		if (appdetailRe.getCode() == 200) {
			AppDetail5 appd = appdetailRe.getApp();

			app.setDeveloperName(appd.getDeveloperName());
			app.setIconAddr(appd.getIconAddr());
			app.setName(appd.getName());
			app.setSize(appd.getSize());
			app.setVersioncode(appd.getVersioncode());
			result = true;
		}

		return result;
	}

	public static void sendFile(Context context, String file, String type) {
		try {

			Intent intentsend = new Intent(context, Class
					.forName("com.lenovo.anyshare.apexpress.ExternalShareActivity"));
			intentsend.setAction(Intent.ACTION_SEND);
			intentsend.putExtra(Intent.EXTRA_STREAM, Uri
					.parse("file://" + file));
			intentsend.setType(type);
			context.startActivity(intentsend);
		} catch (Exception e) {
			LogHelper.e(TAG, "sendFile:" + file, e);
		}
	}

	/**
	 * Non-cancelable confirmation. OK dismisses and starts a plain Thread for download, because
	 * download makes network requests; Cancel only dismisses. appName is used as the package name
	 * to request.
	 */
	private static void showDownloadDialog(final Context context, final String appName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder
				.setIcon(
						null)
				.setTitle(R.string.dialog_appname)
				.setMessage(R.string.hint_share_dialog_message)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								new Thread(new Runnable() {

									@Override
									public void run() {
											download(context,
													appName);
									}
								}).start();
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();

	}

	/**
	 * Entry point: the task either launches the installed app or drives its install or download.
	 * The empty string argument is not read by doInBackground.
	 */
	public static void startAnyShare(Context context) {
		try {
			new CheckDownloadAnyshareTask(context).execute("");

		} catch (Exception e) {
			LogHelper.e(TAG, "startMain", e);
		}
	}

	/**
	 * Opens the app's main activity with a custom action and the extra "type" set to "app"; errors
	 * are only logged.
	 */
	public static void startMain(Context context) {
		try {
			Intent intent = new Intent(context, Class
					.forName("com.lenovo.anyshare.ApMainActivity"));
			intent.setAction("com.lenovo.anyshare.action.MAIN");
			intent.putExtra("type", "app");
			context.startActivity(intent);
		} catch (Exception e) {
			LogHelper.e(TAG, "startMain", e);
		}
	}

	/**
	 * Implicit intent by action only; with no matching activity, startActivity throws
	 * ActivityNotFoundException, which is logged.
	 */
	public static void startReceive(Context context) {
		try {
			Intent intentMain = new Intent();
			intentMain.setAction("com.lenovo.anyshare.action.START_RECEIVE");
			context.startActivity(intentMain);
		} catch (Exception e) {
			LogHelper.e(TAG, "startReceive", e);
		}
	}

	public static void startSend(Context context) {
		try {
			Intent intentMain = new Intent();
			intentMain.setAction("com.lenovo.anyshare.action.START_SEND");
			context.startActivity(intentMain);
		} catch (Exception e) {
			LogHelper.e(TAG, "startSend", e);
		}
	}

	/**
	 * doInBackground returns one of the RESULT_ codes and onPostExecute turns it into UI. The
	 * field di carries the DownloadInfo found in the background to the 3G dialog.
	 */
	private static class CheckDownloadAnyshareTask extends
			LeAsyncTask<String, Void, Integer> {
		Context mContext = null;

		CheckDownloadAnyshareTask(Context context) {
			mContext = context;
		}

		DownloadInfo di = null;

		/**
		 * RESULT_INSTALLED is also returned after starting an install or a resume, so
		 * onPostExecute then shows nothing.
		 */
		private static final int RESULT_INSTALLED = 0;
		private static final int RESULT_DOWNLOADING = 1;
		private static final int RESULT_NODOWNLOAD = 2;
		private static final int RESULT_DIALOG_ON3G = 3;

		@Override
		protected Integer doInBackground(String... params) {
			try {

				PackageInfo localPackage = mContext.getPackageManager()
						.getPackageInfo(anySharePkgName,
								PackageManager.GET_ACTIVITIES);
				// Both a thrown NameNotFoundException and a null result fall through to the
				// download-list search below.
				if (localPackage == null) {
					throw new NameNotFoundException();
				}
				DownloadInstallUtil.runApp(mContext, anySharePkgName);
				return RESULT_INSTALLED;
			} catch (NameNotFoundException pe) {
			}

			// AnyShare is not installed: look for it in the download list
			Application app = null;
			List<Application> downloadList = AbstractLocalManager.getDownloadManageList();
			// An empty cached list is reloaded from storage and stored back in the cache; the null
			// check below guards the loaded list.
			if (downloadList.isEmpty()) {
				downloadList = LocalManageDataLoad.getDownloadManageData(mContext);
				AbstractLocalManager.setDownloadManageList(downloadList);
			}
			if (downloadList != null) {
				// The app == null test keeps the first match. For example, with entries [other,
				// pkg v1, pkg v2], v1 is chosen.
				for (int i = 0; i < downloadList.size(); i++) {
					Application app_item = downloadList.get(i);
					if (anySharePkgName.equals(app_item.getPackageName())
							&& app == null) {
						app = app_item;
					}
				}
			}

			if (app != null) {
				 // status stays 0 when no status bean exists; the branches below then compare 0
				 // against the download constants.
				 int status = 0;
				AppStatusBean asb = DataModel.getAppStatusBean(app.getPackageName(), app.getVersioncode());
				if (asb != null) {
					status = asb.getIntStatus();
				}
				di = DownloadInfo.getInstance(app.getPackageName(),
						app.getVersioncode());
				// A finished download is installed from di's install path and the method returns
				// RESULT_INSTALLED, so no toast appears.
				if (status == DownloadInfo.DOWNLOAD_COMPLETE) {
					InstallHelper.install(mContext, di.getInstallPath(), di
							.getPackageName(), di.getVersionCode(), false);
				} else if (status == DownloadInfo.DOWNLOAD_PAUSE
						|| (di.getDownloadControl() == 1 && di.getHandpause() == 1)) {
					// Reached for a paused status or when both the control and hand-pause flags
					// are 1. Unlike checkDownload, the size test uses total bytes, not remaining
					// bytes. The non-Wi-Fi prompt case returns RESULT_DIALOG_ON3G so the dialog
					// opens in onPostExecute.
					Tracer.userAction("CONTINUE");
					if (Tool.isNetworkAvailable(mContext)) {
						if (DownloadUtil.isNeedShow3GDialog(di.getTotalBytes())) {
							if (!Tool.isWifi(mContext)) {
								return RESULT_DIALOG_ON3G;
							} else {
								di.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
								DownloadHelpers.resumeDownload(mContext, di);

							}
						} else {
							di.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
							DownloadHelpers.resumeDownload(mContext, di);

						}
					} else {
						di.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
						DownloadHelpers.resumeDownload(mContext, di);
					}
				} else {
					// Any other status, such as one still running, gives the downloading toast.
					return RESULT_DOWNLOADING;
				}

			} else {
				// Neither installed nor in the download list, so the user is asked to download.
				return RESULT_NODOWNLOAD;
			}
			return RESULT_INSTALLED;

		}

		@Override
		protected void onPostExecute(Integer result) {
			// The Integer unboxes against the int constants, so these tests compare values;
			// doInBackground only returns the four codes.
			if (result != RESULT_INSTALLED) {
				if (RESULT_DOWNLOADING == result) {
					Toast.makeText(mContext, R.string.hint_share_downloading,
							Toast.LENGTH_SHORT).show();
				} else if (RESULT_NODOWNLOAD == result) {
					// The package name is passed as appName, and download requests details for it.
					showDownloadDialog(mContext, anySharePkgName);
				} else if (RESULT_DIALOG_ON3G == result) {
					// di is always assigned before RESULT_DIALOG_ON3G is returned.
					if (di!=null) {
						DownloadUtil.showResumeOn3GDialog(mContext, di, null);
					}

				}
				// The super call is skipped for RESULT_INSTALLED.
				super.onPostExecute(result);

			}
		}
	}
}
