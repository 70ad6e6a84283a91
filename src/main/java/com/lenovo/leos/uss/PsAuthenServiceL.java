/*
 * Wraps the account SDK's PsAuthenServiceL so that sign-in status, user name, error text and
 * service tokens can be read without exceptions reaching the caller. Most calls catch any failure,
 * print it and return a fallback such as "" or the offline status. The callback variants forward
 * the SDK's answer to this class's OnAuthenListener. getStDataEx also shows a non-cancelable hint
 * dialog while the request runs, and the ConnectionCallback variant adds the request's timing.
 */
package com.lenovo.leos.uss;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.leos.appstore.common.R;

public final class PsAuthenServiceL {
	/**
	 * Status values from the SDK's getStatus: 1 is offline, 2 is online. A failed status read
	 * counts as offline.
	 */
	private static final int LENOVOUSER_OFFLINE = 1;

	private static final int LENOVOUSER_ONLINE = 2;

	private static final String ACCOUNT_MSISDN = "msisdn";

	private static final String ACCOUNT_EMAIL = "email";

	private PsAuthenServiceL() {

	}

	public static boolean checkLogin(Context context) {// 1 offline,2 online
		return LENOVOUSER_ONLINE == getStatus(context);
	}

	public static boolean checkLoginStatus(int loginStatus) {
		return LENOVOUSER_ONLINE == loginStatus;
	}

	/**
	 * A name containing '@' is an email account, and one that parses as a long is a phone-number
	 * account. Any other name, including "" from a failed name read, throws in parseLong and
	 * yields "". A null name yields null.
	 */
	private static String getAccountType(Context context) {
		String mAcountType;
		String userName;
		try {
			userName = getUserName(context);
			if (userName == null) {
				mAcountType = null;
			} else {
				if (userName.indexOf('@') >= 0) {
					mAcountType = ACCOUNT_EMAIL;
				} else {
					Long.parseLong(userName);
					mAcountType = ACCOUNT_MSISDN;
				}
			}
		} catch (Exception e) {
			mAcountType = "";
			e.printStackTrace();
		}
		return mAcountType;
	}

	public static String getLastError(Context context) {
		return com.lenovo.lsf.account.PsAuthenServiceL.getLastError(context);
	}

	public static String getLastErrorString(Context context) {
		return com.lenovo.lsf.account.PsAuthenServiceL
				.getLastErrorString(context);
	}

