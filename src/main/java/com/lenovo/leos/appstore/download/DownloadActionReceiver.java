/*
 * Reacts to download events delivered as Intents. Once registered as the DownloadHelpers listener,
 * onAction sends each action string to toasts, notification refreshes, local-manage updates or, on
 * completion, notifyCompleted. notifyCompleted keys each app's button state in DataModel by
 * "package#versionCode". It pauses the download on a missing file or an error status, and
 * otherwise sets the state to preparing and passes the download to InstallUtil. When the finished
 * package is the store itself, it first compares the file's MD5 with the server's and may offer a
 * browser download instead. UI work goes through makeToast and confirmDialog, which run on the
 * main thread.
 */
package com.lenovo.leos.appstore.download;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.install.InstallUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.AppstoreNoSpaceUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeStorePatchUtil;
import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.MD5Util;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.io.File;
import java.math.BigDecimal;

public class DownloadActionReceiver implements DownloadHelpers.DownloadActionListener {

	private static final String TAG = "DownloadActionReceiver";

	/**
	 * Shows the text as a short toast after Tool's highlight and underline rewrites turn it into
	 * HTML. Null or empty text shows nothing, and any thread may call it.
	 */
	private void makeToast(final Context context, final String text) {
		if (!TextUtils.isEmpty(text)) {
			final Runnable makeToast = new Runnable() {
				public void run() {
					Spanned content = Html.fromHtml(Tool.replceUnderLine(Tool.replceHighLight(text, "#31a3e1")));
					Toast.makeText(context, content, Toast.LENGTH_SHORT)
							.show();
				}
			};
			// On the main thread the toast is built at once; from any other thread the Runnable is
			// posted to the main handler, so the toast is always created on the main thread.
			if (AppUtil.isInMainThread()) {
				makeToast.run();
			} else {
				LeApp.getMainHandler().post(makeToast);
			}
		}
	}

	/**
	 * Carries the button chosen in confirmDialog: 1 for the positive button, 0 for the negative
	 * one.
	 */
	interface Callback {
		void callback(int result);
	}

