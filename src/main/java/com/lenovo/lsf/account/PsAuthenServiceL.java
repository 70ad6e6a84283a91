/*
 * Hands account calls to one of two backends and adds analytics around them. Each call checks
 * PsCheckEnvUtil: when the separate account app is reported installed, it uses UserAuthen, and
 * otherwise OldPsAuthenServiceL. The getStData overloads fetch a service ticket, tag the analytics
 * tracker with the user id derived from that ticket, and pass the raw result to the caller's
 * OnAuthenListener. init may upgrade the installed passport package on background threads. While
 * that upgrade runs it keeps the shared flag initing set, and it notifies mLock when done.
 * getStDataByQuickLogin waits on mLock while initing is set. The static realm and
 * flag_onekey_login are shared by every caller in the process.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.upgrade.InstallLimite;
import com.lenovo.lsf.upgrade.LsfInstaller;
import com.lenovo.lsf.upgrade.UpgradeBox;
import com.lenovo.lsf.util.Allocator;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.PsDeviceInfo;
import com.lenovo.lsf.util.VersionTool;

/**
 * Only static members, so every caller shares the same realm, one-key guard, lock and upgrade
 * flag.
 */
public class PsAuthenServiceL {
	public static final int LENOVOUSER_ONLINE = 2;
	public static final int LENOVOUSER_OFFLINE = 1;
	/**
	 * Bundle key read by getStData with a Bundle and by getStDataByQuickLogin. A non-null value
	 * sends the request down the token path, ahead of every other option.
	 */
	public static final String PRE_AUTHTOKEN = "authToken";
	public static final String PRE_USERNAME = "username";
	/**
	 * Bundle key for the automatic one-key login flag, read with a default of false.
	 */
	public static final String PRE_AUTO_ONEKEY_LOGIN = "auto_onekey_login";
	public static final String PRE_AUTO_ONEKEY_LOGIN_HANDLE_BY_SELF = "auto_onekey_login_handle_by_self";
	/**
	 * Package-private Bundle key for the no-UI flag. getStData with a Bundle uses it to choose a
	 * backend, and getStDataByQuickLogin only logs it.
	 */
	static final String PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO = "auto_onekey_login_no_ui_sso";
	public static final String PRE_AUTO_ONEKEY_LOGIN_TIME_OUT = "auto_onekey_login_time_out";
	public static final String GET_ST_NO_FROM_CATCHE = "get_st_no_from_catche";
	
	/**
	 * Only written to the debug log so the running version is visible.
	 */
	private static final String SDK_VERSION = "V4.2.1";
	private static final String TAG = "PsAuthenServiceL";

	
	/**
	 * Re-entrancy guard for the one-key path through OldPsAuthenServiceL. It is set before that
	 * request starts and cleared after its listener returns; while it is set, a new request fails
	 * at once.
	 */
	static boolean flag_onekey_login = false;
	
	/**
	 * Monitor shared by init's installer threads and getStDataByQuickLogin. The installers hold it
	 * while installing and call notifyAll on completion, and quick login waits on it.
	 */
	static final Object mLock = new Object(); // 同步对象
	/**
	 * True while init has an upgrade in progress. It is set before installer threads start and
	 * cleared on success, on cancel, or on the branch where no dialog is shown.
	 */
	static boolean initing = false;
	/**
	 * Realm of the most recent getStData-family call; each overload overwrites it before doing any
	 * work.
	 */
	public static String realm = null;

	/**
	 * 完成的回调接口
	 * 
	 * @see PsAuthenServiceL#getStData(Context, String, OnAuthenListener)
	 */
	public interface OnAuthenListener {
		/**
		 * 此回调方法用于处理异步调用时的回调。
		 * 
		 * @param success
		 *         是否执行成功。当执行成功时，此参数为true; 否则为false。
		 * @param data
		 *         异步调用执行成功或失败时返回的数据。
		 */
		public void onFinished(boolean success, String data);
	}

	/**
	 * 初始化完成的回调接口
	 * 
	 */
	public interface OnInitFinishListener {
		/**
		 * 此回调方法用于处理异步调用时的回调。
		 * 
		 */
		public void onInitFinish();
	}

	/**
	 * Ends the analytics event session keyed by the tracker's own application token; no backend is
	 * contacted.
	 */
	public static void exit() {
		android.util.Log.i("FileEventDaoImpl", "LSF---exit!!!");
		AnalyticsTracker.getInstance().trackEventEnd(
				AnalyticsTracker.getInstance().getApplicationToken());
	}

