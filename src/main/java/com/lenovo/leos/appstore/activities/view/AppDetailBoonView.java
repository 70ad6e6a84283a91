/*
 * Shows a web page inside an app-detail tab and gives that page a JavaScript bridge. The host
 * passes in an Intent through setIntent, then initForLoad runs loadContent until a page has
 * finished. loadContent either hands non-HTML content to another activity, or it configures the
 * WebView, writes cookies through syncCookie and loads the URL with extra headers. When a login
 * token must be fetched first, a QueryLpsustThread runs in the background and the load is posted
 * back to the WebView's thread. MyWebViewClient keeps same-host links in the view, and
 * AppstoreWebInterface answers page calls, replying through execJavaScript.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.AppStoreJsInterface;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.IntentUtility;
import com.lenovo.leos.appstore.utils.LeApp;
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

/**
 * Tab view that hosts the WebView; uriString, referer and mHeaders are shared by the load path,
 * the posted background load and the bridge's download and realm lookups.
 */
public class AppDetailBoonView extends AppDetailAbstractTabView {
    private final static String TAG = "AppDetailBoonView";
    protected Context mContext;

    private View mRootView;
    WebView webView;
    private Intent mIntent = null;
    private TextView mLoadingText;
    private View mPageLoading;
    /**
     * Set only in onPageFinished, so initForLoad keeps retrying loadContent until a page has fully
     * finished at least once.
     */
    private boolean isLoaded = false;
    
    /**
     * Default referer, used only if a download is started before loadContent has replaced it with
     * the page URL.
     */
    String referer = "magicplus://ptn/other.do?param=activity";
    
    /**
     * Filled by loadContent and reused by the load that the token thread posts later, so those
     * headers must be in place before that thread starts.
     */
    Map<String, String> mHeaders = new HashMap<String, String>();
    
    
    
    /**
     * Each constructor inflates the layout right away, so child views such as the loading panel
     * exist before setIntent or initForLoad are called.
     */
    public AppDetailBoonView(Context context) {
        super(context);
        mContext = context;
        initUi(mContext);
    }

