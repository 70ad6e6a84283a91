/*
 * Runs a recharge web page inside a bottom-anchored WebView and routes every page, download and
 * result event through one handler. onCreate first checks for a network. It then reads the page
 * address from the intent data and sets BASE_URL, which init needs for its host check. init wires
 * the WebView and posts message 24. That message sets a cookie on a background thread, and codes
 * 25 and 17 then load the page. Message codes either rebuild or remove managed dialogs by id, or
 * toast an error, set the result and finish. Static fields are shared with WebSubmitInterface and
 * ApkInstallReceiver for plugin download, install and page callbacks.
 */
package com.lenovo.lsf.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.lsf.download.FileDownloader;
import com.lenovo.lsf.download.oper.NetWorkSetting;
import com.lenovo.lsf.payment.inner.RechargeSubmitInterface;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.model.PayString;
import com.lenovo.lsf.payment.util.GetMobileInfo;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.PayUtil;
import com.lenovo.lsf.payment.util.PsServerInfo;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * User recharge
 */
public class RechargeActivity extends Activity implements PayString {
	
	public static final boolean Debug = false;

	/**
	 * Serves both as the requestCode that marks a caller waiting for a result and as the result
	 * code for a failed or cancelled recharge.
	 */
	public static final int RESULT_CODE_100 = 100;

	/**
	 * Result code set when the page's server asks for HTTP authentication (message 10).
	 */
	public static final int RESULT_CODE_401 = 401;

	private static final String TAG = "PAY_SDK";

	/**
	 * Error text taken from a union pay body and shown by message 9; it is static, so it holds the
	 * last value set.
	 */
	public static String alertMessage = null;

	/**
	 * Pay server address ending in "lepay/", set in onCreate before init reads its host.
	 */
	public static String BASE_URL;
	public WebView mWebView;
	private ImageView mImageButton;

	/**
	 * Text for progress dialog 9, rewritten on every progress event; dialog 9 reads it when it is
	 * rebuilt.
	 */
	public static String mProgressMsg = "";
	String mUrl;
	Context mContext;
	/**
	 * One-shot progress text: the next progress event uses it once and then clears it.
	 */
	public String mShowTransitionMsg = null;
	View rechargeview;
	public static String saveAPKLocalPath = null;
	public static String diarysavePath = null;
	
	/**
	 * True while a page load is in progress, so the progress dialog is shown and hidden only once
	 * per load.
	 */
	boolean mInLoad;

	GetMobileInfo mGetMobileInfo;
	PaymentDialog mPaymentDialog;
	ApkDownload mApkDownload;
	FileDownloader mFileloader;
	WebClientMethod mWebClientMethod;
    volatile boolean pullLpsust = false;
    /**
     * Set when the user chooses to resume after cancelling a download, so the next pause report is
     * sent as "DWN_0041".
     */
    boolean isgoon = false;
    /**
     * Cleared when the user cancels from the download progress dialog, so the next pause message
     * (19) leaves the cancel dialog 12 on screen.
     */
    boolean isshowToast = true;
    /**
     * Handle sending the request source type
     */
    public static final String mpaytype = "recharge";
    