	/**
	 * Builds a titled dialog from the confirm_dialog layout, with msg (a string resource id) in
	 * its tip_text view. The dialog is created on the calling thread, and only show() is moved to
	 * the main thread.
	 */
	static void confirmDialog(final Context context, int msg,
			final Callback callback) {
		View view = LayoutInflater.from(context).inflate(
				com.lenovo.leos.appstore.common.R.layout.confirm_dialog, null);
		((TextView) view.findViewById(com.lenovo.leos.appstore.common.R.id.tip_text)).setText(msg);

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setIcon(null)
				.setTitle(com.lenovo.leos.appstore.common.R.string.dialog_appname)
				.setView(view)
				.setPositiveButton(
						com.lenovo.leos.appstore.common.R.string.dialog_btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With a null callback, the OK button only dismisses the dialog.
								if (callback != null) {
									callback.callback(1);
								}
							}
						})
				.setNegativeButton(
						com.lenovo.leos.appstore.common.R.string.dialog_btn_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callback.callback(0);
							}
						}).create();
		Runnable showDialog = new Runnable() {
			@Override
			public void run() {
				dialog.show();

			}
		};
		if (AppUtil.isInMainThread()) {
			showDialog.run();
		} else {
			LeApp.getMainHandler().post(showDialog);
		}

	}

	/**
	 * Handles a finished download by its status: 200 leads to installation, -1 and -2 pause the
	 * download and toast an error, and any other status is only logged. Every path ends with
	 * DownloadHelpers.checkAction except the early returns for missing info, an empty package name
	 * or a missing file.
	 */
	private void notifyCompleted(final Context context, DownloadInfo info) {
		if (null == info || TextUtils.isEmpty(info.getPackageName())) {
			LogHelper.e(TAG,
					"notify Completed: DownloadInfo or packageName be null !!!");
			return;
		}
		final int download_status = info.getDownloadStatus();
		if (200 == download_status) {
			String installPath = info.getInstallPath();
			File downloadFile = AppUtil.buildFileForDownload(context,installPath);
			// A 200 status with no file at the install path is traced as installFail with size -1.
			// The button then goes back to paused and the download is paused.
			if (!downloadFile.exists()) {
				LogHelper.e(TAG,
						"notify Completed: file not exist!");
				ContentValues map = new ContentValues();
				map.put("app", info.getPackageName()+"#"+info.getVersionCode());
				map.put("inf", installPath + "|-1");
				LeTracer.userAction("installFail","", map);
				// For example, package com.example.app at version 42 gives the key
				// com.example.app#42, under which the status bean is read and written back.
				final String key = info.getPackageName()+"#"+info.getVersionCode();
				AppStatusBean appStatusBean = DataModel.getAppStatusBean(key);
				appStatusBean.setStatus(BtnStatus.STATE_PAUSE);
				DataModel.putAppStatusBean(key, appStatusBean);
				DownloadHelpers.pauseDownload(context, info.getPackageName(),info.getVersionCode(),info.getWifistatus());
				return;
			}
			// The install-start trace records the app key, the URL joined with the smart flag, the
			// path joined with the file size, and a sample of the file from Tool.readFile with
			// limit 50.
			ContentValues map = new ContentValues();
			map.put("app", info.getPackageName()+"#"+info.getVersionCode());
			map.put("url", info.getDownloadUrl()+"|"+info.getSmart());
			map.put("inf", installPath + "|" + downloadFile.length());
			map.put("cnt",
					Tool.readFile(downloadFile, 50));
			LeTracer.debugInstall("sI", map);
			final String key = info.getPackageName()+"#"+info.getVersionCode();
			AppStatusBean appStatusBean = DataModel.getAppStatusBean(key);
			appStatusBean.setStatus(BtnStatus.STATE_PREPAREING);
			DataModel.putAppStatusBean(key, appStatusBean);
			// After 60 s (60*1000 ms) on the business handler, the status becomes complete only if
			// it still equals this literal, so a status set by the install flow in the meantime is
			// kept.
			AppUtil.getBusiness3Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					AppStatusBean appStatusBean = DataModel.getAppStatusBean(key);
					if("\u51c6\u5907\u4e2d".equals(appStatusBean.getStatus())){
						appStatusBean.setStatus(BtnStatus.STATE_COMPLETE);
						DataModel.putAppStatusBean(key, appStatusBean);
					}
				}
			}, 60*1000);
			// Auto-update downloads also post a debug notification whose id is the download id
			// plus 11.
			if (info.getWifistatus()==DownloadHelpers.WIFI_STATUS_AUTO_UPDATE) {
				NotificationUtil.getInstance(context).sendDebugInfoNotify("智能更新", "完成下载["+info.getPackageName()+"]", info.getId()+11);
			}
			
			NotificationUtil.getInstance(context).refreshDownloadingNotify();
			
			
			// The store's own update is recognised by the download's package matching the
			// context's package name.
			if (context.getPackageName().equals(info.getPackageName())) {// AppStore自己的更新
				String filePath = info.getInstallPath();
				// The local MD5 and the OS version are read on this thread before the request; the
				// callbacks below use them.
				final String localMd5 = MD5Util.md5sum(filePath);
				LogHelper.d(TAG, "Local MD5 : " + localMd5);
				final String leosVersion = InstallHelper.getLeosVersion(context);
				LogHelper.d(TAG, "leosVersion = " +leosVersion);
				// The server MD5 is looked up by the lcid parsed from the download URL. Every
				// outcome ends either in the mismatch dialog or in installation.
				NetworkUtils.getMD5(context, Tool.getLcidFromUrl(info.getDownloadUrl()), info.getPackageName(), new INetworkResult() {
					
					@Override
					public void onSuccess(String value) {
						String serverMd5 = value;
						LogHelper.d(TAG, "Server MD5 = " +serverMd5);
						// Only a non-empty server MD5 that differs from the local one stops
						// installation; an empty answer is handled like a match.
						if (!TextUtils.isEmpty(serverMd5) && !localMd5.equals(serverMd5)){
							confirmDialog(context, com.lenovo.leos.appstore.common.R.string.md5_notice_detail, new Callback() {
								@Override
								public void callback(int result) {
									// A result of 0 (cancel) leaves the download as it is and does
									// nothing more.
									if (result != 0) {
										String downloadUrl = info.getDownloadUrl();
										// When the OS version is empty or "unknown", the page
										// opened is the short link plus the lcid instead of the
										// original download URL.
										if ("".equals(leosVersion) || "unknown".equals(leosVersion)) {
											downloadUrl = Tool.getDownloadShortLink(context) + Tool.getLcidFromUrl(info.getDownloadUrl());
										}
										// The record of the mismatched download is deleted before
										// the page is opened.
										DownloadHelpers.deleteDownload(context, info.getPackageName(), info.getVersionCode());// 删除app数据
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)); // 进入 网页下载 页面
										// Starting an activity from a non-Activity context
										// requires FLAG_ACTIVITY_NEW_TASK, and this context need
										// not be an Activity.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									}
								}
							});
									
						} else {
							LogHelper.i(TAG, "onSuccess:To install the package =" + info.getAppName()
									+ ", which context is "
									+ context.getPackageName());
							//直接安装
							if (info.getSmart()==1) {
								InstallUtil.notifyUserSmartUpdate(context, info);
							}else {
								InstallUtil.notifyUser(context, info);
							}
						}
					}
					
					// A failed lookup does not block the update; it installs exactly as on a
					// match, and so does onError below.
					@Override
					public void onFail(String msg) {
						LogHelper.i(TAG, "onFail:To install the package =" + info.getAppName()
								+ ", which context is "
								+ context.getPackageName());
						if (info.getSmart()==1) {
							InstallUtil.notifyUserSmartUpdate(context, info);
						}else {
							InstallUtil.notifyUser(context, info);
						}
					}
					
					@Override
					public void onError(String msg) {
						LogHelper.i(TAG, "onError:To install the package =" + info.getAppName()
								+ ", which context is "
								+ context.getPackageName());
						if (info.getSmart()==1) {
							InstallUtil.notifyUserSmartUpdate(context, info);
						}else {
							InstallUtil.notifyUser(context, info);
						}
					}
				});
			} else {
				LogHelper.i(TAG, "To install the package =" + info.getAppName()
						+ ", packageName : "
						+ info.getPackageName());
				// Other apps take the smart-update install path when the download is flagged smart
				// or the file at the install path is a patch file.
				if (info.getSmart()==1 || LeStorePatchUtil.isPatchFile(info.getInstallPath())) {
					InstallUtil.notifyUserSmartUpdate(context, info);
				}else {
					InstallUtil.notifyUser(context, info);
				}
				NotificationUtil.getInstance(context).sendDownloadPauseNotify(
						false, true);
			}
		} else if (-1 != download_status
				&& -2 != download_status) {
			// Statuses other than 200, -1 and -2 change no state here.
			LogHelper.d(TAG, "Others download status: status="
					+ download_status);
		} else {
			// 下载报http错误
			LogHelper.e("zz", "notifyCompleted  ERROR_HTTP : "
					+ download_status);
			// For -1 and -2 the button goes to paused, the download is paused, and a toast naming
			// the app is shown.
			final String key = info.getPackageName()+"#"+info.getVersionCode();
			AppStatusBean appStatusBean = DataModel.getAppStatusBean(key);
			appStatusBean.setStatus(BtnStatus.STATE_PAUSE);
			DataModel.putAppStatusBean(key, appStatusBean);
			LogHelper.d(TAG, "Download http error: DownloadUrl ="
					+ info.getDownloadUrl());
			
			DownloadHelpers.pauseDownload(context, info.getPackageName(),info.getVersionCode(),info.getWifistatus());
			makeToast(context, context.getString(com.lenovo.leos.appstore.common.R.string.downloadcompleted_error_app_title,info.getAppName()));

		}
		DownloadHelpers.checkAction(context);
	}

	/**
	 * Each call passes a new receiver instance to DownloadHelpers.setDownloadActionListener.
	 */
	public static void registDownloadActionListener(Context context) {
		DownloadHelpers
				.setDownloadActionListener(new DownloadActionReceiver());
	}

	/**
	 * Tells the user how a just-started download was queued. Without a network it shows the
	 * network-error toast, and otherwise the checkWifiStatus result picks the download-queue or
	 * wifi-queue messages.
	 */
	private void showStartDownloadToast(final Context context,final DownloadInfo info) {
		final boolean netAvalible = Tool.isNetworkAvailable(context);
		if (!netAvalible) {
			makeToast(context, context.getString(com.lenovo.leos.appstore.common.R.string.download_network_error));
		} else {
			boolean isWifi = Tool.isWifi(context);
			boolean wifistatus = DownloadHelpers.checkWifiStatus(isWifi, info.getWifistatus());
			if (wifistatus) {
				// A missing app name selects the message variants that don't include a name.
				if (TextUtils.isEmpty(info.getAppName())) {
					makeToast(context, context.getString(com.lenovo.leos.appstore.common.R.string.add_download_queue2));
				} else {
					//增量更新下载增加提示
					if (info.getSmart()==1) {
						// Savings are the app size minus the patch bytes. For example, 5242880 -
						// 1048576 = 4194304 bytes, which is 4194304/1048576 = 4.0 MB after
						// rounding half up to two places.
						long patchBytes = info.getPatchBytes();
						Long appSize = ToolKit.convertLong(info.getAppSize());
						long savedSize = appSize-patchBytes;
						// Savings of 10240 bytes or less get the plain queued message.
						if (savedSize>10*1024) {//如果节省的不到10K，那么不提示
							float saved = savedSize/1048576f;
							Double saveSize = ToolKit.round(saved, 2, BigDecimal.ROUND_HALF_UP);
							makeToast(context, context.getString(com.lenovo.leos.appstore.common.R.string.add_download_queue3, info.getAppName(), saveSize));
							// The saved total in DownloadHelpers grows by these bytes before the
							// refreshUpdateSize broadcast is sent.
							DownloadHelpers.setSavedSize(DownloadHelpers.getSavedSize()+savedSize);
							context.sendBroadcast(new Intent("com.lenovo.leos.download.action.refreshUpdateSize"));
						}else {
							makeToast(context, context.getString(com.lenovo.leos.appstore.common.R.string.add_download_queue, info.getAppName()));
						}
					}else {
						makeToast(context, context.getString(com.lenovo.leos.appstore.common.R.string.add_download_queue, info.getAppName()));
					}
				}
			} else {
				if (TextUtils.isEmpty(info.getAppName())) {
					makeToast(context, context.getString(com.lenovo.leos.appstore.common.R.string.add_wifi_queue2));
				} else {
					makeToast(context, context.getString(com.lenovo.leos.appstore.common.R.string.add_wifi_queue));
				}
			}
		}
	}

	/**
	 * Picks a handler by the action string; any other action is only logged.
	 */
	@Override
	public void onAction(final Context context, Intent intent) {
		String action = intent.getAction();
		LogHelper.d(TAG, "Receiver action:" + action);
		if ("com.lenovo.leos.download.COMPLETED".equals(action)) {
			DownloadInfo info = intent
					.getParcelableExtra("DownloadInfo");
			notifyCompleted(context, info);
		} else if ("com.lenovo.leos.download.START".equals(action)) {
			DownloadInfo info = intent
					.getParcelableExtra("DownloadInfo");
			// A missing needFeedback extra counts as true, so the start toast is shown unless the
			// sender sets it false.
			boolean needFeedback = intent
					.getBooleanExtra("needFeedback", true);
			if (needFeedback) {
				showStartDownloadToast(context,info);
			}
			NotificationUtil.getInstance(context).refreshDownloadingNotify();
			// A started download is also recorded in the local-manage data, and the top red point
			// is made visible.
			LocalManageTools.addDownloadManageData(context, info);
			LocalManageTools.setTopRedPointEnableVisible(true);
		} else if ("com.lenovo.leos.download.RESUME".equals(action)) {
			NotificationUtil.getInstance(context).refreshDownloadingNotify();
			LocalManageTools.setTopRedPointEnableVisible(true);
		} else if ("com.lenovo.leos.download.BATCH_DOWNLOADING".equals(action)) {
			// A missing count extra reads as 0, and a count of 0 skips the refresh.
			int batchCount = intent.getIntExtra("count", 0);
			if (batchCount != 0) {
			    NotificationUtil.getInstance(context).refreshDownloadingNotify();
			}
		} else if ("com.lenovo.leos.download.DELETE".equals(action)) {
			LocalManageTools.postRefreshTopRedPoint();
			NotificationUtil.getInstance(context).refreshSuccessNotify();
			NotificationUtil.getInstance(context).refreshDownloadingNotify();
		} else if ("com.lenovo.leos.download.FAILED".equals(action)) {
			int errorType = intent.getIntExtra(
					"errorType",
					0);
			if (errorType == DownloadHelpers.DOWNLOAD_FAILED_TYPE_NO_CONNECTION) {
				makeToast(context, context.getString(com.lenovo.leos.appstore.common.R.string.download_network_error));
			} else if (errorType == DownloadHelpers.DOWNLOAD_FAILED_TYPE_NO_SPACE) {
				// The no-space toast is shown only while the store is running; a missing doStatus
				// passes type 2.
				if (LeApp.isLeStoreRunning()) {
					int type = intent.getIntExtra("doStatus",2);
					AppstoreNoSpaceUtil.showNoSpaceToast(context,AppstoreNoSpaceUtil.NO_SPACE_ALTER_HEIGH, type);
				}
			}else if (errorType == DownloadHelpers.DOWNLOAD_FAILED_TYPE_SIGNATURE_OR_EXIST_ERROR) {
				// A signature-or-exists failure only refreshes the downloading notification.
				NotificationUtil.getInstance(context).refreshDownloadingNotify();
			}
		}
	}
}