    public AppDetailBoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUi(mContext);
    }

    public AppDetailBoonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUi(mContext);
    }

    /**
     * Shows the loading text and hides the header bar, because this layout is embedded in a tab
     * rather than shown as a page of its own.
     */
    private void initViews() {
    	mPageLoading = mRootView.findViewById(R.id.page_loading);
		mLoadingText = (TextView)mRootView.findViewById(R.id.loading_text);
		mLoadingText.setText(R.string.loading);
		mRootView.findViewById(R.id.headerLayout).setVisibility(GONE);
    }

    /**
     * setIntent must have been called first, since both the URL and the content type come from
     * mIntent.
     */
    private void loadContent() {
    	CookieSyncManager.createInstance(mContext);
    	
        uriString = mIntent.getDataString();
        String tempStr = mIntent.getType();
        // A non-empty type other than text/html means the data isn't a page, so it is opened
        // through an intent and the WebView is never configured.
        if (!TextUtils.isEmpty(tempStr) && !tempStr.equalsIgnoreCase("text/html")) {

            Intent mIntent = IntentUtility.getIntent(uriString);
            mContext.startActivity(mIntent);

        } else {
            LogHelper.i(TAG, "LeWebActionActivity.url:" + uriString);
            // Falls back to the web.uri.key extra when the intent has no data URI; with neither
            // present nothing is loaded, and isLoaded stays false.
            if (TextUtils.isEmpty(uriString)) {
                uriString = mIntent.getStringExtra("web.uri.key");
                if (TextUtils.isEmpty(uriString)) {
                    return;
                }
            }
            // From here on the page URL is the referer that downloads started from this page
            // report.
            referer = uriString;
            
            webView = (WebView) findViewById(R.id.webview_content);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportMultipleWindows(false);
            // 设置支持缩放  
            webView.getSettings().setSupportZoom(false);  
            webView.setHorizontalScrollbarOverlay(true);
            webView.setVerticalScrollbarOverlay(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new MyWebChromeClient());   
            // The lestore bridge is attached only for hosts that LeWebViewHelper accepts, so other
            // pages get no access to device data or tokens.
            if (LeWebViewHelper.isStoreHost(mContext, uriString)) {
                webView.addJavascriptInterface(new AppstoreWebInterface(mContext, webView), "lestore");
            }
            // Downloads are not handled in the view; the URL goes to whatever activity handles
            // ACTION_VIEW for it.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Uri uri = Uri.parse(url); 
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
                    mContext.startActivity(intent); 
                }
            });
            // 客户端时间
            mHeaders.put("ct", String.valueOf(System.currentTimeMillis()));
            // 来源
            mHeaders.put("Referer", referer);
            // Tracer's tick value goes along as a sequence number for the request.
            mHeaders.put("seqno", "" + Tracer.getTick());
            
            // Cleared when the page must wait for a token, in which case the background thread
            // does the load instead of the code at the end.
            boolean needLoad = true;
            String lpsust = Uri.parse(uriString).getQueryParameter("lpsust");
            if (!TextUtils.isEmpty(lpsust)) {
            	uriString = uriString.replaceFirst("([?&])lpsust=[^&#]*", "$1_lpsust=1");
			}
            // 向WebView设置Cookie
            Uri uri = Uri.parse(uriString);
            // The cookie is written from the rewritten URL, which keeps the same scheme, host and
            // port as the original.
            if (uri != null) {
            	syncCookie(uri, lpsust);
            }
            WebSettings webSetting = webView.getSettings();
            webSetting.setAppCacheEnabled(true);
            // App cache lives in a private directory of the app, capped below at 10 MB (1024 *
            // 1024 * 10 bytes).
            String path = mContext.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webSetting.setAppCachePath(path);
            //缓存模式
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
            //设置缓存容量
            webSetting.setAppCacheMaxSize(1024 * 1024 * 10);
            webSetting.setAllowFileAccess(true);
            // A token is fetched only when the URL didn't carry one, the intent asks with
            // checklpsust, the URL has a non-empty sid parameter and the user is already logged
            // in.
            if (TextUtils.isEmpty(lpsust)) {
            	boolean checkLpsust = mIntent.getBooleanExtra("checklpsust", false);
            	final String realmId = uri.getQueryParameter("sid");
            	if (checkLpsust && !TextUtils.isEmpty(realmId) && PsAuthenServiceL.checkLogin(mContext)) {
            		needLoad = false;
            		
            		// Runs off the UI thread because the wait below blocks for up to about five
            		// seconds.
            		new Thread(new Runnable() {
        				@Override
        				public void run() {
        					LogHelper.d(TAG, "start request realId");
        					QueryLpsustThread ust = new QueryLpsustThread(mContext, realmId);
        					ust.start();
        					// wait for the ust query, at most 100 rounds of 50 ms
        					int timeOut = 0;
        					// timeOut++ < 100 holds for 0 to 99, so after 100 sleeps of 50 ms
        					// (about 5000 ms) the query thread is interrupted and polling stops.
        					while (true) {
        						if (ust.isReturn()) {
        							break;
        						}
        						
        						if (timeOut++ < 100) {
        							try {
        								Thread.sleep(50);
        							} catch (InterruptedException e) {
        							}
        						} else {
        							ust.interrupt();
        							break;
        						}
        					}
        					
        					// After a timeout this is whatever the query thread has stored so far,
        					// which is null until its run() writes a value.
        					final String lpsust = ust.getLpsust();
        					// Posting to the WebView brings the cookie write and loadUrl back onto
        					// the view's thread.
        					webView.post(new Runnable() {
        						@Override
        						public void run() {
        							syncCookie(uri, lpsust);
        							LogHelper.d(TAG, "start load web page");
        	        				webView.loadUrl(uriString, mHeaders);
        						}
        					});
        				}
            		}).start();
				}
            }
            
            // Set before either load path runs, so it also applies to the load posted from the
            // token thread.
            webView.getSettings().setLoadWithOverviewMode(true);
            if (needLoad) {
            	webView.loadUrl(uriString, mHeaders);
			}
        }
    }

    /**
     * Resets the cookie store and then writes the token, client id and channel id for the page's
     * origin, but only for store hosts; other hosts get no cookies at all.
     */
    final void syncCookie(Uri uri, String lpsust) {
    	String clientId =  AmsNetworkHandler.getClientId();
        String chid = NetworkHttpRequest.getChid();
        if (uri != null && LeWebViewHelper.isStoreHost(mContext, uri.toString())) {
        	int port = uri.getPort();
        	String cookieUrl = uri.getScheme() + "://" + uri.getHost() + ":" + (port == -1 ? 80 : port);
        	CookieManager cm = CookieManager.getInstance();
        	// Every existing cookie is removed first, so only these three values are left for the
        	// WebView.
        	cm.removeAllCookie();
        	cm.setCookie(cookieUrl, "lpsust=" + lpsust);
        	cm.setCookie(cookieUrl, "clientid=" + clientId);
        	cm.setCookie(cookieUrl, "channelid=" + chid);
        	// Flushes the new cookies to storage before the page request goes out.
        	CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * The current page URL; loadContent overwrites it from the intent, and the link and realm
     * lookups compare against or parse it.
     */
    String uriString;

    @Override
    void updateUiAfterLoad(String result, boolean historyLoalded) {

    }

    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    /**
     * Any value set here is replaced when loadContent reads the intent's data or extra.
     */
    public void setUrl(String urlString){
        this.uriString = urlString;
    }

    public String getTitle() {
        return mContext.getResources().getString(R.string.app_detail_title_boon);
    }

    @Override
    public void initForLoad() {
    	// Repeated tab selections do nothing once a page has finished loading.
    	if (!isLoaded) {
    		loadContent();
    	}
    }

    public void initUi(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so findViewById on this view finds the
        // WebView.
        mRootView = mInflater.inflate(R.layout.web_content_layout, this, true);
        initViews();
    }

    @Override
    boolean processData(String result) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's own history first, and falls through to the default handling
        // only when there is no earlier page.
        WebView webView = (WebView) findViewById(R.id.webview_content);
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * Runs script in the page on the LeHandler thread; the bridge's token callbacks use it to
	 * return results to the page.
	 */
	protected void execJavaScript(final String jsString) {
		LeHandler.getInstance().post(new Runnable() {
			public void run() {
				LogHelper.i(TAG, "execJavaScript: " + jsString);
				
		        // When no load has set webView yet, the view is looked up and configured here the
		        // same way as in loadContent.
		        if (webView==null) {
		            webView = (WebView) findViewById(R.id.webView_content);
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
		                webView.addJavascriptInterface(new AppstoreWebInterface(mContext, webView), "lestore");
		            }
		            webView.setDownloadListener(new DownloadListener() {
		                @Override
		                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		                	Uri uri = Uri.parse(url); 
		                	Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		                	mContext.startActivity(intent); 
		                }
		            });
				}
		        
		        // The statement is wrapped as a javascript: URL, so a callback of cb with an empty
		        // result runs as javascript:cb('');;.
		        webView.loadUrl("javascript:" + jsString + ";");
			}
		});
	}
    
    /**
     * Page lifecycle callbacks drive the loading panel, and every navigation is routed through
     * shouldOverrideUrlLoading.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Saves cookies the page set during its load.
            CookieSyncManager.getInstance().sync();
            
        	// isLoaded is set only when the loading panel exists, and it ends the retries in
        	// initForLoad.
        	if (mPageLoading != null) {
        		mPageLoading.setVisibility(View.GONE);
				isLoaded = true;
			}
        	view.getSettings().setLoadsImagesAutomatically(true);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	if (mPageLoading != null) {
        		mPageLoading.setVisibility(View.VISIBLE);
			}
        	// Images are held back while the page loads and turned on again in onPageFinished, so
        	// text shows first.
        	view.getSettings().setLoadsImagesAutomatically(false);
            super.onPageStarted(view, url, favicon);
            
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Each link is handled in one of three ways: by scheme, then by host compared with the
        	// current page.
        	Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			// Only http, HTTP or https links to the same host as uriString (ignoring case) stay in
			// the view; a link to another host or another scheme leaves the app.
			if(("http".equals(scheme) || "HTTP".equals(scheme) || "https".equals(scheme))
					&& host != null && uriString != null && host.equalsIgnoreCase(Uri.parse(uriString).getHost())) {
                view.loadUrl(url);
            } else if("leapp".equals(scheme)) {
				String magicUrl = url.replace("leapp://", "magicplus://");
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(magicUrl));
				mContext.startActivity(it);
            }else {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogHelper.i(TAG, "no activity for " + url, e);
				}
			}
            // Returning true always means the WebView never navigates on its own; every branch
            // above decides for itself.
            return true;
        }
    }
    
    /**
     * Only logs JavaScript alert and confirm calls before handing them to the default behaviour.
     */
    class MyWebChromeClient extends WebChromeClient{
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.v(TAG, "onJsAlert.url="+url);
            return super.onJsAlert(view, url, message, result);
        }
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.v(TAG, "onJsConfirm.url="+url);
            return super.onJsConfirm(view, url, message, result);
        }
    }
    
    /**
     * Methods reachable from page JavaScript under the name lestore; it is attached only for store
     * hosts.
     */
    class AppstoreWebInterface extends AppStoreJsInterface{

        public AppstoreWebInterface(Context c, WebView webView) {
            super(c, webView);
        }

        @Override
        public String getCurPageName() {
            return LeApp.getCurrPageName();
        }

        @Override
        public String getCurReferer() {
            return LeApp.getCurrPageName();
        }

        /**
         * Starts an app download for the page; it returns at once, and the real work runs on
         * LeHandler.
         */
        public void download(final String packageName, final String versionCode) {
            LogHelper.i(TAG, "download( packageName=" + packageName+",versionCode=" + versionCode);
            // A missing package name or version code ends the call without logging any action or
            // queuing anything.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionCode)) {
                return;
            }
            final Context context = mContext;
            try{
                // The lookup is only used to label the user action, and any exception is logged,
                // so a failed lookup never stops the download below.
                AppStatusBean appStatus = DownloadHelpers.getAppStatus(context, packageName, versionCode);
                if (appStatus == null || appStatus.getStatus() == null)
                    appStatus = DownloadHelpers.getAppStatus(context, packageName, versionCode);
                // A status equal to the fixed escaped string is logged as UPDATE, and any other
                // status as DOWNLOAD.
                if(appStatus.getStatus().equals("\u66f4\u65b0")){
                    Tracer.userAction("UPDATE", LeApp.getCurrPageName());
                }else
                    Tracer.userAction("DOWNLOAD", LeApp.getCurrPageName());
            } catch (Exception e) {
                LogHelper.i("LeWebActionActivity", "getStatus", e);
            }
            // The download itself is queued on LeHandler, not on the JavaScript bridge thread.
            LeHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DownloadInfo dlInfo = DownloadInfo.getInstance(packageName, versionCode);
                        dlInfo.setPackageName(packageName);
                        dlInfo.setVersionCode(versionCode);
                        // The package name and version code identify the app; the download URL is
                        // a fixed value, not one taken from the page.
                        dlInfo.setDownloadUrl("http://norequest/");
						dlInfo.setReferer(referer);

                        // On Wi-Fi the download is added directly, and on other networks the user
                        // is asked first through a dialog.
                        if (Tool.isWifi(context)) {
                            // 如果WLAN联网直接下载新版本
                            dlInfo.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
                            DownloadHelpers.addDownload(context, dlInfo, true);
                        } else {
                            // 3G网络提示用户下载
                            DownloadUtil.showDownOn3GDialog(context, dlInfo, getCurPageName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public String getPackageName(){
            return mContext.getPackageName();
        }

        public String getVersion(){
            return Tool.getAppStoreVersion(mContext);
        }

        public int getVersionCode(){
            return Tool.getAppStoreVersionCode(mContext);
        }

        public String getPhoneModel() {
            return Build.MODEL;
        }

        /**
         * Width and height in pixels of the default display, read fresh on each call.
         */
        @Override
        public int getScreenWidth() {
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            return metrics.widthPixels;
        }

        public int getScreenHeight() {
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            return metrics.heightPixels;
        }

        public String getApp5IMEI() {
            return PsDeviceInfo.getDeviceId(mContext);
        }

        public String getClientId() {
            String clientId  =  AmsNetworkHandler.getClientId();
            Log.v("jsbridge", "getClientId():clientId=" + clientId);
            return clientId;
        }

        /**
         * Looks up the realm from the current page host, then reads the token; autoLogin equal to
         * 1 allows automatic login.
         */
        public String getLpsUst(int autoLogin) {
            return getLpsUst(getRealmId(), autoLogin);
        }

        /**
         * Returns an empty string when there is no page URL, when it doesn't parse, or when the
         * lookup fails.
         */
        public String getRealmId() {
            String realmId = "";
            if (TextUtils.isEmpty(uriString)) {
                return realmId;
            }
            Uri u = Uri.parse(uriString);
            if (u == null) {
                return realmId;
            }
            return getRealmId(u.getHost());
        }

        /**
         * Asks the category data provider for the host's realm id; any exception is logged and
         * yields an empty string.
         */
        public String getRealmId(String host) {
            String realmId = "";
            try {
                realmId = new CategoryDataProvidor5().updateEditorRecommend(mContext, host).getRealmid();
            } catch (Exception e) {
                LogHelper.i(TAG, "getRealmId(" + host + ") failed", e);
            }
            return realmId;
        }

        public String getLpsUst(String realmId, int autoLogin) {
            LogHelper.i(TAG, "Try getLpsUst('" + realmId + "', " + autoLogin + ")...");
            // The token itself is never logged, only *** or an empty marker showing whether one
            // came back.
            String ust = PsAuthenServiceL.getStData(mContext, realmId, autoLogin == 1);
            LogHelper.i(TAG, "getStData('" + realmId + "', " + autoLogin + ") = " + (TextUtils.isEmpty(ust) ? "" : "***"));
            return ust;
        }

        /**
         * Asynchronous form: the result always reaches the page as callback('token'), or
         * callback('') when login fails.
         */
        public void getLpsUst(final String realmId, int autoLogin, final String callback) {
            LogHelper.i(TAG, "Try getLpsUst('" + realmId + "', " + autoLogin + ", '" + callback + "')...");
            String ust = PsAuthenServiceL.getStData(mContext, realmId, autoLogin == 1);
            // With no cached token, the listener version of getStData runs (its log says a login
            // dialog opens), and the answer arrives later in onFinished.
            if (TextUtils.isEmpty(ust)) {
                LogHelper.i(TAG, "To open login dialog...");
                PsAuthenServiceL.getStData(mContext, realmId, new PsAuthenServiceL.OnAuthenListener() {                 
                    @Override
                    public void onFinished(boolean result, String callbackUst) {
                        LogHelper.i(TAG, "getStData.onFinished(" + result + ", [" + (TextUtils.isEmpty(callbackUst) ? "" : "***") + "]");
                        if (result) {
                            execJavaScript(callback + "('"+callbackUst+"');");
                        }else {
                            execJavaScript(callback + "('');");
                        }
                    }
                }, autoLogin == 1);
            }else {
                LogHelper.i(TAG, "getLpsUst('" + realmId + "') = ***");
                execJavaScript(callback + "('" + ust + "');");
            }
        }

        /**
         * block equal to 1 selects the flow whose log says there is no dialog; any other value
         * delegates to the three-argument form.
         */
        public void getLpsUst(final String realmId, int autoLogin, final String callback, int block) {
            LogHelper.i(TAG, "Try getLpsUst('" + realmId + "', " + autoLogin + ", '" + callback + "', "+ block +")...");
            if (block != 1) {
                getLpsUst(realmId, autoLogin, callback);
                return;
            }
            
            String ust = PsAuthenServiceL.getStData(mContext, realmId, autoLogin == 1);
            if (TextUtils.isEmpty(ust)) {
                LogHelper.i(TAG, "Try auto login with no dialog...");
                // getStDataEx reports back the same way, so the page receives the same callback
                // format either way.
                PsAuthenServiceL.getStDataEx(mContext, realmId, new PsAuthenServiceL.OnAuthenListener() {                 
                    @Override
                    public void onFinished(boolean result, String callbackUst) {
                        LogHelper.i(TAG, "getStDataEx.onFinished(" + result + ", [" + (TextUtils.isEmpty(callbackUst) ? "" : "***") + "]");
                        if (result) {
                            execJavaScript(callback + "('"+callbackUst+"');");
                        }else {
                            execJavaScript(callback + "('');");
                        }
                    }
                }, autoLogin == 1);
            }else {
                LogHelper.i(TAG, "getLpsUst('" + realmId + "') = ***");
                execJavaScript(callback + "('" + ust + "');");
            }
        }

        /**
         * Shows the page's message as a short toast, posted to LeHandler from the bridge thread.
         */
        public void showToast(final String message) {
            LeHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {
                	Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        /**
         * Hands the URL to any activity that handles ACTION_VIEW, with no check that one exists.
         */
        public void downloadByUrl(String url){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));          
            mContext.startActivity(intent);         
        }
    }
    
    /**
     * Fetches a token for one realm id on its own thread, and is polled by loadContent's
     * background thread.
     */
    static class QueryLpsustThread extends Thread {
    	private Context mContext;
    	private String mRealId;
    	/**
    	 * Both fields are volatile so the polling thread sees the writes made by run().
    	 */
    	private volatile String mLpsust;
    	private volatile boolean isReturn;
    	
    	public QueryLpsustThread(Context context, String realId) {
    		mContext = context;
    		mRealId = realId;
    		isReturn = false;
    	}
    	
    	public String getLpsust() {
    		return mLpsust;
    	}
    	
    	public boolean isReturn() {
    		return isReturn;
    	}
    	
    	@Override
		public void run() {
			mLpsust = AccountManager.getUstByRealId(mContext, mRealId, true);
			// The token is stored before the flag is raised, so a poller that sees isReturn true
			// also sees the token.
			isReturn = true;
		}
    	
    }
}
