/*
 * Runs a combined sign-in and sign-up screen with a login page and a register page in a ViewPager,
 * using portrait or landscape layouts chosen at creation. Besides password login it offers one-key
 * phone login, third-party login through a browser callback, captcha loading and a terms web view.
 * Clicks validate the form, then start worker threads that call the service and return results
 * through runOnUiThread or MyHandler messages. Successful flows end in finishLogin, which reports
 * to the static response and callback set before launch. Fields such as username, password,
 * processDialog, isRegistPage and the error views are shared and rewritten by whichever flow runs.
 * mDeadFlag, set in onDestroy and cleared in onResume, stops late background work from acting.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.sdac.ReflectUtils;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;
import com.lenovo.lsf.address.ServerAddressManager;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.AppUtils;
import com.lenovo.lsf.util.DES;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class PsLoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Keys for reading the third-party callback map built by parseCallBackData, reused as extra
	 * names for AccountBindingActivity; the values are the literal parameter names looked up in
	 * the callback data.
	 */
	public interface ThirdPartyLoginConstants {
		public static final String ACCESSTOKEN = "accesstoken";
		public static final String APPKEY = "appkey";
		public static final String CTX = "ctx";
		public static final String EMAIL = "email";
		public static final String ERRORS = "errors";
		public static final String EXISTED = "existed";
		public static final String ISBD = "isbd";
		public static final String LPSUTGT = "lpsutgt";
		public static final String NAME = "name";
		public static final String OAUTHVERSION = "oauthversion";
		public static final String OTHERINFO = "otherInfo";
		public static final String PROFILEIMAGEURL = "profileimageurl";
		public static final String REFRESHTOKEN = "refreshtoken";
		public static final String REVEAL_SCREENNAME = "reveal_ScreenName";
		public static final String SCREENNAME = "screenname";
		public static final String SSO = "sso";
		public static final String THIRDDESC = "thirddesc";
		public static final String TID = "tid";
		public static final String TTL = "ttl";
		public static final String UN = "un";
		public static final String USERID = "Userid";
	}

	/**
	 * Pager adapter over a fixed list of pre-inflated page views; each page view also serves as
	 * its own key object, which isViewFromObject relies on.
	 */
	class MyAdapter extends PagerAdapter {
		ArrayList<View> list;

		public MyAdapter(ArrayList<View> list) {
			this.list = list;
		}

		/**
		 * The old View-based overload does nothing; pages are removed in the ViewGroup overload
		 * below.
		 */
		@Override // android.support.v4.view.PagerAdapter
		public void destroyItem(View container, int position, Object object) {
		}

		/**
		 * Detaches the page at this position when the pager drops it; the view stays in the list,
		 * so instantiateItem can add it back later.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(this.list.get(position));
		}

		@Override // android.support.v4.view.PagerAdapter
		public void finishUpdate(View container) {
		}

		@Override // android.support.v4.view.PagerAdapter
		public int getCount() {
			return this.list.size();
		}

		/**
		 * View-based variant of adding a page: it adds the same list view and returns that view as
		 * the key.
		 */
		@Override // android.support.v4.view.PagerAdapter
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(this.list.get(position));
			return this.list.get(position);
		}

		/**
		 * Adds the pre-inflated page view to the pager and returns the view itself, so the key
		 * compared in isViewFromObject is the page view.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(this.list.get(position));
			return this.list.get(position);
		}

		@Override // android.support.v4.view.PagerAdapter
		public boolean isViewFromObject(View view, Object object) {
			// True only when the key is this very view, because instantiateItem returns the page
			// view as its key.
			return view.equals(object);
		}

		@Override // android.support.v4.view.PagerAdapter
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns null, so the adapter saves no state of its own; the form contents are saved by
		 * onSaveInstanceState instead.
		 */
		@Override // android.support.v4.view.PagerAdapter
		public Parcelable saveState() {
			return null;
		}

		@Override // android.support.v4.view.PagerAdapter
		public void setPrimaryItem(View container, int position, Object object) {
		}

		@Override // android.support.v4.view.PagerAdapter
		public void startUpdate(View container) {
		}
	}

	/**
	 * Runs UI-thread work asked for by worker threads and delayed posts. The case labels 0, 1, 2,
	 * 5, 6 and 7 are the values the constructor gives MSG_LOGIN, MSG_TIMEOUT, MSG_REGISTERED,
	 * MSG_WAIT_FOR_SOFT_KEYBOARD, MSG_GET_OLD_LOGIN_DATA and MSG_INIT_WEBVIEW, so the two sets
	 * must change together.
	 */
	class MyHandler extends Handler {
		/**
		 * The no-argument form binds to the looper of the thread that creates it; onCreate creates
		 * it on the UI thread, so handleMessage runs there.
		 */
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override // android.os.Handler
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// MSG_LOGIN, posted after a successful registration: it logs in with the username and
			// password that the register form left in the fields.
			case 0:
				PsLoginActivity.this.startLoginProcess(false);
				return;
			// MSG_TIMEOUT: sets isTimeout, records the event and shows the time-out text through
			// the String form of showErrorMessage, which always targets the login error slot.
			case 1:
				PsLoginActivity.this.isTimeout = true;
				AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_query_sms_timeout", null, 0, new ParamMap());
				PsLoginActivity.this.showErrorMessage(PsLoginActivity.this.getResources().getString(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "register_time_out")));
				return;
			// MSG_REGISTERED from the one-key thread: it takes the phone number and cached
			// password from the bundle and stores the number in the phone-number system setting.
			// It then calls startLoginProcess(true), which shows the verifying text, skips the
			// login-loading flag and event, and passes true on to the service.
			case 2:
				Bundle bundle = msg.getData();
				PsLoginActivity.this.username = bundle.getString("username");
				PsLoginActivity.this.password = bundle.getString("password");
				String isPasswordSet = bundle.getString("isPasswordSet");
				Log.d(TAG, "username " + PsLoginActivity.this.username + " isPasswordSet " + isPasswordSet);
				Settings.System.putString(PsLoginActivity.this.getContentResolver(), "lenovo_phone_number_tag", PsLoginActivity.this.username);
				PsLoginActivity.this.startLoginProcess(true);
				return;
			// MSG_WAIT_FOR_SOFT_KEYBOARD: scrolls the current page so that the relevant field sits
			// just under the content top. topHeight is measured on first use and cached.
			case 5:
				if (PsLoginActivity.this.topHeight <= 0) {
					PsLoginActivity.this.topHeight = PsLoginActivity.this.getTopHeight();
				}
				// getLocationOnScreen fills this with the view's screen x and y; only the y entry
				// is used.
				int[] location = {-1, -1};
				if (PsLoginActivity.this.isRegistPage) {
					if (PsLoginActivity.this.RegisterVerifyCodeEdit.isFocused()) {
						PsLoginActivity.this.RegisterVerifyCodeEdit.getLocationOnScreen(location);
						// The scroll distance is the field's y minus the content top, minus the
						// error strip height, minus a 10 px gap. Example: y 600, topHeight 50 and
						// an error height of 40 give scrollBy(0, 500), which moves the field up to
						// y 100.
						PsLoginActivity.this.registScrollView.scrollBy(0, location[1] - PsLoginActivity.this.topHeight - PsLoginActivity.this.ErrorLinearLayout_reg.getHeight() - 10);
						return;
					}
					// When the confirm-password field has focus nothing scrolls. Any other focus
					// scrolls to the account field, using a 45 px gap instead of 10.
					if (!PsLoginActivity.this.RegisterPasswordAgainEdit.isFocused()) {
						PsLoginActivity.this.RegisterAccountEdit.getLocationOnScreen(location);
						PsLoginActivity.this.registScrollView.scrollBy(0, location[1] - PsLoginActivity.this.topHeight - PsLoginActivity.this.ErrorLinearLayout_reg.getHeight() - 45);
					}
					return;
				}
				// Login page: before measuring, ErrorLinearLayout is taken again from
				// LoginPageLandscape whatever the orientation. The scroll then targets the account
				// field with a 10 px gap.
				PsLoginActivity.this.LoginAccountEdit.getLocationOnScreen(location);
				PsLoginActivity.this.ErrorLinearLayout = (LinearLayout) PsLoginActivity.this.LoginPageLandscape.findViewById(PsLoginActivity.getIdentifier(PsLoginActivity.this, "id", "login_layout_error"));
				PsLoginActivity.this.loginScrollView.scrollBy(0, location[1] - PsLoginActivity.this.topHeight - PsLoginActivity.this.ErrorLinearLayout.getHeight() - 10);
				return;
			// MSG_GET_OLD_LOGIN_DATA, posted by onCreate when either package in EX_PACKAGE_NAME or
			// EX_PACKAGE_NAME_OLD is installed. It acts only when the data cache holds no
			// accounts: it reads the stored name and password from that provider through getValue
			// and logs in. A non-empty cache ends the case with no action.
			case 6:
				String[] accounts = LenovoIDSdkInnerDataCatche.getAccounts(PsLoginActivity.this);
				if (accounts == null || accounts.length == 0) {
					PsLoginActivity.this.username = PsLoginActivity.this.getValue("LenovoUser", "UserName");
					PsLoginActivity.this.password = PsLoginActivity.this.getValue("LenovoUser", "Password");
					PsLoginActivity.this.startLoginProcess(false);
					return;
				}
				return;
			// MSG_INIT_WEBVIEW, posted 500 ms after the register page is selected while no web
			// view exists: it builds the terms view and starts loading the terms page before any
			// dialog needs it.
			case 7:
				PsLoginActivity.this.initWebView();
				PsLoginActivity.this.webView.loadUrl(PsLoginActivity.this.getProtocolUrl());
				return;
			default:
				return;
			}
		}
	}

	/**
	 * Follows which pager page is current and moves the error display state to that page.
	 */
	class MyListener implements ViewPager.OnPageChangeListener {
		MyListener() {
		}

		@Override // android.support.v4.view.ViewPager.OnPageChangeListener
		public void onPageScrollStateChanged(int position) {
		}

		@Override // android.support.v4.view.ViewPager.OnPageChangeListener
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override // android.support.v4.view.ViewPager.OnPageChangeListener
		public void onPageSelected(int position) {
			// Position 0 is the login page in both lists built by onCreate; any other position
			// counts as the register page.
			PsLoginActivity.this.isRegistPage = position != 0;
			if (PsLoginActivity.this.isRegistPage) {
				// Each visit to the register page fetches a fresh captcha. While no web view
				// exists, the visit also schedules MSG_INIT_WEBVIEW 500 ms later.
				PsLoginActivity.this.refreshVerifyImage();
				if (PsLoginActivity.this.webView == null) {
					PsLoginActivity.this.mHandler.sendEmptyMessageDelayed(PsLoginActivity.this.MSG_INIT_WEBVIEW, 500L);
				}
			}
			if (PsLoginActivity.this.viewPager == null) {
				Log.e("PsLoginActivity", "HHHHHHHHHHHH onPageSelected : viewPager === " + PsLoginActivity.this.viewPager);
				return;
			}
			// Clears the error row on both pages, so a message shown on one page does not appear
			// on the other after the switch.
			if (PsLoginActivity.this.ErrorLinearLayout != null) {
				PsLoginActivity.this.ErrorLinearLayout.removeView(PsLoginActivity.this.mError);
			}
			if (PsLoginActivity.this.ErrorLinearLayout_reg != null) {
				PsLoginActivity.this.ErrorLinearLayout_reg.removeAllViews();
			}
			// getChildAt counts the pager's attached children, which need not line up with adapter
			// positions. When it returns null on the register page, the register page's layout is
			// searched instead.
			View view = PsLoginActivity.this.viewPager.getChildAt(position);
			if (view != null) {
				PsLoginActivity.this.ErrorLinearLayout = (LinearLayout) view.findViewById(PsLoginActivity.getIdentifier(PsLoginActivity.this, "id", "login_layout_error"));
			} else if (PsLoginActivity.this.isRegistPage) {
				PsLoginActivity.this.ErrorLinearLayout = (LinearLayout) PsLoginActivity.this.RegisterPage.findViewById(PsLoginActivity.getIdentifier(PsLoginActivity.this, "id", "login_layout_error"));
			}
		}
	}

	/**
	 * Listens for the sent-status broadcast of the one-key SMS. registSMSReceiver registers it,
	 * and it is removed after the first broadcast with the matching action.
	 */
	private class SmsReceiver extends BroadcastReceiver {
		private SmsReceiver() {
		}

		@Override // android.content.BroadcastReceiver
		public void onReceive(Context context, Intent intent) {
			if (context != null && intent != null) {
				// getResultCode gives the result code that the sender of the SMS set on this
				// broadcast; only RESULT_OK counts as sent.
				int retCode = getResultCode();
				Log.d(TAG, "send msg to SmsService retCode == " + retCode);
				if ("SMS_SEND_ACTIOIN".equals(intent.getAction())) {
					if (retCode == Activity.RESULT_OK) {
						Log.d(TAG, "send msg to SmsService success!");
					} else {
						Log.d(TAG, "send msg to SmsService failed(error is !" + retCode + ")");
						// On any other result it sends again with ToolUtil.sendMSimSms, using the
						// oneKeyInfo saved on the activity.
						ToolUtil.sendMSimSms(PsLoginActivity.this, PsLoginActivity.this.oneKeyInfo);
					}
					// Unregisters after one result either way, so each registration handles at
					// most one send status.
					PsLoginActivity.this.unRegistSMSReceiver();
				}
			}
		}
	}

	/**
	 * Static, so every instance shares the two page lists; onCreate builds them anew each time.
	 */
	static ArrayList<View> landscapelist;
	/**
	 * Set in onCreate to the most recently created instance. Many resource lookups and the static
	 * helpers use it in place of this.
	 */
	static Context mContext;
	static ArrayList<View> list;
	/**
	 * Static listener told the outcome by finishLogin, onBackPressed and the find-password path of
	 * onNewIntent. finishLogin and onBackPressed clear it, so it fires at most once per
	 * setCallback on those paths.
	 */
	private static OldPsAuthenServiceL.OnAuthenListener callback = null;
	/**
	 * Static response set by setResponse. finishLogin passes it the account name and onBackPressed
	 * reports error 4. It is not cleared here, so a later screen reuses it until setResponse
	 * replaces it.
	 */
	private static LenovoIDSdkInnerResponse mResponse = null;
	/**
	 * Provider queried by getValue; only used when one of the two packages below is installed.
	 */
	private static Uri EX_USERDATA_URI = Uri.parse("content://com.android.provider.pushsetting/userdata");
	/**
	 * Package names checked by isInstalledOld and isInstalled. If either package is present,
	 * onCreate posts MSG_GET_OLD_LOGIN_DATA.
	 */
	private static String EX_PACKAGE_NAME_OLD = "com.lenovo.leos.pushsetting";
	private static String EX_PACKAGE_NAME = "com.lenovo.leos.pushengine";
	/**
	 * Column names compared in the selection that getValue builds.
	 */
	private static final String FIELDNAME1 = "sid";
	private static final String FIELDNAME2 = "confname";
	private static final String TAG = "PsLoginActivity";
	/**
	 * Static id taken from the launching intent in onCreate, or from a non-callback intent in
	 * onNewIntent. It is passed to the notification, to the binding screen and to the st fetch in
	 * startThirdLoginProcess.
	 */
	static String rid = null;
	/**
	 * Class and factory method that isSimReady reaches through ReflectUtils to query the SIM state
	 * for each slot when invokeClass returns an object.
	 */
	private static final String KEY_INVOCK_CLASS = "android.provider.MultiSIMUtils";
	private static final String KEY_INVOCK_INIT_METHOD = "getDefault";
	private static final int GEMINI_SIM_1 = 0;
	private static final int GEMINI_SIM_2 = 1;
	public static final String SERVICE_SETTING_TAG = "lenovo_service_setting_tag";
	public static final String LENOVOID_HAS_LOGIN = "lenovoid_has_login";
	public static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";
	/**
	 * Callback scheme made of the package name plus a fixed suffix. getSchame fills it lazily;
	 * onActivityResult and processThirdCallback read it directly, so getSchame must have run
	 * first, as startThirdLogin and onNewIntent ensure.
	 */
	private static String SCHEME = null;
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	private static final int REQUEST_THIRDLOGIN_CODE = 5;
	private static final int REQUEST_FINDPWD_CODE = 6;
	private static final int REQUEST_BINDTHIRD_CODE = 7;
	/**
	 * Ids of the managed dialogs that onCreateDialog builds and showDialog(int) displays.
	 */
	private static final int DIALOG_LOGIN_FAILURE = 1;
	private static final int DIALOG_LOGIN_RESEND = 2;
	private static final int DIALOG_LOGIN_RESENDS = 3;
	private static final int DIALOG_LOGIN_RESENDF = 4;
	private static final int DIALOG_REGISTER_FAILURE = 5;
	private static final int DIALOG_REGISTER_RESENDS = 6;
	private static final int DIALOG_REGISTER_RESENDF = 7;
	private static final int DIALOG_REGISTER_REGISTERLEGAL = 10;
	private static final int DIALOG_LOGIN_ONEKEYRESENDS = 11;
	/**
	 * Message codes for MyHandler. The constructor assigns them, and the values must stay equal to
	 * the case labels in handleMessage.
	 */
	private final int MSG_LOGIN;
	private final int MSG_TIMEOUT;
	private final int MSG_REGISTERED;
	private final int MSG_WAIT_FOR_SOFT_KEYBOARD;
	private final int MSG_GET_OLD_LOGIN_DATA;
	private final int MSG_INIT_WEBVIEW;
	/**
	 * Page positions in the portrait and landscape lists. onCreate sets both pairs to 0 for login
	 * and 1 for register, which the position test in MyListener assumes.
	 */
	private int LoginPageIndex;
	private int RegisterPageIndex;
	private int LoginPageIndexLandscape;
	private int RegisterPageIndexLandscape;
	/**
	 * initViews or initViewsLandscape binds these from the page set that matches the orientation
	 * at creation; the other set's controls are never bound.
	 */
	EditText LoginAccountEdit;
	EditText LoginPasswordEdit;
	EditText RegisterAccountEdit;
	EditText RegisterPasswordEdit;
	EditText RegisterPasswordAgainEdit;
	EditText RegisterVerifyCodeEdit;
	ImageView VerifyImage;
	/**
	 * Verify code typed by the user, id of the captcha and country code; startRegisterProgress
	 * sends all three.
	 */
	String VerifyCode;
	String VerifyId;
	String CountryCode;
	private ImageButton ChangeoneButton;
	private Button LoginButton;
	private Button RegisterButton;
	private ImageView sinaLoginButton;
	private ImageView qqLoginButton;
	private ImageView mCheckbox;
	private ScrollView loginScrollView;
	private ScrollView registScrollView;
	private TextView mRegisterPage;
	private TextView mLoginPage;
	/**
	 * ErrorLinearLayout is the login page's error slot and ErrorLinearLayout_reg the register
	 * page's. mError is one error row moved between them by the show and hide methods, with
	 * logRegErrorText as its text.
	 */
	private LinearLayout ErrorLinearLayout;
	private LinearLayout ErrorLinearLayout_reg;
	private LinearLayout mError;
	TextView logRegErrorText;
	private TextView mRegisterHaveid;
	private TextView mLoginHaveNoid;
	private TextView mForgetPassword;
	private TextView mLenovoProtocol;
	private TextView mProtocolMore;
	private ImageButton mTitleBack;
	private TextView mTitleText;
	private ImageButton mTitleAppLine;
	private TextView mTitleAppName;
	private View LoginPage;
	private View RegisterPage;
	private View LoginPageLandscape;
	private View RegisterPageLandscape;
	/**
	 * Whether the terms box is ticked. It gates the register button, starts true in onCreate and
	 * survives recreation through the saved state.
	 */
	private boolean agreeProtocol;
	private AlertDialog mProtocolDialog;
	private String mProtocolUrl;
	/**
	 * Created lazily by initWebView, reused by both terms dialogs and destroyed in onDestroy.
	 */
	WebView webView;
	ViewPager viewPager;
	ViewGroup group;
	ViewGroup main;
	TextView textView;
	private Button mPhoneLoginInfo;
	private ImageView mPhoneLoginLogo;
	private RelativeLayout PhoneloginLayout;
	private LinearLayout thridLoginLayout;
	private KeyboardLayout mainUI;
	private String APPNAME;
	private String CONSUMER_WEIBO_KEY;
	private String CONSUMER_WEIBO_REDIRECT_URL;
	/**
	 * Credentials of the flow in progress. Form input, intent extras, the one-key result and
	 * third-party callbacks overwrite them, and the worker threads read them.
	 */
	String username;
	String password;
	/**
	 * The progress dialog in use. Each start method replaces it with a new one, and the workers or
	 * finishLogin dismiss it.
	 */
	ProgressDialog processDialog;
	MyHandler mHandler;
	private SmsReceiver receiver;
	boolean isTimeout;
	String oneKeyPsw = null;
	/**
	 * Set in onDestroy and cleared in onResume. Worker threads and onCreateDialog check it, so
	 * work that ends after destruction shows nothing.
	 */
	boolean mDeadFlag = false;
	/**
	 * True while the register page is current. It decides which error slot, scroll target and
	 * captcha refresh apply.
	 */
	boolean isRegistPage;
	protected boolean mRequestNewAccount;
	/**
	 * onPause sets this when it hides a showing progress dialog, so onResume shows the dialog
	 * again.
	 */
	private boolean isProcessDialogPause;
	/**
	 * Sent with the one-key request and copied into the MSG_REGISTERED bundle as a string.
	 */
	boolean isPasswordSet;
	ToolUtil.OneKeyInfo oneKeyInfo;
	boolean OnkeyPreStart;
	int oldOrientation;
	/**
	 * Top of the content area in screen pixels; it stays 0 until MSG_WAIT_FOR_SOFT_KEYBOARD first
	 * measures it.
	 */
	private int topHeight;
	/**
	 * Third-party type of the current attempt, "sina" or "qqsns"; it picks the analytics event
	 * names for the result.
	 */
	private String thirdLoginType;
	boolean isThirdLogining;
	/**
	 * Boxed flags. isSMSReceiverRegisted guards unregistering. isOneKeyLoading and isLoginLoading
	 * are saved so that an interrupted request restarts after recreation.
	 */
	private Boolean isSMSReceiverRegisted;
	private Boolean isOneKeyLoading;
	private Boolean isOneKeyLoginLoading;
	private Boolean isLoginLoading;

	/**
	 * Sets the message codes and flag defaults; everything tied to views waits for onCreate.
	 */
	public PsLoginActivity() {
		this.MSG_LOGIN = 0;
		this.MSG_TIMEOUT = 1;
		this.MSG_REGISTERED = 2;
		this.MSG_WAIT_FOR_SOFT_KEYBOARD = 5;
		this.MSG_GET_OLD_LOGIN_DATA = 6;
		this.MSG_INIT_WEBVIEW = 7;
		this.isRegistPage = false;
		this.mRequestNewAccount = true;
		this.isProcessDialogPause = false;
		this.isPasswordSet = true;
		this.oneKeyInfo = null;
		this.OnkeyPreStart = false;
		this.oldOrientation = -1;
		this.topHeight = 0;
		this.thirdLoginType = "";
		this.isThirdLogining = false;
		this.isSMSReceiverRegisted = false;
		this.isOneKeyLoading = false;
		this.isOneKeyLoginLoading = false;
		this.isLoginLoading = false;
	}

	/**
	 * Ends a successful login. It hands the account name to the static response, then passes the
	 * timeout flag and st token to the static callback. It clears the callback so onBackPressed
	 * cannot report a cancel afterwards, finishes the activity and drops the progress dialog. The
	 * password, third-party and binding flows call it on the UI thread.
	 */
	final void finishLogin(boolean timeout, String st) {
		if (mResponse != null) {
			Bundle result = new Bundle();
			result.putString("authAccount", this.username);
			mResponse.onResult(result);
		}
		if (callback != null) {
			callback.onFinished(timeout, st);
		}
		callback = null;
		finish();
		if (this.processDialog != null) {
			this.processDialog.dismiss();
			this.processDialog = null;
		}
	}

	/**
	 * Country part of the current locale, for example "US" for an en-US locale. It becomes the
	 * register country code when the device language is not zh-CN.
	 */
	private String getCountryCode() {
		String CountryCode = getResources().getConfiguration().locale.getCountry();
		Log.d(TAG, " getCountryCode ===  " + CountryCode);
		return CountryCode;
	}

	/**
	 * Looks up a resource id by name in the context's package. For any type other than "id" or
	 * null, the name gets the fixed library prefix, so ("string", "notification") finds the
	 * prefixed string and ("id", "title_back") is used as given. A null context gives -1, and
	 * Resources.getIdentifier returns 0 when no such resource exists.
	 */
	public static int getIdentifier(Context context, String type, String name) {
		if (context == null) {
			Log.e(TAG, " getIdentifier : context is null");
			return -1;
		}
		if (type != null && !type.equals("id")) {
			name = "com_lenovo_lsf_" + name;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Fetches server info on a worker thread and sets OnkeyPreStart when the call returns true.
	 * onCreate starts it before any view exists.
	 */
	private void getOnkeyPre() {
		new Thread() {
			@Override // java.lang.Thread, java.lang.Runnable
			public void run() {
				if (LenovoIDSdkInnerService.getServerInfo(PsLoginActivity.this)) {
					PsLoginActivity.this.OnkeyPreStart = true;
				}
			}
		}.start();
	}

	/**
	 * Builds the terms page URL from the server address and keeps it in mProtocolUrl. One specific
	 * server address is swapped for a fixed terms address; any other gets "wauthen/serviceterms/"
	 * appended. With language "zh-CN" and version "2.1" the tail becomes
	 * "zh.html?lang=zh-CN&version=2.1". A language not starting with "zh", such as "fr-FR", uses
	 * "en.html". A language shorter than two characters adds no page name, and a missing server
	 * address returns "".
	 */
	private String getProtocolUrl() {
		this.mProtocolUrl = ServerAddressManager.getServerAddress(this, "uss");
		if (this.mProtocolUrl == null) {
			Log.e(TAG, " queryServerUrl is null");
			return "";
		}
		if (this.mProtocolUrl.equals("https://uss.lenovomm.com/")) {
			this.mProtocolUrl = "http://passport.lenovo.com/wauthen/serviceterms/";
		} else {
			this.mProtocolUrl = String.valueOf(this.mProtocolUrl) + "wauthen/serviceterms/";
		}
		String language = PsDeviceInfo.getLanguage(getApplicationContext());
		if (language != null && language.length() > 1) {
			String lang = language.substring(0, 2);
			if (!lang.equals("zh")) {
				lang = "en";
			}
			this.mProtocolUrl = String.valueOf(this.mProtocolUrl) + lang + ".html?lang=" + language + "&version=" + getVersionName();
		}
		Log.d(TAG, "url ======================= " + this.mProtocolUrl);
		return this.mProtocolUrl;
	}

	/**
	 * Builds the callback scheme from the package name on the first call and returns the cached
	 * value afterwards.
	 */
	private static String getSchame(Context context) {
		if (SCHEME == null) {
			SCHEME = String.valueOf(context.getPackageName()) + ".openapp.lenovoid";
		}
		return SCHEME;
	}

	/**
	 * Stores the top of the window's content view in topHeight and returns it; the value is only
	 * real once layout has run.
	 */
	private int getTopHeight() {
		return this.topHeight = getWindow().findViewById(android.R.id.content).getTop();
	}

	/**
	 * Reads one value from the provider. It selects rows whose sid and confname match the
	 * arguments and returns column index 3 of the first row. It returns null when the query
	 * throws, yields no cursor or finds no rows, and closes the cursor before each later return.
	 */
	private String getValue(String sid, String confname) {
		String where = "(" + FIELDNAME1 + "=\"" + sid + "\") AND (" + FIELDNAME2 + "=\"" + confname + "\")";
		ContentResolver cr = getContentResolver();
		Cursor cursor;
		try {
			cursor = cr.query(EX_USERDATA_URI, null, where, null, null);
			if (cursor == null) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		String val = cursor.getString(3);
		cursor.close();
		return val;
	}

	/**
	 * Version name of the host package, or "0" if the lookup throws; it is appended to the terms
	 * URL.
	 */
	private String getVersionName() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Removes the error row from the current page. The register slot is emptied completely, while
	 * the login slot loses only mError. A null login slot is skipped; the register slot is
	 * expected to be bound.
	 */
	final void hideErrorMessage() {
		if (this.isRegistPage) {
			this.ErrorLinearLayout_reg.removeAllViews();
		} else if (this.ErrorLinearLayout != null) {
			this.ErrorLinearLayout.removeView(this.mError);
		}
	}

	/**
	 * Binds the custom title bar that onCreate installs. The app-name pair shows only when APPNAME
	 * is non-null and non-empty, and every title view acts as back through onClick.
	 */
	private void initTitle() {
		this.mTitleBack = (ImageButton) findViewById(getIdentifier(this, "id", "title_back"));
		this.mTitleText = (TextView) findViewById(getIdentifier(this, "id", "title_text"));
		this.mTitleAppLine = (ImageButton) findViewById(getIdentifier(this, "id", "appname_line"));
		this.mTitleAppName = (TextView) findViewById(getIdentifier(this, "id", "title_appname"));
		if (!"".equalsIgnoreCase(this.APPNAME) && this.APPNAME != null) {
			this.mTitleAppLine.setVisibility(View.VISIBLE);
			this.mTitleAppName.setText(this.APPNAME);
			this.mTitleAppName.setVisibility(View.VISIBLE);
		}
		this.mTitleText.setOnClickListener(this);
		this.mTitleAppName.setOnClickListener(this);
		this.mTitleBack.setOnClickListener(this);
		this.mTitleAppLine.setOnClickListener(this);
	}

	/**
	 * Binds the portrait pages. It looks up each control on LoginPage or RegisterPage, takes the
	 * error row out so it is added only on demand, tints the agree phrases, routes clicks to
	 * onClick and decides whether the phone and third-party logins show. It must run after both
	 * pages are inflated and viewPager is found, as onCreate arranges.
	 */
	private void initViews() {
		Log.e("yisong", "vertical init start!");
		this.ErrorLinearLayout = (LinearLayout) this.LoginPage.findViewById(getIdentifier(this, "id", "login_layout_error"));
		this.ErrorLinearLayout_reg = (LinearLayout) this.RegisterPage.findViewById(getIdentifier(this, "id", "login_layout_error_reg"));
		this.mError = (LinearLayout) this.LoginPage.findViewById(getIdentifier(this, "id", "login_text_error"));
		// mError starts inside the login layout; removing it here keeps the error area empty until
		// showErrorMessage adds it back.
		this.ErrorLinearLayout.removeView(this.mError);
		this.logRegErrorText = (TextView) this.mError.findViewById(getIdentifier(this, "id", "log_reg_error_text"));
		this.PhoneloginLayout = (RelativeLayout) this.LoginPage.findViewById(getIdentifier(this, "id", "login_layout_phonelogin"));
		this.thridLoginLayout = (LinearLayout) this.LoginPage.findViewById(getIdentifier(this, "id", "third_login_layout"));
		this.loginScrollView = (ScrollView) this.LoginPage.findViewById(getIdentifier(this, "id", "login_scrollview"));
		this.mPhoneLoginInfo = (Button) this.LoginPage.findViewById(getIdentifier(this, "id", "login_phoneloginin_image"));
		this.registScrollView = (ScrollView) this.RegisterPage.findViewById(getIdentifier(this, "id", "regist_scrollview"));
		this.mLoginPage = (TextView) this.RegisterPage.findViewById(getIdentifier(this, "id", "register_text_login"));
		this.mRegisterPage = (TextView) this.LoginPage.findViewById(getIdentifier(this, "id", "login_text_registration"));
		this.mForgetPassword = (TextView) this.LoginPage.findViewById(getIdentifier(this, "id", "login_text_forgetpwd"));
		this.mLenovoProtocol = (TextView) this.RegisterPage.findViewById(getIdentifier(this, "id", "register_text_protocol"));
		// Colours the agree phrase inside the full terms text. Example: a full text of length 20
		// containing a 6-character phrase at index 3 gets a colour span from 3 to 9. The only
		// guard is that the full text is longer than the phrase.
		String tmpAgree = getResources().getString(getIdentifier(this, "string", "register_string_agree"));
		String tmpAll = this.mLenovoProtocol.getText().toString();
		int length = tmpAgree.length();
		if (tmpAll.length() > length) {
			int index = tmpAll.indexOf(tmpAgree);
			SpannableStringBuilder style = new SpannableStringBuilder(this.mLenovoProtocol.getText());
			style.setSpan(new ForegroundColorSpan(-13750738), index, index + length, 34);
			this.mLenovoProtocol.setText(style);
		}
		this.mCheckbox = (ImageView) this.RegisterPage.findViewById(getIdentifier(this, "id", "register_image_frame"));
		this.mCheckbox.setBackgroundResource(getIdentifier(this, "drawable", "check"));
		this.LoginButton = (Button) this.LoginPage.findViewById(getIdentifier(this, "id", "login_button_login"));
		this.sinaLoginButton = (ImageView) this.LoginPage.findViewById(getIdentifier(this, "id", "login_sina"));
		this.qqLoginButton = (ImageView) this.LoginPage.findViewById(getIdentifier(this, "id", "login_qq"));
		this.ChangeoneButton = (ImageButton) this.RegisterPage.findViewById(getIdentifier(this, "id", "register_button_changeanother"));
		this.RegisterButton = (Button) this.RegisterPage.findViewById(getIdentifier(this, "id", "register_button_register"));
		this.LoginAccountEdit = (EditText) this.LoginPage.findViewById(getIdentifier(this, "id", "login_edit_account"));
		this.LoginPasswordEdit = (EditText) this.LoginPage.findViewById(getIdentifier(this, "id", "login_edit_password"));
		this.RegisterAccountEdit = (EditText) this.RegisterPage.findViewById(getIdentifier(this, "id", "register_edit_account"));
		this.RegisterPasswordEdit = (EditText) this.RegisterPage.findViewById(getIdentifier(this, "id", "register_edit_setpwd"));
		this.RegisterPasswordAgainEdit = (EditText) this.RegisterPage.findViewById(getIdentifier(this, "id", "register_edit_confirmpwd"));
		this.RegisterVerifyCodeEdit = (EditText) this.RegisterPage.findViewById(getIdentifier(this, "id", "register_edit_verifycode"));
		this.VerifyImage = (ImageView) this.RegisterPage.findViewById(getIdentifier(this, "id", "register_image_verify"));
		this.mProtocolMore = (TextView) this.LoginPage.findViewById(getIdentifier(this, "id", "login_protocol"));
		// Same tinting for the terms link on the login page, in a second colour.
		String loginAgree = getResources().getString(getIdentifier(this, "string", "login_string_agree"));
		String loginAll = this.mProtocolMore.getText().toString();
		int loginLength = loginAgree.length();
		if (loginAll.length() > loginLength) {
			int loginIndex = loginAll.indexOf(loginAgree);
			SpannableStringBuilder loginStyle = new SpannableStringBuilder(this.mProtocolMore.getText());
			loginStyle.setSpan(new ForegroundColorSpan(-7895161), loginIndex, loginIndex + loginLength, 34);
			this.mProtocolMore.setText(loginStyle);
		}
		this.mLoginHaveNoid = (TextView) this.LoginPage.findViewById(getIdentifier(this, "id", "login_text_havenoid"));
		this.mRegisterHaveid = (TextView) this.RegisterPage.findViewById(getIdentifier(this, "id", "register_text_haveid"));
		this.mRegisterPage.setOnClickListener(this);
		this.mLoginPage.setOnClickListener(this);
		this.mForgetPassword.setOnClickListener(this);
		this.mLenovoProtocol.setOnClickListener(this);
		this.mCheckbox.setOnClickListener(this);
		this.LoginButton.setOnClickListener(this);
		this.sinaLoginButton.setOnClickListener(this);
		this.qqLoginButton.setOnClickListener(this);
		this.ChangeoneButton.setOnClickListener(this);
		this.RegisterButton.setOnClickListener(this);
		this.mProtocolMore.setOnClickListener(this);
		this.mLoginHaveNoid.setOnClickListener(this);
		this.mRegisterHaveid.setOnClickListener(this);
		// Starts enabled to match agreeProtocol being true at creation.
		this.RegisterButton.setEnabled(true);
		this.mPhoneLoginInfo.setOnClickListener(this);
		// One-key phone login shows only when isSimReady passes and the language equals zh-CN,
		// ignoring case; otherwise removePhoneLogin hides it.
		String language = PsDeviceInfo.getLanguage(this);
		if (isSimReady(this) && language.equalsIgnoreCase("zh-CN")) {
			Log.e("yisong", "Show OneKey!!!!");
			showPhoneLogin(true);
		} else {
			removePhoneLogin(true);
		}
		// The third-party block stays visible only when the host meta-data value is "show"; a
		// missing value hides it as well.
		String isThridPartyHide = AppUtils.getLenovoMetaData("lenovoid:isThirdPartyLoginHide", mContext);
		Log.i("yisong", "isThridPartyHide:" + isThridPartyHide);
		if (!"show".equalsIgnoreCase(isThridPartyHide)) {
			Log.i("yisong", "thridLoginLayout is not show");
			if (this.thridLoginLayout.getVisibility() == 0) {
				Log.i("yisong", "==============");
				this.thridLoginLayout.setVisibility(View.GONE);
			}
		}
		Log.e("yisong", "vic init over!");
		Log.e("yisong", String.valueOf(this.viewPager.getCurrentItem()) + "是当前页");
	}

	/**
	 * Landscape counterpart of initViews over LoginPageLandscape and RegisterPageLandscape. It
	 * also binds mPhoneLoginLogo, which removePhoneLogin uses in landscape.
	 */
	private void initViewsLandscape() {
		Log.e("yisong", "Landscape init start!");
		this.loginScrollView = (ScrollView) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_scrollview"));
		this.registScrollView = (ScrollView) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "regist_scrollview"));
		this.PhoneloginLayout = (RelativeLayout) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_layout_phonelogin"));
		this.mPhoneLoginInfo = (Button) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_phoneloginin_image"));
		this.mPhoneLoginLogo = (ImageView) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_phoneloginin_logo"));
		this.thridLoginLayout = (LinearLayout) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "third_login_layout"));
		this.mRegisterPage = (TextView) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_text_registration"));
		this.mLoginHaveNoid = (TextView) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_text_havenoid"));
		this.mRegisterHaveid = (TextView) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "register_text_haveid"));
		this.mLoginPage = (TextView) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "register_text_login"));
		Log.e("yisong", "get the forgetView`s id :::" + getIdentifier(this, "id", "login_text_forgetpwd"));
		this.mForgetPassword = (TextView) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_text_forgetpwd"));
		this.mCheckbox = (ImageView) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "register_image_frame"));
		this.mCheckbox.setBackgroundResource(getIdentifier(this, "drawable", "check"));
		this.LoginButton = (Button) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_button_login"));
		this.sinaLoginButton = (ImageView) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_sina"));
		this.qqLoginButton = (ImageView) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_qq"));
		this.RegisterButton = (Button) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "register_button_register"));
		this.LoginAccountEdit = (EditText) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_edit_account"));
		this.LoginPasswordEdit = (EditText) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_edit_password"));
		this.RegisterAccountEdit = (EditText) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "register_edit_account"));
		this.RegisterPasswordEdit = (EditText) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "register_edit_setpwd"));
		this.RegisterPasswordAgainEdit = (EditText) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "register_edit_confirmpwd"));
		this.RegisterVerifyCodeEdit = (EditText) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "register_edit_verifycode"));
		this.VerifyImage = (ImageView) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "register_image_verify"));
		this.ChangeoneButton = (ImageButton) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "register_button_changeanother"));
		this.ErrorLinearLayout = (LinearLayout) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_layout_error"));
		this.ErrorLinearLayout_reg = (LinearLayout) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "login_layout_error_reg"));
		this.mError = (LinearLayout) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_text_error"));
		// Takes the error row out of the layout, as in portrait, so it appears only when an error
		// is shown.
		this.ErrorLinearLayout.removeView(this.mError);
		this.logRegErrorText = (TextView) this.mError.findViewById(getIdentifier(this, "id", "log_reg_error_text"));
		this.mLenovoProtocol = (TextView) this.RegisterPageLandscape.findViewById(getIdentifier(this, "id", "register_text_protocol"));
		String tmpAgree = getResources().getString(getIdentifier(this, "string", "register_string_agree"));
		String tmpAll = this.mLenovoProtocol.getText().toString();
		int length = tmpAgree.length();
		if (tmpAll.length() > length) {
			int index = tmpAll.indexOf(tmpAgree);
			SpannableStringBuilder style = new SpannableStringBuilder(this.mLenovoProtocol.getText());
			style.setSpan(new ForegroundColorSpan(-13750738), index, index + length, 34);
			this.mLenovoProtocol.setText(style);
		}
		this.mProtocolMore = (TextView) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_protocol"));
		String loginAgree = getResources().getString(getIdentifier(this, "string", "login_string_agree"));
		String loginAll = this.mProtocolMore.getText().toString();
		int loginLength = loginAgree.length();
		if (loginAll.length() > loginLength) {
			int loginIndex = loginAll.indexOf(loginAgree);
			SpannableStringBuilder loginStyle = new SpannableStringBuilder(this.mProtocolMore.getText());
			loginStyle.setSpan(new ForegroundColorSpan(-7895161), loginIndex, loginIndex + loginLength, 34);
			this.mProtocolMore.setText(loginStyle);
		}
		this.mForgetPassword.setOnClickListener(this);
		this.mRegisterPage.setOnClickListener(this);
		this.mLoginPage.setOnClickListener(this);
		this.mLenovoProtocol.setOnClickListener(this);
		this.mProtocolMore.setOnClickListener(this);
		this.LoginButton.setOnClickListener(this);
		this.RegisterButton.setOnClickListener(this);
		this.sinaLoginButton.setOnClickListener(this);
		this.qqLoginButton.setOnClickListener(this);
		this.ChangeoneButton.setOnClickListener(this);
		this.mCheckbox.setOnClickListener(this);
		this.mLoginHaveNoid.setOnClickListener(this);
		this.mRegisterHaveid.setOnClickListener(this);
		this.mPhoneLoginInfo.setOnClickListener(this);
		this.RegisterButton.setEnabled(true);
		// Passes false, so removePhoneLogin greys the phone button instead of hiding it.
		String language = PsDeviceInfo.getLanguage(this);
		if (isSimReady(this) && language.equalsIgnoreCase("zh-CN")) {
			Log.e("yisong", "Show OneKey!!!!");
			showPhoneLogin(false);
		} else {
			removePhoneLogin(false);
		}
		String isThridPartyHide = AppUtils.getLenovoMetaData("lenovoid:isThirdPartyLoginHide", mContext);
		Log.e("yisong", "isThridPartyHide:" + isThridPartyHide);
		if (!"show".equalsIgnoreCase(isThridPartyHide)) {
			Log.e("yisong", "thridLoginLayout is not show");
			if (this.thridLoginLayout.getVisibility() == 0) {
				Log.i("yisong", "==============");
				this.thridLoginLayout.setVisibility(View.GONE);
			}
		}
		Log.e("yisong", "landscape init over !");
		Log.e("yisong", String.valueOf(this.viewPager.getCurrentItem()) + "是当前页");
	}

	/**
	 * Creates the terms web view with a small default zoom and font size 22. Its client shows the
	 * title progress spinner while a page loads. On a load error the page is stopped and blanked,
	 * and the error text is shown as a toast. The long-click listener returns true, so long
	 * presses are consumed.
	 */
	private WebView initWebView() {
		this.webView = new WebView(this);
		WebSettings settings = this.webView.getSettings();
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setDefaultFontSize(22);
		WebView.enablePlatformNotifications();
		this.webView.setWebViewClient(new WebViewClient() {
			@Override // android.webkit.WebViewClient
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PsLoginActivity.this.setProgressBarIndeterminateVisibility(false);
			}

			@Override // android.webkit.WebViewClient
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				PsLoginActivity.this.setProgressBarIndeterminateVisibility(true);
			}

			@Override // android.webkit.WebViewClient
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.stopLoading();
				view.clearView();
				Toast.makeText(PsLoginActivity.this, description, Toast.LENGTH_SHORT).show();
			}
		});
		this.webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override // android.view.View.OnLongClickListener
			public boolean onLongClick(View v) {
				return true;
			}
		});
		return this.webView;
	}

	/**
	 * True when the airplane-mode system setting is non-zero; a missing setting counts as 0.
	 */
	static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
	}

	/**
	 * Any name containing "@" counts as an email, and null gives false. It picks the analytics
	 * event name for a login.
	 */
	public static boolean isEmaiName(String username) {
		return username != null && username.contains("@");
	}

	/**
	 * True when EX_PACKAGE_NAME is installed; NameNotFoundException gives false.
	 */
	static boolean isInstalled(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(EX_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				if (pi.packageName != null) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * Same test for EX_PACKAGE_NAME_OLD.
	 */
	static boolean isInstalledOld(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(EX_PACKAGE_NAME_OLD, PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				if (pi.packageName != null) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * Decides whether one-key login may be offered, checking in this order. A hide meta-data value
	 * of "hide" gives false. A ready default SIM gives true. A non-empty IMSI in slot 0 or 1 gives
	 * true. Otherwise the reflected object is asked for each slot's state, and a slot in state 5
	 * passes only if its subscriber id is non-empty. Slot 0 is tried first: if it is in state 5
	 * with an empty id, the result is false without checking slot 1.
	 */
	public static boolean isSimReady(Context context) {
		String isOneKeyLoginHide = AppUtils.getLenovoMetaData("lenovoid:isOneKeyLoginHide", context);
		if ("hide".equals(isOneKeyLoginHide)) {
			return false;
		}
		TelephonyManager telmanager = (TelephonyManager) context.getSystemService("phone");
		if (telmanager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return true;
		}
		String imsi0 = ToolUtil.getIMSI(context, 0);
		String imsi1 = ToolUtil.getIMSI(context, 1);
		if (imsi0 != null && !imsi0.equals("")) {
			return true;
		}
		if (imsi1 != null && !imsi1.equals("")) {
			return true;
		}
		// Both entries stay -1 when the reflected object is missing or its calls throw, so neither
		// slot passes.
		int[] simstatus = {-1, -1};
		Object object = ReflectUtils.invokeClass(KEY_INVOCK_CLASS, KEY_INVOCK_INIT_METHOD, new Class[]{Context.class}, context);
		if (object != null) {
			try {
				simstatus[0] = ((Integer) ReflectUtils.invoke(object, "getSimState", new Class[]{Integer.TYPE}, 0)).intValue();
				simstatus[1] = ((Integer) ReflectUtils.invoke(object, "getSimState", new Class[]{Integer.TYPE}, 1)).intValue();
			} catch (Exception e) {
			}
		}
		Log.i("yisong", "SimState:::::" + simstatus[0] + "------" + simstatus[1]);
		if (simstatus[0] == 5) {
			String imei = (String) ReflectUtils.invoke(object, "getSubscriberId", new Class[]{Integer.TYPE}, 0);
			if (imei == null || imei.equals("")) {
				return false;
			}
			Log.i("yisong", "imei1----->" + imei);
			return true;
		} else if (simstatus[1] == 5) {
			String imei2 = (String) ReflectUtils.invoke(object, "getSubscriberId", new Class[]{Integer.TYPE}, 1);
			if (imei2 == null || imei2.equals("")) {
				return false;
			}
			Log.i("yisong", "imei2----->" + imei2);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits a decoded query string into a map. Each piece splits on its first "=" only, so values
	 * may contain "=". Pieces without "=" are dropped, keys are trimmed, and a repeated key keeps
	 * its last value. Example: "isbd=1&un=a=b&x" gives isbd "1" and un "a=b".
	 */
	private HashMap<String, String> parseCallBackData(String data) {
		HashMap<String, String> map = new HashMap<>();
		String[] datas = data.split("&");
		if (datas != null && datas.length > 0) {
			for (int i = 0; i < datas.length; i++) {
				String[] d = datas[i].split("=", 2);
				if (d != null && d.length > 1) {
					Log.d(TAG, "map: " + d[0]);
					map.put(d[0].trim(), d[1]);
				}
			}
		}
		return map;
	}

	/**
	 * Handles the third-party result sent back to onActivityResult. It cuts off SCHEME plus the
	 * three characters after it, URL-decodes the rest, parses it and branches. Example:
	 * "<SCHEME>://isbd=1&un=a" yields "isbd=1&un=a".
	 */
	private void processThirdCallback(String shemeParam) {
		String data = URLDecoder.decode(shemeParam.substring(shemeParam.indexOf(SCHEME) + SCHEME.length() + 3));
		Log.d(TAG, "HHH data ========== ");
		HashMap<String, String> callbackData = parseCallBackData(data);
		String errors = callbackData.get("errors");
		// Any "errors" entry marks a failed login. Two events are tracked, and errors containing
		// 191 or 193 each get their own toast; other errors show nothing.
		if (errors != null) {
			AnalyticsDataHelper.trackEvent("lenovoid_login", "qqsns".equals(this.thirdLoginType) ? "clk_login_qq_r_f" : "clk_login_sina_r_f", this.username, 0, null);
			AnalyticsDataHelper.trackEvent("lenovoid_" + ("qqsns".equals(this.thirdLoginType) ? "clk_login_qq_r_f" : "clk_login_sina_r_f"), "error_" + errors, this.username, 0, null);
			if (errors.contains("191")) {
				Toast.makeText(this, getIdentifier(this, "string", "account_link_third_accout_timeout"), Toast.LENGTH_LONG).show();
			} else if (errors.contains("193")) {
				Toast.makeText(this, getIdentifier(this, "string", "account_binding_error"), Toast.LENGTH_LONG).show();
			}
		} else {
			// isbd "0" opens the binding screen, "1" finishes the login directly, and any other
			// value, including a missing one, is only logged.
			String isbd = callbackData.get(ThirdPartyLoginConstants.ISBD);
			if ("0".equals(isbd)) {
				startBindingActivity(callbackData);
			} else if ("1".equals(isbd)) {
				startThirdLoginProcess(callbackData);
			} else {
				Log.w(TAG, "get bing status is wrong : " + isbd);
			}
		}
	}

	/**
	 * Loads a new captcha bitmap on a worker thread, scaled by screen density, and sets it on
	 * VerifyImage on the UI thread. An exception or a null bitmap shows the default drawable
	 * instead.
	 */
	final void refreshVerifyImage() {
		new Thread() {
			@Override // java.lang.Thread, java.lang.Runnable
			public void run() {
				Bitmap bitmap;
				try {
					bitmap = LenovoIDSdkInnerService.getRandImage(PsLoginActivity.this, LenovoIDSdkInnerService.queryUrl(PsLoginActivity.this), PsLoginActivity.this.getResources().getDisplayMetrics().density);
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap showBitmap = bitmap;
				PsLoginActivity.this.runOnUiThread(new Runnable() {
					@Override // java.lang.Runnable
					public void run() {
						if (showBitmap != null) {
							PsLoginActivity.this.VerifyImage.setBackgroundDrawable(new BitmapDrawable(showBitmap));
						} else {
							PsLoginActivity.this.VerifyImage.setBackgroundResource(PsLoginActivity.getIdentifier(PsLoginActivity.this, "drawable", "verify_default"));
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Registers SmsReceiver for the send-status action and records that it did, so
	 * unRegistSMSReceiver removes it only once.
	 */
	final void registSMSReceiver() {
		this.receiver = new SmsReceiver();
		IntentFilter filter = new IntentFilter("SMS_SEND_ACTIOIN");
		registerReceiver(this.receiver, filter);
		this.isSMSReceiverRegisted = true;
	}

	/**
	 * Takes one-key login out of use. Portrait hides the whole row; landscape keeps it visible but
	 * greyed and unclickable. Outside zh-CN the third-party row and the login terms link are
	 * hidden too.
	 */
	private void removePhoneLogin(Boolean isVic) {
		if (isVic.booleanValue()) {
			Log.e("yisong", "remove phone in vic");
			this.PhoneloginLayout.setVisibility(View.GONE);
		} else {
			Log.e("yisong", "remove phone in land");
			this.PhoneloginLayout.setVisibility(View.VISIBLE);
			this.mPhoneLoginInfo.setClickable(false);
			this.mPhoneLoginInfo.setTextColor(Color.parseColor("#c7c6c6"));
			this.mPhoneLoginInfo.setBackgroundResource(getIdentifier(this, "drawable", "login_phonelogin_button_gray"));
			this.mPhoneLoginLogo.setImageResource(getIdentifier(this, "drawable", "login_phonelogin_logo_gray"));
		}
		if (!PsDeviceInfo.getLanguage(this).equalsIgnoreCase("zh-CN")) {
			this.thridLoginLayout.setVisibility(View.GONE);
			this.mProtocolMore.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts a message code to MyHandler after the given delay in milliseconds.
	 */
	final void sendMessageDelayed(int messageType, long actionDelayTime) {
		Message msg = this.mHandler.obtainMessage();
		msg.what = messageType;
		this.mHandler.sendMessageDelayed(msg, actionDelayTime);
	}

	/**
	 * finishLogin, onBackPressed and onNewIntent use whichever listener was last stored here;
	 * being static, it outlives any one screen.
	 */
	public static void setCallback(OldPsAuthenServiceL.OnAuthenListener service) {
		callback = service;
	}

	/**
	 * Stores the static response that finishLogin and onBackPressed report to.
	 */
	public static void setResponse(LenovoIDSdkInnerResponse response) {
		mResponse = response;
	}

	/**
	 * Looks up the string for a resource id and shows the progress dialog with that text.
	 */
	private void showDialog(ProgressDialog pd, int id) {
		showDialog(this, pd, getResources().getString(id));
	}

	/**
	 * Shows pd as a non-cancelable, indeterminate dialog with the message. It then replaces the
	 * dialog's content with the custom progress layout and puts the same message in that layout;
	 * the replacement happens after show.
	 */
	public static void showDialog(Context con, ProgressDialog pd, String message) {
		pd.setMessage(message);
		pd.setTitle("");
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.show();
		LayoutInflater inflater = (LayoutInflater) con.getSystemService("layout_inflater");
		View v = inflater.inflate(getIdentifier(con, "layout", "progress_dialog_holo"), null);
		TextView text = (TextView) v.findViewById(getIdentifier(con, "id", "message"));
		text.setText(message);
		pd.setContentView(v);
	}

	/**
	 * Shows an error from a string resource. On the register page the register slot is emptied and
	 * the row added there. Otherwise the login slot is looked up again for the current
	 * orientation, 2 picking the landscape page, and the row is moved into it. A view that already
	 * has a parent cannot be added, so it is removed from its slot first.
	 */
	private void showErrorMessage(int messageid) {
		if (this.isRegistPage) {
			this.ErrorLinearLayout_reg.removeAllViews();
			this.logRegErrorText.setText(messageid);
			this.ErrorLinearLayout_reg.addView(this.mError);
			return;
		}
		if (getResources().getConfiguration().orientation == 2) {
			this.ErrorLinearLayout = (LinearLayout) this.LoginPageLandscape.findViewById(getIdentifier(this, "id", "login_layout_error"));
		} else {
			this.ErrorLinearLayout = (LinearLayout) this.LoginPage.findViewById(getIdentifier(this, "id", "login_layout_error"));
		}
		this.ErrorLinearLayout.removeView(this.mError);
		this.logRegErrorText.setText(messageid);
		this.ErrorLinearLayout.addView(this.mError);
	}

	/**
	 * String form, used by the timeout message: it always targets the login slot, whatever page is
	 * current.
	 */
	private void showErrorMessage(String message) {
		this.ErrorLinearLayout.removeView(this.mError);
		this.logRegErrorText.setText(message);
		this.ErrorLinearLayout.addView(this.mError);
	}

	/**
	 * Posts an auto-cancel notification that opens MyAccountActivity with rid, account name,
	 * source and app name as extras. The pending intent is one-shot, and notify uses a fixed id,
	 * so a newer notification replaces an older one.
	 */
	final void showNotification(String msg) {
		NotificationManager nm = (NotificationManager) getSystemService("notification");
		Notification n = new Notification(getIdentifier(mContext, "drawable", "lenovo_account_icon"), String.valueOf(getResources().getString(getIdentifier(mContext, "string", "notification"))) + msg, System.currentTimeMillis());
		Intent intent = new Intent(this, MyAccountActivity.class);
		intent.putExtra("rid", rid);
		intent.putExtra("account", OldPsAuthenServiceL.getUserName(mContext));
		intent.putExtra("source", PsDeviceInfo.getSource(mContext));
		intent.putExtra("appName", this.APPNAME);
		Log.i("LenovoID_NOTIFICATION", "rid-" + rid + ";;un-" + OldPsAuthenServiceL.getUserName(mContext) + ";;an-" + this.APPNAME + ";;sou-" + PsDeviceInfo.getSource(mContext));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pi = PendingIntent.getActivity(mContext, 12345678, intent, PendingIntent.FLAG_ONE_SHOT);
		n.setLatestEventInfo(mContext, getResources().getString(getIdentifier(mContext, "string", "ui_name")), String.valueOf(getResources().getString(getIdentifier(mContext, "string", "notification"))) + msg, pi);
		n.flags = Notification.FLAG_AUTO_CANCEL;
		nm.notify(12345678, n);
		Log.i("LenovoID_NOTIFICATION", "Notification:::MSG:::" + msg);
	}

	/**
	 * Shows the phone login row, the third-party row and the terms link; isVic does not change the
	 * result.
	 */
	private void showPhoneLogin(Boolean isVic) {
		Log.e("yisong", "show phone !");
		this.PhoneloginLayout.setVisibility(View.VISIBLE);
		this.thridLoginLayout.setVisibility(View.VISIBLE);
		this.mProtocolMore.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the web view and the dialog once and reuses them. The first call starts the page load
	 * unless MSG_INIT_WEBVIEW has already built the view.
	 */
	private void showProtocolDialog() {
		if (this.webView == null) {
			initWebView();
			this.webView.loadUrl(getProtocolUrl());
		}
		if (this.mProtocolDialog == null) {
			this.mProtocolDialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_userinfo_registerlegalt")).setView(this.webView).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), new DialogInterface.OnClickListener() {
				@Override // android.content.DialogInterface.OnClickListener
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
		}
		this.mProtocolDialog.show();
	}

	/**
	 * Opens the binding screen, copying each callback value into an extra along with rid; keys
	 * missing from the map become null extras. Its result returns to onActivityResult under
	 * REQUEST_BINDTHIRD_CODE, where the st extra finishes the login.
	 */
	private void startBindingActivity(HashMap<String, String> data) {
		Log.d(TAG, "HHH ========== startBindingActivity");
		Intent intent = new Intent(this, AccountBindingActivity.class);
		intent.putExtra(ThirdPartyLoginConstants.APPKEY, data.get(ThirdPartyLoginConstants.APPKEY));
		intent.putExtra(ThirdPartyLoginConstants.ACCESSTOKEN, data.get(ThirdPartyLoginConstants.ACCESSTOKEN));
		intent.putExtra(ThirdPartyLoginConstants.REFRESHTOKEN, data.get(ThirdPartyLoginConstants.REFRESHTOKEN));
		intent.putExtra(ThirdPartyLoginConstants.OAUTHVERSION, data.get(ThirdPartyLoginConstants.OAUTHVERSION));
		intent.putExtra(ThirdPartyLoginConstants.SCREENNAME, data.get(ThirdPartyLoginConstants.SCREENNAME));
		intent.putExtra(ThirdPartyLoginConstants.TID, data.get(ThirdPartyLoginConstants.TID));
		intent.putExtra("email", data.get("email"));
		intent.putExtra(ThirdPartyLoginConstants.NAME, data.get(ThirdPartyLoginConstants.NAME));
		intent.putExtra(ThirdPartyLoginConstants.EXISTED, data.get(ThirdPartyLoginConstants.EXISTED));
		intent.putExtra(ThirdPartyLoginConstants.THIRDDESC, data.get(ThirdPartyLoginConstants.THIRDDESC));
		intent.putExtra(ThirdPartyLoginConstants.PROFILEIMAGEURL, data.get(ThirdPartyLoginConstants.PROFILEIMAGEURL));
		intent.putExtra("otherInfo", data.get("otherInfo"));
		intent.putExtra(ThirdPartyLoginConstants.REVEAL_SCREENNAME, data.get(ThirdPartyLoginConstants.REVEAL_SCREENNAME));
		intent.putExtra("rid", rid);
		startActivityForResult(intent, REQUEST_BINDTHIRD_CODE);
	}

	/**
	 * Runs a password login on a worker thread. timeout false marks a user-started login: it sets
	 * isLoginLoading, tracks an event and shows the login progress text. true shows the verifying
	 * text instead. A non-null result not starting with "USS" is taken as the st token: the name
	 * is cached and finishLogin closes the screen. A "USS" result keeps the screen open, and null
	 * opens the retry dialog.
	 */
	final void startLoginProcess(final boolean timeout) {
		if (this.mDeadFlag) {
			return;
		}
		if (!timeout) {
			this.isLoginLoading = true;
			AnalyticsDataHelper.trackEvent("lenovoid_login", isEmaiName(this.username) ? "clk_login_n_email" : "clk_login_n_phone", this.username, 0, new ParamMap());
		}
		this.processDialog = new ProgressDialog(this);
		if (timeout) {
			showDialog(this.processDialog, getIdentifier(mContext, "string", "login_string_verifing"));
		} else {
			showDialog(this.processDialog, getIdentifier(mContext, "string", "lenovouser_login_progess"));
		}
		// Empty long toast, cancelled when the result arrives.
		final Toast t = Toast.makeText(this, "", Toast.LENGTH_LONG);
		new Thread() {
			@Override // java.lang.Thread, java.lang.Runnable
			public void run() {
				String st = null;
				// The service is called at most twice. Example: the first call returns null, so
				// retry drops to 1 and the call repeats; if that also returns null, the loop ends
				// with st null. mDeadFlag is checked before each call, so a destroyed screen stops
				// retrying and posts nothing.
				for (int retry = 2; retry > 0 && st == null; retry--) {
					if (PsLoginActivity.this.mDeadFlag) {
						return;
					}
					st = LenovoIDSdkInnerService.run(PsLoginActivity.this, PsLoginActivity.this.username, PsLoginActivity.this.password, timeout);
				}
				final String result = st;
				PsLoginActivity.this.runOnUiThread(new Runnable() {
					@Override // java.lang.Runnable
					public void run() {
						PsLoginActivity.this.isLoginLoading = false;
						t.cancel();
						if (result != null && !result.startsWith("USS")) {
							LenovoIDSdkInnerDataCatche.setCommenData(PsLoginActivity.this, "UserName", PsLoginActivity.this.username);
							PsLoginActivity.this.finishLogin(true, result);
						} else if (result != null) {
							// the error's text is shown; the screen stays for another try
							if (PsLoginActivity.this.processDialog != null) {
								PsLoginActivity.this.processDialog.dismiss();
								PsLoginActivity.this.processDialog = null;
							}
						} else {
							if (PsLoginActivity.this.processDialog != null) {
								PsLoginActivity.this.processDialog.dismiss();
							}
							PsLoginActivity.this.showDialog(DIALOG_LOGIN_FAILURE);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Asks the server on a worker thread to resend the activation message. The argument is only
	 * the progress text, while the credentials come from the fields. Success shows
	 * DIALOG_LOGIN_RESENDS and failure DIALOG_LOGIN_RESENDF.
	 */
	final void startLoginResendProcess(String username) {
		this.processDialog = new ProgressDialog(this);
		showDialog(this, this.processDialog, username);
		new Thread() {
			@Override // java.lang.Thread, java.lang.Runnable
			public void run() {
				final boolean sendResult = LenovoIDSdkInnerService.isResendSucess(PsLoginActivity.this, PsLoginActivity.this.username, PsLoginActivity.this.password);
				if (PsLoginActivity.this.processDialog != null) {
					PsLoginActivity.this.processDialog.dismiss();
				}
				PsLoginActivity.this.runOnUiThread(new Runnable() {
					@Override // java.lang.Runnable
					public void run() {
						if (sendResult) {
							PsLoginActivity.this.showDialog(DIALOG_LOGIN_RESENDS);
						} else {
							PsLoginActivity.this.showDialog(DIALOG_LOGIN_RESENDF);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Starts one-key login. It shows a progress dialog and asks the service on a worker thread for
	 * a phone number. null opens DIALOG_LOGIN_ONEKEYRESENDS with a retry. A number goes to
	 * MyHandler as MSG_REGISTERED, together with the password cached under "onkey" for it.
	 * isOneKeyLoading stays true during the request, and onSaveInstanceState saves it.
	 */
	final void startOneKeyRegisterProgress() {
		this.isOneKeyLoading = true;
		Log.i("yisong", "isLoginLoading change true !!");
		Log.i("do", "begin====");
		AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey", null, 0, new ParamMap());
		this.processDialog = new ProgressDialog(this);
		showDialog(this.processDialog, getIdentifier(mContext, "string", "login_string_sendrequest"));
		new Thread() {
			@Override // java.lang.Thread, java.lang.Runnable
			public void run() {
				String phoneNumber = LenovoIDSdkInnerService.sendOneKeyLoginRequest(PsLoginActivity.this, PsLoginActivity.this.isPasswordSet);
				if (PsLoginActivity.this.processDialog != null) {
					PsLoginActivity.this.processDialog.dismiss();
				}
				PsLoginActivity.this.isOneKeyLoading = false;
				// A destroyed screen gets no dialog and no message; the loading flag has already
				// been cleared.
				if (PsLoginActivity.this.mDeadFlag) {
					return;
				}
				if (phoneNumber == null) {
					PsLoginActivity.this.runOnUiThread(new Runnable() {
						@Override // java.lang.Runnable
						public void run() {
							PsLoginActivity.this.showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
						}
					});
					return;
				}
				// hands the one-key account over to the handler, which logs in with it
				Message message = PsLoginActivity.this.mHandler.obtainMessage();
				message.what = PsLoginActivity.this.MSG_REGISTERED;
				Bundle data = message.getData();
				data.putString("username", phoneNumber);
				data.putString("password", LenovoIDSdkInnerDataCatche.getUserData(PsLoginActivity.this, "onkey", phoneNumber));
				data.putString("isPasswordSet", String.valueOf(PsLoginActivity.this.isPasswordSet));
				PsLoginActivity.this.mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Registers the form's account on a worker thread with the verify id, typed code and country
	 * code. Success posts MSG_LOGIN, so the same credentials log in at once. Failure opens
	 * DIALOG_REGISTER_FAILURE, whose retry calls this method again.
	 */
	final void startRegisterProgress() {
		AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup", this.username, 0, new ParamMap());
		this.processDialog = new ProgressDialog(this);
		showDialog(this.processDialog, getIdentifier(mContext, "string", "lenovouser_register_progess"));
		new Thread() {
			@Override // java.lang.Thread, java.lang.Runnable
			public void run() {
				boolean registered = LenovoIDSdkInnerService.register(PsLoginActivity.this, PsLoginActivity.this.username, PsLoginActivity.this.password, PsLoginActivity.this.VerifyId, PsLoginActivity.this.VerifyCode, PsLoginActivity.this.CountryCode);
				if (PsLoginActivity.this.processDialog != null) {
					PsLoginActivity.this.processDialog.dismiss();
				}
				if (PsLoginActivity.this.mDeadFlag) {
					return;
				}
				if (registered) {
					PsLoginActivity.this.mHandler.sendEmptyMessage(PsLoginActivity.this.MSG_LOGIN);
				} else {
					PsLoginActivity.this.runOnUiThread(new Runnable() {
						@Override // java.lang.Runnable
						public void run() {
							PsLoginActivity.this.showDialog(DIALOG_REGISTER_FAILURE);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Resends the registration message on a worker thread. A canSendSMS result of 0 lets
	 * clickSendSMS decide, 2 counts as sent without sending, and any other value counts as failed.
	 * Example: result 2 shows DIALOG_REGISTER_RESENDS and result 1 shows DIALOG_REGISTER_RESENDF.
	 * The progress text depends on whether the name contains "@".
	 */
	final void startRegisterResendProgress() {
		this.processDialog = new ProgressDialog(this);
		if (this.username.contains("@")) {
			showDialog(this.processDialog, getIdentifier(mContext, "string", "lenovouser_register_sendprogess"));
		} else {
			showDialog(this.processDialog, getIdentifier(mContext, "string", "lenovouser_register_sendprogess1"));
		}
		new Thread() {
			@Override // java.lang.Thread, java.lang.Runnable
			public void run() {
				boolean canSend = false;
				int result = LenovoIDSdkInnerService.canSendSMS(PsLoginActivity.this, PsLoginActivity.this.username);
				if (result != 0) {
					if (result == 2) {
						canSend = true;
					}
				} else {
					canSend = LenovoIDSdkInnerService.clickSendSMS(PsLoginActivity.this, PsLoginActivity.this.username);
				}
				if (PsLoginActivity.this.processDialog != null) {
					PsLoginActivity.this.processDialog.dismiss();
				}
				final boolean sent = canSend;
				PsLoginActivity.this.runOnUiThread(new Runnable() {
					@Override // java.lang.Runnable
					public void run() {
						if (sent) {
							PsLoginActivity.this.showDialog(DIALOG_REGISTER_RESENDS);
						} else {
							PsLoginActivity.this.showDialog(DIALOG_REGISTER_RESENDF);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Starts a third-party login by opening the server's wauthen/oauth page in a browser. The
	 * query carries the source, device id type, the DES-encrypted device id, device and OS
	 * details, package and app version, the login type, the callback scheme as redirect and the
	 * language. If encryption throws, the plain id is sent. The outcome arrives through
	 * onActivityResult or onNewIntent, and both test for SCHEME.
	 */
	private void startThirdLogin(String type) {
		this.thirdLoginType = type;
		AnalyticsDataHelper.trackEvent("lenovoid_login", "qqsns".equals(this.thirdLoginType) ? "clk_login_qq" : "clk_login_sina", null, 0, new ParamMap());
		String url = ServerAddressManager.getServerAddress(this, "uss") + "wauthen/oauth?";
		String deviceId = PsDeviceInfo.getDeviceId(this);
		try {
			deviceId = DES.encryptDES(deviceId);
		} catch (Exception e) {
		}
		String fullUrl = url + "source=" + ToolUtil.getSource(this) + "&dit=" + PsDeviceInfo.getDeviceidType(this) + "&edi=" + deviceId + "&dc=" + PsDeviceInfo.getDeviceCategory(this) + "&dv=" + PsDeviceInfo.getDeviceVendor(this) + "&dm=" + PsDeviceInfo.getDeviceModel(this) + "&os=android&ov=" + PsDeviceInfo.getOsVersion(this) + "&cn=" + getPackageName() + "&cv=" + PsDeviceInfo.getAppVersion(this) + "&d=small&n=" + type + "&redirect.uri=" + getSchame(this) + "&ctx=999999&lang=" + PsDeviceInfo.getLanguage(this);
		Log.d(TAG, "HHHHHHHHHH url == " + fullUrl);
		Uri content_url = Uri.parse(fullUrl);
		Intent intent = new Intent("android.intent.action.VIEW", content_url);
		// Package.getPackage looks up a Java package known to this class loader. When one is
		// found, the intent is pinned to the com.android.browser activity.
		Package pk = Package.getPackage("com.android.browser");
		try {
			if (pk != null) {
				Log.d(TAG, "HHHHHHHHHH pk!=null ");
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			}
			Log.d(TAG, "HHHHHHHHHH pk==null ");
			startActivityForResult(intent, REQUEST_THIRDLOGIN_CODE);
		} catch (Exception e) {
			Intent webViewIntent = new Intent(this, WebViewActivity.class);
			webViewIntent.putExtra("url", fullUrl);
			startActivityForResult(webViewIntent, REQUEST_THIRDLOGIN_CODE);
		}
	}

	/**
	 * Completes a third-party login from callback data. It shows progress, calls addLenovoAccount2
	 * when PsCheckEnvUtil.canSsoLogin allows, saves the user id, ticket and ttl through
	 * saveLoginInfo, and caches the name. A flag of "0" also stores an "onkey" password. Only with
	 * a non-null rid does it fetch st in an AsyncTask and finish through finishLogin.
	 */
	private void startThirdLoginProcess(HashMap<String, String> mapdata) {
		this.processDialog = new ProgressDialog(this);
		showDialog(this.processDialog, getIdentifier(mContext, "string", "lenovouser_login_progess"));
		this.username = mapdata.get(ThirdPartyLoginConstants.UN);
		if (PsCheckEnvUtil.canSsoLogin(this)) {
			LenovoIDSdkInnerService.addLenovoAccount2(mContext, rid, mapdata.get(ThirdPartyLoginConstants.USERID), this.username, null, mapdata.get(ThirdPartyLoginConstants.LPSUTGT), mapdata.get("ttl"));
		}
		LenovoIDSdkInnerService.saveLoginInfo(this, mapdata.get(ThirdPartyLoginConstants.UN), mapdata.get(ThirdPartyLoginConstants.LPSUTGT), mapdata.get("ttl"), mapdata.get(ThirdPartyLoginConstants.USERID), true);
		AnalyticsDataHelper.trackEvent("lenovoid_login", "qqsns".equals(this.thirdLoginType) ? "clk_login_qq_r_s" : "clk_login_sina_r_s", this.username, 0, new ParamMap());
		LenovoIDSdkInnerDataCatche.setCommenData(this, "UserName", this.username);
		String isSetPwd = mapdata.get("flag");
		if (isSetPwd != null && isSetPwd.equals("0")) {
			Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHH flag ===================== 0");
			// With no password in hand, the literal "1234" is stored instead.
			LenovoIDSdkInnerDataCatche.setUserData(this, "onkey", this.password == null ? "1234" : this.password, this.username);
		}
		if (rid != null) {
			this.isThirdLogining = true;
			new AsyncTask<String, Void, String>() {
				@Override // android.os.AsyncTask
				protected String doInBackground(String... params) {
					return LenovoIDSdkInnerService.getStData(PsLoginActivity.this, params[0], false);
				}

				@Override // android.os.AsyncTask
				protected void onPostExecute(String st) {
					// Runs on the UI thread after the fetch: it saves the account list entry of
					// name and "0", then reports st through finishLogin.
					LenovoIDSdkInnerDataCatche.setAccounts(PsLoginActivity.mContext, new String[]{PsLoginActivity.this.username, "0"});
					PsLoginActivity.this.finishLogin(true, st);
				}
			}.execute(new String[]{rid});
		}
	}

	/**
	 * Unregisters only when registered, because unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	private void unRegistSMSReceiver() {
		if (this.receiver != null && this.isSMSReceiverRegisted.booleanValue()) {
			unregisterReceiver(this.receiver);
			this.isSMSReceiverRegisted = false;
		}
	}

	/**
	 * Routes finished sub-screens by request code, acting only on RESULT_OK. A third-party result
	 * whose data starts with SCHEME goes to processThirdCallback. Find-password fills the account
	 * from the returned name, clears the password and hides errors. Binding finishes the login
	 * with its st extra.
	 */
	@Override // android.app.Activity
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (REQUEST_THIRDLOGIN_CODE == requestCode) {
				String dataString = data.getDataString();
				if (dataString != null && dataString.startsWith(SCHEME)) {
					processThirdCallback(dataString);
				}
			} else if (REQUEST_FINDPWD_CODE == requestCode) {
				this.username = data.getStringExtra("username");
				this.LoginAccountEdit.setText(this.username);
				this.LoginPasswordEdit.setText("");
				hideErrorMessage();
			} else if (REQUEST_BINDTHIRD_CODE == requestCode) {
				String st = data.getStringExtra("st");
				this.mRequestNewAccount = true;
				finishLogin(true, st);
			}
		}
	}

	/**
	 * super.onBackPressed finishes the screen. The response then gets error 4, the callback gets
	 * "cancel", and the callback is cleared so it is not reported twice.
	 */
	@Override // android.app.Activity
	public void onBackPressed() {
		super.onBackPressed();
		if (mResponse != null) {
			mResponse.onError(4, null);
		}
		if (callback != null) {
			callback.onFinished(false, "cancel");
			callback = null;
		}
	}

	/**
	 * Dispatches every click by comparing the view id with ids looked up by name, so lookups run
	 * one by one until one matches.
	 */
	@Override // android.view.View.OnClickListener
	public void onClick(View v) {
		int id = v.getId();
		if (id == getIdentifier(this, "id", "login_text_registration") || id == getIdentifier(this, "id", "login_text_havenoid")) {
			// Both register indexes are 1 as built in onCreate, so the second call repeats the
			// first; likewise both login indexes are 0.
			this.viewPager.setCurrentItem(this.RegisterPageIndex, true);
			this.viewPager.setCurrentItem(this.RegisterPageIndexLandscape, true);
		} else if (id == getIdentifier(mContext, "id", "register_text_login") || id == getIdentifier(mContext, "id", "register_text_haveid")) {
			this.viewPager.setCurrentItem(this.LoginPageIndex, true);
			this.viewPager.setCurrentItem(this.LoginPageIndexLandscape, true);
		} else if (id == getIdentifier(mContext, "id", "register_image_frame")) {
			// Each tap flips agreeProtocol, and with it the checkbox drawable, the register
			// button's enabled state and its text colour.
			this.agreeProtocol = !this.agreeProtocol;
			if (this.agreeProtocol) {
				this.mCheckbox.setBackgroundResource(getIdentifier(mContext, "drawable", "check"));
				this.RegisterButton.setEnabled(true);
				this.RegisterButton.setTextColor(-13750738);
			} else {
				this.mCheckbox.setBackgroundResource(getIdentifier(mContext, "drawable", "frame"));
				this.RegisterButton.setEnabled(false);
				this.RegisterButton.setTextColor(Color.GRAY);
			}
		} else if (id == getIdentifier(mContext, "id", "login_text_forgetpwd")) {
			Intent forgetPasswork = new Intent(this, ForgetPasswordActivity.class);
			forgetPasswork.putExtra("username", this.LoginAccountEdit.getText().toString());
			startActivityForResult(forgetPasswork, REQUEST_FINDPWD_CODE);
		} else if (id == getIdentifier(mContext, "id", "register_text_protocol")) {
			showProtocolDialog();
		} else if (id == getIdentifier(mContext, "id", "login_button_login")) {
			hideErrorMessage();
			// The name is trimmed, the password is not.
			this.username = this.LoginAccountEdit.getText().toString().trim();
			this.password = this.LoginPasswordEdit.getText().toString();
			if (this.username.length() == 0) {
				showErrorMessage(getIdentifier(mContext, "string", "lenovouser_login_error5"));
				this.LoginAccountEdit.requestFocus();
			} else if (!ToolUtil.checkUserName(this.username)) {
				showErrorMessage(getIdentifier(mContext, "string", "lenovouser_register_error1"));
				this.LoginAccountEdit.requestFocus();
			} else if (this.password.length() == 0) {
				showErrorMessage(getIdentifier(mContext, "string", "lenovouser_login_error4"));
				this.LoginPasswordEdit.requestFocus();
			} else if (this.password.length() < 4 || this.password.length() > 20) {
				showErrorMessage(getIdentifier(mContext, "string", "lenovouser_register_error3"));
				this.LoginPasswordEdit.requestFocus();
			} else if (this.username.contains("@") || this.username.length() == 11) {
				startLoginProcess(false);
			} else {
				showErrorMessage(getIdentifier(mContext, "string", "lenovouser_login_error7"));
				this.LoginAccountEdit.requestFocus();
			}
		} else if (id == getIdentifier(mContext, "id", "register_button_register")) {
			hideErrorMessage();
			this.username = this.RegisterAccountEdit.getText().toString();
			this.password = this.RegisterPasswordEdit.getText().toString();
			if (this.username.trim().length() == 0) {
				showErrorMessage(getIdentifier(mContext, "string", "username_not_null"));
				this.RegisterAccountEdit.requestFocus();
			} else if (!ToolUtil.checkUserName(this.username)) {
				showErrorMessage(getIdentifier(mContext, "string", "lenovouser_register_error1"));
				this.RegisterAccountEdit.requestFocus();
			} else if (this.password.length() == 0) {
				showErrorMessage(getIdentifier(mContext, "string", "password_not_null"));
				this.RegisterPasswordEdit.requestFocus();
			} else {
				String passwordAgain = this.RegisterPasswordAgainEdit.getText().toString();
				if (passwordAgain.length() == 0) {
					showErrorMessage(getIdentifier(mContext, "string", "senced_password_not_null"));
					this.RegisterPasswordAgainEdit.requestFocus();
				} else if (this.password.length() < 4 || this.password.length() > 20) {
					this.RegisterPasswordEdit.setText("");
					showErrorMessage(getIdentifier(mContext, "string", "lenovouser_register_error3"));
					this.RegisterPasswordEdit.requestFocus();
				} else if (!this.password.equals(passwordAgain)) {
					showErrorMessage(getIdentifier(mContext, "string", "lenovouser_register_error4"));
					this.RegisterPasswordAgainEdit.requestFocus();
				} else {
					this.VerifyCode = this.RegisterVerifyCodeEdit.getText().toString();
					// The verify code must be longer than 4 characters: "abcd" is rejected with
					// error 5 and "abcde" passes. Both failures clear the box and call onResume,
					// which reloads the captcha while the register page is current.
					if (this.VerifyCode.length() == 0) {
						showErrorMessage(getIdentifier(mContext, "string", "forgetfail_string_empty_verify_code"));
						this.RegisterVerifyCodeEdit.setText("");
						this.RegisterVerifyCodeEdit.requestFocus();
						onResume();
					} else if (this.VerifyCode.length() <= 4) {
						showErrorMessage(getIdentifier(mContext, "string", "lenovouser_register_error5"));
						this.RegisterVerifyCodeEdit.setText("");
						this.RegisterVerifyCodeEdit.requestFocus();
						onResume();
					} else {
						// The country code is sent only outside zh-CN; for zh-CN it is reset to
						// null.
						String language = PsDeviceInfo.getLanguage(this);
						if (!language.equalsIgnoreCase("zh-CN")) {
							this.CountryCode = getCountryCode();
							Log.d(TAG, "CountryCode == " + this.CountryCode);
						} else {
							this.CountryCode = null;
						}
						startRegisterProgress();
					}
				}
			}
		} else if (id == getIdentifier(mContext, "id", "register_button_changeanother")) {
			// Shows the title spinner, records the event and reloads the captcha.
			setProgressBarIndeterminateVisibility(true);
			AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_captcha", null, 0, new ParamMap());
			refreshVerifyImage();
		} else if (id == getIdentifier(mContext, "id", "login_phoneloginin_image")) {
			// In airplane mode one-key login stops with a toast before any request is made.
			if (isAirplaneModeOn(this)) {
				Toast.makeText(this, getIdentifier(mContext, "string", "onekey_airplanemode"), Toast.LENGTH_LONG).show();
				return;
			}
			Log.i("do", "=++++++===================---------------------=====================----------------------------====================-----------------===================-");
			startOneKeyRegisterProgress();
		} else if (id == getIdentifier(mContext, "id", "login_sina")) {
			startThirdLogin("sina");
		} else if (id == getIdentifier(mContext, "id", "login_qq")) {
			startThirdLogin("qqsns");
		} else if (id == getIdentifier(mContext, "id", "login_protocol")) {
			showProtocolDialog();
		} else if (id == getIdentifier(this, "id", "title_back") || id == getIdentifier(this, "id", "title_text") || id == getIdentifier(this, "id", "title_appname") || id == getIdentifier(this, "id", "appname_line")) {
			onBackPressed();
		}
	}

	/**
	 * Builds the screen. Analytics, the one-key server prefetch and the launch extras come first.
	 * Then both orientation page sets are inflated, the keyboard listener is installed and the
	 * pager gets the set for the current orientation. A username and password in the extras start
	 * a login at once, before any view exists.
	 */
	@Override // android.app.Activity
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "HHH onCreate ========== ");
		AnalyticsDataHelper.initAnalyticsTracker(this);
		getOnkeyPre();
		mContext = this;
		Intent intent = getIntent();
		// rid and the source from the launch intent are stored statically for the other flows.
		rid = intent.getStringExtra("rid");
		ToolUtil.setSource(intent.getStringExtra("source"));
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		if (username != null && username.trim().length() > 0) {
			this.username = username;
			if (password != null && password.length() > 0) {
				this.password = password;
				startLoginProcess(false);
			}
		}
		this.agreeProtocol = true;
		// Created here, after the possible login start above, which does not use it.
		this.mHandler = new MyHandler();
		// The message is queued on this same looper, so it is handled after onCreate returns and
		// the views are bound.
		if (isInstalled(mContext) || isInstalledOld(mContext)) {
			this.mHandler.sendEmptyMessage(this.MSG_GET_OLD_LOGIN_DATA);
		}
		this.APPNAME = AppUtils.getLenovoMetaData("threadPatyAppName", mContext);
		Log.i("yisong", this.APPNAME);
		LayoutInflater mInflater = getLayoutInflater();
		// Both layouts of both pages are inflated, but only the set matching the orientation is
		// bound to fields and given to the pager.
		this.LoginPageLandscape = mInflater.inflate(getIdentifier(this, "layout", "login_landscape"), null);
		this.RegisterPageLandscape = mInflater.inflate(getIdentifier(this, "layout", "register_landscape"), null);
		landscapelist = new ArrayList<>();
		landscapelist.add(this.LoginPageLandscape);
		landscapelist.add(this.RegisterPageLandscape);
		this.LoginPageIndexLandscape = landscapelist.indexOf(this.LoginPageLandscape);
		this.RegisterPageIndexLandscape = landscapelist.indexOf(this.RegisterPageLandscape);
		this.LoginPage = mInflater.inflate(getIdentifier(this, "layout", "login"), null);
		this.RegisterPage = mInflater.inflate(getIdentifier(this, "layout", "register"), null);
		list = new ArrayList<>();
		list.add(this.LoginPage);
		list.add(this.RegisterPage);
		this.LoginPageIndex = list.indexOf(this.LoginPage);
		this.RegisterPageIndex = list.indexOf(this.RegisterPage);
		this.mainUI = (KeyboardLayout) mInflater.inflate(getIdentifier(this, "layout", "uilayout"), null);
		// Keyboard state handler from KeyboardLayout. State -1 on the register page scrolls it to
		// the top, clears its errors, records the orientation and sets isRegistPage false. State 2
		// rebinds mError and logRegErrorText to an error row found in the login slot. Then, off
		// the register page, it either records a changed orientation or hides the error and sets
		// isRegistPage true.
		this.mainUI.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override // com.lenovo.lsf.account.view.KeyboardLayout.onKybdsChangeListener
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
				default:
					return;
				case -1:
					if (PsLoginActivity.this.isRegistPage) {
						PsLoginActivity.this.registScrollView.scrollTo(0, 0);
						PsLoginActivity.this.ErrorLinearLayout_reg.removeAllViews();
						PsLoginActivity.this.oldOrientation = PsLoginActivity.this.getResources().getConfiguration().orientation;
						PsLoginActivity.this.isRegistPage = false;
						return;
					}
					return;
				case 2:
					int childCount = PsLoginActivity.this.ErrorLinearLayout.getChildCount();
					if (childCount > 0) {
						for (int i = 0; i < childCount; i++) {
							// Every child of the login slot is cast to ViewGroup; the error row
							// itself is a LinearLayout, so it passes the instanceof test.
							ViewGroup v = (ViewGroup) PsLoginActivity.this.ErrorLinearLayout.getChildAt(i);
							if (v instanceof LinearLayout) {
								PsLoginActivity.this.logRegErrorText = (TextView) v.findViewById(PsLoginActivity.getIdentifier(PsLoginActivity.this, "id", "log_reg_error_text"));
								if (PsLoginActivity.this.logRegErrorText != null && PsLoginActivity.this.logRegErrorText.getText() != null) {
									PsLoginActivity.this.mError = (LinearLayout) v;
								}
							}
						}
					}
					if (!PsLoginActivity.this.isRegistPage) {
						if (PsLoginActivity.this.oldOrientation != PsLoginActivity.this.getResources().getConfiguration().orientation) {
							PsLoginActivity.this.oldOrientation = PsLoginActivity.this.getResources().getConfiguration().orientation;
							return;
						}
						PsLoginActivity.this.hideErrorMessage();
						PsLoginActivity.this.isRegistPage = true;
						return;
					}
					return;
				}
			}
		});
		// Baseline for the orientation comparison in the keyboard handler.
		this.oldOrientation = getResources().getConfiguration().orientation;
		this.viewPager = (ViewPager) this.mainUI.findViewById(getIdentifier(this, "id", "viewPager"));
		// requestWindowFeature has to come before setContentView, and the title layout is set
		// right after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(this.mainUI);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, getIdentifier(this, "layout", "title"));
		initTitle();
		// Orientation 2 selects the landscape list and initViewsLandscape; any other value uses
		// the portrait list.
		if (getResources().getConfiguration().orientation == 2) {
			this.viewPager.setAdapter(new MyAdapter(landscapelist));
			this.viewPager.setOnPageChangeListener(new MyListener());
			initViewsLandscape();
			Log.e("yisong", "landInitCreat start !!!");
			return;
		}
		this.viewPager.setAdapter(new MyAdapter(list));
		this.viewPager.setOnPageChangeListener(new MyListener());
		initViews();
		Log.e("yisong", "VicInitCreat start !!!");
	}

	/**
	 * Builds a managed dialog the first time showDialog(int) asks for an id; the Activity reuses
	 * that dialog afterwards. The email-or-phone choice made from username here therefore holds
	 * for later showings. While mDeadFlag is set, only the default result is returned.
	 */
	@Override // android.app.Activity
	protected Dialog onCreateDialog(int id) {
		if (this.mDeadFlag) {
			return super.onCreateDialog(id);
		}
		// Network failure: retry repeats a user-started login with the current fields.
		if (id == DIALOG_LOGIN_FAILURE) {
			String message = getString(getIdentifier(mContext, "string", "lenovouser_login_networkfailure"));
			Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_login_failure")).setMessage(message).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), new DialogInterface.OnClickListener() {
				@Override // android.content.DialogInterface.OnClickListener
				public void onClick(DialogInterface clicked, int which) {
					PsLoginActivity.this.startLoginProcess(false);
				}
			}).setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null).create();
			return dialog;
		} else if (id == DIALOG_REGISTER_FAILURE) {
			String message = getString(getIdentifier(mContext, "string", "lenovouser_register_failure"));
			Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_register_failuret")).setMessage(message).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), new DialogInterface.OnClickListener() {
				@Override // android.content.DialogInterface.OnClickListener
				public void onClick(DialogInterface clicked, int which) {
					PsLoginActivity.this.startRegisterProgress();
				}
			}).setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null).create();
			return dialog;
		} else if (id == DIALOG_LOGIN_RESEND) {
			if (this.username.contains("@")) {
				Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_login_failure")).setMessage(getIdentifier(mContext, "string", "lenovouser_login_resendfailure")).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), new DialogInterface.OnClickListener() {
					@Override // android.content.DialogInterface.OnClickListener
					public void onClick(DialogInterface clicked, int which) {
						PsLoginActivity.this.startLoginResendProcess(PsLoginActivity.this.getResources().getString(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "login_string_resending_mail")));
					}
				}).setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null).create();
				return dialog;
			}
			Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_login_failure")).setMessage(getIdentifier(mContext, "string", "lenovouser_login_resendfailure1")).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), new DialogInterface.OnClickListener() {
				@Override // android.content.DialogInterface.OnClickListener
				public void onClick(DialogInterface clicked, int which) {
					PsLoginActivity.this.startLoginResendProcess(PsLoginActivity.this.getResources().getString(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "resending_mobilesms")));
				}
			}).setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null).create();
			return dialog;
		} else if (id == DIALOG_LOGIN_RESENDS) {
			if (this.username.contains("@")) {
				Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_login_resendst")).setMessage(getIdentifier(mContext, "string", "lenovouser_login_resends")).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), (DialogInterface.OnClickListener) null).create();
				return dialog;
			}
			Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_login_resendst1")).setMessage(getIdentifier(mContext, "string", "lenovouser_login_resends1")).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), (DialogInterface.OnClickListener) null).create();
			return dialog;
		} else if (id == DIALOG_LOGIN_RESENDF) {
			if (this.username.contains("@")) {
				Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_login_resendft")).setMessage(getIdentifier(mContext, "string", "lenovouser_login_resendf")).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), new DialogInterface.OnClickListener() {
					@Override // android.content.DialogInterface.OnClickListener
					public void onClick(DialogInterface clicked, int which) {
						PsLoginActivity.this.startLoginResendProcess(PsLoginActivity.this.getResources().getString(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "login_string_resending_mail")));
					}
				}).setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null).create();
				return dialog;
			}
			Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_login_resendft1")).setMessage(getIdentifier(mContext, "string", "lenovouser_login_resendf1")).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), new DialogInterface.OnClickListener() {
				@Override // android.content.DialogInterface.OnClickListener
				public void onClick(DialogInterface clicked, int which) {
					PsLoginActivity.this.startLoginResendProcess(PsLoginActivity.this.getResources().getString(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string", "resending_mobilesms")));
				}
			}).setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null).create();
			return dialog;
		} else if (id == DIALOG_REGISTER_RESENDS) {
			if (this.username.contains("@")) {
				Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_register_sendsuccesst")).setMessage(getIdentifier(mContext, "string", "lenovouser_register_sendsuccess")).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), (DialogInterface.OnClickListener) null).create();
				return dialog;
			}
			Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_register_sendsuccesst1")).setMessage(getIdentifier(mContext, "string", "lenovouser_register_sendsuccess1")).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), (DialogInterface.OnClickListener) null).create();
			return dialog;
		} else if (id == DIALOG_REGISTER_RESENDF) {
			if (this.username.contains("@")) {
				String message = getString(getIdentifier(mContext, "string", "lenovouser_register_sendfailure"));
				Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_register_sendfailuret")).setMessage(message).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), new DialogInterface.OnClickListener() {
					@Override // android.content.DialogInterface.OnClickListener
					public void onClick(DialogInterface clicked, int which) {
						PsLoginActivity.this.startRegisterResendProgress();
					}
				}).setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null).create();
				return dialog;
			}
			String message = getString(getIdentifier(mContext, "string", "lenovouser_register_sendfailure1"));
			Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_register_sendfailuret1")).setMessage(message).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), new DialogInterface.OnClickListener() {
				@Override // android.content.DialogInterface.OnClickListener
				public void onClick(DialogInterface clicked, int which) {
					PsLoginActivity.this.startRegisterResendProgress();
				}
			}).setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null).create();
			return dialog;
		} else if (id == DIALOG_REGISTER_REGISTERLEGAL) {
			if (this.webView == null) {
				initWebView();
				this.webView.loadUrl(getProtocolUrl());
			}
			Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_userinfo_registerlegalt")).setView(this.webView).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_ok"), new DialogInterface.OnClickListener() {
				@Override // android.content.DialogInterface.OnClickListener
				public void onClick(DialogInterface clicked, int which) {
				}
			}).create();
			return dialog;
		} else if (id == DIALOG_LOGIN_ONEKEYRESENDS) {
			String message = getString(getIdentifier(mContext, "string", "lenovouser_register_sendfailure1"));
			Dialog dialog = new AlertDialogBuilder(this).setTitle(getIdentifier(mContext, "string", "lenovouser_onekey_error_titlt")).setMessage(message).setPositiveButton(getIdentifier(mContext, "string", "lenovouser_btn_retry"), new DialogInterface.OnClickListener() {
				@Override // android.content.DialogInterface.OnClickListener
				public void onClick(DialogInterface clicked, int which) {
					PsLoginActivity.this.startOneKeyRegisterProgress();
				}
			}).setNegativeButton(getIdentifier(mContext, "string", "lenovouser_btn_cancel"), null).create();
			return dialog;
		} else {
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Sets mDeadFlag first so running threads stop acting, then destroys the web view and
	 * unregisters the SMS receiver before the platform teardown.
	 */
	@Override // android.app.Activity
	protected void onDestroy() {
		Log.d(TAG, "HHH onDestroy ========== ");
		this.mDeadFlag = true;
		if (this.webView != null) {
			this.webView.destroy();
			this.webView = null;
		}
		unRegistSMSReceiver();
		super.onDestroy();
	}

	/**
	 * Handles intents sent to the running screen. A data string starting with SCHEME is a
	 * third-party result, handled as in processThirdCallback. Any other intent replaces rid and
	 * source and may start a login from username and password extras. A fromFindPassword extra
	 * then clears the password box and the error, and tells the callback (false, null) without
	 * clearing it.
	 */
	@Override // android.app.Activity
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "HHH onNewIntent ========== ");
		AnalyticsDataHelper.initAnalyticsTracker(this);
		String dataString = intent.getDataString();
		Log.d(TAG, "HHH data ========== ");
		// Sets SCHEME before the comparison below, even if no third-party login began in this
		// process.
		getSchame(this);
		if (dataString != null && dataString.startsWith(SCHEME)) {
			String data = URLDecoder.decode(dataString.substring(dataString.indexOf(SCHEME) + SCHEME.length() + 3));
			HashMap<String, String> callbackData = parseCallBackData(data);
			String errors = callbackData.get("errors");
			Log.d(TAG, "HHH errors ==========+++++++++++ " + errors);
			if (errors != null) {
				AnalyticsDataHelper.trackEvent("lenovoid_login", "qqsns".equals(this.thirdLoginType) ? "clk_login_qq_r_f" : "clk_login_sina_r_f", this.username, 0, new ParamMap());
				AnalyticsDataHelper.trackEvent("lenovoid_" + ("qqsns".equals(this.thirdLoginType) ? "clk_login_qq_r_f" : "clk_login_sina_r_f"), "error_" + errors, this.username, 0, new ParamMap());
				if (errors.contains("191")) {
					Toast.makeText(this, getIdentifier(mContext, "string", "account_link_third_accout_timeout"), Toast.LENGTH_LONG).show();
				} else if (errors.contains("193")) {
					Toast.makeText(this, getIdentifier(mContext, "string", "account_binding_error"), Toast.LENGTH_LONG).show();
				}
			} else {
				String isbd = callbackData.get(ThirdPartyLoginConstants.ISBD);
				if ("0".equals(isbd)) {
					startBindingActivity(callbackData);
					Log.i("yisong", "startBindingActivity");
				} else if ("1".equals(isbd)) {
					startThirdLoginProcess(callbackData);
					Log.i("yisong", "startThirdLoginProcess");
				} else {
					Log.w(TAG, "get bing status is wrong : " + isbd);
				}
			}
		} else {
			rid = intent.getStringExtra("rid");
			String sou = intent.getStringExtra("source");
			// A missing source extra keeps the previous source.
			if (sou != null) {
				ToolUtil.setSource(sou);
			}
			String pName = intent.getStringExtra("username");
			String pPass = intent.getStringExtra("password");
			if (pName != null && pName.trim().length() > 0) {
				this.username = pName;
				if (pPass != null && pPass.length() > 0) {
					this.password = pPass;
					startLoginProcess(false);
				}
			}
		}
		boolean refind = intent.getBooleanExtra("fromFindPassword", false);
		if (refind) {
			this.LoginPasswordEdit.setText("");
			hideErrorMessage();
			if (callback != null) {
				callback.onFinished(false, null);
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * Keeps the typed account in username for onResume, and hides a showing progress dialog,
	 * flagging it so onResume shows it again.
	 */
	@Override // android.app.Activity
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "HHH onPause ========== ");
		AnalyticsTracker.getInstance().trackPause(this);
		this.username = this.LoginAccountEdit.getText().toString();
		if (this.processDialog != null && this.processDialog.isShowing()) {
			this.isProcessDialogPause = true;
			this.processDialog.dismiss();
		}
	}

	/**
	 * Restores both forms and the terms tick from onSaveInstanceState, applying the tick to the
	 * checkbox and the register button. A one-key request or user login that was running when
	 * state was saved starts again. The account goes only into username, and onResume puts it in
	 * the box when no cached name exists.
	 */
	@Override // android.app.Activity
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.w("yisong", "onRestoreInstanceState!!!");
		if (savedInstanceState != null) {
			Log.e("yisong", "savedInstanceState is not null");
			this.username = savedInstanceState.getString("loginPage_account");
			this.LoginPasswordEdit.setText(savedInstanceState.getString("loginPage_password"));
			this.RegisterAccountEdit.setText(savedInstanceState.getString("registPage_account"));
			this.RegisterPasswordEdit.setText(savedInstanceState.getString("registPage_password"));
			this.RegisterPasswordAgainEdit.setText(savedInstanceState.getString("registPage_confirm"));
			this.agreeProtocol = savedInstanceState.getBoolean("registPage_isAccept");
			if (this.agreeProtocol) {
				this.mCheckbox.setBackgroundResource(getIdentifier(mContext, "drawable", "check"));
				this.RegisterButton.setEnabled(true);
				this.RegisterButton.setTextColor(-13750738);
			} else {
				this.mCheckbox.setBackgroundResource(getIdentifier(mContext, "drawable", "frame"));
				this.RegisterButton.setEnabled(false);
				this.RegisterButton.setTextColor(Color.GRAY);
			}
			this.isOneKeyLoginLoading = Boolean.valueOf(savedInstanceState.getBoolean("loginPage_isOneKeyLogining"));
			Log.w("yisong", "change screen loading ?:::" + this.isOneKeyLoginLoading);
			if (this.isOneKeyLoginLoading.booleanValue()) {
				Log.w("yisong", "change screen loading OneKey!!");
				startOneKeyRegisterProgress();
			}
			this.isLoginLoading = Boolean.valueOf(savedInstanceState.getBoolean("loginPage_isLogining"));
			if (this.isLoginLoading.booleanValue()) {
				Log.w("yisong", "change screen loading!!");
				startLoginProcess(false);
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Clears mDeadFlag, shows a paused progress dialog again and reloads the captcha on the
	 * register page. It then fills the account box, with the cached name winning over username.
	 * getIntent still returns the launching intent, because onNewIntent does not call setIntent. A
	 * true autonLoginTimeout shows a toast, and isLoginPage false jumps to the register page
	 * without animation.
	 */
	@Override // android.app.Activity
	protected void onResume() {
		super.onResume();
		Log.w("yisong", "onResume!!!");
		this.mDeadFlag = false;
		Log.d(TAG, "HHH onResume ========== ");
		if (this.isProcessDialogPause && this.processDialog != null) {
			this.processDialog.show();
			this.isProcessDialogPause = false;
		}
		if (this.isRegistPage) {
			refreshVerifyImage();
		}
		AnalyticsTracker.getInstance().trackResume(this);
		String preUserName = LenovoIDSdkInnerDataCatche.getCommenData(this, "UserName");
		if (preUserName != null && preUserName.trim().length() > 0) {
			// Clears the box, sets the name and puts the cursor after its last character.
			this.LoginAccountEdit.setText("");
			this.LoginAccountEdit.setText(preUserName);
			this.LoginAccountEdit.setSelection(preUserName.length());
		} else if (this.username != null && this.username.trim().length() > 0) {
			this.LoginAccountEdit.setText("");
			this.LoginAccountEdit.setText(this.username);
			this.LoginAccountEdit.setSelection(this.LoginAccountEdit.getText().length());
		}
		Intent intent = getIntent();
		boolean isautologinTimeOut = intent.getBooleanExtra("autonLoginTimeout", false);
		if (isautologinTimeOut) {
			Toast.makeText(this, getIdentifier(mContext, "string", "register_time_out"), Toast.LENGTH_SHORT).show();
		}
		boolean isLoginPage = intent.getBooleanExtra("isLoginPage", true);
		if (!isLoginPage) {
			this.viewPager.setCurrentItem(this.RegisterPageIndex, false);
			this.viewPager.setCurrentItem(this.RegisterPageIndexLandscape, false);
		}
	}

	/**
	 * Saves both forms, including the typed passwords, the terms tick and the two loading flags.
	 * The one-key flag saved is isOneKeyLoading, which onRestoreInstanceState reads back into
	 * isOneKeyLoginLoading.
	 */
	@Override // android.app.Activity
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("loginPage_account", this.LoginAccountEdit.getText().toString());
		outState.putString("loginPage_password", this.LoginPasswordEdit.getText().toString());
		outState.putString("registPage_account", this.RegisterAccountEdit.getText().toString());
		outState.putString("registPage_password", this.RegisterPasswordEdit.getText().toString());
		outState.putString("registPage_confirm", this.RegisterPasswordAgainEdit.getText().toString());
		outState.putBoolean("registPage_isAccept", this.agreeProtocol);
		Log.i("yisong", "savedInstance isOneKeyLogining:::" + this.isOneKeyLoading);
		outState.putBoolean("loginPage_isOneKeyLogining", this.isOneKeyLoading.booleanValue());
		outState.putBoolean("loginPage_isLogining", this.isLoginLoading.booleanValue());
		super.onSaveInstanceState(outState);
	}
}