	public static String getStData(Context context, String targetService) {
		String result = "";
		try {
			result = com.lenovo.lsf.account.PsAuthenServiceL.getStData(context,
					targetService);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getStData(Context context, String targetService,
			boolean isSignatureAppList) {
		String result = "";
		try {
			result = com.lenovo.lsf.account.PsAuthenServiceL.getStData(context,
					targetService, isSignatureAppList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * If the SDK call itself throws, the exception is printed and the listener is never called.
	 */
	public static void getStData(Context context, String targetService,
			final OnAuthenListener mListener) {
		try {
			com.lenovo.lsf.account.PsAuthenServiceL.getStData(context,
					targetService,
					new com.lenovo.lsf.account.PsAuthenServiceL.OnAuthenListener() {
						@Override
						public void onFinished(boolean success, String data) {
							mListener.onFinished(success, data);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getStData(Context context, String targetService,
			final OnAuthenListener mListener, boolean isSignatureAppList) {
		try {
			com.lenovo.lsf.account.PsAuthenServiceL.getStData(context,
					targetService,
					new com.lenovo.lsf.account.PsAuthenServiceL.OnAuthenListener() {
						@Override
						public void onFinished(boolean success, String data) {
							mListener.onFinished(success, data);
						}
					}, isSignatureAppList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The token request of the store client (AmsNetworkHandler): the answer goes to callback with
	 * the request's start and end times.
	 */
	public static void getStData(Context context, String targetService,
			final com.lenovo.leos.ams.ConnectionCallback callback, boolean isSignatureAppList) {
		// startTime is read before the request starts and the end time inside the answer, so their
		// difference is the request's duration as seen here.
		final long startTime = System.currentTimeMillis();
		getStData(context, targetService, new OnAuthenListener() {
			@Override
			public void onFinished(boolean success, String data) {
				callback.onReceived(success, data, startTime, System.currentTimeMillis());
			}
		}, isSignatureAppList);
	}

	public static void getStDataEx(Context context, String targetService,
			final OnAuthenListener mListener, boolean isSignatureAppList) {
		// shown mirrors the dialog outside the try so the catch can dismiss it. The catch reports
		// failure to the listener only when a dialog had been created, and loadingDialog returns
		// null when it cannot show one.
		AlertDialog shown = null;
		try {
			final AlertDialog dialog = loadingDialog(context,
					LayoutInflater.from(context).inflate(
							R.layout.one_key_login_hint, null));
			shown = dialog;
			Bundle extras = new Bundle();
			extras.putBoolean("auto_onekey_login", true);
			extras.putBoolean("auto_onekey_login_handle_by_self", false);
			com.lenovo.lsf.account.PsAuthenServiceL.getStData(context,
					targetService,
					new com.lenovo.lsf.account.PsAuthenServiceL.OnAuthenListener() {
						@Override
						public void onFinished(boolean success, String data) {
							// The dialog is dismissed before the listener runs; a failure to
							// dismiss it is ignored.
							if (dialog != null && dialog.isShowing())
								try {
									dialog.dismiss();
								} catch (Exception e) {
								}
							mListener.onFinished(success, data);
						}
					}, isSignatureAppList, extras);
		} catch (Exception e) {
			e.printStackTrace();
			if (shown != null) {
				if (shown.isShowing())
					try {
						shown.dismiss();
					} catch (Exception ex) {
					}
				mListener.onFinished(false, "");
			}
		}
	}

	public static int getStatus(Context context) {
		int status = LENOVOUSER_OFFLINE;
		try {
			status = com.lenovo.lsf.account.PsAuthenServiceL
					.getStatus(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	public static String getType(Context context) {
		String type = "";
		try {
			type = getAccountType(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/** The user id of the signed-in account, or null without one. */
	public static String getUserId(Context context, String realm) {
		try {
			// The token for realm, or "" if it could not be fetched, is handed to the SDK to read
			// the user id; any exception gives null.
			return com.lenovo.lsf.account.PsAuthenServiceL.getUserId(context, getStData(context, realm), realm);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getUserName(Context context) {
		String userName = "";
		try {
			userName = com.lenovo.lsf.account.PsAuthenServiceL
					.getUserName(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}

	/**
	 * Builds, shows and returns a dialog holding view that the user cannot cancel; any failure
	 * gives null.
	 */
	private static AlertDialog loadingDialog(Context context, View view) {
		AlertDialog loadingDialog = null;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			loadingDialog = builder.create();
			loadingDialog.setInverseBackgroundForced(true);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			return loadingDialog;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Signs the current account out of the sign-in SDK (web pages' logout); the listener gets
	 * LogoutListener.RESULT_SUCCESS when the SDK signed it out.
	 */
	public static void logout(Context context, com.lenovo.leos.appstore.webjs.LogoutListener listener) {
		boolean ok = false;
		try {
			ok = com.lenovo.lsf.account.LenovoIDSdkUtil.logoutSdk(context, getUserName(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is always called. It gets RESULT_SUCCESS as text when the SDK reported
		// success, and "-1" when the SDK returned false or threw.
		listener.onLogout(String.valueOf(ok ? com.lenovo.leos.appstore.webjs.LogoutListener.RESULT_SUCCESS : -1), "");
	}

	public static void showAccountPage(Context context, String targetService) {
		try {
			com.lenovo.lsf.account.PsAuthenServiceL.showAccountPage(context,
					targetService);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the outcome and the data string the SDK passed along.
	 */
	public static interface OnAuthenListener {
		public void onFinished(boolean isSuccess, String info);
	}
}
