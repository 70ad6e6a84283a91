/*
 * Wraps the platform AccountManager to find the single account of one fixed type and get service
 * tickets for it. The synchronous getStData checks LenovoIDSdkInnerDataCatche for a cached ticket
 * first and blocks on AccountManager only when none is usable. The asynchronous getStData,
 * getStDataBysso and ssoLogin each start a worker thread that calls getAuthTokenByFeatures, and a
 * callback hands the result to a listener. All ticket paths overwrite the static
 * mErrorCode/mErrorString pair, so getLastError and getLastErrorString return whatever the most
 * recently finished request wrote. User ids come from account user data, then from another
 * package's preferences, then from a cache or a service lookup keyed by ticket.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.util.AppUtils;
import com.lenovo.lsf.util.PsDeviceInfo;
import com.lenovo.lsf.util.T;

import java.io.IOException;

public class UserAuthen {
	/**
	 * Account type used by every lookup in this class and by every token invalidation.
	 */
	private static final String accountType = "com.lenovo.lsf.account";
	/**
	 * Each asynchronous entry point overwrites this with the context it was given, so it holds the
	 * context of the most recent call.
	 */
	private static Context mContext;
	public static final String ACCOUNT_EMAIL = "email";
	public static final String ACCOUNT_MSISDN = "msisdn";
	public static final int LENOVOUSER_OFFLINE = 1;
	public static final int LENOVOUSER_ONLINE = 2;
	
	/**
	 * Both are written from callers and from AccountManager callback threads, so the pair
	 * describes whichever request wrote last. An empty mErrorCode marks success.
	 */
	static String mErrorCode = null;
	static String mErrorString = null;
	
	/**
	 * Only the synchronous getStData writes this; it holds the last raw KEY_AUTHTOKEN value, which
	 * may be an error string.
	 */
	private static String serviceTicket = null;
	/**
	 * Used both as the result-bundle key and as its expected value. A match makes getStDataBysso
	 * report isSUSSandFromCache as true, along with the account name.
	 */
	private static final String AUTO_SUSS = "okbSSO";
	private static final String TAG = "RK_PUSHSDK";

	public interface OnAuthenListener {
		void onFinished(boolean issuc, String resultMsg);
	}

	/**
	 * Returns null when no account of the type exists. When there are several, the first one in
	 * AccountManager's array is used.
	 */
	public static Account getAccount(final Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType(accountType);
		if (accounts != null && accounts.length > 0) {
			return accounts[0];
		}
		return null;

	}

	public static String getLastError() {
		return mErrorCode;
	}

	public static String getLastErrorString() {
		return mErrorString;
	}

	/**
	 * Asks for token type "_MD5::" + rid without a notification, then at once invalidates it so
	 * the next call gets a new one. blockingGetAuthToken throws when called on the main thread.
	 * Any exception is printed and the method returns null.
	 */
	public static String getMD5AuthToken(final Context context, String rid) {
		String md5Authtoken = null;
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account account = getAccount(context);
			if (account != null) {
				String token = accountManager.blockingGetAuthToken(account,
						"_MD5::" + rid, false);
				accountManager.invalidateAuthToken(accountType,
						token);
				md5Authtoken = token;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5Authtoken;
	}

	public interface OnSSOAuthenListener {
		void onFinished(boolean issuc, String resultMsg,
				boolean isSUSSandFromCache, String authAccount);
	}

	/**
	 * Blocks the calling thread and returns one of four results: a cached ticket, a new ticket,
	 * the literal "USS-0195", or null. A true ssocache deletes the cached entry and forces a new
	 * request.
	 */
	public static String getStData(final Context context, final String rid,
			boolean ssocache) {
		String stData = null;
		String applicationName = null ;
		applicationName = AppUtils.getLenovoMetaData("lenovoid:threadPatyAppName", context);
		Log.i("RK_PUSHSDK",  "rid=" + rid +",flag="+ ssocache );
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account account = getAccount(context);
			if (account == null) {
				return null;
			}

			Bundle bundle = new Bundle();
		    bundle.putString("source", PsDeviceInfo.getSource(context));
		    bundle.putString("androidPackageName",  context.getPackageName() );
		    bundle.putString("androidApplicationName",  applicationName );

			// The cache keeps three values per account name and rid: the ticket, the time it was
			// stored, and its time to live. shouldGetNewToken uses the last two to decide expiry.
			String st = LenovoIDSdkInnerDataCatche.getSsoAuthTokenByColumName(context,
					account.name, rid, "authtoken");
			String stTime = LenovoIDSdkInnerDataCatche.getSsoAuthTokenByColumName(context,
					account.name, rid,
					"authtokenTime");
			String stTtl = LenovoIDSdkInnerDataCatche.getSsoAuthTokenByColumName(context,
					account.name, rid, "authtokenTtl");
			// A cached ticket is used unless a refresh is forced or it has expired
			if (ssocache || st == null
					|| LenovoIDSdkInnerService.shouldGetNewToken(st, stTtl, stTime)) {
				if (ssocache)
				{
					// st may be null here when nothing was cached.
					LenovoIDSdkInnerDataCatche.deleteAuthToken(context, st,  true);
				}
				// This is the same Bundle object as bundle, not a copy. The flag tells the
				// authenticator to skip its own cache when a refresh is forced.
				Bundle optionBundle = bundle;
				optionBundle.putBoolean("get_st_no_from_catche", ssocache);

				Bundle resultBundle = null;
				
				// When an Activity is passed, AccountManager can launch any login screen itself.
				// Without one, the result may instead carry a KEY_INTENT, which is handled below.
				if (context instanceof Activity) {
					AccountManagerFuture<Bundle> bundleFuture = accountManager
							.getAuthToken(account, rid, optionBundle,
									(Activity) context, null, null);
					resultBundle = bundleFuture.getResult();
				} else {
					AccountManagerFuture<Bundle> bundleFuture = accountManager
							.getAuthToken(account, rid, optionBundle,
									null, null, null);
					resultBundle = bundleFuture.getResult();
				}
				
				if (resultBundle == null) {
					return null;
				}

				Intent intent = (Intent) resultBundle
						.getParcelable(AccountManager.KEY_INTENT);
				if (intent == null) {
					serviceTicket = resultBundle
							.getString(AccountManager.KEY_AUTHTOKEN);
					Log.d(TAG,"HHHHHHHH st received: "+(serviceTicket != null));
					// A value beginning with "USS", in any case, is an error code, not a ticket.
					// For example, "USS-0101" gives substring(5) = "101", which setErrorString
					// maps to the error4 resource.
					if ((serviceTicket == null)
							|| serviceTicket.substring(0, 3)
									.equalsIgnoreCase("USS")) {
						String error = resultBundle
								.getString(AccountManager.KEY_ERROR_CODE);
						// This one code is passed back to the caller as the result itself, and
						// mErrorCode is left unchanged.
						if ("USS-0195".equalsIgnoreCase(error)) {
							stData = "USS-0195";
						} else {
							// A null ticket becomes an empty code, which setErrorString maps to
							// the error8 resource.
							mErrorCode = serviceTicket == null ? ""
									: serviceTicket.substring(5);
							setErrorString(context);
							stData = null;
						}
					} else {
						stData = serviceTicket;
					}

				} else {
					// NEW_TASK is needed to start an activity from a non-Activity context. The
					// method then returns null, so the caller gets no ticket from this call.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} else {
				// The cached ticket is still valid, so no AccountManager call is made.
				stData = st;
			}
		} catch (Exception e) {
			// This covers failures from getResult and from setErrorString. stData is still null at
			// that point, so null is returned.
			e.printStackTrace();
		}

		return stData;

	}

	/**
	 * Both shorter overloads fill in defaults: clear is false and the options bundle is a new
	 * empty one.
	 */
	public static void getStData(final Context context, final String rid,
			OnAuthenListener listener) {
		getStData (context, rid, listener, false);
	}

	public static void getStData(final Context context, final String rid,
			OnAuthenListener listener, boolean clear) {
		getStData(context, rid, listener, clear, new Bundle());
	}

	/**
	 * Returns at once. The listener is called from the AccountManager callback, which the platform
	 * runs on the main thread because no Handler is passed. context must be an Activity: otherwise
	 * the cast below throws, the outer catch prints it, and the listener is never called.
	 */
	public static void getStData(final Context context, final String rid,
			final OnAuthenListener listener, final boolean clear,final Bundle mulsses ) {
		mContext = context;
		// The metadata is read on the caller's thread, before the worker starts.
		final String applicationName = AppUtils.getLenovoMetaData("lenovoid:threadPatyAppName", context);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					if (clear) {
						// This step runs on the worker because invalidateAuthToken blocks on
						// AccountManager.
						invalidateAuthToken(context, rid);
					}

					 // The caller's bundle is changed in place. It serves both as the options for
					 // adding an account and as the options for getting a token.
					 mulsses.putString("androidPackageName", context.getPackageName());
					 mulsses.putString("androidApplicationName",
					  applicationName);
					 mulsses.putString("source", PsDeviceInfo.getSource(context));
					 mulsses.putBoolean("get_st_no_from_catche", clear);

					AccountManager accountManager = AccountManager
							.get(context);
					AccountManagerFuture<Bundle> genAuthtokenFuture = accountManager
							.getAuthTokenByFeatures(
									accountType,
									rid,
									null,
									(Activity) context,
									mulsses,
									mulsses,
									new AccountManagerCallback<Bundle>() {
										@Override
										public void run(
												AccountManagerFuture<Bundle> future) {
											try {
												Bundle b = future.getResult();
												String errorCode = b
														.getString(AccountManager.KEY_ERROR_CODE);
												// A missing or empty error code counts as success.
												// The token passed to the listener can still be
												// null.
												if (errorCode == null
														|| "".equals(errorCode)) {
													mErrorCode = "";
													mErrorString = b
															.getString(AccountManager.KEY_ERROR_MESSAGE);
													listener.onFinished(
															true,
															b.getString(AccountManager.KEY_AUTHTOKEN));
												} else {
													mErrorCode = errorCode;
													mErrorString = b
															.getString(AccountManager.KEY_ERROR_MESSAGE);
													listener.onFinished(false,
															errorCode);
												}
											} catch (OperationCanceledException e) {
												// Cancellation and authenticator failure are both
												// reported as "cancel", and so is an IOException.
												// Other exceptions are only printed.
												mErrorCode = "cancel";
												// A fixed message is stored for getLastErrorString.
												// The listener only receives "cancel".
												mErrorString = "用户取消";
												Log.i("LenovoID:",
														"OperationCanceledException!!!!!!!!!!!!");
												listener.onFinished(false,
														mErrorCode);
											} catch (AuthenticatorException e) {
												mErrorCode = "cancel";
												mErrorString = "用户取消";
												Log.i("LenovoID:",
														"AuthenticatorException!!!!!!!!!!!!");
												listener.onFinished(false,
														mErrorCode);
											} catch (IOException e) {
												e.printStackTrace();
												mErrorCode = "cancel";
												mErrorString = e.getMessage();
												listener.onFinished(false,
														mErrorCode);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

									}, null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Works like the listener-based getStData, but also reports whether the ticket came through
	 * the flagged SSO path and, if so, the account name. Failures report "USS-0x" codes rather
	 * than "cancel".
	 */
	public static void getStDataBysso(final Context context, final String rid,
			final OnSSOAuthenListener listener, final boolean clear,
			final Bundle mulsses) {
		mContext = context;
		final String applicationName = AppUtils.getLenovoMetaData("lenovoid:threadPatyAppName", context);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					if (clear) {
						invalidateAuthToken(context, rid);
					}

					// Logs the caller's package name before it is added to the options.
					T.logInfo("LenovoID_ipc", "PackageName:"
							+ context.getPackageName());


					mulsses.putString("androidPackageName",
							context.getPackageName());
					
					mulsses.putString("androidApplicationName",
				     applicationName);
					mulsses.putString("source",
							PsDeviceInfo.getSource(context));
					mulsses.putBoolean("get_st_no_from_catche", clear);

					AccountManager accountManager = AccountManager
							.get(context);
					AccountManagerFuture<Bundle> genAuthtokenFuture = accountManager
							.getAuthTokenByFeatures(
									accountType,
									rid,
									null,
									(Activity) context,
									mulsses,
									mulsses,
									new AccountManagerCallback() {
										@Override
										public void run(
												AccountManagerFuture future) {
											Log.d("yisongokb",
													"[sdk onekey background] ==AccountManagerCallback==");
											try {

												Bundle b = null;
												try {
													// An IOException here is only logged. It leaves b
													// null, and the null check below turns that into a
													// cancellation.
													b = (Bundle) future
															.getResult();
												} catch (IOException e) {
													Log.d("yisongokb",
															"[sdk onekey background] AuthenticatorException:"
																	+ e.getMessage());
												}
												if (b == null) {
													// Throwing sends a null result down the same
													// listener path as a cancellation, giving
													// "USS-0x0001".
													throw new OperationCanceledException(
															"bundle is null");
												} else {
													String errorCode = null;
													try {
														errorCode = b
																.getString(AccountManager.KEY_ERROR_CODE);
													} catch (Exception e) {
														Log.i("yisongokb",
																"errorCode Exception:"
																		+ e.getMessage());
													}
													if (errorCode == null
															|| "".equals(errorCode)) {
														String okbssoFlag = null;
														boolean isSUSSandFromCache = false;
														String authAccount = null;
														try {
															okbssoFlag = b
																	.getString(AUTO_SUSS);
														} catch (Exception e) {
															Log.i("yisongokb",
																	"okbssoFlag Exception:"
																			+ e.getMessage());
														}
														// The flag counts only when its value equals the key
														// itself. Any other value, or none, gives false and
														// a null account name.
														if (okbssoFlag != null
																&& AUTO_SUSS
																		.equals(okbssoFlag)) {
															Log.i("okbsso",
																	"recieve  isSUSSandFromCache");
															isSUSSandFromCache = true;
															authAccount = b
																	.getString(AccountManager.KEY_ACCOUNT_NAME);
														} else {
															Log.i("okbsso",
																	"not recieve  isSUSSandFromCache");
														}

														mErrorCode = "";
														mErrorString = b
																.getString(AccountManager.KEY_ERROR_MESSAGE);
														listener.onFinished(
																true,
																b.getString(AccountManager.KEY_AUTHTOKEN),
																isSUSSandFromCache,
																authAccount);
													} else {
														Log.d("yisongokb",
																"[sdk onekey background] errorCode:********** "
																		+ errorCode);
														// The authenticator's own error code goes straight
														// to the listener, with the SSO flag false and no
														// account.
														mErrorCode = errorCode;
														mErrorString = b
																.getString(AccountManager.KEY_ERROR_MESSAGE);
														listener.onFinished(
																false,
																errorCode,
																false, null);
													}
												}
											} catch (OperationCanceledException e) {
												Log.d("yisongokb",
														"[sdk onekey background] android.accounts.OperationCanceledException");
												// Cancellation and authenticator failure get
												// distinct codes. The listener-based getStData
												// reports "cancel" for both.
												mErrorCode = "USS-0x0001";
												mErrorString = "OperationCanceledException";
												listener.onFinished(false,
														mErrorCode, false, null);
											} catch (AuthenticatorException e) {
												Log.d("yisongokb",
														"[sdk onekey background] AuthenticatorException:"
																+ e.getMessage());
												mErrorCode = "USS-0x0000";
												mErrorString = "AuthenticatorException";
												listener.onFinished(false,
														mErrorCode, false, null);
											}

										}

									}, null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * The status depends only on whether an account of the type exists, not on any ticket.
	 */
	public static int getStatus(final Context context) {

		if (getAccount(context) == null) {

			return LENOVOUSER_OFFLINE;
		}

		return LENOVOUSER_ONLINE;
	}

    /**
     * Returns null at once when there is no account. Otherwise it reads the account's user data,
     * and any exception there is ignored so the preferences fallback still runs.
     */
    public static String getUserId(final Context context) {
		String userid = null;
		AccountManager accountManager = null;
		try {
			Account account = getAccount(context);
			if (account != null) {

				accountManager = AccountManager.get(context);
				userid = accountManager.getUserData(account, "LenovoUser#Userid");
			} else {
				return null;
			}
		} catch (Exception e) {
		}
		Log.d(TAG,"getUserId  case 0");
		if (userid == null) {
			Log.d(TAG,"getUserId  case 1");
			try {
				Log.d(TAG,"getUserId  case 2");
				// Reads the "userid" preferences of another installed package. If that package is
				// missing, the result stays null.
				Context remoteContext = context.createPackageContext(
						"com.lenovo.lsf", Context.CONTEXT_IGNORE_SECURITY);
				SharedPreferences sp = remoteContext.getSharedPreferences(
				"userid", Context.MODE_WORLD_READABLE);
				userid = sp.getString("LenovoUser#Userid", null);
				Log.d(TAG,"getUserId  case 3   userid = "+userid);
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(TAG,"getUserId  case 4");
			}
		}
		Log.d(TAG,"getUserId  case 5  userid = "+userid);
		return userid;
	}

   /**
    * Checks three sources in order, stopping at the first non-null id: local account data, then
    * the id cached for this serviceTicket, then a lookup through LenovoIDSdkInnerService. An id
    * from the service is cached under the ticket so later calls skip the lookup. With no account,
    * it returns null.
    */
   public static String getUserId(final Context context,String serviceTicket,String requestId) {
	   final String userId;
		Log.d(TAG,"getUserId(Context context,String authToken,String authTokenType)");
		Account account = getAccount(context);
		if(account == null){
			userId = null;
		}else{
			String localUserId = getUserId(context);
			if(localUserId == null){
				localUserId = LenovoIDSdkInnerDataCatche.getUserId(context, serviceTicket);
				if(localUserId == null){
					UserInfo info = LenovoIDSdkInnerService.getUserInfoByToken(context,
							serviceTicket,requestId);
					Log.d(TAG,"info == "+info);
					if(info != null){
					localUserId = info.getUserId();
					if(localUserId!=null){
						LenovoIDSdkInnerDataCatche.catcheUserId(context, serviceTicket, localUserId);
					}
					}
				}
			}
			userId =  localUserId;
		}

		return userId;
	}


	/**
	 * Returns the account name, or null when no account exists.
	 */
	public static String getUserName(final Context context) {
		String userName = null;
		Account account = getAccount(context);
		if (account == null) {
			return null;
		} else {
			userName = account.name;
		}

		return userName;
	}

	/**
	 * Gets the current token of type rid without prompting, then invalidates it so the next
	 * request makes a new one. It blocks, so callers here run it on worker threads. With no
	 * account it does nothing, and checked AccountManager failures are ignored.
	 */
	static void invalidateAuthToken(final Context context, String rid) {
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(context);
		if (account != null) {
			String authtoken = null;
			try {
				authtoken = accountManager.blockingGetAuthToken(account, rid,
						false);
				if (authtoken != null) {
					accountManager.invalidateAuthToken(accountType, authtoken);
				}
			} catch (OperationCanceledException e) {
			} catch (AuthenticatorException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Maps mErrorCode to a string resource, looked up by name in the calling app's own package.
	 * mErrorCode must be non-null. If the named resource is missing, getIdentifier returns 0 and
	 * getString throws, which reaches the caller's catch.
	 */
	static void setErrorString(final Context context) {
		Resources res = null;
		String appPackName;
		try {
			appPackName = context.getPackageName();
			res = context.getResources();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		int strResId;
		if (mErrorCode.equalsIgnoreCase("-1")) {
			strResId = res.getIdentifier(appPackName
					+ ":string/com_lenovo_lsf_psauthen_error1", null, null);
			mErrorString = res.getString(strResId);
		} else if (mErrorCode.equalsIgnoreCase("101")) {
			strResId = res.getIdentifier(appPackName
					+ ":string/com_lenovo_lsf_psauthen_error4", null, null);
			mErrorString = res.getString(strResId);
		} else if (mErrorCode.equalsIgnoreCase("100")
				|| mErrorCode.equalsIgnoreCase("103")
				|| mErrorCode.equalsIgnoreCase("135")) {
			strResId = res.getIdentifier(appPackName
					+ ":string/com_lenovo_lsf_psauthen_error3", null, null);
			mErrorString = res.getString(strResId);
		} else if (mErrorCode.equalsIgnoreCase("105")) {
			strResId = res.getIdentifier(appPackName
					+ ":string/com_lenovo_lsf_psauthen_error5", null, null);
			mErrorString = res.getString(strResId);
		} else if (mErrorCode.equalsIgnoreCase("111")) {
			strResId = res.getIdentifier(appPackName
					+ ":string/com_lenovo_lsf_psauthen_error6", null, null);
			mErrorString = res.getString(strResId);
		} else if (mErrorCode.equalsIgnoreCase("151")) {
			strResId = res.getIdentifier(appPackName
					+ ":string/com_lenovo_lsf_psauthen_error7", null, null);
			mErrorString = res.getString(strResId);
		} else if (mErrorCode.equalsIgnoreCase("200")) {
			strResId = res.getIdentifier(appPackName
					+ ":string/com_lenovo_lsf_psauthen_error8", null, null);
			mErrorString = res.getString(strResId);
		} else if (mErrorCode.equalsIgnoreCase("202")) {
			// "202" maps to error2 even though it is tested last. The numbering does not follow
			// the order of the tests.
			strResId = res.getIdentifier(appPackName
					+ ":string/com_lenovo_lsf_psauthen_error2", null, null);
			mErrorString = res.getString(strResId);
		} else {
			// Codes not listed above, including the empty code from a null ticket, use the same
			// error8 message as "200".
			strResId = res.getIdentifier(appPackName
					+ ":string/com_lenovo_lsf_psauthen_error8", null, null);
			mErrorString = res.getString(strResId);
		}
	}

	/**
	 * Passes the user id, name, password and TGT data to the authenticator through the options
	 * bundle, without any listener. The only visible result is the mErrorCode/mErrorString pair.
	 * context must be an Activity for the cast below.
	 */
	static void ssoLogin(Context context, String requestId, String userId,
			String username, String password, String tgtData,
			String tgtExpiredTime) {
		mContext = context;

		final String applicationName = AppUtils.getLenovoMetaData("lenovoid:threadPatyAppName", context);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Bundle mulsses = new Bundle();
					mulsses.putString("source",
							PsDeviceInfo.getSource(context));
					mulsses.putString("userId", userId);
					mulsses.putString("username", username);
					mulsses.putString("password", password);
					mulsses.putString("tgtData", tgtData);
					mulsses.putString("tgtExpiredTime", tgtExpiredTime);
					  mulsses.putString("androidApplicationName",
							  applicationName);
					AccountManager accountManager = AccountManager
							.get(context);
					// The returned token is thrown away. Only the error code and message from the
					// result are kept.
					AccountManagerFuture<Bundle> genAuthtokenFuture = accountManager
							.getAuthTokenByFeatures(
									accountType,
									requestId,
									null,
									(Activity) context,
									mulsses,
									mulsses,
									new AccountManagerCallback<Bundle>() {
										@Override
										public void run(
												AccountManagerFuture<Bundle> future) {
											Bundle b;
											try {
												b = future.getResult();

												String errorCode = b
														.getString(AccountManager.KEY_ERROR_CODE);
												if (errorCode == null
														|| "".equals(errorCode)) {
													// Success clears the code but still copies any
													// message the authenticator returned.
													mErrorCode = "";
													mErrorString = b
															.getString(AccountManager.KEY_ERROR_MESSAGE);
												} else {
													mErrorCode = errorCode;
													mErrorString = b
															.getString(AccountManager.KEY_ERROR_MESSAGE);
												}
											} catch (OperationCanceledException e) {
											} catch (AuthenticatorException e) {
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

									}, null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();

	}

}
