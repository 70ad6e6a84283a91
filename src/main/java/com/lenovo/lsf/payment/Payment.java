/*
 * Hosts a WebView payment flow: it reads the "pay" query string from the launching intent, builds
 * a gateway or billing URL from the server address, sets cookies on a worker thread and then POSTs
 * that URL's query part into the WebView. Work from worker threads, JavaScript and dialogs comes
 * back through mHandler, whose integer codes show or remove dialogs, load or post URLs, report a
 * result string to PaymentService and finish the activity. Password payments go through
 * WebClientMethod.executeHttpMethod, and MyParser turns each reply into a status that maps to a
 * toast and a RESULT string. The same activity drives a plugin download and install through
 * ApkDownload and dialogs 10 to 13, and sends union-pay bodies to PaymentUnionPay. Static fields
 * such as BASE_URL, alertMessage and the WebSubmitInterface callback settings carry state between
 * these steps.
 */
package com.lenovo.lsf.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.download.FileDownloader;
import com.lenovo.lsf.download.oper.NetWorkSetting;
import com.lenovo.lsf.payment.inner.IHttpResponse;
import com.lenovo.lsf.payment.inner.PaymentLayout;
import com.lenovo.lsf.payment.inner.PaymentSubmitInterface;
import com.lenovo.lsf.payment.inner.PaymentWebviewClient;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.model.PayString;
import com.lenovo.lsf.payment.util.GetMobileInfo;
import com.lenovo.lsf.payment.util.Helper;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.Pay;
import com.lenovo.lsf.payment.util.PayUtil;
import com.lenovo.lsf.payment.util.PsServerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpStatus;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class Payment extends Activity implements PayString {
	private static final String TAG = "PAY_SDK";
	/**
	 * Kept in step with RESULT by index: entry i is the string resource shown for RESULT[i], so
	 * "OK" at index 0 maps to ok() and "PAY_FAILED" at index 3 maps to PAY_FAILED().
	 * setResultAndReturn only searches RESULT.length entries.
	 */
	private static final int[] RESULT_ID = { PaymentLink.ok(), PaymentLink.CANCEL(), PaymentLink.NO_ACCOUNT_INFO(), PaymentLink.PAY_FAILED(), PaymentLink.NETWORK_BREAK(),
								   PaymentLink.NOT_EXIST_USER(), PaymentLink.CONNECTION_ERROR(), PaymentLink.ILLEGAL_ARGUMENT(),
								   PaymentLink.ILLEGAL_SIGN(), PaymentLink.SYSTEM_ERROR(), PaymentLink.ILLEGAL_SYSTEM(),
								   PaymentLink.NOT_EXIST_SIGN_CUSTOMER(), PaymentLink.ILLEGAL_SERVICE_TIME_OUT(),
								   PaymentLink.STATUS_CUSTOMER_HAS_SIGN(), PaymentLink.NOT_EXIST_PARTNER_TYPE_CODE(),
								   PaymentLink.NOT_EXIST_CUST_SIGN(), PaymentLink.STATUS_CUSTOMER_SIGN(),PaymentLink.TOO_MUCH_TYPE_CODE(),
								   PaymentLink.OUTUSERID_NOT_BINDING(),PaymentLink.PARTNER_PROTOCOL_INVALID(),
								   PaymentLink.CUSTOMER_PROTOCOL_INVALID(),PaymentLink.DUPLICATE_OUT_ORDER_NO(),PaymentLink.USER_BALANCE_NOT_ENOUGH(),
								   PaymentLink.EXCEED_LIMIT(),PaymentLink.NOT_EXIST_CUSTOMER(),PaymentLink.TRADE_NOT_EXIST()
	};
	public static final String PAY_FAILED = "PAY_FAILED";
	/**
	 * Result strings handed to PaymentService.onResult; index 0 means success and index 3 means
	 * failure in the methods below.
	 */
	public static final String[] RESULT = { "OK", "CANCEL", "NO_ACCOUNT_INFO", "PAY_FAILED"};
	public static final boolean Debug = false;
	private static final String ACTION_CLOSE = "close";
	/**
	 * Static and rewritten by every getBaseUrl call, so its value follows the most recent URL type
	 * that was requested.
	 */
	public static String BASE_URL = null;
	/**
	 * Text shown by the toasts in handler cases 5 and 9 and by dialog 2; senders set it just
	 * before posting those codes.
	 */
	public static String alertMessage = null;
	public static String query_flag = null;
	public static String mobileInfo = null;
	String requestType = null;
	public String url = null;
	public static String saveAPKLocalPath = null ;
	public static String diarysavePath = null;
	public static final String mpaytype = "payment";
	Context mContext;
	ApkDownload mApkDownload ;
	public String urlFilter = null;
	public String query_url = null;
	/**
	 * Set when a key goes to default handling in onKeyDown; onDestroy then reports CANCEL.
	 */
	public boolean cancelTemp = false;
	
	/**
	 * Guard that lets setResultAndReturn report and finish only once, even when several paths post
	 * code 3.
	 */
	private boolean setResult = false;
	public String resultCode = null;
	/**
	 * The "pay" extra. Whether it contains "service" chooses the gateway ("lepay/") paths over the
	 * billing paths; getUrl and the reply parsers call contains on it, so newIntent must have set
	 * it first.
	 */
	private String mQueryString = null;
	/**
	 * Milliseconds: in goBack, two back presses closer together than this finish the activity.
	 */
	protected static final long BACK_THRESHOLD = 500;

	private Map<String, String> confirmMap = null;
	public WebView mWebView;
	
	public WebClientMethod mWebClientMethod;
	GetMobileInfo mGetMobileInfo;
	FileDownloader mFileloader;
	public  volatile boolean pullLpsust;
	
	private ProgressDialog dialog = null;
	boolean reload = false;
	Intent intent ;

	PaymentDialog mPaymentDialog;
	public String progressmsg = null;
	
	 /**
	  * Selectors for getUrl; they must stay distinct because getUrl switches on them.
	  */
	 private final int URL_CHECK_SIGNED = 1;
	 private final int URL_PAY_MODE = 2;
	 private final int URL_PAY = 3;
	
	 /**
	  * True while the progress dialog is up for a page load, so onProgressChanged shows and hides
	  * it only once per load.
	  */
	 boolean mInLoad;
	 protected long mLastPress;
	
	/**
	 * Message text used when dialogs 6 and 9 are built; set again before each reload so the dialog
	 * shows the right text.
	 */
	public static String mProgressMsg = "";
	public static String unionPayRequestData = "";

	/**
	 * Set when the user resumes a download from dialog 12; the next pause report is then sent as
	 * DWN_0041 and the flag is cleared.
	 */
	boolean isgoon = false;
	/**
	 * Cleared when the user cancels from progress dialog 11, so handler case 19 leaves the
	 * just-shown dialog 12 open once and then resets the flag.
	 */
	boolean isshowToast = true;
	boolean ckback = false;
	 
	/**
	 * Created with the activity, so every case runs on the UI thread; worker threads and
	 * JavaScript callbacks post here rather than touching views directly.
	 */
	public  Handler mHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 Log.i(TAG,"mHandler:"+ msg.what);
			 switch (msg.what) {
		    	case 1:
		    		// Removing first forces onCreateDialog to build the dialog again, so it shows
		    		// the current mProgressMsg or alertMessage instead of a cached copy.
		    		removeDialog(msg.arg1);
		    		showDialog(msg.arg1);
		    		break;
		    	case 2:	
		    		removeDialog(msg.arg1);
		    		break;
		    	case 3:
		    		String resultMessage = (String) msg.obj;
		    		setResultAndReturn(resultMessage);
		    		break;
		    	case 4:
		    		String res = (String) msg.obj;
		    		// Always reports OK; msg.obj is only the toast text, for example the server's
		    		// Message for gateway payments.
		    		PaymentService.onResult(RESULT[0]);
		    		Toast.makeText(Payment.this, res, Toast.LENGTH_LONG).show();
		    		Log.i(TAG,"finish");
		    		finish();
		    		break;
		    	case 5:
		    		// msg.obj is the result string to report, while the toast shows alertMessage,
		    		// which the sender set beforehand.
		    		PaymentService.onResult((String) msg.obj);
		    		Toast.makeText(Payment.this, alertMessage, Toast.LENGTH_LONG).show();
		    		Payment.this.finish();
		    		break;
		    	case 9:
		    		PaymentService.onResult((String) msg.obj);
			
		    		Toast.makeText(Payment.this, alertMessage, Toast.LENGTH_LONG).show();
		    		Payment.this.finish();
		    		break;
		    	case 11:
		    		Payment.this.setTitle((msg.obj).toString());
		    		break;
		    	case 13:
		    		// Loads the pay-mode page directly; the account-manager request type builds
		    		// its URL from device info instead of the query string.
		    		if ("accountmanager".equals(requestType)) {
		    			BASE_URL = getBaseUrl("URL_PAY_MODE");
		    			String mobileinfo = mGetMobileInfo.getMobileInfo();
		    			// getMobileInfo returns "-1" when no account info is available; the
		    			// activity then fails with NO_ACCOUNT_INFO and loads nothing.
		    			if (mobileinfo.equals("-1")) {
		    				alertMessage = getResources().getString(PaymentLink.NO_ACCOUNT_INFO());
		    				mHandler.obtainMessage(5, PAY_FAILED).sendToTarget();
		    				break;
		    			}
		    			Log.i(TAG,"AccountManager:" + BASE_URL + "/accountmanager?" + mobileinfo);
		    			if (mWebView != null) {
		    				mWebView.loadUrl(BASE_URL + "/accountmanager?" + mobileinfo);
		    				url = BASE_URL + "/accountmanager?" + mobileinfo;
		    			}
		    		} else {
		    			Log.d(TAG,"preLoad2");
		    			String nextUrl = getUrl(URL_PAY_MODE);
		    			Log.i(TAG,"first come load path:" + PayUtil.parseLpsustInLog(nextUrl));
		    			if (mWebView != null) {
		    				mWebView.loadUrl(nextUrl);
		    			}
		    			url = nextUrl;
		    		}
		    		break;
		    	case 14:
		    		preLoad((Intent) msg.obj);
		    	
		    		break;
		    	case 15:
		    		// Cookie setup runs off the UI thread. setCookie gets mHandler, code 26 and
		    		// the URL; case 26 below reads an Object[] whose element 0 is the URL to post.
		    		Runnable runnable = new Runnable() {
		    			public void run() {
		    				String url = getUrl(URL_PAY_MODE);
		    				mWebClientMethod.setCookie(
		    					mHandler, 26, url
		    							, mGetMobileInfo
		    				);
		    			}
		    		};
		    		new Thread(runnable).start();
		    		break;
		    	case 16:
		    		Log.i(TAG,"fresh cookie============");
		    		Runnable cookieRunnable = new Runnable() {
		    			public void run() {
		    				// A null handler and code 0 refresh cookies with no follow-up message;
		    				// onResume sends code 16 for this.
		    				mWebClientMethod.setCookie(null, 0, null,mGetMobileInfo);
		    			}
		    		};
		    		new Thread(cookieRunnable).start();
		    		break;
		    	case 17:
		    		Bundle bd = (Bundle)msg.obj;
		    		if (mWebView != null) 
		    			mWebView.postUrl(bd.getString("url")
		    					, EncodingUtils.getBytes(bd.getString("postdata"), "utf-8")
		    			);
		    		break;
		    	case 18:
		    		// Download finished: closes progress dialog 11 and cancel dialog 12, then
		    		// queues code 20 to install the file.
		    		mHandler.obtainMessage(2, 11, 0).sendToTarget();
		    		mHandler.obtainMessage(2, 12, 0).sendToTarget();
		    		Toast.makeText(Payment.this, "示例安全支付服务安装文件下载完成", Toast.LENGTH_SHORT).show();
		    		mHandler.obtainMessage(20).sendToTarget();
		    		break;
		    	
		    	case 19:
		    		// After a cancel from dialog 11, dialog 12 was just shown and must stay up, so
		    		// only the flag is reset here.
		    		if(isshowToast)
		    			mHandler.obtainMessage(2, 12, 0).sendToTarget();
		    		else
		    			isshowToast = true;
		    		mHandler.obtainMessage(2, 11, 0).sendToTarget();
		    		Log.i("Payment is goon==", "Payment is goon==========="+isgoon);
		    		if((String)msg.obj != null){
		    			String re = (String)msg.obj;
		    			// DWN_001 opens network settings and DWN_006 opens the application
		    			// manager; any other code goes to the page's JavaScript callback through
		    			// DownloadPauseMsg.
		    			if(re.equals("DWN_001")){
		    				NetWorkSetting net = new NetWorkSetting(Payment.this);
		    				net.showNetworkSetting();
		    			}else if(re.equals("DWN_006")){
		    				NetWorkSetting net = new NetWorkSetting(Payment.this);
		    				net.gotoApplicationManager();
		    			}else{
		    				if(isgoon){
		    					msg.obj = "DWN_0041";
		    					mApkDownload.DownloadPauseMsg(msg.obj,WebSubmitInterface.mCallbackMethod, WebSubmitInterface.mNeedUpdate,mWebView);
		    					isgoon = false;
		    					Log.i("Payment is goon==", "Payment is goon==========="+isgoon);
		    				}else{
		    					mApkDownload.DownloadPauseMsg(msg.obj,WebSubmitInterface.mCallbackMethod, WebSubmitInterface.mNeedUpdate,mWebView);
		    				}
		    			}
		    		}
		    		break;
		    	case 20:
		    		Log.i(TAG, saveAPKLocalPath);
		    		// Installs from the static paths that the download step stored.
		    		mApkDownload.installApk(saveAPKLocalPath
		    				,mpaytype
		    				,diarysavePath
		    		);
		    		
		    		break;		
		    	case 21:
		    		
		    		// Tells the page, through its registered JavaScript callback, that the plugin
		    		// is now installed ('Y'); nothing is called when no callback was registered.
		    		if (null != WebSubmitInterface.mCallbackMethod) {
		    			mWebView.loadUrl("javascript:"+WebSubmitInterface.mCallbackMethod+"('Y')");  
		    		}else{
		    			Log.i(TAG, "mCallbackMethod===============IS NULL");
		    		}
		    		break;
		    		
		    	case 22:
		    		Log.i(TAG,"========onResume install url");
		    		mWebView.loadUrl("javascript:"+WebSubmitInterface.mCallbackMethod+"('Y')");  
		    		Log.i(TAG,"========onResume install url");
		    		break;
		    	case 101:

		        		Log.i(TAG, "download picture==============>");
		        		
		    		
		    		Log.i(TAG, "download picture==============>");
		    		break;
		    	case -1:
					Toast.makeText(Payment.this, msg.obj.toString(),
								   Toast.LENGTH_LONG).show();
			
					break;
		    	
		    	case 26:
		    		Log.i(TAG,"set cookie");
		    		// Splits at the first "?": "B/payMode.do?loginname=null&a=1" becomes URL
		    		// "B/payMode.do" and post data "loginname=null&a=1". getUrl(URL_PAY_MODE)
		    		// always writes a "?", so the split point exists.
		    		Object[] mval = (Object[]) msg.obj;
		    		if(mval[0] != null) {
		    			String ls = mval[0].toString();
		    			Log.i(TAG,"onNewIntent loadUrl=" + PayUtil.parseLpsustInLog(ls));
		    			int mark = ls.indexOf("?");
		    			String bs = ls.substring(0, mark);
		    			String ps = ls.substring(mark + 1, ls.length());
		    			Log.i(TAG,"post url:" + bs + ",postData:" + PayUtil.parseLpsustInLog(ps));
		    			
		    			if (mWebView != null) {
		    				Bundle bundle = new Bundle();
		    				bundle.putString("url", bs);
		    				bundle.putString("postdata", ps);
		    				// The POST itself runs in case 17; url keeps the full GET form for
		    				// later reference.
		    				mHandler.obtainMessage(17, bundle)
		    					.sendToTarget();
		    				url = ls;
		    			}
		    		}
	    			
	    			break;
		    	case 27:
		    		Log.i(TAG,"RETURN_RESULT_OR_RELOAD");
	        		// Sent by dialog 7's neutral button: element 0 is the HTTP code, 1 the body
	        		// and 2 the URL to reload when payment did not succeed.
	        		Object[] arrayOfObject = (Object[])msg.obj;
	        	   int rst = ((Integer)arrayOfObject[0]).intValue();
	        	   String rbd = (String)arrayOfObject[1];
	        	   String u = (String)arrayOfObject[2];
	        	   returnSuccessPayResultOrReload(rst ,rbd, u);
	        	   break;
	       	 	}
		    }
	
	};
	
	/**
	 * Writes the XML to pay.xml in the app's files directory, reads it back as a stream for
	 * PayUtil.parserXml, and deletes it. Any exception is logged and null is returned; getBytes
	 * uses the platform default charset.
	 */
	public Pay parserXml(String data) {
		Pay lps = null;
		try {
            File tmpfile = new File(getFilesDir(), "pay.xml");
            if (tmpfile.exists()) {
                tmpfile.delete();
            }
            FileOutputStream fos = new FileOutputStream(tmpfile);
            try {
                byte[] bytes = data.getBytes();
                fos.write(bytes, 0, bytes.length);
            } finally {
                fos.close();
            }
            File file = new File(getFilesDir(), "pay.xml");
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    lps = (Pay) PayUtil.parserXml(Pay.class, fis);
                } finally {
                    fis.close();
                }
                file.delete();
            }
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
		return lps;
	}
	
	
	
	/**
	 * The account-manager request loads its page at once; every other request goes through
	 * newIntent, which checks the query string and the network before posting.
	 */
	final void preLoad(Intent intent) {
		String nextUrl = null; 
		if ("accountmanager".equals(requestType)){
        	String mobileinfo = mGetMobileInfo.getMobileInfo();
        	if (mobileinfo.equals("-1")) {
        		alertMessage = this.getResources().getString(PaymentLink.NO_ACCOUNT_INFO());
        		mHandler.obtainMessage(5, PAY_FAILED).sendToTarget();
        		
        	}
        	 nextUrl = BASE_URL + "accountmanager?" + mobileinfo;	
        	 Log.i(TAG,"preLoad:" + PayUtil.parseLpsustInLog(nextUrl));
            if (mWebView != null) {
            	mWebView.loadUrl(nextUrl);
            }
            url = BASE_URL + "accountmanager?" + mobileinfo;	
        } else {
        	newIntent(intent);
        } 	
	}
    /**
     * Screens at most 320 px wide get MEDIUM default zoom; widths from 321 to 479 are left alone,
     * and 480 or more are only logged.
     */
    private void resolutionAdapter( WebView webView ) {
    	DisplayMetrics dm = new DisplayMetrics();      
    	this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
    	int width = dm.widthPixels;
    	if( width >= 480 ) {
    		Log.i(TAG,"480*800");
    	} else if(width <= 320){
    		Log.i(TAG,"320*480");
    		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    	}
    }
	
	/**
	 * A 200 reply whose Status is true finishes through code 4, with "OK" for billing or the
	 * server Message for gateway requests. Any other reply resets the progress text and reloads
	 * url, so the user can pick a payment mode again.
	 */
	final void returnSuccessPayResultOrReload(int resCode, String resBody, String url)
  	  {
  	    Log.d(TAG, String.format("pay returnPayResultOrReload(%d) body(%s)", new Object[] { Integer.valueOf(resCode), resBody }));
  	    if (resCode == 200) {
			Map<String, String> map = MyParser.Parse(resBody,
															 new MyHandler(mQueryString.contains("service"))
        	  );                                                                                                                                          
         
        	  if (map != null) { 
        		  	String status = (String)map.get("Status");
        		  	Log.i(TAG,"status: " + status);
        		  	if (MyHandler.VAL_TRUE.equalsIgnoreCase(status)) {
        		  		String message = RESULT[0];
        		  		if (mQueryString.contains("service")) {
        		  			message = (String)map.get("Message");
        		  		}
        		  		mHandler.obtainMessage(4, message).sendToTarget();
        		  		return;
        		  	}                                                                                                                                                                                                                                                                                                                                                                                   
        	  	}
  	    }
  	    mProgressMsg = getString(PaymentLink.dlg_progress_default());
  	    mWebView.loadUrl(url);
  	  }
	


     /**
      * Runs at most once because of setResult. Example: "cancel" matches RESULT[1] without regard
      * to case, so the toast shows CANCEL(). "PAY_FAILED" formats PAY_ERROR() with the
      * PAY_FAILED() text, and "NETWORK_BREAK", which is not in RESULT, formats PAY_ERROR() with
      * the raw string.
      */
     final void setResultAndReturn(String result)
     {
    	   Log.i(TAG,"setResultAndReturn.result=" + result);
    	   if (setResult)
    	   {	
    	   		return;
    	   }
    	   setResult = true;
    	   Intent intent = getIntent();
    	   Log.i(TAG,"setResultAndReturn.intent.getAction()=" + intent.getAction());
    	   // A close intent finishes without a toast and without reporting to PaymentService.
    	   if (ACTION_CLOSE.equals(intent.getAction())) {
    		   finish();
    		   return;
    	   }
    	   
    	   int res = -1;
    	   String showResult = "";
    	   // A null or blank result skips the loop, so res stays -1 and the raw string is
    	   // formatted into PAY_ERROR().
    	   for (int i = 0; result !=null && 
    	   					    result.trim().length() > 0 && 
    						i < RESULT.length; i++) {
    		   if (result.equalsIgnoreCase(RESULT[i])) {
    			   res = RESULT_ID[i];
    			   Log.i(TAG,"index=" + i);
    			   break;
    		   }
    	   }
    	   if (res != -1) {
    		   if (res == PaymentLink.CANCEL() || res == PaymentLink.ok()) {
    			 	showResult = getString(res);
    			 	Log.i(TAG,"1-------------showResult=" + showResult);
    		   }
    		   else {
	    		   showResult = getString(PaymentLink.PAY_ERROR(), getString(res));
	    		   Log.i(TAG,"2-------------showResult=" + showResult); 
    		   }
    	   } else {
    		   showResult = getString(PaymentLink.PAY_ERROR(), result);
    	   }
    	   
    	   Log.i(TAG,"Toast.String=" + showResult);
    	   Toast.makeText(Payment.this, showResult,
	    	   Toast.LENGTH_LONG).show();
    	   // Reports the string exactly as passed in, not the matched RESULT entry.
    	   PaymentService.onResult(result);
    	   finish();
     }
     
     
     
	 /**
	  * Static so any WebView can be given the same settings. JavaScript must stay enabled for the
	  * "payment" bridge and the JSON alert and confirm handling; file access and saving form data
	  * or passwords are turned off.
	  */
	 public static void setSetting(WebSettings webSettings) {
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setUserAgentString(null);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(false);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setPluginsEnabled(true);
			webSettings.setMinimumFontSize(8);
			webSettings.setMinimumLogicalFontSize(8);
			webSettings.setDefaultFontSize(16);
			webSettings.setDefaultFixedFontSize(13);
			webSettings.setNavDump(false);
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
			webSettings.setLightTouchEnabled(false);
			webSettings.setSaveFormData(false);
			webSettings.setSavePassword(false);
			webSettings.setNeedInitialFocus(false);
			webSettings.setAllowFileAccess(false);
			webSettings.setSupportMultipleWindows(false);
			webSettings.setSupportZoom(false);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}  
	 
	 /**
	  * 
	  * @param context
	  * @param result
	  * @param jsonObject js端发送过来的消息
	  * @throws Exception
	  */
	public static void showconfirm(Context context, final JsResult result,JSONObject jsonObject) throws Exception {
		// Each key is read with getString, which throws when it is absent; the exception reaches
		// onJsConfirm, which falls back to a plain dialog.
		String title = jsonObject.getString("title");
		String message = jsonObject.getString("message");
		String button1Str = jsonObject.getString("button1");
		String button2Str = jsonObject.getString("button2");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
		.setPositiveButton(button1Str, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		})
		.setNegativeButton(button2Str, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		})
		.setMessage(message);
		// 点击“返回键”后，点击事件会被触发
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Back cancels the JavaScript confirm; returning false still lets the dialog
				// handle the key itself.
				if(keyCode == KeyEvent.KEYCODE_BACK){ 
					result.cancel();
				}
				return false;
			}
		});
		builder.show();
	}
	

	/**
	 * msg has the form "title,message": "Error,Try again" gives title "Error" and message "Try
	 * again". Without a comma the message is empty, and any text after a second comma is dropped.
	 */
	public void alert(String msg) {
		if(msg!=null){
			new AlertDialog.Builder(Payment.this).setTitle(
					msg
							.split(",")[0])
					.setPositiveButton(
							this.getResources().getString(PaymentLink.ok()),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							})
					.setMessage(
							msg.split(",").length > 1 ? msg.split(",")[1]
									: "").show();
		}
	}
	
	/**
	 * Pay-mode URLs for gateway or account-manager requests append "lepay/" to the queried pay
	 * server address; all other cases append "billing/". The static BASE_URL is overwritten as a
	 * side effect.
	 */
	public String getBaseUrl(String type) {
		 String tmp;
		if (type.equals("URL_PAY_MODE")){
	       	 if ((mQueryString != null && mQueryString.contains("service")) || "accountmanager".equals(requestType)) {
	       		 tmp = PsServerInfo.queryServerUrl(this,"pay")+"lepay/";
	       		 BASE_URL = tmp;
	       		 Log.i(TAG,"~~~~BASE_URL=" + BASE_URL);
	         } else {
	        	 tmp = PsServerInfo.queryServerUrl(this,"pay")+"billing/";
	        	 BASE_URL = tmp;
		         Log.i(TAG,"~~123BASE_URL=" + BASE_URL);
	         }
	    } else {
	     	tmp = PsServerInfo.queryServerUrl(this,"pay")+"billing/";
	     	
	    	BASE_URL = tmp;
	    	Log.i(TAG,"BASE_URL=" + BASE_URL);
				        
	    }
		return BASE_URL;
	}

	
     /**
      * Builds a prefix without a host check. For a billing query "a=1", URL_PAY_MODE gives BASE +
      * "payMode.do?loginname=null&a=1"; a gateway query adds device info, ICCID and operator
      * before loginname. URL_PAY returns only "payment?" or "pay.do?" so that pay() can append the
      * order. An unknown type gives an empty string.
      */
     public String getUrl(int urlType) {
	        StringBuilder sb = new StringBuilder();
	        switch (urlType) {
	        case URL_PAY_MODE:
	        	Log.i(TAG,"getUrl(URL_PAY_MODE)");
	        	sb.append(this.getBaseUrl("URL_PAY_MODE"));
	        	
	        	String mobileinfo = mGetMobileInfo.getMobileInfo();
	        	// The failure is queued on the handler, so the URL is still built and returned to
	        	// the caller.
	        	if (mobileinfo.equals("-1")) {
	        		alertMessage = this.getResources().getString(PaymentLink.NO_ACCOUNT_INFO());
	        		mHandler.obtainMessage(5, PAY_FAILED).sendToTarget();
	        		
	        	}
	        	if (mQueryString.contains("service")) {
	        		sb.append("mobilegateway?").append(mobileinfo)
	        			.append("&").append("d_iccid=")
	        			.append(mGetMobileInfo.getMobileInfo(1))
	        			.append("&").append("d_operator=")
	        			.append(mGetMobileInfo.getMobileInfo(2))
	        			.append("&");
	        	} else {
	        		sb.append("payMode.do?");
	        	}
	        	// loginname is always sent as the literal text "null".
	        	sb.append("loginname=").append("null");
	            sb.append("&") .append(mQueryString);
	            break;	        
	        case URL_CHECK_SIGNED:
	        	Log.i(TAG,"getUrl");
	            sb.append(this.getBaseUrl(""));
	            sb.append("queryCustomerSign.do?");
	            break;
	       
	        case URL_PAY:
	        	if (mQueryString.contains("service")) { 
	        		sb.append(this.getBaseUrl("URL_PAY_MODE"));
	        		sb.append("payment?");
	        	}else {
	        		sb.append(this.getBaseUrl(""));
	        		sb.append("pay.do?");
	        	}
	            
	            break;
	        }
	        return sb.toString();
	    }
	
	  
	
	/**
	 * When there is history, a second press within BACK_THRESHOLD finishes the activity. Otherwise
	 * the press time is recorded, and the account-manager page closes while other pages step back
	 * one entry. With no history, the activity finishes.
	 */
	public void goBack() {
		Log.d(TAG, "into goBack method");
		ckback = mWebView.canGoBack();
		if (mWebView.canGoBack()) {  
				
	            long pressTime = SystemClock.uptimeMillis();  
	            if (pressTime - mLastPress < BACK_THRESHOLD) {  
	              
	                finish();                
	            } else {  
	                mLastPress = pressTime;  
	                String url_account = mWebView.getOriginalUrl();
	                if (url_account.contains("/accountmanager?")) {
	                	finish();
	                }else {
	                	mWebView.goBack();
	                }
	            }  
		
		} else {
			Log.i(TAG,"goBack method else finish !!!");
			finish();
		}
	}
	
	/**
	 * Clears the title-bar spinner and removes the progress dialog with id 9.
	 */
	protected void hideProgress() {
		this.setProgressBarIndeterminateVisibility(false);
		mHandler.obtainMessage(2, 9, 0).sendToTarget();
	}
	
    /**
     * A close intent loads the URL carried in its data. Any other intent must carry a "pay" extra
     * (ILLEGAL_ARGUMENT otherwise) and an active connection (NETWORK_BREAK otherwise) before code
     * 15 starts the cookie-then-post sequence.
     */
    protected void newIntent(Intent intent) {
    	super.onNewIntent(intent);
       	if (ACTION_CLOSE.equals(intent.getAction())) {
       		String surl = intent.getDataString();
       		Log.i(TAG,"loadrl=" + PayUtil.parseLpsustInLog(surl));
       		
       		if (mWebView != null) {
       			mWebView.loadUrl(surl);
       		}
       		
        	url = surl;
       	} else {
       		mQueryString = intent.getStringExtra("pay");
        
	   		   if (mQueryString == null) {
	   			   mHandler.obtainMessage(3, "ILLEGAL_ARGUMENT").sendToTarget();
	   			   return;
	   		   }
	   		   ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			   NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
			   if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
				   mHandler.obtainMessage(15).sendToTarget();
			   } else {
				   mHandler.obtainMessage(3, "NETWORK_BREAK").sendToTarget();
			   }			   
		   }
    }
    
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Result code 100 asks the page to refresh its balance; 401 is treated as missing account
		// info and fails with PAY_FAILED.
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG,"onActivityResult");
		if (resultCode == 100)
		{// refresh the balance shown in the page
			mWebView.loadUrl("javascript:flush_banlance()"); 
		}else if(resultCode == 401){
			alertMessage = this.getResources().getString(PaymentLink.NO_ACCOUNT_INFO());
        	mHandler.obtainMessage(5, PAY_FAILED).sendToTarget();
		}else {
			Log.i(TAG,"resultCode = " + resultCode);
		}
	}
	
	@Override
	public void onContentChanged() {
		Log.i(TAG,"onContentChanged");
		setTitle(PaymentLink.payment_app_name());
		super.onContentChanged();
	}

	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every helper and client is created before message 14 is handled; sendMessage queues it,
		// so preLoad runs only after onCreate returns. Without a BASE_URL extra nothing is loaded.
		Log.i(TAG, "Payment CLASS@Test onCreate!"+this);
		Log.i(TAG, "SDK_INT"+Build.VERSION.SDK_INT);
		Log.i(TAG, "RELEASE"+Build.VERSION.RELEASE);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		PaymentLayout playout = new PaymentLayout(this);
		setContentView(playout);
		
		cancelTemp = false;	
		mContext = this;
		
		mWebView = playout.mWebView; 
			
		resolutionAdapter(mWebView); 
		mPaymentDialog = new PaymentDialog(Payment.this);
		mApkDownload = new ApkDownload(Payment.this, mpaytype);
		Log.i(TAG, "theme:" + getTheme());
				
		// The cookie sync manager must exist before cookies are written by
		// WebClientMethod.setCookie.
		CookieSyncManager.createInstance(this.mWebView.getContext());
		mWebView.setWebViewClient(new PaymentWebviewClient(this));	
		
		mWebView.setWebChromeClient(mWebChromeClient);
		
		// Exposes PaymentSubmitInterface to page scripts as "payment", giving it both handlers so
		// page actions reach this activity on the UI thread.
		mWebView.addJavascriptInterface(new PaymentSubmitInterface(mHandler, this, mWebView,unionPayHandler), "payment"); 
			 
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);	
		mProgressMsg = getString(PaymentLink.dlg_progress_default());
		setSetting(mWebView.getSettings());
	
		mWebClientMethod = new WebClientMethod(this,mHandler,mpaytype);
		mGetMobileInfo = new GetMobileInfo(this);
		mFileloader = new FileDownloader(this);
	    
	    intent = getIntent(); //获取已有的intent对象  
	    BASE_URL = intent.getStringExtra("BASE_URL");
	    if(BASE_URL==null)
	    	Log.i(TAG, "BASE_URL is finish");
	    else{
	    	Log.i(TAG, "BASE_URL========>"+BASE_URL);
	    	// The same "pay" extra later becomes mQueryString. Here mQueryString is still null, so
	    	// getBaseUrl chooses only by whether requestType is "accountmanager".
	    	requestType = intent.getStringExtra("pay");
	    	Log.i(TAG, "requestType===============>"+requestType);
	    	BASE_URL = this.getBaseUrl("URL_PAY_MODE");
	    	Message mesg = new Message();
			mesg.what = 14;
			mesg.obj = intent;
			mHandler.sendMessage(mesg);
	    }
        
	}

	/**
	 * Shows the spinner and dialog 9, which holds the current mProgressMsg.
	 */
	protected void showProgress() {
		this.setProgressBarIndeterminateVisibility(true);
		mHandler.obtainMessage(1, 9, 0).sendToTarget();
	}

	/**
	 * Stops the WebView only when onProgressChanged has marked a load as running.
	 */
	protected  void stopLoading() {
		if (mInLoad) {
			mInLoad = false;
			mWebView.stopLoading();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) { 
		
		// Ids used here: 2 error alert, 6 spinner, 7 union-pay follow-up, 9 progress, 10 and 13
		// plugin prompts, 11 download progress, 12 download-cancel prompt, and 23 a progress
		// dialog with a no-op callback.
		switch (id) {
		case 7:
			Dialog d = new  AlertDialog.Builder(Payment.this).setTitle(PaymentLink.UNION_PAY_TITLE()).setMessage(
						PaymentLink.UNION_PAY_BODY()).setPositiveButton(
						PaymentLink.UNION_PAY_FINISH(), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// "Finished" queries query_url and handles the reply like a normal
								// payment through returnPayResult.
								Log.i(TAG, "1------setPositiveButton"+query_url);
								mWebClientMethod.executeHttpMethod(Payment.this, query_url, 2, null,getString(PaymentLink.dlg_progress_pay_result())
										, new IHttpResponse() {
											@Override
											public void onResult(int resCode, final String resBody) {
												returnPayResult(resCode, resBody);
											}
											
											@Override
											public void onError(final String errMsg) {
												Log.i(TAG, "payUnion NETWORK_BREAK");
												mHandler.obtainMessage(3, "NETWORK_BREAK").sendToTarget();
											}
										},true
								);
								
							}
							
						}).setNeutralButton(
						PaymentLink.UNION_PAY_CANCEL(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Log.i(TAG, "1------setNeutralButton"+query_url);
								
								// "Cancel" queries query_url as well, then handler code 27 either
								// finishes on success or reloads the pay-mode page.
								mWebClientMethod.executeHttpMethod(Payment.this, query_url, 2, null,getString(PaymentLink.dlg_progress_pay_choose())
										, new IHttpResponse() {
											
											public void onResult(int resCode, String resBody) {
												mHandler.obtainMessage(27, new Object[] { Integer.valueOf(resCode), resBody , getUrl(URL_PAY_MODE)}).sendToTarget();
											}
											
											public void onError(final String errMsg) {
												Log.i(TAG, "payUnion NETWORK_BREAK");
												mHandler.obtainMessage(3, "NETWORK_BREAK").sendToTarget();
											}
										},true
								);
								
								
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
				    			// With no arg1, code 2 calls removeDialog(0).
				    			mHandler.obtainMessage(2
				    				).sendToTarget();				
						}
					
					}).create();			
			return d;
		case 6:
			// Not cancelable, so the user cannot dismiss it while a request is running.
			this.dialog = new ProgressDialog(this);
			this.dialog.setMessage(mProgressMsg);
			this.dialog.setCancelable(false);
			this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			return this.dialog;
		case 9:
			return mPaymentDialog.createDialog(mProgressMsg);
			case 2:
				// Shown when the password is empty or the server reports an unknown user or a
				// gateway error from 800 to 899; alertMessage falls back to the default user-info
				// text.
				return	new AlertDialog.Builder(this)
							.setPositiveButton(PaymentLink.ok(),
											   new DialogInterface.OnClickListener() {
			        	
				    	@Override
						public void onClick(DialogInterface dialog,
							int which) {
						}
			       		})
			            .setMessage((alertMessage == null)
			                		? getString(PaymentLink.dlg_error_userinfo()) : alertMessage
			            )
			            .create();
			
			
		case 10:
			String showmsg;
			// A custom update message set on WebSubmitInterface takes priority over the default
			// plugin text.
			showmsg = (WebSubmitInterface.mUpdateMsg != null) ? WebSubmitInterface.mUpdateMsg : mContext.getString(PaymentLink.downloadplugin());
			return  mPaymentDialog.createDialog(showmsg
							,mContext.getString(PaymentLink.download_ok())
							,mContext.getString(PaymentLink.download_cancel()), new PaymentDialogCallback() {
								public void onReturnDialog(String msg, boolean tage) {
									// Either choice closes the prompt; only confirming starts the
									// download thread, which reports back through mHandler codes
									// 18 and 19.
									if(tage){
										mHandler.obtainMessage(2
												,10, 0).sendToTarget();
										mApkDownload.createDownThread(mHandler);
									}else{
										mHandler.obtainMessage(2
												,10, 0).sendToTarget();
									}
								}
							}
				);
			
		case 11:
			return mPaymentDialog.createDownloadProgressDialog(mContext.getString(PaymentLink.download_progress()),new PaymentDialogCallback() {
				
			
					@Override
					public void onReturnDialog(String msg, boolean istage) {
						if(istage){
							
							// Cancelling stops the download and opens dialog 12; the flag makes
							// the resulting case 19 keep dialog 12 open.
							isshowToast = false;
							mFileloader.stopDownloadTask();
							mHandler.obtainMessage(1, 12, 0).sendToTarget();
						}
					}
			}, true);
		case 12:
			return mPaymentDialog.createDialog(mContext.getString(PaymentLink.downloadplugin_cancel())
					,mContext.getString(PaymentLink.download_ok())
					,mContext.getString(PaymentLink.downloadplugincancel_cancel()), new PaymentDialogCallback() {
						
						@Override
						public void onReturnDialog(String msg, boolean tage) {
							// Confirming the cancel just closes both dialogs, since dialog 11
							// already stopped the download; declining resumes it and sets isgoon
							// so the next pause report uses DWN_0041.
							if(tage){
								mHandler.obtainMessage(2
										, 12, 0).sendToTarget();
									mHandler.obtainMessage(2
											, 11, 0).sendToTarget();
									Log.i(TAG, "停止下载接口");
							}else{
								mHandler.obtainMessage(2
										, 12, 0).sendToTarget();
								mHandler.obtainMessage(2
										, 11, 0).sendToTarget();
								isgoon = true;
								mApkDownload.createDownThread(mHandler);
							}
						}
			 });
		case 13:
			String showmsgup = null;
			showmsgup = (WebSubmitInterface.mUpdateMsg != null) ? WebSubmitInterface.mUpdateMsg : mContext.getString(PaymentLink.downloadplugin_up());
			return mPaymentDialog.createDialog(showmsgup	
						,mContext.getString(PaymentLink.download_goonok())
						,mContext.getString(PaymentLink.download_gooncancel()),new PaymentDialogCallback() {
					
					@Override
					public void onReturnDialog(String msg, boolean tage) {
						// Declining the update tells the page through its callback with 'N'.
						if(tage){
							mHandler.obtainMessage(2
									,13, 0).sendToTarget();
							mApkDownload.createDownThread(mHandler);
						}else{
							mHandler.obtainMessage(2
									,13, 0).sendToTarget();
							mWebView.loadUrl("javascript:"+WebSubmitInterface.mCallbackMethod+"('N')");   
						}
					}
				});
		case 23:
			return mPaymentDialog.createDownloadProgressDialog(this.progressmsg,new PaymentDialogCallback() {
				
					@Override
					public void onReturnDialog(String msg, boolean tage) {
					}
				}, false);		
		}
		return super.onCreateDialog(id); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 1, getString(PaymentLink.exit()));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Dialog 7 is removed and the download and WebView stopped before the view is destroyed. A
		// pending cancel is reported through code 3, which setResultAndReturn ignores if a result
		// was already sent.
		Log.i(TAG,"Payment activity onDestroy !!!");
		removeDialog(7);
		mFileloader.stopDownloadTask();
		if (mWebView != null) {
			stopLoading();
			mWebView.destroy();
			mWebView = null;
		} 
		
		if (cancelTemp) {
			mHandler.obtainMessage(3, Payment.RESULT[1]).sendToTarget();
		}	
		super.onDestroy();	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press with history steps the WebView back and consumes the key without
		// marking cancel. Back with no history, a repeated back, or any other key sets cancelTemp
		// and uses default handling.
		boolean handled = true;	
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			&& (event.getRepeatCount() == 0)) {  
	
			if (mWebView.canGoBack()) {  
				Log.i(TAG,"==================on key down====================>");
				mWebView.goBack();  
			}else {	
				cancelTemp = true;
				handled = super.onKeyDown(keyCode, event);
			    
			}  
		}else {	 
			cancelTemp = true;
			handled = super.onKeyDown(keyCode, event);
		}
	    
		return handled;
	}
    

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			finish();
			return true;
		
		default:
			return false;
		}
	}

	@Override
	protected void onPause() {
		WebView.disablePlatformNotifications();
		super.onPause();
		
	}

	/**
	 * Showing the error alert ends the payment started in pay(), so mPaying is cleared.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 2) {
			mPaying.set(false);
		}	
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG,"restart");
	}
	/**
	 * ApkDownload is rebuilt on each resume. If the install receiver reports a new APK for this
	 * pay type, the flag is cleared, dialog 12 closed and the page told 'Y'. Cookies are always
	 * refreshed through code 16.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mApkDownload = new ApkDownload(Payment.this, mpaytype);
		WebView.enablePlatformNotifications();
		Log.i(TAG,"onResume============---------------===");
		Log.i(TAG,"ApkInstallReceiver.ISINSTALLNEWAPK===============" + ApkInstallReceiver.isISINSTALLNEWAPK());
		if (ApkInstallReceiver.isISINSTALLNEWAPK()
				&& mpaytype.equals(ApkInstallReceiver.broadtype)) {
			ApkInstallReceiver.ISINSTALLNEWAPK = false;
			Log.i(TAG,"LOAD TO OTHRE==================");
			mHandler.obtainMessage(2, 12, 0).sendToTarget();
			mHandler.obtainMessage(21).sendToTarget();	
		}
		mHandler.obtainMessage(16).sendToTarget();
		
	}
	
	
	/**
	 * Synchronized so that two submissions cannot interleave. Example: a gateway query with url
	 * "x=1" posts BASE + "payment?x=1&loginpsw=" plus the URL-encoded double MD5 of pwd, so the
	 * password is never sent as typed. An empty password opens dialog 2 instead.
	 */
	public synchronized void pay(String url, String pwd) {
			ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
			if ((mNetworkInfo == null )|| (mNetworkInfo.getState() != NetworkInfo.State.CONNECTED)) {
				Log.i(TAG,"shouldOverrideUrlLoading NetWorkInfo is null");
				Toast.makeText(this, 
		    			this.getResources().getString(PaymentLink.NETWORK_BREAK_FAILURE()),
		    			Toast.LENGTH_LONG
		    	).show();
			return;
		}
		alertMessage = null;
		if (pwd == null || pwd.length() == 0) {
   			  mHandler.obtainMessage(1, 2, 0).sendToTarget();
   			  return;
   		   }
     	    mPaying.set(true);
	   		 
	        if (url == null) {
	        	
	        	mHandler.obtainMessage(3, "ILLEGAL_ARGUMENT").sendToTarget();
	        } else {
	        	StringBuilder sb = new StringBuilder();        	
	        	sb.append(getUrl(URL_PAY)).append(url);
	        	sb.append("&loginpsw=")
	        		.append(URLEncoder.encode(MD5.encodeTwice(pwd)));
	            String payUrl = sb.toString();   
	            mWebClientMethod.executeHttpMethod(this,payUrl,
	            		2,null,getString(PaymentLink.dlg_progress_pay()), new IHttpResponse() {
							@Override
							public void onResult(int resCode, final String resBody) {
								returnPayResult(resCode, resBody);
							}
							
							@Override
							public void onError(final String errMsg) {
								mHandler.obtainMessage(3, "NETWORK_BREAK").sendToTarget();
							}
						},true
	            );      
	      }
	}

	
	/**
	 * Status "T" counts as success. With status 1 the server message is shown and the result
	 * reported at once; otherwise the RESULT string is only stored in resultCode. A null parse
	 * does nothing.
	 */
	public void resultMessage(String xml,int status){
			Pay pay = parserXml(xml);
		if(pay!=null&&!pay.getStatus().equals("T")){
			if(status==1){
				Toast.makeText(Payment.this, pay.getMessage(), Toast.LENGTH_SHORT).show();
				PaymentService.onResult(RESULT[3]);
			}else{
				resultCode = RESULT[3];
			}
		}else if(pay!=null&&pay.getStatus().equals("T")){
			if(status==1){
			Toast.makeText(Payment.this, pay.getMessage(), Toast.LENGTH_SHORT).show();
			PaymentService.onResult(RESULT[0]);
			}else{
				resultCode = RESULT[0];
			}
		}
	}
	
	/**
	 * A non-200 reply ends with NETWORK_BREAK, and a 200 reply that cannot be parsed ends with
	 * PAY_FAILED. Success on billing ends with "OK" through code 3, while gateway success goes
	 * through code 4 with the server Message.
	 */
	public void returnPayResult(int resCode, String resBody) {
			Log.d(TAG, String.format("pay returnPayResult(%d) body(%s)", new Object[] { Integer.valueOf(resCode), resBody }));
    	    String errCodeStr = PAY_FAILED;
    	    if (resCode == HttpStatus.SC_OK) {
    		  Map<String, String> map = MyParser.Parse(resBody,
    											   		new MyHandler(mQueryString.contains("service")));  
    		  if (map == null) {
    			  Log.i(TAG,"map is null");
    		  } else {
	      			String status = (String)map.get("Status");
	      			Log.i(TAG,"status: " + status);
	      			if (MyHandler.VAL_TRUE.equalsIgnoreCase(status)) {
	      				errCodeStr = RESULT[0];
	      				if (mQueryString.contains("service")) {
	      					String message = (String)map.get("Message");
	      					mHandler.obtainMessage(4, message).sendToTarget();
	      					return;
	      				}      				
	      			} else {
	      				int errCode = 0;
	      				Log.i(TAG,"==========");
	      				errCodeStr = (String)map.get(MyHandler.TAG_ERROR);
	      				if( mQueryString.contains("service") ) {
	      					// Gateway errors look like "PAY-0812": split("-0") gives
	      					// ["PAY","812"], so errCode is 812, which falls in the 800 to 899
	      					// range.
	      					if (null!=errCodeStr && errCodeStr.startsWith("PAY-0")) {
	      						errCode = Integer.parseInt(errCodeStr.split("-0")[1]);
	      					}
	      				}
		
	      				// These errors keep the activity open: dialog 2 is shown so the user can
	      				// retry, with the server Message for the numbered range.
	      				if ("NOT_EXIST_USER".equals(errCodeStr) || (errCode>=800&&errCode<=899)) {
	      						if (errCode>=800&&errCode<=899) {
	      							alertMessage = (String)map.get("Message");
	      						}
	      						mHandler.obtainMessage(1, 2, 0).sendToTarget();
	      						return;
	      				}   
	      				
	      				// Other gateway errors finish with the server Message as the toast;
	      				// billing errors fall through and report the error tag through code 3.
	      				if(mQueryString.contains("service")) {
	      					Log.i(TAG,"========------------------==");
	      					alertMessage = (String)map.get("Message");
	      					mHandler.obtainMessage(5, errCodeStr).sendToTarget();
	      					return;
	      				}
	      			}
    		  }
    	  } else {
    		  Log.i(TAG,"resCode:" + resCode);
    		  errCodeStr = "NETWORK_BREAK";
    	   }
    	    mHandler.obtainMessage(3, errCodeStr).sendToTarget();      
	}
	
	//页面跳转完成消息发送到类里面
	  private final WebChromeClient mWebChromeClient = new WebChromeClient() {
	        // Activity progress runs from 0 to 10000, hence the factor of 100. The dialog is shown
	        // on the first event below 100 and hidden at 100, and is never shown while the
	        // activity is finishing.
	        public void onProgressChanged(WebView view, int progress) {
	        	Log.i(TAG, "progress:" + progress);
	        	Payment.this.setProgress(progress * 100);
	        	if (progress == 100) {
	        		Log.i(TAG, "finish load url:" + PayUtil.parseLpsustInLog(view.getOriginalUrl()));
	        		
	        		if (mInLoad) {
	        			if (!Payment.this.isFinishing()) {
	        				hideProgress();
	        			}
	        			mInLoad = false;
	        		}
	        	} else {
	        		if (!mInLoad) {
	        			if (!Payment.this.isFinishing()) {
	        				showProgress();	
	        			}
	        			mInLoad = true;
	        		}
	        	}
	        	
	            super.onProgressChanged(view, progress);
	        }
	
	        // Only JSON messages are handled by Helper.callAlert; for anything else, returning
	        // false lets the WebView show its default alert.
	        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	            try {
	            	JSONObject jsonObject = new JSONObject(message);
	            	Helper.callAlert(Payment.this, view, url, message, result, jsonObject);
	            	return true;
	            } catch(Exception e) {
	            }
	            return false;
	        }
	        
	        // A non-JSON message gets a plain dialog and the confirm is accepted at once, so the
	        // page always receives a response.
	        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
	        	Log.i(TAG, "onJsConfirm !!!");
	        	Log.i(TAG, "jsonData = "+message);
	        	try {
	        		JSONObject jsonObject = new JSONObject(message);
	        		showconfirm(Payment.this, result,jsonObject);
	        	} catch (Exception ne) {
	        		new  AlertDialog.Builder(Payment.this).setMessage(message).show();
	        		result.confirm();
	        	}
	        	return true;
	        }
	        
	        public void onReceivedTitle(WebView view, String title) {
	        	Payment.this.setTitle(title);
	            super.onReceivedTitle(view, title);
	        }
	    };
	    
	/**
	 * Set when a password payment is submitted and cleared when error dialog 2 is prepared.
	 */
	private AtomicBoolean mPaying = new AtomicBoolean();
	/**
	 * Dialog 7 is shown first so the user can confirm or cancel once back from the union-pay
	 * screen. An empty body ends with NETWORK_BREAK. A body containing "uperror" uses the text
	 * after that tag and one more character as the alert, so "uperror:Card declined" gives "Card
	 * declined". Any other body is passed to PaymentUnionPay inside this package.
	 */
	private Handler unionPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showDialog(7);			
			String body = (String) msg.obj;
			Log.i(TAG, String.format("pay body(%s)", new Object[] { body }));
			if (body == null || body.trim().equals(""))
				mHandler.obtainMessage(3,
						"NETWORK_BREAK").sendToTarget();
			else if(body.indexOf("uperror")!=-1){
					Payment.alertMessage = body.substring("uperror".length()+1, body.length());
				   mHandler.obtainMessage(5, PAY_FAILED).sendToTarget();
			}
			else {
				
				Intent it = new Intent(Payment.this,
						PaymentUnionPay.class);
				Bundle bundle = new Bundle();
				bundle.putString(PaymentUnionPay.UnionPayData, body);
				it.putExtras(bundle);
				it.setPackage(getPackageName());
				startActivity(it);
			}
		}
	};

	 

}
