/*
 * Fetches a download URL for a package through AmsSession, in a plain form and a smart form that
 * also sends lmd5 and tmd5. Both try the request up to five times, parse the first 200 reply into
 * the response and compare its MD5 with the installed app's signature MD5; a mismatch marks the
 * response as a signature error and may open an error screen. The result code, attempt index and
 * elapsed time of each call are sent to Tracer.debugDownload. The response object is returned on
 * every path, including failure.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.ams.GetAppDownLoadUrlRequest;
import com.lenovo.leos.ams.GetAppDownLoadUrlSmartRequest;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.MD5Util;
import com.lenovo.leos.appstore.utils.SilentInstallAssistant;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.net.HttpReturn;

public class DownloadUrlDataProvidor {
	private static final String TAG = "DownloadUrlDataProvidor";

	/**
	 * Returns true only when uninstall permission is available, the package is installed, and an
	 * installed entry with that package name has a non-empty signature MD5 that differs from
	 * signatureMd5.
	 */
	private static boolean checkSignature(Context context, String packageName, String signatureMd5) {
		boolean isCheckSignature = false;

		if (SilentInstallAssistant.getInstance(context).checkUninstallPermission()
				&& AbstractLocalManager.containsLocalApp(packageName)) {
			for (Application application : AbstractLocalManager.getAllInstalledAppList()) {
				if (packageName.equals(application.getPackageName())) {
					String mySignatureMd5 = MD5Util.encoding(application.getSignture());
					// An empty local MD5 counts as a match, so an app whose signature MD5 is empty
					// is never flagged.
					if (!TextUtils.isEmpty(mySignatureMd5) && !mySignatureMd5.equals(signatureMd5)) {
						isCheckSignature = true;
						break;
					}
				}
			}
		}
		return isCheckSignature;
	}

	public static GetAppDownLoadUrlRequest.GetAppDownLoadUrlResponse getAppDownLoadUrlResponse(Context context, String packageName,
			String versionCode, int activityId, int forceFreeDownFlag, int loop, String flag) {
		GetAppDownLoadUrlRequest.GetAppDownLoadUrlResponse response = new GetAppDownLoadUrlRequest.GetAppDownLoadUrlResponse();
		try {
			// Null, "0" and "-1" all become an empty string, and that string is sent to the
			// server, passed to Util.convertInteger for the update check and shown in the trace.
			if (versionCode == null || versionCode.equals("0") || versionCode.equals("-1"))
				versionCode = "";

			long t1 = System.currentTimeMillis();
			boolean isUpdate = AbstractLocalManager.isUpdate(context, packageName, Util.convertInteger(versionCode));

			HttpReturn ret = new HttpReturn();
			GetAppDownLoadUrlRequest request;
			int i = 0;
			// NOT_EXIST stops the loop at once and marks the app as missing, other non-200 codes
			// retry, and the first 200 ends it. i keeps the attempt index: success on the third
			// try leaves i = 2, and five failures leave i = 5.
			for (; i < 5; i++) {
				request = new GetAppDownLoadUrlRequest(context);
				request.setData(packageName, versionCode, isUpdate, loop);
				ret = AmsSession.execute(context, request, flag);
				if (ret.code == LeApp.Constant.ResponseCode.NOT_EXIST) {
					response.setExist(false);
					break;
				}
				if (ret.code != 200) {
					continue;
				}
				response.parseFrom(ret.bytes);
				if (LogHelper.isDebug())
					LogHelper.d(TAG, "获取下载链接时间 : " + (System.currentTimeMillis() - t1) + " url： "
							+ response.getDownLoadUrl());
				if (checkSignature(context, packageName, response.getMD5())) {
					response.setSignatureError(true);
					response.setResultCode(-1);
					// Replacing 200 here makes the trace and the failure log below report the
					// signature error.
					ret.code = LeApp.Constant.ResponseCode.SIGNATURE_ERROR;
					showSignatureErrorDialog(context, packageName, response.getAppName());
				}
				break;
			}

			long t2 = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put("app", packageName + "#" + versionCode);
			// act is u when isUpdate is true, otherwise d.
			values.put("act", isUpdate ? "u" : "d");
			// Format is code|attempt index|elapsed ms; a first-try success taking 350 ms gives
			// "200|0|350".
			values.put("ret", ret.code + "|" + i + "|" + String.valueOf(t2 - t1));
			values.put("ref", flag);
			values.put("lop", String.valueOf(loop));

			Tracer.debugDownload("gD", values);

			if (ret.code != 200)
				LogHelper.e(TAG, "获取下载链接失败, ret.code=" + ret.code + ", failNo=" + loop);
		} catch (Exception e) {
			LogHelper.e(TAG, "unknow error", e);
		}
		return response;
	}

	/**
	 * Uses the same retry, signature check and trace as getAppDownLoadUrlResponse, but skips
	 * version normalising and the update check, sends lmd5 and tmd5, and always traces act as s.
	 */
	public static GetAppDownLoadUrlSmartRequest.GetAppDownLoadUrlSmartResponse getAppDownLoadUrlSmartResponse(Context context, String packageName,
			String versionCode, String lmd5, String tmd5, int loop, String flag) {
		GetAppDownLoadUrlSmartRequest.GetAppDownLoadUrlSmartResponse response = new GetAppDownLoadUrlSmartRequest.GetAppDownLoadUrlSmartResponse();
		try {
			long t1 = System.currentTimeMillis();

			HttpReturn ret = new HttpReturn();
			GetAppDownLoadUrlSmartRequest request;
			int i = 0;
			for (; i < 5; i++) {
				request = new GetAppDownLoadUrlSmartRequest(context);
				request.setData(packageName, versionCode, lmd5, tmd5, loop);
				ret = AmsSession.execute(context, request, flag);
				if (ret.code == LeApp.Constant.ResponseCode.NOT_EXIST) {
					response.setExist(false);
					break;
				}
				if (ret.code != 200) {
					continue;
				}
				response.parseFrom(ret.bytes);
				if (LogHelper.isDebug())
					LogHelper.d(TAG, "获取下载链接时间 : " + (System.currentTimeMillis() - t1) + " url： "
							+ response.getDownLoadUrl());
				if (checkSignature(context, packageName, response.getMD5())) {
					response.setSignatureError(true);
					response.setResultCode(-1);
					ret.code = LeApp.Constant.ResponseCode.SIGNATURE_ERROR;
					showSignatureErrorDialog(context, packageName, response.getAppName());
				}
				break;
			}

			long t2 = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put("app", packageName + "#" + versionCode);
			values.put("act", "s");
			values.put("ret", ret.code + "|" + i + "|" + String.valueOf(t2 - t1));
			values.put("ref", flag);
			values.put("lop", String.valueOf(loop));

			Tracer.debugDownload("gD", values);

			if (ret.code != 200)
				LogHelper.e(TAG, "获取下载链接失败, ret.code=" + ret.code + ", failNo=" + loop);
		} catch (Exception e) {
			LogHelper.e(TAG, "unknow error", e);
		}
		return response;
	}

	/**
	 * The screen opens only while the store is running and the package is not in the auto-update
	 * map; when the server sent no app name, the name comes from the local app map.
	 */
	private static void showSignatureErrorDialog(Context context, String packageName, String appName) {
		if (LeApp.isLeStoreRunning() && !AbstractLocalManager.getAutoUpdateMap().containsKey(packageName)) {
			Intent intent = new Intent(context, LeApp.getSignatureErrorActivity());
			intent.putExtra("appname",
					TextUtils.isEmpty(appName) ? AbstractLocalManager.getAllLocalAppMap().get(packageName).getAppName()
							: appName);
			// Needed because context may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