    /**
     * Address loaded by the finish button of the union pay dialog (8).
     */
    public static String query_url;
	/**
	 * Receives the pay body from the page bridge. It shows the result dialog 8 first. It then
	 * either reports a "uperror" body or starts PaymentUnionPay with the body.
	 */
	private Handler unionPayHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			showDialog(8);
			String body = (String)msg.obj;
			Log.i(TAG, String.format("pay body(%s)", body));
			if(body != null && !body.trim().equals("")) {
				if(body.indexOf("uperror") != -1) {
					// Skips a fixed 8 characters: the marker plus one separator. "uperror|timeout"
					// gives "timeout", wherever the marker appears in the body.
					alertMessage = body.substring("uperror".length() + 1, 
							body.length());
					mHandler.obtainMessage(9).sendToTarget();
				}else {
			        Intent intent = new Intent(RechargeActivity.this, 
			        		PaymentUnionPay.class);
			        Bundle bundle = new Bundle();
			        bundle.putString(PaymentUnionPay.UnionPayData, body);
			        intent.putExtras(bundle);
			        //must set
			        intent.setPackage(getPackageName());
			        startActivity(intent);	
			        // Hides the progress dialog (9) once the union pay screen is started.
			        mHandler.obtainMessage(2, 9, 0).sendToTarget();
				}
			} else {
				// A null or blank body is treated as a broken network.
				mHandler.obtainMessage(3, "NETWORK_BREAK").sendToTarget();				
			}
		}
	};
	
	/**
	 * Main-thread dispatcher. what picks the action, arg1 carries a dialog id, and obj carries a
	 * code or a URL.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG, "mHandler:" + msg.what);
			switch (msg.what) {
			// show dialog arg1
			case 1:
				// Removing before showing makes onCreateDialog build the dialog again, so dialog 9
				// picks up the current mProgressMsg instead of a cached copy.
				removeDialog(msg.arg1);
				showDialog(msg.arg1);
				break;
			// hide dialog arg1
			case 2:
				removeDialog(msg.arg1);
				break;
			case -1:
				Toast.makeText(RechargeActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 3:
				// Codes other than the two below are ignored.
				String errerCode = (String)msg.obj;
				if ("NETWORK_BREAK".equals(errerCode)) {					
					Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(PaymentLink.RECHARGE_NETWORK_BREAK()), 
							Toast.LENGTH_LONG).show();
				} else if ("ILLEGAL_ARGUMENT".equals(errerCode)) {
					Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(PaymentLink.RECHARGE_ILLEGAL_ARGUMENT()), 
							Toast.LENGTH_LONG).show();
					setRechargeResult(RESULT_CODE_100);
					Log.i(TAG, "ILLEGAL_ARGUMENT");
					finish();
				}
				break;
			case 9:
				Toast.makeText(RechargeActivity.this, alertMessage, Toast.LENGTH_LONG).show();
				setRechargeResult(RESULT_CODE_100);
				Log.i(TAG, "RECHARGE_FAILURE");
				finish();
				break;
			case 10:
				setRechargeResult(RESULT_CODE_401);
				Log.i(TAG, "PAY_FAILURE_401");
				finish();
				break;				
			// refresh cookie
			case 16:
				Log.i(TAG, "fresh cookie");
			
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A null handler means no follow-up message, so only the cookie is
						// refreshed and nothing is reloaded.
						mWebClientMethod.setCookie(null, 0, null,mGetMobileInfo);
					}
				}).start();
				
				break;
			// load the recharge url
			case 17:
				Log.i(TAG, "set cookie url:" + PayUtil.parseLpsustInLog((String)msg.obj));
				if (mWebView != null) {
					// Only checks that some network exists, not that it is connected; otherwise
					// the activity closes.
					ConnectivityManager connectivityManager = (ConnectivityManager)RechargeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
					if (activeNetInfo != null) {
						mWebView.loadUrl((String)msg.obj);
					} else {
						Toast.makeText(RechargeActivity.this, RechargeActivity.this.getString(PaymentLink.NETWORK_BREAK()), Toast.LENGTH_SHORT).show();	
						finish();
					}
				}
				break;  
			// download finished
			case 18:
				
				// Closes both the download progress dialog (11) and the cancel dialog (12), then
				// queues install (20).
				mHandler.obtainMessage(2, 11, 0).sendToTarget();
				mHandler.obtainMessage(2, 12, 0).sendToTarget();
				Toast.makeText(RechargeActivity.this, PaymentLink.DLD_FINISH(), Toast.LENGTH_SHORT).show();
				mHandler.obtainMessage(20).sendToTarget();
				
				break;
			// download paused or failed
			case 19:
				
				// After a user cancel, isshowToast is false, so dialog 12 stays open for the
				// user's choice and the flag is reset for the next download.
				if(isshowToast){
					mHandler.obtainMessage(2, 12, 0).sendToTarget();
					
				} else {
					isshowToast = true;
				}
				
				mHandler.obtainMessage(2, 11, 0).sendToTarget();
				
				Log.i("Payment is goon==", "Payment is goon===========" + isgoon);
				
				if (msg.obj != null) {
					String msgStr = (String) msg.obj;
					
					if(msgStr.equals("DWN_001")){
						
						NetWorkSetting mNetWorkSetting = new NetWorkSetting(RechargeActivity.this);
						mNetWorkSetting.showNetworkSetting();
						
					} else {
						if(msgStr.equals("DWN_006")){
							
							NetWorkSetting mNetWorkSetting = new NetWorkSetting(RechargeActivity.this);
							mNetWorkSetting.gotoApplicationManager();
							
						} else {
							
							// A resumed download reports its pause under "DWN_0041" once; the flag
							// is then cleared.
							if (isgoon) {
								msg.obj = "DWN_0041";
								mApkDownload.DownloadPauseMsg(msg.obj, WebSubmitInterface.mCallbackMethod, WebSubmitInterface.mNeedUpdate, mWebView);
								isgoon = false;
								Log.i("Payment is goon==", "Payment is goon===========" + isgoon);
							} else {
								mApkDownload.DownloadPauseMsg(msg.obj, WebSubmitInterface.mCallbackMethod, WebSubmitInterface.mNeedUpdate, mWebView);
							}
						}
					}
				}
				break;
			// install the downloaded apk
			case 20:
				Log.i(TAG, saveAPKLocalPath);
				// Installs from the static paths saveAPKLocalPath and diarysavePath, which must be
				// set before message 18 arrives.
				mApkDownload.installApk(saveAPKLocalPath, "recharge", diarysavePath);
				break;		
			case 21:
				
				if (WebSubmitInterface.mCallbackMethod != null) {
					// Tells the page's registered callback that the plugin is ready by calling it
					// with 'Y'.
					mWebView.loadUrl("javascript:" + WebSubmitInterface.mCallbackMethod + "('Y')");
				} else {
					Log.i(TAG, "mCallbackMethod===============IS NULL");
				}
				break;
				
			case 22:
				
				Log.i(TAG, "========onResume install url");
				
				// Posted from onResume after an install of this pay type; unlike 21 it does not
				// check the callback name first.
				mWebView.loadUrl("javascript:" +
						WebSubmitInterface.mCallbackMethod
						+ "('Y')");
				
				Log.i(TAG, "========onResume install url");
				
				break;
				
			// set the cookie, then load the recharge url
			case 24:
				
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        // Passes the handler and code 25, so message 25 loads mUrl only after the
                        // cookie step has run on this thread.
                        mWebClientMethod.setCookie(mHandler, 25, null, mGetMobileInfo);
                    }
                }).start();	
                
                break;
                
            case 25:
            	
            	mHandler.obtainMessage(17, mUrl).sendToTarget(); 
            	
            	break;

			default:
				break;
			}
		}
	};

	/**
	 * Looks up the views and configures the WebView clients. It may add the "payment" bridge,
	 * decodes mUrl, and queues the cookie-then-load sequence.
	 */
	private void init() {
		mImageButton = (ImageView) findViewById(PaymentLink.cancle_image());
		
		mProgressMsg = getString(PaymentLink.dlg_progress_default());
		
		mWebView = (WebView) findViewById(PaymentLink.webview());
		
        // The cookie sync manager is created before any cookie is set by messages 16 or 24.
        CookieSyncManager.createInstance(mWebView.getContext());
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.getSettings().setSupportZoom(true);
		mWebView.setWebViewClient(new WebViewClient() {
					
					public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
					Log.d(TAG, "receive server reponse 401 !!!");
					Log.i(TAG, "401:" + PayUtil.parseLpsustInLog(mWebView.getUrl()));
					
					mHandler.obtainMessage(10).sendToTarget();
					}

					@Override
					public void onFormResubmission(WebView view,
							Message dontResend, Message resend) {
						// Always resends POST data when a page is reloaded, without asking the
						// user.
						resend.sendToTarget();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Keeps every link inside this WebView. It returns true in both branches,
						// so no URL is handed to another app.
						Log.i(TAG, "shouldOverrideUrlLoading---url:" + PayUtil.parseLpsustInLog(url));
						ConnectivityManager connectivityManager = (ConnectivityManager)RechargeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
						if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
							mWebView.loadUrl(url);
							return true;
						} else {							
							Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(PaymentLink.RECHARGE_NETWORK_BREAK()), 
									Toast.LENGTH_LONG).show();
							view.stopLoading();
							return true;
						}
					}

					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						ConnectivityManager connectivityManager = (ConnectivityManager)RechargeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
						if (activeNetInfo != null) {
							Log.i(TAG, activeNetInfo.toString());
						} else {
							Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(PaymentLink.RECHARGE_NETWORK_BREAK()), 
									Toast.LENGTH_LONG).show();
							Log.i(TAG, "NetWorkInfo is null");
							view.stopLoading();
						}						
						Log.i(TAG, "WebView.onReceivedError()");
					}

					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						// Any certificate error cancels the load, so such a page never shows.
						handler.cancel();
					}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String jsonData, final JsResult result) {
				// The page's confirm() text is parsed as JSON and handled by PayUtil.confirm. Text
				// that is not JSON is shown in a plain alert and confirmed at once, so the page's
				// confirm() returns.
				Log.i(TAG, "onJsConfirm !!!");
				Log.i(TAG, "jsonData = " + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					PayUtil.confirm(RechargeActivity.this, result, jsonObject);
				} catch (Exception e) {
					new AlertDialog.Builder(RechargeActivity.this)
						.setMessage(jsonData)
						.show();
					result.confirm();
				}

				return true;
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A pending transition message is used for this single progress event only.
				if(mShowTransitionMsg != null) {
					mProgressMsg = mShowTransitionMsg;
					mShowTransitionMsg = null;
				}else
					mProgressMsg = getString(PaymentLink.dlg_progress_default());
				if (newProgress == 100) {
					Log.i(TAG, "finish load url:" + PayUtil.parseLpsustInLog(view.getOriginalUrl()));
					if (mInLoad) {
						hideProgress();
						mInLoad = false;
					}
				}else {
					ConnectivityManager connectivityManager = (ConnectivityManager)RechargeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
					// Any progress below 100 while disconnected stops the load with a toast, but
					// the progress dialog still opens below.
					if (activeNetInfo == null || activeNetInfo.getState() != NetworkInfo.State.CONNECTED) {
						Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(PaymentLink.RECHARGE_NETWORK_BREAK()), 
								Toast.LENGTH_LONG).show();
						view.stopLoading();
					} 
					
					if (!mInLoad) {
						showProgress();
						mInLoad = true;
					}
				}
			}
		});

		// The close image cancels the recharge, setting result 100 for callers that asked for one.
		mImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setRechargeResult(RESULT_CODE_100);				
				finish();
			}
		});
		// only a page on the pay server's host (BASE_URL) gets the payment bridge
		String payHost = Uri.parse(BASE_URL).getHost();
		// Hosts are compared without regard to case, and before mUrl is URL-decoded. A null host
		// on either side means no bridge.
		if (payHost != null && mUrl != null && payHost.equalsIgnoreCase(Uri.parse(mUrl).getHost())) {
			mWebView.addJavascriptInterface(new RechargeSubmitInterface(mHandler, RechargeActivity.this, 
					mWebView, unionPayHandler), "payment");
		}
        try { 
        	// Decodes percent escapes and '+' as UTF-8, so "a%3Db+c" becomes "a=b c".
        	mUrl = URLDecoder.decode(mUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
		
		// Handled after onCreate returns, so mWebClientMethod and mGetMobileInfo, created after
		// init, already exist.
		mHandler.obtainMessage(24, mUrl).sendToTarget(); 
	}
	
	/**
	 * Set recharge results
	 * @param res the request source type is Activity.startActivityForResult 
	 * 100, otherwise it is Activity.startActvity
	 */
	final void setRechargeResult(int res) {
		// Sets a result only when the intent extras hold requestCode 100; with no extras, or any
		// other code, nothing is set.
		if(getIntent().getExtras() != null && 
				RESULT_CODE_100 == getIntent().getExtras().getInt("requestCode")) {
			Log.i(TAG, "set recharge result 100");
			setResult(res);
		}
	}

	/**
	 * Builds a full-screen layout in code: a close image (id 1) at the top right, and a WebView
	 * (id 2) below it. The WebView has margins of 11, 9, 12 and 10 pixels for left, top, right and
	 * bottom.
	 */
	View createRelativeLayout() {
		RelativeLayout mainLayout = new RelativeLayout(this);

		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		ImageView cancel = new ImageView(this);
		cancel.setId(1);

		RelativeLayout.LayoutParams cancelLytPrms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		cancelLytPrms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cancelLytPrms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		cancel.setImageResource(PaymentLink.lepay_close());
		mainLayout.addView(cancel, cancelLytPrms);

		WebView webView = new WebView(this);
		webView.setId(2);

		RelativeLayout.LayoutParams webViewPrms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		webViewPrms.setMargins(11, 9, 12, 10);
		webViewPrms.addRule(RelativeLayout.BELOW, 1);

		mainLayout.addView(webView, webViewPrms);

		return mainLayout;

	}

	protected void hideProgress() {
		this.setProgressBarIndeterminateVisibility(false);
		// Removes the progress dialog 9 through the handler, on the main thread.
		mHandler.obtainMessage(2, 9, 0).sendToTarget();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Without any network the activity toasts and finishes, skipping all setup below.
		ConnectivityManager connectivityManager = (ConnectivityManager)RechargeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {  //未连接网络时显示toast并finish RechargeActivity			
			Log.i(TAG, "network is null");	
			Toast.makeText(this, this.getString(PaymentLink.RECHARGE_NETWORK_BREAK()), Toast.LENGTH_SHORT).show();
			finish();
		} else {
		
			requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题栏
			Display disp = getWindowManager().getDefaultDisplay();
	        WindowManager.LayoutParams p = getWindow().getAttributes();
	        // Size is a fraction of the display; a 720x1280 display gives 716 by 1126 after
	        // truncation.
	        p.width = (int) (disp.getWidth() * 0.995);
	        p.height = (int) (disp.getHeight() * 0.88);
	        p.gravity = Gravity.BOTTOM;
			
			// The page address arrives as the intent's data URI.
			mUrl = getIntent().getDataString();
			Log.i(TAG, "mUrl:::" + PayUtil.parseLpsustInLog(mUrl));
			
			setContentView(PaymentLink.recharge());
			
			// Must be set before init, which compares BASE_URL's host with mUrl's.
			BASE_URL = PsServerInfo.queryServerUrl(this, "pay") + "lepay/";

			init();
			
			mPaymentDialog = new PaymentDialog(this);
			mApkDownload = new ApkDownload(this, mpaytype);
			mFileloader = new FileDownloader(this);
			// mWebClientMethod handles the cookie setting that messages 16 and 24 run on
			// background threads.
			mWebClientMethod = new WebClientMethod(this,mHandler, mpaytype);
			
			// The dialogs read strings through mContext, so it is set here before any dialog can
			// be created.
			mContext = this;		
			mGetMobileInfo = new GetMobileInfo(this);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;  
		
		switch (id) {
		
		// union pay recharge result
		case 8:
			 dialog = new AlertDialog.Builder(RechargeActivity.this)
					.setTitle(PaymentLink.UNION_PAY_TITLE())
					.setMessage(PaymentLink.UNION_RECHARGE_BODY())
					.setPositiveButton(PaymentLink.UNION_RECHARGE_FINISH(), new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ConnectivityManager connectivityManager = 
								(ConnectivityManager)RechargeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
							// Loads the result query only when connected. The transition text
							// makes the next progress dialog show the recharge-result message.
							if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
								mShowTransitionMsg = getString(PaymentLink.dlg_progress_recharge_result());
								removeDialog(8);
								mWebView.loadUrl(query_url);
							} else {
								Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().
										getString(PaymentLink.NETWORK_BREAK_FAILURE()), Toast.LENGTH_LONG).show();
							}
						}
					}).setNeutralButton(PaymentLink.UNION_RECHARGE_CANCEL(), new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(8);
							// Opens the union pay page under BASE_URL in whatever app handles
							// ACTION_VIEW.
							Intent urlIntent = new Intent( 
	   	                    Intent.ACTION_VIEW,      
	   	                    Uri.parse(BASE_URL + "static/page/unionpay.html") ); 
			                startActivity(urlIntent);			
						}
					}).create();
			break;
			
		// progress
		case 9:
			dialog = mPaymentDialog.createDialog(mProgressMsg);
			break;
		
		// plugin needs to be downloaded
		case 10:
			
			String showMsg = null;
			// Prefers the server-supplied update text, and falls back to the built-in download
			// prompt.
			if (WebSubmitInterface.mUpdateMsg != null) {
				showMsg = WebSubmitInterface.mUpdateMsg;	
			}  else {
				showMsg = mContext.getString(PaymentLink.downloadplugin());					
			}

			dialog = mPaymentDialog.createDialog(
					showMsg,
					mContext.getString(PaymentLink.download_ok()),
					mContext.getString(PaymentLink.download_cancel()),
					new PaymentDialogCallback() {
							@Override
							public void onReturnDialog(String name, boolean methodback) {		
								if (methodback) {
									// Both choices close dialog 10; only the positive one starts
									// the download thread.
									mHandler.obtainMessage(2, 10, 0).sendToTarget();
									mApkDownload.createDownThread(mHandler);
								} else {
									mHandler.obtainMessage(2, 10, 0).sendToTarget();
								}
							}
					}
			);
			break;
		
		// download progress
		case 11:
			dialog = mPaymentDialog.createDownloadProgressDialog(
					mContext.getString(PaymentLink.download_progress()),
					new PaymentDialogCallback() {
						@Override
						public void onReturnDialog(String name, boolean methodback) {
							if(methodback){
								// Cancelling stops the download and opens dialog 12; isshowToast
								// keeps the following pause message from closing that dialog.
								isshowToast = false;
								mFileloader.stopDownloadTask();
								mHandler.obtainMessage(1, 12, 0).sendToTarget();
							} 
						}
					},
					true
			);
			break;

		// download cancelled, ask whether to continue
		case 12: 
			
			dialog = mPaymentDialog.createDialog(
					mContext.getString(PaymentLink.downloadplugin_cancel()), 
					mContext.getString(PaymentLink.download_ok()), 
					mContext.getString(PaymentLink.downloadplugincancel_cancel()),
					new PaymentDialogCallback() {
						@Override
						public void onReturnDialog(String name, boolean methodback) {
							// The positive choice just closes both dialogs. The other marks the
							// download as resumed and starts the download thread again.
							if(methodback){
								mHandler.obtainMessage(2, 12, 0).sendToTarget();
								mHandler.obtainMessage(2, 11, 0).sendToTarget();
							} else {
								mHandler.obtainMessage(2, 12, 0).sendToTarget();
								mHandler.obtainMessage(2, 11, 0).sendToTarget();
								
								isgoon = true;
					
								mApkDownload.createDownThread(mHandler);
							}
						
						}
					}
			);
			
			break;
			
		// plugin needs to be updated
		case 13:
			
			// Both branches behave the same and differ only in the message text. Declining calls
			// the page callback with 'N'.
			if (WebSubmitInterface.mUpdateMsg != null) {
				
				dialog = mPaymentDialog.createDialog(
						WebSubmitInterface.mUpdateMsg,
						mContext.getString(PaymentLink.download_goonok()),
						mContext.getString(PaymentLink.download_gooncancel()),
						new PaymentDialogCallback() {
						@Override
						public void onReturnDialog(String name, boolean methodback) {
							if (methodback) {	
								mHandler.obtainMessage(2, 13, 0).sendToTarget();
								mApkDownload.createDownThread(mHandler);
					
							} else {
								mHandler.obtainMessage(2, 13, 0).sendToTarget();
								mWebView.loadUrl("javascript:" +
										WebSubmitInterface.mCallbackMethod
										+ "('N')");
							}
						}
					}
				);
				
			} else {
				dialog = mPaymentDialog.createDialog(
						mContext.getString(PaymentLink.downloadplugin_up()),
						mContext.getString(PaymentLink.download_goonok()),
						mContext.getString(PaymentLink.download_gooncancel()),
						new PaymentDialogCallback() {
						@Override
						public void onReturnDialog(String name, boolean methodback) {
							if (methodback) {	
								mHandler.obtainMessage(2, 13, 0).sendToTarget();
								mApkDownload.createDownThread(mHandler);
					
							} else {
								mHandler.obtainMessage(2, 13, 0).sendToTarget();
								mWebView.loadUrl("javascript:" +
										WebSubmitInterface.mCallbackMethod
										+ "('N')");
							}
						}
					}
				);
			}
			
		
			break;
	
		default:
			// Ids without a case fall back to the Activity default.
			dialog = super.onCreateDialog(id);
			break;
		}
		 
		return dialog;
	}

	
	@Override
	protected void onDestroy() {
        Log.i(TAG, "Recharge activity onDestroy !!!");
		if (mWebView != null) {
			// Any load in progress is stopped before the WebView is destroyed, and the field is
			// cleared so later handler messages skip it.
			stopLoading();
			mWebView.destroy();
			mWebView = null;
		}
        
		removeDialog(8);
		if (mFileloader != null) {
			mFileloader.stopDownloadTask();
		}
		// Tells PaymentService the recharge screen has ended.
		PaymentService.onRechargeFinish();
		super.onDestroy();
	}
	
    @Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Check if the key event was the Back button and if there's history 
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) { 
			mWebView.goBack(); 
			return true; 
		} 
		// If it wasn't the Back key or there's no web page history, bubble up to the default 
		// system behavior (probably exit the activity) 
		return super.onKeyDown(keyCode, event); 
	}
    
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new ApkDownload is created on every resume, replacing the one made in onCreate.
		mApkDownload = new ApkDownload(this, mpaytype);
		
		
		WebView.enablePlatformNotifications();
		
		Log.i(TAG, "onResume");
		
		Log.i(TAG, "ISINSTALLNEWAPK==>" + ApkInstallReceiver.isISINSTALLNEWAPK());
		
		if (ApkInstallReceiver.isISINSTALLNEWAPK() == true) {
			
			// The install flag is consumed only when the broadcast was for the "recharge" type, so
			// installs for other flows are left alone.
			if (mpaytype.equals(ApkInstallReceiver.broadtype)) {
				
				ApkInstallReceiver.ISINSTALLNEWAPK = false;
			
				Log.i(TAG, "LOAD TO OTHRE==================");
				
				mHandler.obtainMessage(2, 12, 0).sendToTarget();
				mHandler.obtainMessage(22).sendToTarget();
				
			}
	
		}

		Log.i(TAG, "onResume");
		
		// The cookie is refreshed on every resume, without reloading the page.
		mHandler.obtainMessage(16).sendToTarget();
	}
	
	/**
	 * Shows progress dialog 9 through the handler's remove-then-show path, so it uses the current
	 * mProgressMsg.
	 */
	protected void showProgress() {
		this.setProgressBarIndeterminateVisibility(true);
		mHandler.obtainMessage(1, 9, 0).sendToTarget();
	}
	
	protected void stopLoading() {
		// Only stops the WebView while a load is tracked as in progress.
		if (mInLoad) {
			mInLoad = false;
			mWebView.stopLoading();
		}
	}
	
}