	public static String getLastError(Context context) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		boolean apkInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
		// The same installed-app check as every other forwarding method picks the backend, and its
		// string is returned unchanged.
		String serviceMes = apkInstalled ? UserAuthen.getLastError() : OldPsAuthenServiceL.getLastError();
		return serviceMes;
	}

	public static String getLastErrorString(Context context) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		boolean apkInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
		// The same backend choice as getLastError, but this reads the backend's error-string form.
		String serviceMes = apkInstalled ? UserAuthen.getLastErrorString() : OldPsAuthenServiceL.getLastErrorString();
		return serviceMes;
	}

	public static String getMD5AuthToken(Context context, String rid) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		boolean apkInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
		// rid is passed through unchanged to whichever backend is selected.
		String serviceMes = apkInstalled ? UserAuthen.getMD5AuthToken(context, rid) : OldPsAuthenServiceL.getMD5AuthToken(context, rid);
		return serviceMes;
	}

	public static String getRegistLogcation(Context context, String scope,
			String rid) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		// Unlike the other forwarders, this always uses OldPsAuthenServiceL, even when the
		// separate app is installed.
		String mes = OldPsAuthenServiceL.getRegistLogcation(context, scope, rid);
		return mes;
	}

	/**
	 * 获取st。 请参考Lenovo账号的开发文档。
	 * 
	 * @param context
	 * @param realm
	 *            参考Lenovo账号的开发文档的定义。
	 * @return 如果异步调用成功，票据（ST值）与指定的rid绑定。否则返回异常编号。
	 */
	public static String getStData(Context context, String realm) {
		// Stores the realm before delegating. The delegate sets it again and initialises the
		// tracker a second time, which gives the same state.
		PsAuthenServiceL.realm = realm;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		// Delegates with fastLogin false, so this form behaves exactly like the three-argument
		// call with fastLogin false.
		return getStData(context, realm, false);
	}

	/**
	 * 获取st。 请参考Lenovo账号的开发文档。
	 * 
	 * @param context
	 * @param realm
	 *            参考Lenovo账号的开发文档的定义。
	 * @param fastLogin
	 *            是否是快速登陆接口。
	 * @return 如果异步调用成功，票据（ST值）与指定的rid绑定。否则返回异常编号。
	 */
	public static String getStData(Context context, String realm,
			boolean fastLogin) {
		PsAuthenServiceL.realm = realm;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		// Tags analytics with the stored user id before the ticket is fetched. When a ticket
		// arrives on the installed-app path, the id derived from that ticket replaces it.
		AnalyticsTracker.getInstance().setUserId(
				UserAuthen.getUserId(context));
		android.util.Log.i("LenovoID:", "getStDataByRid_flag111:"
				+ UserAuthen.getUserId(context));
		AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0,
				new ParamMap());
		// Decides which backend serves this synchronous call; the result of each branch is
		// returned as is.
		boolean isApkExist = PsCheckEnvUtil.isICSApkInstalled(context);
		String stData;
		if (isApkExist) {
			// Blocking call into the installed app's backend; it may return null, a ticket, or a
			// code string.
			stData = UserAuthen.getStData(context, realm, fastLogin);
			if (stData != null) {
				// A result equal to "USS-0195", compared ignoring case, skips the user-id and
				// token bookkeeping but is still returned to the caller.
				if (!"USS-0195".equalsIgnoreCase(stData)) {
					android.util.Log.i("LenovoID:", "getStDataByRid_flag:"
							+ UserAuthen.getUserId(context, stData, realm));
					AnalyticsTracker.getInstance().setUserId(
							UserAuthen.getUserId(context, stData, realm));
					// Passes the fresh ticket to analytics together with the realm, so the
					// tracker's token state follows the latest successful fetch.
					AnalyticsDataHelper.reviewNewTokenFormAPK(context, stData,
							realm);
				}
			} else {
				// A null ticket is counted as a "get_userid_f" analytics event, and null is
				// returned to the caller.
				AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f",
						null, 0, new ParamMap());
				android.util.Log.i("LenovoID:",
						"PsAuthenServiceL----->st==null_RF");
			}
		} else {
			// Old-backend result goes straight back, with no user-id tagging or token review on
			// this synchronous path.
			stData = OldPsAuthenServiceL.getStData(context, realm, fastLogin);
		}
		return stData;
	}

	/**
	 * 获取st。 请参考Lenovo账号的开发文档。
	 * 
	 * @see PsAuthenServiceL#getStData(Context, String)
	 * @param context
	 * @param realm
	 *            参考Lenovo账号的开发文档的定义。
	 * @param listener
	 *            必须实现OnAuthenListener接口。
	 */
	public static void getStData(final Context context, final String realm,
			final OnAuthenListener listener) {
		Log.i("LenovoID:", "1128888888888888888888888888888");
		PsAuthenServiceL.realm = realm;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0,
				new ParamMap());
		android.util.Log.d("LenovoID", "Lsf sdk version is  " + SDK_VERSION);
		boolean isApkExist = PsCheckEnvUtil.isICSApkInstalled(context);
		if (isApkExist) {
			// Wraps the caller's listener. The wrapper first updates analytics from the result and
			// then forwards success and data untouched, so listener must not be null.
			UserAuthen.getStData(context, realm,
					new UserAuthen.OnAuthenListener() {
						@Override
						public void onFinished(boolean success,
								String resultData) {
							android.util.Log.i("LenovoID:", "112");
							// Any non-null result counts as a ticket here, including code strings,
							// because this callback has no special-case check.
							if (resultData != null) {
								android.util
										.Log.i("LenovoID:", "getStDataByRid_flag:"
										+ UserAuthen.getUserId(context,
												resultData, realm));
								AnalyticsTracker.getInstance().setUserId(
										UserAuthen.getUserId(context,
												resultData, realm));
								AnalyticsDataHelper.reviewNewTokenFormAPK(
										context, resultData, realm);
							} else {
								AnalyticsDataHelper.trackEvent(
										"lenovoid_getst", "get_userid_f",
										null, 0, new ParamMap());
								android.util.Log.i("LenovoID:",
										"PsAuthenServiceL----->st==null_RF");
							}
							// The caller's listener runs after the analytics work and receives
							// exactly what the backend reported.
							listener.onFinished(success, resultData);
						}
					});
		} else {
			// Old-backend path. It still derives the analytics user id through
			// UserAuthen.getUserId with the ticket and realm, while the log line uses the stored
			// id.
			OldPsAuthenServiceL.getStData(context, realm,
					new OldPsAuthenServiceL.OnAuthenListener() {
						@Override
						public void onFinished(boolean success,
								String resultData) {
							if (resultData != null) {
								android.util
										.Log.i("LenovoID:", "getStDataByRid_flag:"
										+ UserAuthen.getUserId(context));
								AnalyticsTracker.getInstance().setUserId(
										UserAuthen.getUserId(context,
												resultData, realm));
								AnalyticsDataHelper.reviewNewTokenFormAPK(
										context, resultData, realm);
							} else {
								AnalyticsDataHelper.trackEvent(
										"lenovoid_getst", "get_userid_f",
										null, 0, new ParamMap());
								android.util.Log.i("LenovoID:",
										"PsAuthenServiceL----->SDK:st==null_RF");
							}
							listener.onFinished(success, resultData);
						}
					});
		}
	}
	 
	/**
	 * 获取st。 请参考Lenovo账号的开发文档。
	 * 
	 * @see PsAuthenServiceL#getStData(Context, String, boolean)
	 * @param context
	 * @param realm
	 *            参考Lenovo账号的开发文档的定义。
	 * @param listener
	 *            必须实现OnAuthenListener接口。
	 * @param fastLogin
	 *            是否是快速登陆接口。
	 */
	public static void getStData(final Context context, final String realm,
			final OnAuthenListener listener, boolean fastLogin) {
		PsAuthenServiceL.realm = realm;
		// This overload logs the stored user id but does not call initAnalyticsTracker itself.
		Log.i("LenovoID:",
				"getStDataByRid_flag111222:" + UserAuthen.getUserId(context));
		AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0,
				new ParamMap());
		android.util.Log.d("LenovoID", "Lsf sdk version is  " + SDK_VERSION);
		boolean isApkExist = PsCheckEnvUtil.isICSApkInstalled(context);

		if (isApkExist) {
			// Same wrapper as the listener-only overload, with fastLogin forwarded to the
			// installed-app backend.
			UserAuthen.getStData(context, realm,
					new UserAuthen.OnAuthenListener() {
						@Override
						public void onFinished(boolean success,
								String resultData) {
							android.util.Log.i("LenovoID:",
									"in st method finish");
							if (resultData != null) {
								android.util
										.Log.i("LenovoID:", "getStDataByRid_flag22:"
										+ UserAuthen.getUserId(context,
												resultData, realm));
								AnalyticsTracker.getInstance().setUserId(
										UserAuthen.getUserId(context,
												resultData, realm));
								AnalyticsDataHelper.reviewNewTokenFormAPK(
										context, resultData, realm);
							} else {
								AnalyticsDataHelper.trackEvent(
										"lenovoid_getst", "get_userid_f",
										null, 0, new ParamMap());
								android.util.Log.i("LenovoID:",
										"PsAuthenServiceL----->st==null_RF");
							}
							listener.onFinished(success, resultData);
						}

					}, fastLogin);
		} else {
			// Old backend with fastLogin. The user id is set before it is logged, which is the
			// reverse of the installed-app branch; the effect is the same.
			OldPsAuthenServiceL.getStData(context, realm,
					new OldPsAuthenServiceL.OnAuthenListener() {

						@Override
						public void onFinished(boolean success,
								String resultData) {
							if (resultData != null) {
								AnalyticsTracker.getInstance().setUserId(
										UserAuthen.getUserId(context,
												resultData, realm));
								android.util
										.Log.i("LenovoID:", "getStDataByRid_flag:"
										+ UserAuthen.getUserId(context,
												resultData, realm));
								AnalyticsDataHelper.reviewNewTokenFormAPK(
										context, resultData, realm);
							} else {
								AnalyticsDataHelper.trackEvent(
										"lenovoid_getst", "get_userid_f",
										null, 0, new ParamMap());
								android.util.Log.i("LenovoID:",
										"PsAuthenServiceL----->SDK:st==null_RF");
							}
							// Forwards the untouched result after the bookkeeping, in the same way
							// as every other wrapper.
							listener.onFinished(success, resultData);
						}
					}, fastLogin);
		}
	}
	
	/**
	 * 获取st。 请参考Lenovo账号的开发文档。
	 * 
	 * @see PsAuthenServiceL#getStData(Context, String, boolean)
	 * @param context
	 * @param realm
	 *            参考Lenovo账号的开发文档的定义。
	 * @param listener
	 *            必须实现OnAuthenListener接口。
	 * @param fastLogin
	 *            是否是快速登陆接口。
	 * @param bundle
	 *            附加参数
	 */
	public static void getStData(final Context context, final String realm,
			final OnAuthenListener listener, boolean fastLogin, Bundle bundle) {
		PsAuthenServiceL.realm = realm;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0,
				new ParamMap());
		android.util.Log.d("LenovoID", "Lsf sdk version is  " + SDK_VERSION);

		// A null bundle becomes an empty one, so the later reads fall back to their defaults: a
		// null token and false flags.
		if (bundle == null) {
			bundle = new Bundle();
		}
		String authToken = bundle.getString(PRE_AUTHTOKEN);
		// The token path takes priority over everything else. It always uses
		// OldPsAuthenServiceL.addAccountByToken, whether or not the separate app is installed.
		if (null != authToken) {
			android.util.Log.d(TAG, "Lsf sdk  : pref_authToken received");
			OldPsAuthenServiceL.addAccountByToken(context, realm, authToken,
					new OldPsAuthenServiceL.OnAuthenListener() {
						@Override
						public void onFinished(boolean success,
								String resultData) {
							if (resultData != null) {
								android.util
										.Log.i("LenovoID:", "getStDataByRid_flag:"
										+ UserAuthen.getUserId(context,
												resultData, realm));
								AnalyticsTracker.getInstance().setUserId(
										UserAuthen.getUserId(context,
												resultData, realm));
								AnalyticsDataHelper.reviewNewTokenFormAPK(
										context, resultData, realm);
							} else {
								AnalyticsDataHelper.trackEvent(
										"lenovoid_getst", "get_userid_f",
										null, 0, new ParamMap());
								android.util.Log.i("LenovoID:",
										"PsAuthenServiceL----->SDK:st==null_RF");
							}
							// The listener is notified first. Only after that, when SSO login is
							// possible, is the account stored under "hasSsoLogin" removed from the
							// inner cache.
							listener.onFinished(success, resultData);
							if (PsCheckEnvUtil.canSsoLogin(context)) {
								String username = LenovoIDSdkInnerDataCatche
										.getCommenData(context,
												"hasSsoLogin");
								LenovoIDSdkInnerDataCatche.removeAccount(
										context, username);
							}
						}
					});
		} else {
			
			//自动一键登录
			boolean isAutoOneKeyLogin = bundle.getBoolean(PRE_AUTO_ONEKEY_LOGIN, false);
			boolean isNoUi = bundle.getBoolean(PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO, false);
			boolean isICSInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
			boolean isCanSso = PsCheckEnvUtil.canSsoLogin(context) ;
			
			Log.d("yisongokb", "[sdk onekey background] getStData(5+pram)");
			Log.d("yisongokb", "[sdk onekey background] onekeyLogin = "+isAutoOneKeyLogin);
			Log.d("yisongokb", "[sdk onekey background] isNoUi = "+isNoUi);
			Log.d("yisongokb", "[sdk onekey background] isICSInstalled = "+isICSInstalled);
			Log.d("yisongokb", "[sdk onekey background] isCanSso = "+isCanSso);
			
			// Chooses the installed-app backend only when the app is installed and either this is
			// not a one-key login, or it is one with neither SSO nor no-UI. Example: installed,
			// one-key true, canSso true goes to the old backend. Installed with one-key false goes
			// to the new one. Not installed always goes to the old one.
			if (isICSInstalled && (!isAutoOneKeyLogin || (isAutoOneKeyLogin && !isCanSso && !isNoUi))) {
				android.util.Log.i("LenovoID:", "in st method========================");
				Log.d("yisongokb", "[sdk onekey background] go into UserAuthen.getStData()");
				// The bundle is forwarded too, so the backend sees the same extra parameters,
				// including the one-key flags.
				UserAuthen.getStData(context, realm,
						new UserAuthen.OnAuthenListener() {
							@Override
							public void onFinished(boolean success,
									String resultData) {
								if (resultData != null) {
									android.util.Log.i("LenovoID:", "in st method========================" + UserAuthen.getUserId(context,
											resultData, realm));
									AnalyticsTracker.getInstance().setUserId(
											UserAuthen.getUserId(context,
													resultData, realm));
									android.util
											.Log.i("LenovoID:", "getStDataByRid_flag:"
											+ UserAuthen.getUserId(context,
													resultData, realm));
									AnalyticsDataHelper.reviewNewTokenFormAPK(
											context, resultData, realm);
								} else {
									AnalyticsDataHelper.trackEvent(
											"lenovoid_getst", "get_userid_f",
											null, 0, new ParamMap());
									android.util.Log.i("LenovoID:",
											"PsAuthenServiceL----->st==null_RF");
								}
								listener.onFinished(success, resultData);
							}

						}, fastLogin, bundle);
			} else {
				Log.d("yisongokb", "[sdk onekey background] go intoOldPsAuthenServiceL.getStData()");
				// While an earlier request on this branch is still pending, the caller gets false
				// with the localized "auto_oneKeyLogin_goinig" string, looked up by name through
				// PsLoginActivity.getIdentifier.
				if(flag_onekey_login){
					listener.onFinished(false, context.getResources().getString(PsLoginActivity.getIdentifier(context,"string", "auto_oneKeyLogin_goinig")));
				}else{
					// Set before the request starts, so a second call arriving before the callback
					// returns is turned away by the check above.
					flag_onekey_login = true;
					OldPsAuthenServiceL.getStData(context, realm,
							new OldPsAuthenServiceL.OnAuthenListener() {
								@Override
								public void onFinished(boolean success,
										String resultData) {
									if (resultData != null) {
										AnalyticsTracker.getInstance().setUserId(
												UserAuthen.getUserId(context,
														resultData, realm));
										android.util
												.Log.i("LenovoID:", "getStDataByRid_flag:"
												+ UserAuthen.getUserId(context,
														resultData, realm));
										android.util.Log.i("LenovoID:", "PsAuthenServiceL----->reviewNewTokenFormAPK：：：");
										AnalyticsDataHelper.reviewNewTokenFormAPK(
												context, resultData, realm);
									} else {
										AnalyticsDataHelper.trackEvent(
												"lenovoid_getst", "get_userid_f",
												null, 0, new ParamMap());
										android.util.Log.i("LenovoID:",
												"PsAuthenServiceL----->SDK:st==null_RF");
									}
									// On this branch the SSO cache entry is removed before the
									// caller is notified, which is the reverse of the order on the
									// token path.
									if (PsCheckEnvUtil.canSsoLogin(context)) {
										String username = LenovoIDSdkInnerDataCatche
												.getCommenData(context,
														"hasSsoLogin");
										LenovoIDSdkInnerDataCatche.removeAccount(
												context, username);
									}
									listener.onFinished(success, resultData);
									// Cleared after the listener returns, so the next one-key
									// request is accepted only once this callback has fully run.
									flag_onekey_login = false;
								}
							},fastLogin,bundle);
				}
			}
		}
	}

	/**
	 * 获取st，不带返回参数的接口。 请参考Lenovo账号的开发文档。
	 * 
	 * @see PsAuthenServiceL#getStData(Context, String, boolean)
	 * @param context
	 * @param realm
	 *            参考Lenovo账号的开发文档的定义。
	 * @param listener
	 *            必须实现OnAuthenListener接口。
	 * @param fastLogin
	 *            是否是快速登陆接口。
	 * @param bundle
	 *            附加参数
	 */
	public static void getStDataByQuickLogin(final Context context, final String realm,
			final OnAuthenListener listener, boolean fastLogin, Bundle bundle) {
		PsAuthenServiceL.realm = realm;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0,
				new ParamMap());

		// The whole body holds mLock, so it runs one at a time with init's installer threads,
		// which hold the same monitor.
		synchronized (mLock) {
			// Checked once. If init has flagged an upgrade, the call waits for a single notifyAll,
			// and an interrupt is printed while execution goes on.
			if (initing) {
				try {
					// wait releases mLock, which lets the installer threads enter their
					// synchronized blocks and finish the upgrade.
					mLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			android.util.Log.d("LenovoID", "Lsf sdk version is  " + SDK_VERSION);

			if (bundle == null) {
				bundle = new Bundle();
			}
			String authToken = bundle.getString(PRE_AUTHTOKEN);
			// The token path matches the one in getStData with a Bundle, except that the analytics
			// user id is not set here.
			if (null != authToken) {
				android.util.Log.d(TAG, "Lsf sdk  : pref_authToken received");
				OldPsAuthenServiceL.addAccountByToken(context, realm, authToken,
						new OldPsAuthenServiceL.OnAuthenListener() {
							@Override
							public void onFinished(boolean success,
									String resultData) {
								if (resultData != null) {
									android.util
											.Log.i("LenovoID:", "getStDataByRid_flag3:"
											+ UserAuthen.getUserId(context,
													resultData, realm));
									AnalyticsDataHelper.reviewNewTokenFormAPK(
											context, resultData, realm);
								} else {
									AnalyticsDataHelper.trackEvent(
											"lenovoid_getst", "get_userid_f",
											null, 0, new ParamMap());
									android.util.Log.i("LenovoID:",
											"PsAuthenServiceL----->SDK:st==null_RF");
								}
								listener.onFinished(success, resultData);
								if (PsCheckEnvUtil.canSsoLogin(context)) {
									String username = LenovoIDSdkInnerDataCatche
											.getCommenData(context,
													"hasSsoLogin");
									LenovoIDSdkInnerDataCatche.removeAccount(
											context, username);
								}
							}
						});
			} else {
				//自动一键登录
				boolean isAutoOneKeyLogin = bundle.getBoolean(PRE_AUTO_ONEKEY_LOGIN, false);
				boolean isNoUi = bundle.getBoolean(PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO, false);
				// This method chooses by isNewApkInstalled rather than isICSApkInstalled. The
				// one-key, no-UI and SSO flags are only logged, not used for the choice.
				boolean isNewAPK = PsCheckEnvUtil.isNewApkInstalled(context);
				boolean isCanSso = PsCheckEnvUtil.canSsoLogin(context) ;

				Log.d("yisongokb", "[sdk onekey background] getStData(5+pram)");
				Log.d("yisongokb", "[sdk onekey background] onekeyLogin = "+isAutoOneKeyLogin);
				Log.d("yisongokb", "[sdk onekey background] isNoUi = "+isNoUi);
				Log.d("yisongokb", "[sdk onekey background] isICSInstalled = "+isNewAPK);
				Log.d("yisongokb", "[sdk onekey background] isCanSso = "+isCanSso);
				if (isNewAPK) {
					
					Log.d("yisongokb", "[sdk onekey background] go into UserAuthen.getStData()");
					// The SSO callback also reports whether the ticket was served from cache and
					// the account name, and these decide whether a confirmation page is shown.
					UserAuthen.getStDataBysso(context, realm,
							new UserAuthen.OnSSOAuthenListener() {
						@Override
						public void onFinished(final boolean success,
								final String resultData, boolean isSUSSandFromCache, String name) {
							if (resultData != null) {
								AnalyticsTracker.getInstance().setUserId(
										UserAuthen.getUserId(context,resultData, realm));
								android.util.Log.i("LenovoID:", "getStDataByRid_flag:"
										+ UserAuthen.getUserId(context,
												resultData, realm));
								AnalyticsDataHelper.reviewNewTokenFormAPK(
										context, resultData, realm);
							} else {
								AnalyticsDataHelper.trackEvent(
										"lenovoid_getst", "get_userid_f",
										null, 0, new ParamMap());
								android.util.Log.i("LenovoID:",
										"PsAuthenServiceL----->st==null_RF");
							}
							Log.i("okbsso", "ret :"+success);
							Log.i("okbsso", "data :"+(resultData != null));
							Log.i("okbsso", "datisSUSSandFromCachea :"+isSUSSandFromCache);
							// On success with a cached ticket, the caller's listener is held back
							// until KeyLoginActivity reports it has finished. In every other case
							// the listener is called at once.
							if(success && isSUSSandFromCache){
								Log.i("okbsso", "show page and name :"+name);
								// The finish listener is stored statically before the activity
								// starts, so it is already in place when the activity calls it; it
								// replays the captured success and data.
								KeyLoginActivity.setLisener(new KeyLoginActivity.OnFinishLisener() {
									@Override
									public void onfinish(Activity activity) {
										Log.i("okbsso", "invoke callback finally");
										listener.onFinished(success, resultData);	
									}
								});
								Intent intent = new Intent(context,KeyLoginActivity.class);
								// The account name from the callback reaches the activity through
								// the "uname" extra.
								intent.putExtra("uname", name);
								context.startActivity(intent);
							}else{
								Log.i("okbsso", "not show page ");
								Log.i("okbsso", "invoke callback finally");
								listener.onFinished(success, resultData);
							}
						}
					}, fastLogin, bundle);
				} else {
					// Without the newer app, the listener fails immediately with the code string
					// "USS-0x0002", and no backend is contacted.
					listener.onFinished(false, "USS-0x0002");
				}

			}
			android.util.Log.i("LenovoID_upgrade", "quick end");
			// Wakes any other quick-login callers that are waiting, while still holding mLock,
			// which Object.notifyAll requires.
			mLock.notifyAll();
		}
	}
	
	public static int getStatus(Context context) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		boolean apkInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
		// The int comes straight from the selected backend; no mapping to the ONLINE or OFFLINE
		// constants is done here.
		int status = apkInstalled ? UserAuthen.getStatus(context) : OldPsAuthenServiceL.getStatus(context);
		return status;

	}

	private static String getUserId(Context context) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		boolean apkInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
		// Private helper with the same backend choice, using the stored user id and not a ticket.
		String userId = apkInstalled ? UserAuthen.getUserId(context) : OldPsAuthenServiceL.getUserId(context);
		return userId;
	}

	/**
	 * 获取UserId。
	 * 
	 * @param context
	 * @param st
	 * @param realm
	 */
	public static String getUserId(Context context, String st, String realm) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		boolean apkInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
		// The old backend ignores st and realm and returns its stored user id.
		String userId = apkInstalled ? UserAuthen.getUserId(context, st, realm) : OldPsAuthenServiceL.getUserId(context);
		return userId;
	}

	/**
	 * 获取UserName。
	 * 
	 * @param context
	 */
	public static String getUserName(Context context) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		boolean apkInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
		// Returns the selected backend's stored user name unchanged.
		String username = apkInstalled ? UserAuthen.getUserName(context) : OldPsAuthenServiceL.getUserName(context);
		return username;
	}

	public static void init(final Context context, String appKey,
			final OnInitFinishListener listener) {
		// Precondition: context must be an Activity, or this cast throws. Every onInitFinish call
		// is posted through its runOnUiThread.
		final Activity activity = (Activity) context;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		AnalyticsDataHelper.trackEvent("lenovoid_init", "init", appKey, 0,
				new ParamMap());
		android.util.Log.i("FileEventDaoImpl", "LSF---init!!!");
		android.util.Log
				.i("LenovoID_upgrade",
						"===========welcome to init method============");
		// When the upgrade switch read by UpgradeBox.getConfiguration_upgrade is off, init
		// finishes at once without checking versions or storage.
		if (!UpgradeBox.getConfiguration_upgrade(
				"upgrade_switch", context)) {
			android.util.Log.i("LenovoID_upgrade",
					"do not upgrade has configer in manifest");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.onInitFinish();
				}
			});

		} else {
			// Free external storage of 15 or less, in the units Allocator reports, is treated as
			// no card. init finishes and returns, and initing is never set.
			if (Allocator.getAvailableExternalMemorySize() <= 15L) {// sdcard not available
				android.util.Log.i("LenovoID_upgrade", "sd card Invalid");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						android.util.Log.i("LenovoID_upgrade",
								"sd card Invalid+callback");
						listener.onInitFinish();
					}
				});
				android.util.Log.i("LenovoID_upgrade", "sd card Invalid+return");

				return;
			} else { // for normal installtion
				// The log text treats a result of 1 as an installed passport newer than V4.1.10.
				// In that case nothing is installed and init finishes.
				if (VersionTool.comparePassportVersion(context,
						"V4.1.10") == 1) {
					android.util
							.Log.i("LenovoID_upgrade",
									"lsf version in phone is grater than destination version:V4.1.10or happening exception");
					activity.runOnUiThread(new Runnable() {
						public void run() {
							listener.onInitFinish();
						}
					});
				} else {
					// Marked before any thread starts, so a quick login that begins now waits on
					// mLock until an installer clears the flag and notifies.
					initing = true;
					// compareSilencePassportVersion against V4.1.13 chooses the install route:
					// through the installed app by IPC first, or straight to the background
					// install in the else branch.
					if (VersionTool.compareSilencePassportVersion(context,
							"V4.1.13")) {
						// silence installation
						android.util
								.Log.i("LenovoID_upgrade",
										"###<<<<<<<<<<<<<<<<<<<go apk slilent upgrade>>>>>>>>>>>>>>>>>>>>>");

						// Outer worker thread. It holds mLock only while starting the IPC install,
						// so the completion thread below blocks until this block exits.
						new Thread(new Runnable() {
							public void run() {
								synchronized (mLock) {
									android.util.Log.i("LenovoID_upgrade",
											"###THRED out onIPCFinish:"
													+ Thread.currentThread()
															.getName() + "&&"
													+ Thread.currentThread()
															.getId());
									new LsfInstaller(context)
											.installPassPort(new InstallLimite.onIPCInstallFinishLisener() {
												@Override
												public void onIPCFinish() {
													// The completion work runs on a fresh thread that
													// must first take mLock, which keeps it ordered
													// after the starting thread.
													new Thread(
															new Runnable() {
																public void run() {
																	synchronized (mLock) {
																		android.util
																				.Log.i("LenovoID_upgrade",
																						"###ipc end________________________________________");
																		android.util
																				.Log.i("LenovoID_upgrade",
																						"###THRED in onIPCFinish:"
																								+ Thread.currentThread()
																										.getName()
																								+ "&&"
																								+ Thread.currentThread()
																										.getId());
																		// wait up to ten times for the IPC install to take effect
																		for (int i = 0; i < 10; i++) {
																			try {
																				Thread.sleep(500);
																			} catch (InterruptedException e) {
																				e.printStackTrace();
																			}
																			android.util
																					.Log.i("LenovoID_upgrade",
																							"###count:"
																									+ i);

																			if (VersionTool
																					.comparePassportVersion(
																							context,
																							"V4.1.10") == 1) {// if install sucess
																				android.util
																						.Log.i("LenovoID_upgrade",
																								"###ipc suss when count is:"
																										+ i);

																				break;
																			}
																		}

																		/**
																		 * ipc
																		 * upgrade
																		 * success
																		 */
																		boolean flag = (VersionTool
																				.comparePassportVersion(
																						context,
																						"V4.1.10") == 1);
																		if (flag) {// if install sucess
																			android.util
																					.Log.i("LenovoID_upgrade",
																							"###ipc suss________________________________________");
																			// notify waiting threads
																			mLock.notifyAll();
																			initing = false;
																			activity.runOnUiThread(new Runnable() {
																				public void run() {
																					listener.onInitFinish();
																				}
																			});
																		/**
																		 * ipc
																		 * upgrade
																		 * error
																		 */
																		} else {// silence installation fail
																			// When the IPC route did not raise the version, a
																			// new thread falls back to the background installer
																			// under mLock.
																			new Thread(
																					new Runnable() {
																						public void run() {
																							synchronized (mLock) {
																								android.util
																										.Log.i("LenovoID_upgrade",
																												"###ipc not suss_______________________________________");
																								new LsfInstaller(
																										context)
																										.installPassPort(new InstallLimite.onBackInstallFinishLisener() {

																											@Override
																											public void onBackFinish(
																													boolean sucess) {
																												// A successful background install completes init in
																												// the same way as a successful IPC install.
																												if (sucess) {
																													android.util
																															.Log.i("LenovoID_upgrade",
																																	"###suss___________________");
																													mLock.notifyAll();
																													initing = false;
																													activity.runOnUiThread(new Runnable() {
																														public void run() {
																															listener.onInitFinish();
																														}
																													});
																												} else {
																													android.util
																															.Log.i("LenovoID_upgrade",
																																	"###not suss___________________");
																													// On failure, the choice between finishing quietly
																													// and showing a dialog runs on the UI thread,
																													// because it may build and show an AlertDialog.
																													activity.runOnUiThread(new Runnable() {
																														public void run() {
																															// When UpgradeBox.IsLenovoDevice() is false, the
																															// flag is cleared and init simply finishes; no
																															// dialog is shown.
																															if (!UpgradeBox
																																	.IsLenovoDevice()) {
																																initing = false;
																																activity.runOnUiThread(new Runnable() {
																																	public void run() {
																																		listener.onInitFinish();
																																	}
																																});
																															} else {
																																// Every dialog text is looked up by resource name
																																// through PsLoginActivity.getIdentifier, so these
																																// string names must exist in the app's resources.
																																Resources resources = context
																																		.getResources();
																																String title = resources
																																		.getString(PsLoginActivity
																																				.getIdentifier(
																																						context,
																																						"string",
																																						"u_title"));
																																String message1 = resources
																																		.getString(PsLoginActivity
																																				.getIdentifier(
																																						context,
																																						"string",
																																						"u_message"));
																																String message2 = resources
																																		.getString(PsLoginActivity
																																				.getIdentifier(
																																						context,
																																						"string",
																																						"u_message_install"));
																																String ok = resources
																																		.getString(PsLoginActivity
																																				.getIdentifier(
																																						context,
																																						"string",
																																						"lenovouser_btn_ok"));
																																String cancel = resources
																																		.getString(PsLoginActivity
																																				.getIdentifier(
																																						context,
																																						"string",
																																						"lenovouser_btn_cancel"));

																																// A version result of -2, logged as not installed,
																																// gets the install message. A result of -1, or any
																																// other value, gets the upgrade message.
																																String message = "";
																																if (VersionTool
																																		.comparePassportVersion(
																																				context,
																																				"V4.1.10") == -2) {
																																	android.util
																																			.Log.i("LenovoID_upgrade",
																																					"lsf version in phone is INEXISTENCE");

																																	message = message2;

																																} else if (VersionTool
																																		.comparePassportVersion(
																																				context,
																																				"V4.1.10") == -1) {
																																	android.util
																																			.Log.i("LenovoID_upgrade",
																																					"lsf version in phone is less than defualt:V4.1.10");
																																	message = message1;
																																} else {
																																	message = message1;

																																}
																																AlertDialog.Builder builder = new AlertDialog.Builder(
																																		context);
																																builder.setMessage(message);
																																builder.setTitle(title);
																																// The dialog cannot be dismissed without a button,
																																// so one of the two handlers below always runs and
																																// sends onInitFinish.
																																builder.setCancelable(false);
																																builder.setPositiveButton(
																																		ok,
																																		new DialogInterface.OnClickListener() {
																																			public void onClick(
																																					DialogInterface dialog,
																																					int which) {
																																				dialog.dismiss();
																																				// Marks the upgrade as in progress again, so
																																				// quick-login calls made after the user agrees block
																																				// until this foreground install reports back.
																																				initing = true;
																																				new Thread(
																																						new Runnable() {
																																							public void run() {
																																								synchronized (mLock) {
																																									android.util
																																											.Log.i("LenovoID_upgrade",
																																													"begin install");
																																									new LsfInstaller(
																																											context)
																																											.installPassPort(new InstallLimite.onInstallFinishLisener() {
																																												@Override
																																												public void onFinish() {
																																													android.util
																																															.Log.i("LenovoID_upgrade",
																																																	"install onFinish");
																																													// Completion of the user-approved install: waiters
																																													// are woken, the flag is cleared, and the listener
																																													// is posted to the UI thread.
																																													mLock.notifyAll();
																																													initing = false;
																																													activity.runOnUiThread(new Runnable() {
																																														public void run() {
																																															listener.onInitFinish();
																																														}
																																													});
																																												}
																																											});

																																								}
																																							}
																																						})
																																						.start();
																																			}
																																		});

																																builder.setNegativeButton(
																																		cancel,
																																		new DialogInterface.OnClickListener() {
																																			public void onClick(
																																					DialogInterface dialog,
																																					int which) {
																																				// Declining skips the install. It clears the flag
																																				// and finishes init so the app can go on with what
																																				// is already installed.
																																				dialog.dismiss();
																																				initing = false;
																																				activity.runOnUiThread(new Runnable() {
																																					public void run() {
																																						listener.onInitFinish();
																																					}
																																				});
																																			}
																																		});

																																builder.create()
																																		.show();

																															}
																														}
																													});
																												}
																												// Runs after either outcome of the background
																												// install, so threads waiting on mLock are woken
																												// even when the dialog path leaves the flag set.
																												mLock.notifyAll();
																											}
																										});
																							}
																						}
																					})
																					.start();
																		}
																	}

																}
															}).start();
												}
											});

								}
							}
						}).start();

					} else {
						// Route that skips the IPC attempt and goes straight to the background
						// installer, with the same success handling and failure dialog as the
						// fallback above.
						new Thread(new Runnable() {
							public void run() {

								synchronized (mLock) {
									android.util.Log.i("LenovoID_upgrade",
											"###<<<<<<<<<<<<<<<<<<<go sdk slilent upgrade>>>>>>>>>>>>>>>>>>");
									android.util.Log.i("LenovoID_upgrade",
											"###ipc not suss_______________________________________");
									new LsfInstaller(context)
											.installPassPort(new InstallLimite.onBackInstallFinishLisener() {

												@Override
												public void onBackFinish(
														boolean sucess) {
													// Success clears the flag after waking waiters and
													// then reports completion on the UI thread.
													if (sucess) {
														android.util.Log.i("LenovoID_upgrade",
																"###suss___________________");
														mLock.notifyAll();
														initing = false;
														activity.runOnUiThread(new Runnable() {
															public void run() {
																listener.onInitFinish();
															}
														});
													} else {
														android.util.Log.i("LenovoID_upgrade",
																"###not suss___________________");
														// Failure handling is the same as in the IPC
														// fallback. The resource names, version-based
														// message choice and button behaviour all match.
														activity.runOnUiThread(new Runnable() {
															public void run() {
																if (!UpgradeBox
																		.IsLenovoDevice()) {
																	initing = false;
																	activity.runOnUiThread(new Runnable() {
																		public void run() {
																			listener.onInitFinish();
																		}
																	});
																} else {
																	Resources resources = context
																			.getResources();
																	String title = resources
																			.getString(PsLoginActivity
																					.getIdentifier(
																							context,
																							"string",
																							"u_title"));
																	String message1 = resources
																			.getString(PsLoginActivity
																					.getIdentifier(
																							context,
																							"string",
																							"u_message"));
																	String message2 = resources
																			.getString(PsLoginActivity
																					.getIdentifier(
																							context,
																							"string",
																							"u_message_install"));
																	String ok = resources
																			.getString(PsLoginActivity
																					.getIdentifier(
																							context,
																							"string",
																							"lenovouser_btn_ok"));
																	String cancel = resources
																			.getString(PsLoginActivity
																					.getIdentifier(
																							context,
																							"string",
																							"lenovouser_btn_cancel"));

																	String message = "";
																	// The passport version is checked again when the
																	// dialog is built, so the message reflects the state
																	// at that moment. A result of -2 gets the install
																	// text, and anything else gets the upgrade text.
																	if (VersionTool
																			.comparePassportVersion(
																					context,
																					"V4.1.10") == -2) {
																		android.util.Log.i("LenovoID_upgrade",
																				"lsf version in phone is INEXISTENCE");
																		message = message2;
																	} else if (VersionTool
																			.comparePassportVersion(
																					context,
																					"V4.1.10") == -1) {
																		android.util
																				.Log.i("LenovoID_upgrade",
																						"lsf version in phone is less than defualt:V4.1.10");
																		message = message1;
																	}	else {
																		message = message1;
																	}

																	AlertDialog.Builder builder = new AlertDialog.Builder(
																			context);
																	builder.setMessage(message);
																	builder.setTitle(title);
																	builder.setCancelable(false);
																	builder.setPositiveButton(
																			ok,
																			new DialogInterface.OnClickListener() {
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																					dialog.dismiss();
																					// Marks the flag again before the user-approved
																					// install thread starts, so concurrent quick logins
																					// keep waiting until it finishes.
																					initing = true;
																					new Thread(
																							new Runnable() {
																								public void run() {
																									synchronized (mLock) {
																										android.util.Log.i("LenovoID_upgrade",
																												"begin install");
																										new LsfInstaller(
																												context)
																												.installPassPort(new InstallLimite.onInstallFinishLisener() {

																													@Override
																													public void onFinish() {
																														android.util.Log.i("LenovoID_upgrade",
																																"install onFinish");
																														mLock.notifyAll();
																														initing = false;
																														activity.runOnUiThread(new Runnable() {
																															public void run() {
																																listener.onInitFinish();
																															}
																														});
																													}
																												});

																									}
																								}
																							})
																							.start();
																				}
																			});

																	builder.setNegativeButton(
																			cancel,
																			new DialogInterface.OnClickListener() {
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																					// Cancel ends init without installing and clears the
																					// flag so later quick logins do not block.
																					dialog.dismiss();
																					initing = false;
																					activity.runOnUiThread(new Runnable() {
																						public void run() {
																							listener.onInitFinish();
																						}
																					});
																				}
																			});

																	builder.create()
																			.show();

																}
															}
														});
													}
													// Wakes mLock waiters once the background install
													// has reported, whatever its result was.
													mLock.notifyAll();
												}
											});

								}
							}
						}).start();

					}
				}
			}
		}
	}

	/**
	 * 获取用户个人中线页面。
	 * 
	 * @param context
	 * @param rid
	 *            参考Lenovo账号的开发文档的定义。
	 */
	public static void showAccountPage(Context context, String rid) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		String appName = null;
		PackageInfo packageInfo = null;
		// Only the application label is needed. If the package lookup fails, the trace is printed
		// and appName stays null, and that null is still sent as the extra.
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appName = (packageInfo == null) ? null : packageInfo.applicationInfo
				.loadLabel(context.getPackageManager()).toString();
		android.util.Log.d("LenovoID", "Lsf sdk version is  " + SDK_VERSION);
		Intent intent = null;
		try {
			boolean apkInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
			// With the separate app installed, the page is an explicit component in that app's
			// package. Otherwise it is the local MyAccountActivity, given the account name from
			// the old backend.
			if (apkInstalled) {
				intent = new Intent();
				intent.setClassName(
						"com.lenovo.lsf",
						"com.lenovo.lsf.account.PsUserSettingActivity");
			} else {
				intent = new Intent(context, MyAccountActivity.class);
				intent.putExtra("account",
						OldPsAuthenServiceL.getUserName(context));
			}
			// appName, rid and the device source are added on both routes, so either page gets the
			// same extras.
			intent.putExtra("appName", appName);
			intent.putExtra("rid", rid);
			intent.putExtra("source", PsDeviceInfo.getSource(context));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
