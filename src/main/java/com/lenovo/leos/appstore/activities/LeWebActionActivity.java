package com.lenovo.leos.appstore.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.appstore.LocalManageContainer;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.entry.AppstorePushReceiver;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.IntentUtility;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.webjs.LeWebViewHelper;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.net.NetworkHttpRequest;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class LeWebActionActivity extends BaseActivityGroup implements View.OnClickListener{

	/**
	 * Page name reported with Tracer download and update actions; getCurPageName returns TAG
	 * instead.
	 */
	private static final String curPageName = "WebActionActivity";
	WebView webView;
	/**
	 * Target URL resolved in onCreate, possibly rewritten there to hide lpsust. Its host decides
	 * which links stay in the view and which realm getRealmId looks up.
	 */
	String uriString;
    Context mContext;
    /**
     * Extra request headers (ct, Referer, seqno) filled in onCreate and sent with each loadUrl of
     * the target page.
     */
    Map<String,String> mHeaders = new HashMap<String,String>();
    /**
     * Starts as a fixed magicplus value; onCreate replaces it with the resolved URL before it is
     * used for headers, page tracing or downloads.
     */
    String referer = "magicplus://ptn/other.do?param=activity";
	private TextView mHeaderRoad;
	private ImageButton mHeaderSearch;
	private View mHeaderManage;
	private View back;

	private View mPageLoading;
	private static final String TAG = "WebAction";

	final void syncCookie(Uri uri, String lpsust) {		
		String clientId = AmsNetworkHandler.getClientId();
		String chid = NetworkHttpRequest.getChid();
		
		if (uri != null && LeWebViewHelper.isStoreHost(mContext, uri.toString())) {
			int port = uri.getPort();
			String domain = uri.getScheme() + "://" + uri.getHost() + ":" + 
					(port == -1 ? 80 : port);
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().setCookie(domain, "lpsust=" + lpsust);
			CookieManager.getInstance().setCookie(domain, "clientid=" + clientId);
			CookieManager.getInstance().setCookie(domain, "channelid=" + chid);
			CookieSyncManager.getInstance().sync();
		}
    }
	/**
	 * Bridge registered as "lestore" only when the page's host is a store host; page script calls
	 * its public methods directly.
	 */
	class AppstoreWebInterface extends AppStoreJsInterface {
		public AppstoreWebInterface(Context context, WebView WebView) {
			super(context, WebView);
		}

        @Override
        public String getCurPageName() {
            return LeWebActionActivity.this.getCurPageName();
        }
        
        @Override
        public String getCurReferer() {
            return LeWebActionActivity.this.getReferer();
        }
        
		/**
		 * Does nothing unless both arguments are non-empty. It first records an UPDATE or DOWNLOAD
		 * trace action, then posts the real download to LeHandler.
		 */
		public void download(final String packageName, final String versionCode) {
			LogHelper.i(TAG, "download( packageName=" + packageName + ",versionCode="
					+ versionCode);
			if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(versionCode)) {
				final Context activity = LeWebActionActivity.this;
				// 打点
				try {
					AppStatusBean statusBean = DownloadHelpers.getAppStatus(activity, packageName, versionCode);
					// A null status leads to one more identical lookup. If that is still null,
					// getStatus throws, the catch logs it and only the trace is skipped; the
					// download below still runs.
					if (statusBean == null || statusBean.getStatus() == null) {
						statusBean = DownloadHelpers.getAppStatus(activity, packageName, versionCode);
					}
					// An app whose status text is "更新" is traced as UPDATE; any other status is
					// traced as DOWNLOAD.
					if (statusBean.getStatus().equals("更新"))
						Tracer.userAction("UPDATE", curPageName);
					else
						Tracer.userAction("DOWNLOAD", curPageName);
				} catch (Exception e1) {
					LogHelper.i("LeWebActionActivity", "getStatus", e1);
				}
				
				LeHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						try {
							DownloadInfo info = DownloadInfo.getInstance(packageName, versionCode);
							info.setPackageName(packageName);
							info.setVersionCode(versionCode);
							// A fixed URL is set here; the page supplies only the package name and
							// version code.
							info.setDownloadUrl("http://norequest/");
							info.setReferer(LeWebActionActivity.this.referer); // 设置上一级页面的referer
							// Off wifi, the 3G dialog receives the prepared info and nothing is
							// queued here; on wifi the download is added at once with the default
							// wifi status.
							if (!Tool.isWifi(activity)) {
								DownloadUtil.showDownOn3GDialog(activity, info, getCurPageName());
								return;
							}
                            info.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
							DownloadHelpers.addDownload(activity, info, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		}
		
		/**
		 * Hands the URL to whichever activity handles ACTION_VIEW for it, outside the WebView.
		 */
		public void downloadByUrl(String url){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			LeWebActionActivity.this.startActivity(intent);
		}
		
		public void showToast(String message) {
			final String msg = message;
			// Bridge calls arrive on a WebView thread, so the toast is posted to LeHandler to be
			// shown.
			LeHandler.getInstance().post(new Runnable() {
				public void run() {
					Toast.makeText(LeWebActionActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * Looks up the realm id for the host of the current page; returns "" when uriString is
		 * empty.
		 */
		public String getRealmId(){
			String realmId = "";
			if (!TextUtils.isEmpty(uriString)) {
				Uri uri = Uri.parse(uriString);
				realmId = (uri == null ? "" : getRealmId(uri.getHost()));
			}
			return realmId;
		}

		/**
		 * Any exception, including a null result from updateEditorRecommend, is logged and gives
		 * "".
		 */
		public String getRealmId(String realm) {
			String realmId = "";
			try {
				CategoryDataProvidor5 providor5 = new CategoryDataProvidor5();
				realmId = providor5.updateEditorRecommend(LeWebActionActivity.this.mContext, realm).getRealmid();
			} catch (Exception e) {
				LogHelper.i(TAG, "getRealmId(" + realm + ") failed", e);
			}
			return realmId;
		}

		/**
		 * Height in pixels of the default display, read from its metrics.
		 */
		public int getScreenHeight() {
			final WindowManager wm = (WindowManager) LeWebActionActivity.this.mContext.getSystemService(Context.WINDOW_SERVICE);
			Display dm = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			dm.getMetrics(metrics);
			return metrics.heightPixels;
		}
		
		@Override
		public int getScreenWidth() {
			final WindowManager wm = (WindowManager) LeWebActionActivity.this.mContext.getSystemService(Context.WINDOW_SERVICE);
			Display dm = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			dm.getMetrics(metrics);
			return metrics.widthPixels;
		}
		
		public String getPackageName() {
			return LeWebActionActivity.this.mContext.getPackageName();
		}

		public String getVersion() {
			return Tool.getAppStoreVersion(LeWebActionActivity.this.mContext);
		}

		public int getVersionCode() {
			return Tool.getAppStoreVersionCode(LeWebActionActivity.this.mContext);
		}

		public String getPhoneModel() {
			return Build.MODEL;
		}

		public String getApp5IMEI() {			
			return PsDeviceInfo.getDeviceId(LeWebActionActivity.this.mContext);
		}
		
	    /**
	     * 供网页获取用户身份信息。
	     * 
	     * @return clientid
	     */
        public String getClientId() {
		    String clientId = AmsNetworkHandler.getClientId();
		    Log.v("sam", "getClientId():clientId=" + clientId);
		    return clientId;
		}
	    
		/**
		 * Same as the two-argument form, with the realm taken from the current page's host.
		 */
		public String getLpsUst(int autoLogin) {
			return getLpsUst(getRealmId(), autoLogin);
		}

		/**
		 * Synchronous lookup. Only autoLogin == 1 means true, so 0, 2 or -1 all mean false. The
		 * log shows "***" instead of the token.
		 */
		public String getLpsUst(String realm, int autoLogin){
			LogHelper.i(TAG, "Try getLpsUst('" + realm + "', " + autoLogin + ")...");
			String st = PsAuthenServiceL.getStData(
					LeWebActionActivity.this.mContext, realm, autoLogin == 1);
			LogHelper.i(TAG, "getStData('" + realm + "', " + autoLogin + ") = " + (TextUtils.isEmpty(st) ? "" : "***"));
			return st;
		}
		
		/**
		 * Asynchronous form: the answer goes to the page function named by cbFunName. If a token
		 * is already at hand it is passed at once; otherwise the listener form of getStData runs
		 * and later passes the token, or '' on failure. With cbFunName "onSt" and token T the
		 * script is onSt('T');.
		 */
		public void getLpsUst(String realm, int autoLogin, final String cbFunName){
			LogHelper.i(TAG, "Try getLpsUst('" + realm + "', " + autoLogin + ", '" + cbFunName + "')...");
			String st = PsAuthenServiceL.getStData(
					LeWebActionActivity.this.mContext, realm, autoLogin == 1);
			if(TextUtils.isEmpty(st)) {
				LogHelper.i(TAG, "To open login dialog...");
				PsAuthenServiceL.getStData(
						LeWebActionActivity.this.mContext, 
						realm, new PsAuthenServiceL.OnAuthenListener() {
							@Override
							public void onFinished(boolean success, String result) {
								LogHelper.i(TAG, "getStData.onFinished(" + success + ", [" + (TextUtils.isEmpty(result) ? "" : "***") + "]");
								if(success)
									LeWebActionActivity.this.execJavaScript(cbFunName + "('" + result + "');");
								else
									LeWebActionActivity.this.execJavaScript(cbFunName + "('');");
							}
						}, autoLogin == 1);
			} else {
				LogHelper.i(TAG, "getLpsUst('" + realm + "') = ***");
				LeWebActionActivity.this.execJavaScript(cbFunName + "('" + st + "');");
			}
		}
		
		/**
		 * Only handLogin == 1 takes the getStDataEx route, logged as login without a dialog; any
		 * other value behaves like the three-argument form.
		 */
		public void getLpsUst(String realm, int autoLogin, final String cbFunName, int handLogin){
			LogHelper.i(TAG, "Try getLpsUst('" + realm + "', " + autoLogin + ", '" + cbFunName + "', " + handLogin + ")...");
			if(handLogin != 1) {
				getLpsUst(realm, autoLogin, cbFunName);
			} else {
				String st = PsAuthenServiceL.getStData(
						LeWebActionActivity.this.mContext, realm, autoLogin == 1);
				if(TextUtils.isEmpty(st)) {
					LogHelper.i(TAG, "Try auto login with no dialog...");
					PsAuthenServiceL.getStDataEx(
							LeWebActionActivity.this.mContext, 
							realm, new PsAuthenServiceL.OnAuthenListener() {
								@Override
								public void onFinished(boolean success, String result) {
									LogHelper.i(TAG, "getStDataEx.onFinished(" + success + ", [" + (TextUtils.isEmpty(result) ? "" : "***") + "]");
									if(success)
										LeWebActionActivity.this.execJavaScript(cbFunName + "('" + result + "');");
									else
										LeWebActionActivity.this.execJavaScript(cbFunName + "('');");
								}
							}, autoLogin == 1);				
				} else {
					LogHelper.i(TAG, "getLpsUst('" + realm + "') = ***");
					LeWebActionActivity.this.execJavaScript(cbFunName + "('" + st + "');");
				}
			}
		}
	}

	@Override
	protected void createActivityImpl() {
	}

	@Override
	protected void destroyActivityImpl() {
	}

    /**
     * Runs on LeHandler. The script becomes a javascript: URL with a trailing semicolon, so
     * "onSt('')" loads "javascript:onSt('');".
     */
    protected void execJavaScript(final String javaScript) {
        LeHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
            	// the script may carry a session token, so only its length is logged
            	LogHelper.i(TAG, "execJavaScript: (" + javaScript.length() + " chars)");
                // If webView is still null, it is set up here exactly as onCreate does, including
                // the bridge for store hosts, before the script runs.
                if(webView == null){
                    webView = (WebView) (findViewById(R.id.webview_content));
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setBuiltInZoomControls(false);
                    webView.getSettings().setSupportMultipleWindows(false);
                    webView.getSettings().setSupportZoom(false);
                    webView.setHorizontalScrollbarOverlay(true);
                    webView.setVerticalScrollbarOverlay(true);
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.setVerticalScrollBarEnabled(false);
                    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    webView.setWebViewClient(new MyWebViewClient());
                    webView.setWebChromeClient(new MyWebChromeClient());
                    if (LeWebViewHelper.isStoreHost(mContext, uriString)) {
                        webView.addJavascriptInterface(new AppstoreWebInterface(
                                LeWebActionActivity.this, webView), "lestore");
                    }
                    webView.setDownloadListener(new DownloadListener(){
                        @Override
                        public void onDownloadStart(String url,
                                String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
                            Intent intent = IntentUtility.getIntent(url);
                            startActivity(intent);
                            webView.stopLoading();
                        }
                    });
                }
				webView.loadUrl("javascript:" + javaScript + ";");
            }
        });
    }

	/**
	 * Returns TAG ("WebAction"), used for page tracing and by the bridge.
	 */
	protected String getCurPageName() {
		return TAG;
	}
	
	protected String getReferer() {
		return referer;
	}

    @Override
    protected void onResume() {
        // Turns back on the JavaScript that onPause switched off, then restarts cookie syncing and
        // traces the page resume with the current referer.
        if(webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
        }
        CookieSyncManager.getInstance().startSync();
        LocalManageTools.setTopRedPoint(findViewById(R.id.header_point));
        // 页面打点
        ContentValues values = new ContentValues();
        values.put("referer", referer);
        Tracer.resumePage(getCurPageName(), values);
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	// Mirrors onResume: cookie syncing stops and page scripts are disabled while the activity
    	// is paused.
    	CookieSyncManager.getInstance().stopSync();
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
        }
        Tracer.pausePage(getCurPageName());
        super.onPause();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The view is looked up again by id rather than read from the webView field.
		WebView webView = (WebView) (findViewById(R.id.webview_content));
		// Back first walks the WebView history; only when there is none does the activity group
		// handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			b = true;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;
        CookieSyncManager.createInstance(mContext);
		setContentView(R.layout.web_content_layout);
		
		mPageLoading = this.findViewById(R.id.page_loading);
		
		Intent intent = getIntent();
		uriString = intent.getDataString();
        String type = intent.getType();
        // An intent with a type other than text/html is passed on to the intent IntentUtility
        // builds, and this activity finishes; an intent with no type continues.
        if(!TextUtils.isEmpty(type) && !type.equalsIgnoreCase("text/html")){
        	Intent dlIntent = IntentUtility.getIntent(uriString);
			startActivity(dlIntent);
			finish();
			return;
        }
        
        LogHelper.i(TAG, "LeWebActionActivity.url:" + uriString);
        
		// Falls back to the "web.uri.key" extra; with neither source the activity finishes.
		if (TextUtils.isEmpty(uriString)) {
			uriString = intent.getStringExtra("web.uri.key");
			if (TextUtils.isEmpty(uriString)) {
				finish();
				return;
			}
		}
		if (uriString.startsWith("magicplus://")) {
			Uri uri = Uri.parse(uriString);
			uriString = uri.getQueryParameter("targetUrl");
			if (TextUtils.isEmpty(uriString)) {
				finish();
				return;
			}
		}
		//推送入口
		referer = uriString;
		// A MsgId extra marks an entry from a push message; the click is traced with the push
		// ticket.
		final String msgId = intent.getStringExtra("MsgId");
		if (!TextUtils.isEmpty(msgId)) {
			Tracer.notifyClick(AppstorePushReceiver.getPushTicket(mContext), msgId);
		}
        
        mHeaderRoad = (TextView) findViewById(R.id.header_road);
		// Title order: the updateTitle extra, then the title query parameter, then the
		// featured_action string. onReceivedTitle later replaces it with the page's own title.
		String updateTitle = intent.getStringExtra("updateTitle");
		if (!TextUtils.isEmpty(updateTitle))
			mHeaderRoad.setText(updateTitle);
		else {
			Uri uri = Uri.parse(uriString);
			String title = uri.getQueryParameter("title");
			if (!TextUtils.isEmpty(title))
				mHeaderRoad.setText(title);
			else
				mHeaderRoad.setText(R.string.featured_action);
		}
        mHeaderManage = findViewById(R.id.header_manage);
        mHeaderManage.setOnClickListener(this);
        
        mHeaderSearch = (ImageButton) findViewById(R.id.header_search);
        mHeaderSearch.setOnClickListener(this);
		
		back = this.findViewById(R.id.header_back);
		back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        
        LocalManageTools.setTopRedPoint(findViewById(R.id.header_point));
		
		webView = (WebView) (findViewById(R.id.webview_content));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setSupportZoom(false);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		// The bridge is added only when the starting URL is a store host; later navigation does
		// not change this.
		if (LeWebViewHelper.isStoreHost(this, uriString)) {
			webView.addJavascriptInterface(new AppstoreWebInterface(
					LeWebActionActivity.this, webView), "lestore");
		}
		// Downloads are not handled in the view: the URL goes to an external activity and the
		// current load is stopped.
		webView.setDownloadListener(new DownloadListener(){
			@Override
			public void onDownloadStart(String url,
					String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
            	Intent intent = IntentUtility.getIntent(url);
				startActivity(intent);
				webView.stopLoading();
			}
		});
		
		// ct is the creation time in milliseconds and seqno the current Tracer tick; both stay
		// fixed for every load from this activity.
		mHeaders.put("ct",String.valueOf(System.currentTimeMillis()));
		mHeaders.put("Referer", referer);
        mHeaders.put("seqno", "" + Tracer.getTick());
		
		String lpsust = "";        
        if(!TextUtils.isEmpty(lpsust = Uri.parse(uriString).getQueryParameter("lpsust"))){
            uriString = uriString.replaceFirst("([?&])lpsust=[^&#]*", "$1_lpsust=1");
        }
    	Uri uri = Uri.parse(uriString);
		if (uri != null){
		    syncCookie(uri, lpsust);
		}

		// The app cache lives in the private "cache" directory, limited to 10*1024*1024 = 10485760
		// bytes.
		WebSettings webSettings =  webView.getSettings();
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheMaxSize(10*1024*1024);
		webSettings.setAllowFileAccess(true);  

		final String sid;
		// Loading waits only when the URL had no lpsust, checklpsust is true, the URL has a sid
		// and checkLogin succeeds; otherwise the page loads directly at the end of onCreate.
		boolean dirLoad = true;
		if(TextUtils.isEmpty(lpsust)) {			
			final boolean auto = intent.getBooleanExtra("checklpsust", false);
			if(auto && !TextUtils.isEmpty(sid = uri.getQueryParameter("sid")) 
					&& PsAuthenServiceL.checkLogin(this)) {
				dirLoad = false;
				// The waiting is done on its own thread so onCreate returns at once; the lookup
				// itself runs in QueryLpsustThread.
				new Thread(new Runnable() {
				    public void run() {
				    	LogHelper.d(TAG, "start request realId");
				        QueryLpsustThread thread = new QueryLpsustThread(mContext, sid);
				        thread.start();
				        int count = 0;
				        // poll the query thread, giving up after about 100 waits of 50ms
				        while(!thread.isReturn()) {
				        	count++;
				        	if(count <= 100) {
				        		try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
								}
				        	} else {
				        		break;
				        	} 
				        }
				        // count is at least 100 only when the loop gave up or finished on the last
				        // wait; the lookup is then interrupted, and the page still loads, with
				        // whatever token was read, possibly null.
				        if(count >= 100) {
				        	thread.interrupt();
				        }
				        String lpsust = thread.getLpsust();
				        final String T_lpsust = lpsust;
						// Posted to the WebView so that the cookie and loadUrl calls run on the UI
						// thread, with the same rewritten URL and headers as a direct load.
						webView.post(new Runnable(){
				    		@Override
				    		public void run() {
				    			syncCookie(uri, T_lpsust);
				    			LogHelper.d(TAG, "start load web page");
				    	        webView.loadUrl(uriString,mHeaders);
							}
						});
				    }
				}).start();			
			}
		}
		
		webView.getSettings().setLoadWithOverviewMode(true);
		// When dirLoad is false, the background runnable above does the load instead.
		if(dirLoad) {
	        webView.loadUrl(uriString,mHeaders);
		}
	}

	@Override
	protected void onDestroy() {
	    // The WebView is destroyed before the activity group is torn down.
	    if (webView != null) {
	        webView.destroy();
	    }
	    
		super.onDestroy();
	}
	
	/**
	 * Fetches a token for one realm id (onCreate passes the sid) on its own thread. isReturn turns
	 * true only after getUstByRealId returns, and the waiting runnable polls it.
	 */
	private static class QueryLpsustThread extends Thread {
		public QueryLpsustThread(Context context, String realmId) {
			mContext = context;
			mRealId = realmId;
			mLpsust = null;
			isReturn = false;
		}

		private Context mContext;
		private String mLpsust;
		private String mRealId;
		private boolean isReturn;
		
		public String getLpsust() {
			return mLpsust;
		}		
		
		public boolean isReturn() {
			return isReturn;
		}
		
		@Override
		public void run() {
			mLpsust = AccountManager.getUstByRealId(mContext, mRealId, true);
			isReturn = true;
		}
	}
	
	/**
	 * Handles links the page navigates to; shouldOverrideUrlLoading always returns true, so the
	 * WebView never loads a link by itself.
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String Url) {
			Uri uri = Uri.parse(Url);
			String scheme = uri.getScheme();
			Intent intent;
			if(("http".equals(scheme) || "HTTP".equals(scheme) || "https".equals(scheme))
					&& uri.getHost() != null && uri.getHost().equalsIgnoreCase(Uri.parse(uriString).getHost())) {
				view.loadUrl(Url);
			} else if("leapp".equals(scheme)) {
				Url = Url.replace("leapp://", "magicplus://");
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
				mContext.startActivity(intent);
			} else {
				intent = new Intent(Intent.ACTION_VIEW, uri);
				// Other schemes, and web links on other hosts, go to any matching activity; when
				// none exists the link is only logged.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogHelper.w(TAG, "No activity for url: " + Url);
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (mPageLoading != null)
				mPageLoading.setVisibility(View.VISIBLE);
			// Images are held back while a page loads and switched on again in onPageFinished.
			view.getSettings().setLoadsImagesAutomatically(false);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Cookies the page set are synced to storage once it finishes, and the loading view is
			// hidden.
			CookieSyncManager.getInstance().sync();
			if (mPageLoading != null)
				mPageLoading.setVisibility(View.GONE);
			view.getSettings().setLoadsImagesAutomatically(true);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
        	Log.v(TAG, "onJsAlert.url=" + url);
            return super.onJsAlert(view, url, message, result);
        }
    	
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {
        	Log.v(TAG, "onJsConfirm.url=" + url);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        	Log.v(TAG, "onReceivedTitle.title=" + title);
            super.onReceivedTitle(view, title);
            // The page's own title replaces the header text set in onCreate.
            mHeaderRoad.setText(title);
        }

        /**
         * The WebView calls these forms of openFileChooser for file inputs. Each keeps the
         * callback in mUploadMessage and opens a chooser; the first and third limit it to images,
         * the second allows any type, and the acceptType and capture values are not used.
         */
        @SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
        }

        @SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
             mUploadMessage = uploadMsg;
             Intent i = new Intent(Intent.ACTION_GET_CONTENT);
             i.addCategory(Intent.CATEGORY_OPENABLE);
             i.setType("*/*");
             startActivityForResult( Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }
        
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
            mUploadMessage = uploadMsg;  
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
            i.addCategory(Intent.CATEGORY_OPENABLE);  
            i.setType("image/*");  
            startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE); 
		}
  
    }
    
    /**
     * Callback waiting for a file pick; null when no pick is pending.
     */
    public ValueCallback<Uri> mUploadMessage;
    public final static int FILECHOOSER_RESULTCODE = 1;  
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
        if (requestCode == FILECHOOSER_RESULTCODE) {  
            if (null == mUploadMessage) return;  
            Uri result = intent == null || resultCode != RESULT_OK ? null  
                    : intent.getData();  
            mUploadMessage.onReceiveValue(result);  
            mUploadMessage = null;  
        }
    }

	/**
	 * Manage opens local management and hides the top red point; search opens SearchActivity. Back
	 * returns to an existing Main with single-top, clear-top and new-task flags, then closes this
	 * page.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mHeaderManage.getId()) {
			
			Intent result = new Intent(mContext,LocalManageContainer.class);
			result.putExtra("LocalManage", 0);
			startActivity(result);
			LocalManageTools.setTopRedPointEnableVisible(false);

		} else if (id == mHeaderSearch.getId()) {

			startActivity(new Intent(mContext,SearchActivity.class));

		} else if (id == back.getId()) {
			Intent intent = new Intent(this, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
		
	}  
    
    
}
