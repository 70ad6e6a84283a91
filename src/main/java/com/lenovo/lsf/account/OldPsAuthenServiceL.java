/*
 * Signs a user in and obtains service tickets for a caller-supplied rid, reporting every outcome
 * through OnAuthenListener.onFinished. With a stored account, getStData asks
 * LenovoIDSdkInnerService for a ticket directly. Without one, showLoginRegisterDialog either
 * starts the one-key flow or hands off to an installed app or PsLoginActivity. The one-key flow
 * fetches register data, sends an SMS, polls for a result once a second, then logs in with the
 * returned username. Worker threads post MSG_TIMEOUT, MSG_STARTLOGIN and MSG_LOGIN_ERROR to a
 * MyHandler on the main looper. Static fields (error code and text, oneKeyInfo, receiver and
 * several flags) carry state between these steps.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.PsDeviceInfo;
import com.lenovo.lsf.util.T;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

class OldPsAuthenServiceL {
	public static final String ACCOUNT_EMAIL = "email";

	public static final String ACCOUNT_MSISDN = "msisdn";
	private final static String TAG = "RK_PUSHSDK";

	/**
	 * Message codes for MyHandler. MSG_TIMEOUT is posted with a delay and removed once a result or
	 * error arrives; MSG_STARTLOGIN carries username, password and rid; MSG_LOGIN_ERROR carries
	 * error and rid.
	 */
	private final static int MSG_TIMEOUT = 1;
	private final static int MSG_STARTLOGIN = 2;
	private final static int MSG_LOGIN_ERROR = 3;
	/**
	 * Return values of getStatus.
	 */
	public static final int LENOVOUSER_OFFLINE = 1;
	public static final int LENOVOUSER_ONLINE = 2;
	/**
	 * Code taken from a "USS" response by substring(5), e.g. "USS-0101" gives "101"; set to "" on
	 * success. setErrorString reads it, so it must be assigned before that call.
	 */
	static String mErrorCode = null;
	/**
	 * Localized message chosen by setErrorString from mErrorCode; returned by getLastErrorString.
	 */
	private static String mErrorString = null;
	/**
	 * Register data fetched by startPreOneKeyLoginProgress, used by SmsReceiver to resend, and
	 * cleared after a usable poll result.
	 */
	static ToolUtil.OneKeyInfo oneKeyInfo;
	/**
	 * Set by registSMSReceiver and unregistered after the first matching broadcast.
	 */
	private static SmsReceiver receiver;
	/**
	 * Polling loop exit flag: reset to false before polling and set to true by MyHandler on
	 * MSG_TIMEOUT.
	 */
	static boolean isTimeout = false;
	/**
	 * Taken from the fourth field of the poll result; when false, startOneKeyLoginProcess stores
	 * the password under "onkey".
	 */
	static boolean isPasswordSet = false;
	/**
	 * From the "auto_onekey_login_handle_by_self" flag. When true, timeouts and errors go straight
	 * to the listener instead of opening another login path.
	 */
	private static boolean isHandleErrorBySelf = false;
	/**
	 * From "auto_onekey_login_no_ui_sso". When true, a refused one-key attempt is reported to the
	 * listener instead of showing a login screen.
	 */
	static boolean isNoUi = false;
	/**
	 * Comma-delimited list of 16-character digests, filled by the static block. hasPermission
	 * searches for ",digest," so an entry matches only as a whole.
	 */
	private static StringBuffer sbSign = new StringBuffer();

	/**
	 * Callback for every flow here: true with a token or ticket on success, false with an error
	 * code or message otherwise. It is Serializable and can therefore be stored in message objects
	 * and bundles.
	 */
	public static interface OnAuthenListener extends Serializable {
		public static final long serialVersionUID = 797347439398169561L;

		public void onFinished(boolean flag, String resultData);
	}

	/**
	 * The service call runs in doInBackground and the result is handled in onPostExecute on the
	 * main thread. A result starting with "USS" is passed on as the error. Otherwise the result is
	 * the account name, and the listener receives the cached "authtoken" for that account and
	 * token type, not the name.
	 */
	public static void addAccountByToken(final Context context,
			final String authTokenType, final String token,
			final OnAuthenListener listener) {
		Log.d("RK_PUSHSDK", "HHHHHHHHHHHHHHH addAccountByToken");
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = LenovoIDSdkInnerService.addAccountByToken(
						context, authTokenType, token);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result.substring(0, 3).equalsIgnoreCase("USS")) {// login
																		// error
					listener.onFinished(false, result);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("authAccount", result);
					String tokenValue = LenovoIDSdkInnerDataCatche
							.getAuthTokenByColumName(context, result,
									authTokenType, "authtoken");
					listener.onFinished(true, tokenValue);
				}
			}

		}.execute();

	}

	/**
	 * A null listener is ignored. An exception thrown by the listener is logged and swallowed, so
	 * it cannot end the calling thread or the handler.
	 */
	static void finishLogin(OnAuthenListener listener, boolean result,
			String tokenString) {
		Log.d("test", "HHHHHHHHHHHH finishLogin mCallback = " + listener);
		if (listener != null) {
			try {
				listener.onFinished(result, tokenString);
			} catch (Exception e) {
				Log.d("test", "HHHHHHHHHHHH finishLogin e = " + e.getMessage());
			}
		}
	}

	public static String getLastError() {
		return mErrorCode;
	}

	public static String getLastErrorString() {
		return mErrorString;
	}

	/**
	 * Hashes userName + stored "Password" + authtype as one string, e.g. "a", "b", "c" hashes
	 * "abc". Returns null when there is no account or when any step throws.
	 */
	public static String getMD5AuthToken(Context context, String authtype) {
		String ret = null;
		try {
			String userName = getUserName(context);
			if (userName == null || userName.equalsIgnoreCase("")) {
				return null;
			}
			String userPassWord = LenovoIDSdkInnerDataCatche.getUserData(
					context, "Password", userName);
			ret = MD5PasswordEncoder.instance().encode(
					userName + userPassWord + authtype);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 当天已进行一键登陆的次数。
	 * 
	 * @param context
	 * @return
	 */
	private static int getOnkeyLoginTimes(Context context) {

		// Kept in system settings, so the count is shared across the device. Returns 0 when no
		// value is stored under the key.
		return Settings.System.getInt(context.getContentResolver(),
				ToolUtil.getOneKeyLoginTimesKeyInOneDay(), 0);

	}

	/**
	 * Looks in the cache first and only then asks the service for user info by token. Returns null
	 * when both fail; the fetched location is not written back to the cache here.
	 */
	public static String getRegistLogcation(Context context, String token,
			String rid) {
		String location = LenovoIDSdkInnerDataCatche
				.getLocation(context, token);
		if (location == null) {
			UserInfo userInfo = LenovoIDSdkInnerService.getUserInfoByToken(
					context, token, rid);
			if (userInfo != null) {
				location = userInfo.getLocation();
			} else {
				location = null;
			}
		}
		return location;
	}

	/**
	 * Synchronous variant: null when there is no account. newOrOld picks newStData over getStData.
	 * A "USS" reply records the error code and returns null, except "USS-0195", which is returned
	 * unchanged.
	 */
	public static String getStData(Context context, String rid,
			boolean newOrOld) {
		AnalyticsTracker.getInstance().setUserId(getUserId(context));
		String st = null;
		String userName = getUserName(context);
		if (userName != null) {
			if (!newOrOld) {
				st = LenovoIDSdkInnerService.getStData(context, rid, userName);
			} else {
				st = LenovoIDSdkInnerService
						.newStData(context, rid, userName);
			}
			if (st.substring(0, 3).equalsIgnoreCase("USS")) {// login error
				AnalyticsDataHelper
						.trackEvent("lenovoid_getst", "get_userid_f", null, 0,
								new ParamMap());
				mErrorCode = st.substring(5);
				setErrorString(context);
				if (!st.equalsIgnoreCase("USS-0195")) {
					st = null;
				}
			} else {
				AnalyticsDataHelper.reviewNewTokenFormAPK(context, st, rid);
				// "" matches no case in setErrorString, so even on success mErrorString becomes
				// the error8 text of the fallback branch.
				mErrorCode = "";
				setErrorString(context);
			}
		}
		return st;
	}

	/**
	 * Defaults newOrOld to false.
	 */
	public static void getStData(Context context, String rid,
			OnAuthenListener listener) {
		getStData(context, rid, listener, false);
	}

	/**
	 * Defaults the option bundle to null.
	 */
	public static void getStData(Context context, String rid,
			OnAuthenListener listener, boolean newOrOld) {
		getStData(context, rid, listener, newOrOld, null);
	}

	/**
	 * Asynchronous variant. With no account, showLoginRegisterDialog takes over. Otherwise a new
	 * thread fetches the ticket, and the listener is called on that worker thread, not on the main
	 * thread.
	 */
	public static void getStData(Context context, final String rid,
			final OnAuthenListener listener, boolean newOrOld, Bundle bundle) {
		AnalyticsTracker.getInstance().setUserId(getUserId(context));
		final String userName = getUserName(context);
		if (userName == null) {
			Log.d("authtrace", "username == null");
			showLoginRegisterDialog(context, rid, listener, bundle);
		} else {
			new Thread() {
				public void run() {
					Log.d("authtrace", "username != null");
					String st = newOrOld ? LenovoIDSdkInnerService.newStData(
							context, rid, userName) : LenovoIDSdkInnerService
							.getStData(context, rid, userName);
					// Unlike the synchronous variant, every "USS" reply, including "USS-0195", is
					// reported as a failure.
					if (st.substring(0, 3).equalsIgnoreCase("USS")) {// login
																		// error
						mErrorCode = st.substring(5);
						setErrorString(context);
						listener.onFinished(false, st);
					} else {
						mErrorCode = "";
						setErrorString(context);
						listener.onFinished(true, st);
					}
				}
			}.start();
		}
	}

	// what = OldPsAuthenServiceL.LENOVOUSER_ONLINE userid=userid
	// what = OldPsAuthenServiceL.LENOVOUSER_OFFLINE userid=null
	public static int getStatus(Context context) {
		// Also updates the analytics user id: null when offline, the stored user id when online.
		String userName = getUserName(context);
		int what;
		if (userName == null) {
			AnalyticsTracker.getInstance().setUserId(null);
			what = LENOVOUSER_OFFLINE;
		} else {
			String userid = getUserId(context);
			AnalyticsTracker.getInstance().setUserId(userid);
			what = LENOVOUSER_ONLINE;
		}
		return what;
	}

	/**
	 * Reads "Userid" for the first stored account and pushes it to the analytics tracker as a side
	 * effect; null when there is no account.
	 */
	public static String getUserId(Context context) {
		String userName = getUserName(context);
		String userId = null;
		if (userName != null) {
			userId = LenovoIDSdkInnerDataCatche.getUserData(context, "Userid",
					userName);
			AnalyticsTracker.getInstance().setUserId(userId);
		}
		return userId;
	}

	/**
	 * Only the first stored account is used; null when the list is null or empty.
	 */
	public static String getUserName(Context context) {
		String[] names = LenovoIDSdkInnerDataCatche.getAccounts(context);
		if (names == null || names.length <= 0) {
			return null;
		} else {
			return names[0];
		}
	}

	/**
	 * 用来校验该APP是否有使用一键登陆功能的权限。
	 * 
	 * @param context
	 * @return
	 */
	private static boolean hasPermission(Context context) {
		boolean hasPermission = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo packageInfo = null;
			packageInfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// 得到该app的签名，可能是多个签名的数组。
			Signature[] signs = packageInfo.signatures;
			// Only the first signing certificate is checked.
			Signature sign = signs[0];
			// 签名证书的字节数组。
			byte[] pKey = sign.toByteArray();
			String publickey = getPublicKey(pKey);
			// 拿公钥，去比对。
			// 沒有權限
			if (publickey == null || sbSign.indexOf("," + publickey + ",") < 0) {
				hasPermission = false;
			} else {
				hasPermission = true;
			}
		} catch (Exception e) {
			hasPermission = false;
		}
		return hasPermission;
	}

	/**
	 * A new receiver replaces the static reference each time. It reacts only to the
	 * "SMS_SEND_ACTIOIN" action, which onReceive checks again.
	 */
	static void registSMSReceiver(Context context) {
		receiver = new SmsReceiver(context);
		IntentFilter intentFilter = new IntentFilter("SMS_SEND_ACTIOIN");
		context.registerReceiver(receiver, intentFilter);
	}

	/**
	 * Cancels the pending timeout before posting, so the handler does not report both a timeout
	 * and an error for one attempt. It can be called from any thread because MyHandler runs on the
	 * main looper.
	 */
	static void sendErrorMsg(Handler handler, OnAuthenListener listener,
			String rid, String errorString) {
		Message msg = new Message();
		Bundle bdl = new Bundle();
		bdl.putString("error", errorString);
		bdl.putString("rid", rid);
		msg.setData(bdl);
		msg.obj = listener;
		msg.what = MSG_LOGIN_ERROR;
		handler.removeMessages(MSG_TIMEOUT);
		handler.sendMessage(msg);
	}

	/**
	 * Maps mErrorCode to a string resource. If the package name or resources cannot be read, it
	 * returns and leaves mErrorString unchanged. Some resources are found by full
	 * "package:string/name" lookup and others through PsLoginActivity.getIdentifier. Example:
	 * "USS-0103" gives "103", which shares error3 with "100" and "135"; unknown codes fall back to
	 * error8, like "200".
	 */
	static void setErrorString(Context context) {
		String appName;
		Resources local;
		int errorID = 0;
		try {
			appName = context.getPackageName();
			local = context.getResources();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (mErrorCode.equalsIgnoreCase("-1")) {
			errorID = local.getIdentifier(appName
					+ ":string/com_lenovo_lsf_psauthen_error1", null, null);
			mErrorString = local.getString(errorID);
		} else if (mErrorCode.equalsIgnoreCase("101")) {
			errorID = local.getIdentifier(appName
					+ ":string/com_lenovo_lsf_psauthen_error4", null, null);
			mErrorString = local.getString(errorID);
		} else if (mErrorCode.equalsIgnoreCase("100")
				|| mErrorCode.equalsIgnoreCase("103")
				|| mErrorCode.equalsIgnoreCase("135")) {
			errorID = local.getIdentifier(appName
					+ ":string/com_lenovo_lsf_psauthen_error3", null, null);
			mErrorString = local.getString(errorID);
		} else if (mErrorCode.equalsIgnoreCase("105")) {
			errorID = local.getIdentifier(appName
					+ ":string/com_lenovo_lsf_psauthen_error5", null, null);
			mErrorString = local.getString(errorID);
		} else if (mErrorCode.equalsIgnoreCase("111")) {
			errorID = local.getIdentifier(appName
					+ ":string/com_lenovo_lsf_psauthen_error6", null, null);
			mErrorString = local.getString(errorID);
		} else if (mErrorCode.equalsIgnoreCase("151")) {
			errorID = local.getIdentifier(appName
					+ ":string/com_lenovo_lsf_psauthen_error7", null, null);
			mErrorString = local.getString(errorID);
		} else if (mErrorCode.equalsIgnoreCase("200")) {
			errorID = local.getIdentifier(appName
					+ ":string/com_lenovo_lsf_psauthen_error8", null, null);
			mErrorString = local.getString(errorID);
		} else if (mErrorCode.equalsIgnoreCase("202")) {
			errorID = local.getIdentifier(appName
					+ ":string/com_lenovo_lsf_psauthen_error2", null, null);
			mErrorString = local.getString(errorID);
		} else if (mErrorCode.equalsIgnoreCase("204")) {
			errorID = PsLoginActivity.getIdentifier(context, "string",
					"psauthen_error10");
			mErrorString = local.getString(errorID);
		} else if (mErrorCode.equalsIgnoreCase("999")) {
			errorID = PsLoginActivity.getIdentifier(context, "string",
					"psauthen_text20");
			mErrorString = local.getString(errorID);
		} else if (mErrorCode.equalsIgnoreCase("120")) {
			errorID = PsLoginActivity.getIdentifier(context, "string",
					"tgt_error");
			mErrorString = local.getString(errorID);
		} else {
			errorID = local.getIdentifier(appName
					+ ":string/com_lenovo_lsf_psauthen_error8", null, null);
			mErrorString = local.getString(errorID);
		}
	}

	/**
	 * Decision order: one-key login is attempted only when "auto_onekey_login" is true, fewer than
	 * 10 attempts are counted, the signature is permitted, a SIM is ready and airplane mode is
	 * off. Failures either end in the listener, when the handle-by-self or no-UI flags are set, or
	 * fall through to the app or activity path.
	 */
	private static void showLoginRegisterDialog(Context context, String rid,
			final OnAuthenListener listener, Bundle bundle) {

		AnalyticsTracker.getInstance().setUserId(getUserId(context));
		Log.d("authtrace", "showLoginRegisterDialog");
		if (bundle == null) {
			bundle = new Bundle();
		}
		// 先是判断传入的参数。
		boolean openOneKeyLogin = bundle.getBoolean(
				"auto_onekey_login", false);
		if (openOneKeyLogin) {
			isNoUi = bundle.getBoolean(
					"auto_onekey_login_no_ui_sso", false);
			int times = getOnkeyLoginTimes(context);
			Log.d("test", "HHHHHHHHHHHHHHH times is " + times);
			// Example: with 9 counted attempts one more is allowed, and
			// startPreOneKeyLoginProgress raises the count to 10, which blocks the next attempt.
			if (times < 10 && hasPermission(context)) {
				isHandleErrorBySelf = bundle
						.getBoolean("auto_onekey_login_handle_by_self",
								false);
				if (PsLoginActivity.isSimReady(context)
						&& !PsLoginActivity.isAirplaneModeOn(context)) {
					long timeout = bundle
							.getLong("auto_onekey_login_time_out");
					if (timeout <= 0) {
						timeout = 90;
					}
					startPreOneKeyLoginProgress(context, rid, timeout,
							listener);
					return;
				} else if(isHandleErrorBySelf){
					listener.onFinished(false, context.getResources().getString(PsLoginActivity.getIdentifier(context, "string", "sim_error")));
					return;
				}
			} else {
				if(isNoUi){
					if(times >= 10){
						listener.onFinished(false, context.getResources().getString(PsLoginActivity.getIdentifier(context, "string", "auto_oneKeyLogin_times_more_than_limit")));
					}else{
						listener.onFinished(false, context.getResources().getString(PsLoginActivity.getIdentifier(context, "string", "auto_oneKeyLogin_application_no_permissions")));
					}
					return;
				}
			}
		}
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			T.logInfo(TAG,
					"sdk onekey background login fail, open apk login activity");
			// Cleared so the bundle passed on does not request one-key login again.
			bundle.putBoolean("auto_onekey_login", false);
			UserAuthen.getStData(context, rid,
					new UserAuthen.OnAuthenListener() {

						@Override
						public void onFinished(boolean flag, String resultData) {
							// A non-null ticket sets the analytics user id and is passed to
							// reviewNewTokenFormAPK; null records a failure event. Either way the
							// listener gets the original flag and data.
							if (resultData != null) {
								Log.i("LenovoID:", "in st method========================"+ UserAuthen.getUserId(context, resultData, rid));
								AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, resultData, rid));
								Log.i("LenovoID:","getStDataByRid_flag:" +UserAuthen.getUserId(context, resultData, rid));
								AnalyticsDataHelper.reviewNewTokenFormAPK(context,resultData,rid);
							} else {
								AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0,new ParamMap());
								Log.i("LenovoID:","PsAuthenServiceL----->st==null_RF");
							}
							listener.onFinished(flag, resultData);
						}
					}, false, bundle);
		} else {
			// The listener reaches PsLoginActivity through a static setter, not through the intent
			// extras; rid and source travel in the extras.
			PsLoginActivity.setCallback(listener);
			Intent mIntent = new Intent(context, PsLoginActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bundle.putString("rid", rid);
			bundle.putString("source",
					PsDeviceInfo.getSource(context));
			mIntent.putExtras(bundle);
			context.startActivity(mIntent);
		}
	}

	/**
	 * 取证书公钥 modulus 的 MD5 摘要。
	 */
	private static String getPublicKey(byte[] cert) {
		X509Certificate c;
		String publicKey = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			c = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(cert));
			// The modulus is cut out of the key's text form. Either "modulus: " up to a newline,
			// skipping 9 characters, or "modulus=" up to a comma, skipping 8, is handled. Example:
			// "...modulus: abcd\n..." gives "abcd". When neither marker is found past index 0, the
			// whole text is hashed; a CertificateException returns null.
			publicKey = c.getPublicKey().toString();
			int start = publicKey.indexOf("modulus: ");
			if (start > 0) {
				int end = publicKey.indexOf("\n",
						publicKey.indexOf("modulus:"));
				publicKey = publicKey.substring(start + 9, end);
			} else {
				start = publicKey.indexOf("modulus=");
				if (start > 0) {
					int end = publicKey.indexOf(",",
							publicKey.indexOf("modulus="));
					Log.d("test", "getPublicKey publickey end ==== " + end);
					publicKey = publicKey.substring(start + 8,
							publicKey.indexOf(",", end));
				}
			}
			publicKey = MD5(publicKey);
		} catch (CertificateException e) {
			Log.d("Upgrade", e.getMessage());
			publicKey = null;
		}
		return publicKey;
	}

	/**
	 * MD5 十六进制串的中间 16 位。
	 */
	private static String MD5(String content) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.d("Upgrade", e.getMessage());
		}

		String hashed = null;

		if (md5 != null) {
			md5.update(content.getBytes());
			byte[] hashed_byte = md5.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < hashed_byte.length; i++) {
				// Each byte becomes two hex digits, so 0x0a becomes "0a" and the full digest is 32
				// characters long.
				if ((hashed_byte[i] & 0xff) < 0x10)
					sb.append("0");
				sb.append(Long.toString(hashed_byte[i] & 0xff, 16));
			}
			// Characters 8 to 23 give 16 hex digits, the same length as each sbSign entry.
			// getBytes uses the platform default charset. If MD5 is unavailable, null is returned.
			hashed = sb.toString().substring(8, 24);
		}
		return hashed;
	}

	/**
	 * Keeps the registering context for resend and unregister instead of using the broadcast's
	 * context. On a first result other than RESULT_OK it resends once through
	 * ToolUtil.sendMSimSms; in either case it then unregisters, ignoring any exception.
	 */
	private static class SmsReceiver extends BroadcastReceiver {

		private Context mContext;

		public SmsReceiver(Context context) {
			super();
			this.mContext = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null)
				return;
			// The result code set by the broadcast's sender; RESULT_OK means the send succeeded.
			int retCode = getResultCode();
			Log.d("RK_PUSHSDK", "send msg to SmsService retCode == " + retCode);

			if ("SMS_SEND_ACTIOIN".equals(intent.getAction())) {
				if (retCode != Activity.RESULT_OK) {
					Log.d("RK_PUSHSDK", "send msg to SmsService failed(error is !"
							+ retCode + ")");
					ToolUtil.sendMSimSms(mContext, oneKeyInfo);
				} else {
					Log.d("RK_PUSHSDK", "send msg to SmsService success!");
				}
				try {
					unRegistSMSReceiver(mContext);
				} catch (Exception e) {

				}

		}
	}

	}

	/**
	 * Runs after MSG_STARTLOGIN and logs in on a new thread. A "USS" login reply logs two failure
	 * events and posts MSG_LOGIN_ERROR. On success it stores "UserName" and, when rid is non-null,
	 * fetches a ticket; "USS-0195" counts as success here. With a null rid the listener is not
	 * called.
	 */
	private static void startOneKeyLoginProcess(final Context context,
			final String rid, final String username, final String password,
			final OnAuthenListener listener) {
		// A fresh handler, so it has no timeout pending; the polling stage already removed its
		// own.
		final MyHandler handler=new MyHandler(context);
		new Thread() {
			public void run() {
				// 1 登录
				LoginResultInfo loginresultinfo = LenovoIDSdkInnerService
						.loginUser(context, username, password, true, true, rid);
				String errorboolean = loginresultinfo.getResultData();
				if (errorboolean != null
						&& errorboolean.substring(0, 3).equalsIgnoreCase(
								"USS")) {// login
					// error
					ParamMap params = new ParamMap();
					AnalyticsDataHelper.trackEvent(
							"lenovoid_login",
							"clk_login_auto_onekey_r_f",
							username,
							-1 ,
							params);
					AnalyticsDataHelper
							.trackEvent("lenovoid_clk_login_auto_onekey_r_f",
									"error_" + errorboolean, username, -1,
									params);
					sendErrorMsg(handler, listener, rid, errorboolean);
				} else {

					AnalyticsDataHelper.trackEvent("lenovoid_login",
							"clk_login_auto_onekey_r_s", username, 1,
							new ParamMap());

					// The one-key password is saved only when the poll result reported that no
					// password was set.
					if (!isPasswordSet) {
						LenovoIDSdkInnerDataCatche.setUserData(context,
								"onkey", password, username);
					}
					Log.d(TAG, "rid =========== " + rid);
					LenovoIDSdkInnerDataCatche.setCommenData(context,
							"UserName", username);
					if (rid != null) {
						String st = LenovoIDSdkInnerService.getStData(context,
								rid, loginresultinfo.getUsername());
						if (!st.equalsIgnoreCase("USS-0195")
								&& st.substring(0, 3).equalsIgnoreCase("USS")) {// login
																				// error
							sendErrorMsg(handler, listener, rid, st);
						} else {
							finishLogin(listener, true, st);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * The attempt counter is raised before the thread starts, so failed attempts count toward the
	 * limit of 10. The receiver is registered before sending, so the send result is caught. The
	 * timeout is scheduled before polling starts, e.g. 90 seconds becomes 90000 ms.
	 */
	private static void startPreOneKeyLoginProgress(final Context context,
			final String rid, final long timeOut,
			final OnAuthenListener listener) {
		// 一键注册的统计。
		AnalyticsDataHelper.trackEvent("lenovoid_login",
				"clk_login_auto_onekey", rid, -1, new ParamMap());

		final MyHandler handler = new MyHandler(context);
		int onekeyloginTime = getOnkeyLoginTimes(context);
		Settings.System.putInt(context.getContentResolver(),
				ToolUtil.getOneKeyLoginTimesKeyInOneDay(),
				onekeyloginTime + 1);
		new Thread() {
			public void run() {
				try {
					oneKeyInfo = ToolUtil
							.getOneKeyRegisterDataNew(context
									.getApplicationContext());
					// Empty send body or an empty number list ends the attempt with the
					// server-supplied error message.
					if (oneKeyInfo.getSendBody().equals("")
							|| oneKeyInfo.getNumberSendList().size() <= 0) {
						String errorMsg = oneKeyInfo.getErrorMessage();
						Log.d(TAG, "One Key Login: get key value from server error!--"+errorMsg);
						ParamMap params = new ParamMap();
						AnalyticsDataHelper.trackEvent("lenovoid_login",
								"clk_login_auto_onekey_r_f", null, -1,
								params);
						AnalyticsDataHelper
								.trackEvent("lenovoid_clk_login_auto_onekey_r_f",
										"error_ " + errorMsg, null, -1, params);
						sendErrorMsg(handler, listener, rid, errorMsg);
						return;
					}
					registSMSReceiver(context);
					ToolUtil.sendMessage(context, oneKeyInfo.getSendBody(),
							oneKeyInfo.getNumberSendList());
					Message timeoutMessage = new Message();
					timeoutMessage.obj = listener;
					timeoutMessage.what = MSG_TIMEOUT;

					Bundle bdl = new Bundle();
					bdl.putString("rid", rid);
					timeoutMessage.setData(bdl);
					handler.sendMessageDelayed(timeoutMessage, timeOut * 1000);
					String msg = null;
					isTimeout = false;
					// The flag is checked only after each one-second sleep and query, so a timeout
					// ends the loop on the next pass.
					while (!isTimeout) {
						sleep(1000);
						// The query message is read from ToolUtil.oneKeyInfo, not from this
						// class's oneKeyInfo field.
						msg = ToolUtil
								.getOneKeyRegisterResultNew(context
										.getApplicationContext(),
										ToolUtil.oneKeyInfo
												.getQueryMessage());
						// "USS-0-1" means keep polling; any other "USS-0" reply logs failure
						// events and ends with MSG_LOGIN_ERROR.
						if (msg.startsWith("USS-0")) {
							Log.i("RK_PUSHSDK", "Uss Exception : " + msg);
							if ("USS-0-1".equals(msg)) {
								continue;
							}
							ParamMap params = new ParamMap();
							AnalyticsTracker
									.getInstance()
									.trackEvent("lenovoid_login",
											"clk_login_auto_onekey_r_f", null,
											-1, params);
							AnalyticsTracker
									.getInstance()
									.trackEvent(
											"lenovoid_clk_login_auto_onekey_r_f",
											"error_ " + msg, null, -1, params);
							sendErrorMsg(handler, listener, rid, msg);
							return;
						}
						// 结果以冒号分隔：第一段为用户名，第三段为状态，第四段表示密码是否已设置。
						int onekeystate = Integer.valueOf(msg.split(":")[2]);

						// Example: "user:x:1:0" gives username "user", state 1 and isPasswordSet
						// false. States -2 and any value outside -2..2 reach the same exit as a
						// success: the timeout is removed and the thread returns without posting a
						// message.
						switch (onekeystate) {
						case -2:
							Log.d(TAG, "register progress at server failed");
							break;
						case -1:
							Log.d(TAG, "retry 1s later");
							continue;
						case 0:
						case 1:
						case 2:
							Message loginMsg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putCharSequence("username", msg.split(":")[0]);
							bundle.putCharSequence("password",
									oneKeyInfo.getPassword());
							if (msg.split(":")[3] != null
									&& msg.split(":")[3]
											.equalsIgnoreCase("0")) {
								bundle.putCharSequence("isPasswordSet",
										"false");
								isPasswordSet = false;
							} else {
								bundle.putCharSequence("isPasswordSet", "true");
								isPasswordSet = true;
							}

							bundle.putString("rid", rid);
							loginMsg.setData(bundle);
							loginMsg.obj = listener;
							loginMsg.what = MSG_STARTLOGIN;
							handler.sendMessage(loginMsg);
							oneKeyInfo = null;
							break;
						default:
							break;
						}
						// Removed before returning so a late timeout cannot report failure after a
						// result.
						handler.removeMessages(MSG_TIMEOUT);
						Log.d(TAG, "getOneKeyRegisterResult=" + msg);
						return;
					}// while end
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, e.g. a malformed poll result, posts a null error; the handler
					// then keeps the previous error code and text.
					sendErrorMsg(handler, listener, rid, null);
				}
			}
		}.start();
	}

	/**
	 * Bound to the main looper of the given context, so listener callbacks and activity starts run
	 * on the main thread. Each flow creates its own instance.
	 */
	static class MyHandler extends Handler {
		Context context = null;

		public MyHandler(Context context) {
			super(context.getMainLooper());
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_TIMEOUT:
				// 登陆超时统计。
				AnalyticsDataHelper.trackEvent("lenovoid_login",
							"clk_login_auto_onekey_query_sms_timeout", null,
							0, new ParamMap());
				// Ends the polling loop on its next check; the fallback below matches
				// showLoginRegisterDialog, plus an "autonLoginTimeout" extra for the activity.
				isTimeout = true;
				final OnAuthenListener listener = (OnAuthenListener) msg.obj;
				Log.d(TAG, "HHHHHHHHHH login timeout");
				Bundle bdl = msg.getData();

				if (isHandleErrorBySelf) {
					finishLogin(
							listener,
							false,
							context.getResources()
									.getString(
											PsLoginActivity
													.getIdentifier(context,
															"string",
															"register_time_out")));
					break;
				}

				if (PsCheckEnvUtil.isICSApkInstalled(context)) {
					final String rid = bdl.getString("rid");
					T.logInfo(
							TAG,
							"sdk onekey background login fail, open apk login activity case timeout!");

					UserAuthen.getStData(context, rid,
							new UserAuthen.OnAuthenListener() {

								@Override
								public void onFinished(boolean flag,
										String resultData) {
									if (resultData != null) {
										Log.i("LenovoID:",
												"in st method========================"
														+ UserAuthen
																.getUserId(
																		context,
																		resultData,
																		rid));
										AnalyticsTracker
												.getInstance()
												.setUserId(
														UserAuthen
																.getUserId(
																		context,
																		resultData,
																		rid));
										Log.i("LenovoID:",
												"getStDataByRid_flag:"
														+ UserAuthen.getUserId(
																context,
																resultData,
																rid));
										AnalyticsDataHelper
												.reviewNewTokenFormAPK(context,
														resultData,
														rid);
									} else {
										AnalyticsDataHelper.trackEvent(
												"lenovoid_getst",
												"get_userid_f", null, 0,
												new ParamMap());
										Log.i("LenovoID:",
												"PsAuthenServiceL----->st==null_RF");
									}
									listener.onFinished(flag, resultData);
								}
							}, false, bdl);
				} else {
					PsLoginActivity.setCallback(listener);
					Intent mIntent = new Intent(context,
							PsLoginActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bdl.putBoolean("autonLoginTimeout", true);
					bdl.putString("source",
							PsDeviceInfo.getSource(context));
					mIntent.putExtras(bdl);
					context.startActivity(mIntent);
				}
				break;
			case MSG_STARTLOGIN:
				Bundle bundle = msg.getData();
				String userName = bundle.getString("username");
				String userPassWord = bundle.getString("password");
				String rid = bundle.getString("rid");
				OnAuthenListener callback = (OnAuthenListener) msg.obj;
				// Stores the username under "lenovo_phone_number_tag" in system settings before
				// starting the login.
				Settings.System.putString(
						context.getContentResolver(), "lenovo_phone_number_tag",
						userName);
				startOneKeyLoginProcess(context, rid, userName, userPassWord,
						callback);
				break;
			case MSG_LOGIN_ERROR:
				final OnAuthenListener mCall = (OnAuthenListener) msg.obj;
				Bundle bd = msg.getData();
				String error = bd.getString("error");
				// Only a "USS" error updates mErrorCode, so a null error reuses the previous error
				// string.
				if (error != null) {
					if (error.substring(0, 3).equalsIgnoreCase("USS")) {
						mErrorCode = error.substring(5);
						setErrorString(context);
					}
				}
				if (isHandleErrorBySelf) {
					// With handle-by-self set, the listener gets the current error text and no
					// further login path is opened.
					OldPsAuthenServiceL.finishLogin(mCall, false,
							OldPsAuthenServiceL.getLastErrorString());
					break;
				}
				if (PsCheckEnvUtil.isICSApkInstalled(context)) {
					final String rid1 = bd.getString("rid");
					T.logInfo(
							TAG,
							"sdk onekey background login fail, open apk login activity case login_error!");
					UserAuthen.getStData(context, rid1,
							new UserAuthen.OnAuthenListener() {

								@Override
								public void onFinished(boolean flag,
										String resultData) {
									if (resultData != null) {
										Log.i("LenovoID:",
												"in st method========================"
														+ UserAuthen
																.getUserId(
																		context,
																		resultData,
																		rid1));
										AnalyticsTracker
												.getInstance()
												.setUserId(
														UserAuthen
																.getUserId(
																		context,
																		resultData,
																		rid1));
										Log.i("LenovoID:",
												"getStDataByRid_flag:"
														+ UserAuthen.getUserId(
																context,
																resultData,
																rid1));
										AnalyticsDataHelper
												.reviewNewTokenFormAPK(context,
														resultData,
														rid1);
									} else {
										AnalyticsDataHelper.trackEvent(
												"lenovoid_getst",
												"get_userid_f", null, 0,
												new ParamMap());
										Log.i("LenovoID:",
												"PsAuthenServiceL----->st==null_RF");
									}
									mCall.onFinished(flag, resultData);
								}
							}, false, bd);
				} else {
					PsLoginActivity.setCallback(mCall);
					Intent mIntent = new Intent(context,
							PsLoginActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bd.putString("source",
							PsDeviceInfo.getSource(context));
					mIntent.putExtras(bd);
					context.startActivity(mIntent);
				}
				break;
			default:
				break;
			}
			// The base Handler.handleMessage does nothing.
			super.handleMessage(msg);
		}
	}

	private static void unRegistSMSReceiver(Context context) {
		// Skipped when no receiver was ever registered; the caller in SmsReceiver catches any
		// exception from the platform call.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}
	static {
		// The leading comma means the first entry is bounded by commas on both sides like every
		// other entry.
		sbSign.append(",");
		sbSign.append("b4ff3646c0993ca9,");
		sbSign.append("e4f148e188d80813,");
		sbSign.append("e1d5ad8632c59795,");
		sbSign.append("5b4ffe7e09263c1b,");
		sbSign.append("451a38f5aaa9849d,");
		sbSign.append("27c691d026db1115,");
		sbSign.append("f262f444404ea056,");
		sbSign.append("15b9a5bd4cf140de,");
		sbSign.append("85a100f00ba73577,");
		sbSign.append("e4896c7347b5ba53,");
		sbSign.append("ebc7d883a5f3b396,");
		sbSign.append("f8ea99ebb3b3602f,");
		sbSign.append("29ccd8ca635b052f,");
	}
}
