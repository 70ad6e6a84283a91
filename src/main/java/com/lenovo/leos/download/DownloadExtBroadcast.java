/*
 * Static helpers that turn a DownloadInfo into broadcasts for download start, completion and
 * failure. The constants define the actions, extra keys and error codes that receivers use to read
 * these broadcasts. The start and complete broadcasts carry the same four app extras, and the
 * failure broadcast adds a numeric error type and a fixed English message. sendBroadcast is called
 * without a permission, so any receiver registered for these actions gets them.
 * DownloadExtBroadcastReceiver reads the failure form.
 */
package com.lenovo.leos.download;

import android.content.Context;
import android.content.Intent;

/**
 * 向其它应用发送下载开始、完成和失败的广播
 */
public class DownloadExtBroadcast {

	public static final String ACTION_DOWNLOAD_EXT_COMPLETED = "com.lenovo.leos.download.ext.COMPLETED";
	public static final String ACTION_DOWNLOAD_EXT_FAILED = "com.lenovo.leos.download.ext.FAILED";
	public static final String ACTION_DOWNLOAD_EXT_START = "com.lenovo.leos.download.ext.START";
	
	public static final String EXTRA_APP_NAME = "appName";
	public static final String EXTRA_PACKAGE_NAME = "packageName";
	public static final String EXTRA_VERSION_CODE = "versionCode";
	public static final String EXTRA_APP_SIZE = "appSize";

	public static final String EXTRA_ERROR_STRING = "errorString";
	public static final String EXTRA_ERROR_TYPE = "errorType";
	
	/**
	 * Valid codes are 0 to 4, and sendErrorBroadcast rewrites any other value to
	 * ERROR_TYPE_UNKNOWN.
	 */
	public static final int ERROR_TYPE_UNKNOWN = 0;
	public static final int ERROR_TYPE_NO_CONNECTION = 1;
	public static final int ERROR_TYPE_NO_SPACE = 2;
    public static final int ERROR_TYPE_TAKEN_OFF = 3;
    public static final int ERROR_TYPE_SIGNATURE = 4;
	
    /**
     * Each message is sent together with the error code that has the same suffix.
     */
    public static final String ERROR_STRING_UNKNOWN = "Unknown error";
    public static final String ERROR_STRING_NO_CONNECTION = "No connection";
    public static final String ERROR_STRING_NO_SPACE = "Not enough space";
    public static final String ERROR_STRING_TAKEN_OFF = "App has already been taken off";
    public static final String ERROR_STRING_SIGNATURE = "Signature error";
	
	/**
	 * downloadInfo must be non-null here, unlike in sendErrorBroadcast. Each extra's type is
	 * whatever the matching getter returns.
	 */
	public static void sendCompleteBroadcast(Context context, DownloadInfo downloadInfo) {
		Intent intentSt = new Intent(ACTION_DOWNLOAD_EXT_COMPLETED);
		intentSt.putExtra(EXTRA_APP_NAME, downloadInfo.getAppName());
		intentSt.putExtra(EXTRA_PACKAGE_NAME, downloadInfo.getPackageName());
		intentSt.putExtra(EXTRA_VERSION_CODE, downloadInfo.getVersionCode());
		intentSt.putExtra(EXTRA_APP_SIZE, downloadInfo.getAppSize());
		context.sendBroadcast(intentSt);
	}
	
	public static void sendStartBroadcast(Context context, DownloadInfo downloadInfo) {
		Intent intentSt = new Intent(ACTION_DOWNLOAD_EXT_START);
		intentSt.putExtra(EXTRA_APP_NAME, downloadInfo.getAppName());
		intentSt.putExtra(EXTRA_PACKAGE_NAME, downloadInfo.getPackageName());
		intentSt.putExtra(EXTRA_VERSION_CODE, downloadInfo.getVersionCode());
		intentSt.putExtra(EXTRA_APP_SIZE, downloadInfo.getAppSize());
		context.sendBroadcast(intentSt);
	}
	
	public static void sendErrorBroadcast(Context context, DownloadInfo downloadInfo, int errorType) {
		
		String errorString = ERROR_STRING_UNKNOWN;
		int errType = ERROR_TYPE_UNKNOWN;
		
		// Unrecognised codes such as 9 or -1 fall to default and go out as ERROR_TYPE_UNKNOWN with
		// "Unknown error", so receivers only see codes 0 to 4.
		switch(errorType) {
		case ERROR_TYPE_NO_CONNECTION:
			errType = ERROR_TYPE_NO_CONNECTION;
			errorString = ERROR_STRING_NO_CONNECTION;
			break;
		case ERROR_TYPE_NO_SPACE:
			errType = ERROR_TYPE_NO_SPACE;
			errorString = ERROR_STRING_NO_SPACE;
			break;
		case ERROR_TYPE_TAKEN_OFF:
			errType = ERROR_TYPE_TAKEN_OFF;
			errorString = ERROR_STRING_TAKEN_OFF;
			break;
		case ERROR_TYPE_SIGNATURE:
			errType = ERROR_TYPE_SIGNATURE;
			errorString = ERROR_STRING_SIGNATURE;
			break;
		default:// unknown
			errType = ERROR_TYPE_UNKNOWN;
			errorString = ERROR_STRING_UNKNOWN;
			break;
		}

		Intent intentSt = new Intent(ACTION_DOWNLOAD_EXT_FAILED);

		// With no downloadInfo, the broadcast carries a "Batch Download" marker as the package
		// name and the string "0" as the version code. It has no app name or size.
		if (downloadInfo != null) {
			intentSt.putExtra(EXTRA_APP_NAME, downloadInfo.getAppName());
			intentSt.putExtra(EXTRA_PACKAGE_NAME, downloadInfo.getPackageName());
			intentSt.putExtra(EXTRA_VERSION_CODE, downloadInfo.getVersionCode());
			intentSt.putExtra(EXTRA_APP_SIZE, downloadInfo.getAppSize());
		} else {
			intentSt.putExtra(EXTRA_PACKAGE_NAME, "Batch Download");
			intentSt.putExtra(EXTRA_VERSION_CODE, "0");
		}

		intentSt.putExtra(EXTRA_ERROR_TYPE, errType);
		intentSt.putExtra(EXTRA_ERROR_STRING, errorString);

		context.sendBroadcast(intentSt);
	}
}
