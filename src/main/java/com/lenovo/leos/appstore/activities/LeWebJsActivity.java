package com.lenovo.leos.appstore.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.appstore.LocalManageContainer;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.entry.AppstorePushReceiver;
import com.lenovo.leos.appstore.image.AsyncImageLoader;
import com.lenovo.leos.appstore.install.InstallUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.DownloadInstallUtil;
import com.lenovo.leos.appstore.utils.IntentUtility;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.webjs.LeWebViewHelper;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.net.NetworkHttpRequest;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过 intent 调用，进行网页浏览。
 * 
 * 此页面实现了对 webkit view 的接口定义和监听事件
 *         实现了商店业务基本的三个页面，本地管理，搜索和返回
 * 
 * 向网页提供“安装”、“启动”等功能（名称诸如“install”、“run”之类）
 */
public class LeWebJsActivity extends BaseActivityGroup implements View.OnClickListener{
    
    /**
     * Serves both as the log tag and as the page name reported to Tracer through getCurPageName.
     */
    private static final String TAG = "WebJs";
    
    /**
     * Set to this in onCreate; the inner classes use it to reach resources, send broadcasts and
     * start activities.
     */
    Context mContext;
    private WebView mWebMain = null;
    private TextView mHeaderRoad; // 顶部路径显示
    private View mHeaderManage;
    private View mHeaderManageIcon;
    private ImageButton mHeaderSearch;
    
    private View back;
    
    private View errorRefresh;
    private View pageLoading;
    private Button refreshButton;
    private TextView loadingText;
    
    /**
     * The resolved page URL, set once in onCreate; the refresh button reloads it, and
     * shouldOverrideUrlLoading compares link hosts against it.
     */
    private String uriString;
    
    // 加载网页时附带的请求头
    private Map<String, String> headers = new HashMap<String, String>(); 
    // 原始的referer为magicplus://ptn/xiaobianinfo.do.
    private String referer = "magicplus://ptn/xiaobianinfo.do"; 

    /**
     * On the forwarding and early-finish paths no views are looked up, so mWebMain stays null;
     * that is why onResume, onPause and onDestroy check it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        // Must run before any CookieSyncManager.getInstance() call in updateCookies, onResume,
        // onPause or onPageFinished.
        CookieSyncManager.createInstance(mContext);
        setContentView(R.layout.webview_layout);
        
        // 获取用户传过来的参数
        final Intent intent = getIntent();
        uriString = intent.getDataString();
        String type = intent.getType();
        // type为空或为text/html时直接加载网页, 否则交给IntentUtility生成的intent处理
        boolean checkType = true;
        // Example: a missing type or "TEXT/HTML" keeps checkType true and loads the page here;
        // "image/png" sets it false and forwards the intent.
        if (TextUtils.isEmpty(type) == false) {
            if(!type.equalsIgnoreCase("text/html")) {
                checkType = false;
            }
        }
        if (false == checkType) {
            // The activity finishes right after forwarding, so no WebView is created for non-HTML
            // types.
            Intent startIntent = IntentUtility.getIntent(uriString);
            startActivity(startIntent);
            finish();
        } else {
            LogHelper.i(TAG, "LeWebJsActivity.url:" + uriString);
            // With no intent data, the "web.uri.key" extra is used; if that is empty too, the
            // activity closes before any view is touched.
            if (TextUtils.isEmpty(uriString)) {
                // 取预制应用传递过来的网页路径地址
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
                    // 通知栏的小编文章: 网页地址在web.uri.key中
                    uriString = intent.getStringExtra("web.uri.key");
                }
                if (TextUtils.isEmpty(uriString)) {
                    finish();
                    return;
                }
            }
            
            // Replaces the default referer with the real page URL; it is then sent as the Referer
            // header and reported by onResume and getCurReferer.
            referer = uriString;
            String msgId = intent.getStringExtra("MsgId");
            // A message id means the launch came from a push notification, so the click is
            // reported with the push ticket.
            if (false == TextUtils.isEmpty(msgId)) {
                Tracer.notifyClick(AppstorePushReceiver.getPushTicket(mContext), msgId);
            }
            
            mHeaderRoad = (TextView)findViewById(R.id.header_road);  
            // The header shows the page's own "title" query parameter when present, otherwise a
            // fixed string resource.
            String title = Uri.parse(uriString).getQueryParameter("title");
            if (!TextUtils.isEmpty(title)) {
                mHeaderRoad.setText(title);
            } else {
                mHeaderRoad.setText(R.string.featured_lexiaobian_detail);
            }
            
            mHeaderManage = findViewById(R.id.header_manage);
            mHeaderManageIcon = findViewById(R.id.header_manage_icon);
            mHeaderManage.setOnClickListener(this);
            mHeaderManageIcon.setOnClickListener(this);
            
            mHeaderSearch = (ImageButton) findViewById(R.id.header_search);
            mHeaderSearch.setOnClickListener(this);
            
            back = findViewById(R.id.header_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);
            
            errorRefresh = findViewById(R.id.refresh_page);
            refreshButton = (Button) errorRefresh.findViewById(R.id.guess);
            refreshButton.setOnClickListener(this);
            
            pageLoading = findViewById(R.id.page_loading);
            loadingText = (TextView) findViewById(R.id.loading_text);
            loadingText.setText(R.string.loading);
            LocalManageTools.setTopRedPoint(findViewById(R.id.header_point));
            
            mWebMain = (WebView)findViewById(R.id.webView_content);
            mWebMain.getSettings().setBuiltInZoomControls(false);  
            mWebMain.getSettings().setJavaScriptEnabled(true);
            mWebMain.getSettings().setSupportMultipleWindows(false);
            mWebMain.getSettings().setSupportZoom(false);
            mWebMain.setHorizontalScrollbarOverlay(true);
            mWebMain.setVerticalScrollbarOverlay(true);
            // 取消滚动条白边效果
            mWebMain.setHorizontalScrollBarEnabled(false); // 水平不显示
            mWebMain.setVerticalScrollBarEnabled(false); // 垂直不显示
            mWebMain.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            
            mWebMain.setWebViewClient(new MyWebViewClient());
            mWebMain.setWebChromeClient(new MyWebChromeClient());
            // The bridge is created for every page but attached only when the URL's host passes
            // isStoreHost; other pages get no App5 object.
            AppStoreInterface asi = new AppStoreInterface(this, mWebMain);
            if (LeWebViewHelper.isStoreHost(this, uriString)) {
                mWebMain.addJavascriptInterface(asi, "App5");
            }
            
            // These headers go only with this first load; the refresh path in onClick calls
            // loadUrl without them.
            headers.put("ct", String.valueOf(System.currentTimeMillis()));
            headers.put("Referer", referer);
            headers.put("seqno", "" + Tracer.getTick());
            
            // Runs before loadUrl so the store cookies exist for the very first request.
            updateCookies(uriString);
            //WebView加载web资源  
            mWebMain.getSettings().setLoadWithOverviewMode(true);
            mWebMain.loadUrl(uriString, headers);  
        }
    }
    
    /**
     * 提供javascript调用的方法。
     */
    class AppStoreInterface extends AppStoreJsInterface{

        /**
         * Each public method here can be called from page JavaScript through the App5 object;
         * calls arrive off the UI thread, so anything touching the UI is posted to a handler.
         */
        public AppStoreInterface(Context context, WebView wvHome) {
            super(context, wvHome);
        }
        
        /**
         * 登录应用商店账号
         */
        public void login(final Context context) {
            // When the sign-in flow succeeds, a success toast is shown. A failure shows an error
            // toast unless the result string is "cancel".
            AccountManager.getInstance().login(context, "appstore.lps.lenovo.com", new PsAuthenServiceL.OnAuthenListener() {
                @Override
                public void onFinished(boolean success, String result) {
                    if (success) {
                        LeHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.download_toast_login_ok), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (!"cancel".equals(result)) {
                        // 用户取消登录时不提示
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.download_toast_login_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
        
        /**
         * 显示应用商店账号登录
         */
        public void showLogin() {
            // Passes the activity, not the application context, so the login flow has an activity
            // to show its screens from.
            login(LeWebJsActivity.this);
        }
        
        /**
         * 继续下载应用
         * @param id      应用Id
         * @param version 版本Id
         */
        public void continueDownload(String id, String version) {
            // Delegates to the three-argument overload inherited from AppStoreJsInterface with a
            // fixed third argument of 1.
            continueDownload(id, version, 1L);
        }
        
        /**
         * 暂停下载应用
         * @param id      应用Id
         * @param version 版本Id
         * @param preload 未使用
         */
        public void pauseDownload(String id, String version, String preload) {
            // The preload argument is ignored; the JavaScript-facing signature accepts it but only
            // id and version are passed on.
            pauseDownload(id, version);
        }
        
        /**
         * 安装应用
         * @param packageName 应用id
         * @param versionCode 版本号
         */
        public void inst(final String packageName, final String versionCode) {
            Log.i(TAG, "install() packageName=" + packageName + ",versionCode=" + versionCode);
            // Looks up the download record by package and version, writes both values back onto
            // it, then starts a manual install from it.
            DownloadInfo info = DownloadInfo.getInstance(packageName, versionCode);
            info.setPackageName(packageName);
            info.setVersionCode(versionCode);
            InstallUtil.installByManual(LeWebJsActivity.this, info);
        }
        
        /**
         * 运行一个应用
         * @param packageName 应用id
         * @param versionCode 版本号，基本无用
         */
        public void run(final String packageName, final String versionCode) {
            // The trailing ",downloadUrl=" in the log has no value appended.
            Log.i(TAG, "run() packageName=" + packageName + ",versionCode=" + versionCode + ",downloadUrl=");
            // 打开应用程序
            LeHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    DownloadInfo info = DownloadInfo.getInstance(packageName, versionCode);
                    info.setPackageName(packageName);
                    info.setVersionCode(versionCode);
                    DownloadInstallUtil.runApp(LeWebJsActivity.this, info.getPackageName());
                }
            });
        }
        
        /**
         * Loads the icon on a new thread and, once it arrives, broadcasts a launcher
         * INSTALL_SHORTCUT request. The shortcut opens linkAddr with ACTION_VIEW and CLEAR_TOP,
         * and "duplicate" is false. If the image is cancelled, no shortcut is sent.
         */
        public void createShortCut(final String iconPath, final String title, final String linkAddr) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AsyncImageLoader.loadDrawable(iconPath, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                            addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
                            addShortcut.putExtra("duplicate", false);
                            Drawable drawable = imageDrawable;
                            // A null image falls back to the default app icon resource before the
                            // cast below.
                            if (drawable == null) {
                                drawable = LeWebJsActivity.this.mContext.getResources().getDrawable(R.drawable.default_app_icon);
                            }
                            // The drawable is cast to BitmapDrawable because the shortcut extra
                            // needs a Bitmap.
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                            // 先拿到它的资源  
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                            Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
                            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            shortcutIntent.setData(Uri.parse(linkAddr));
                            addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                            LeWebJsActivity.this.mContext.sendBroadcast(addShortcut);
                        }
                        @Override
                        public void imageCanceled(String imageUrl) {
                        }
                    });
                }
            }).start();
        }
        /**
         * Posted through LeHandler so the toast is not created on the bridge's calling thread.
         */
        public void showToast(final String info) {
            LeHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LeWebJsActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            });
        }
        /**
         * 获取应用商店版本号
         */
        public String getVersion() {
            // Returns the store's own version name, not the WebView's or the system's;
            // getVersionCode below returns the numeric code.
            return Tool.getAppStoreVersion(LeWebJsActivity.this.mContext);
        }
        public int getVersionCode() {
            return Tool.getAppStoreVersionCode(LeWebJsActivity.this.mContext);
        }
        public String getClientId() {
            String clientId = AmsNetworkHandler.getClientId();
            Log.v("jdoe", "getClientId():clientId=" + clientId);
            return clientId;
        }
        /**
         * Returns the device id from PsDeviceInfo, read with the activity's context.
         */
        public String getApp5IMEI() {
            return PsDeviceInfo.getDeviceId(LeWebJsActivity.this.mContext);
        }
        public String getPhoneModel() {
            return Build.MODEL;
        }
        
        /**
         * Always returns "WebJs", the same page name used for Tracer reporting.
         */
        @Override
        public String getCurPageName() {
            return LeWebJsActivity.this.getCurPageName();
        }
        
        @Override
        public String getCurReferer() {
            return LeWebJsActivity.this.getReferer();
        }
        
        /**
         * A value of 1 asks getStData to sync with the cookie (true); any other number passes
         * false. The log records only whether the token came back empty.
         */
        public String getLpsUst(int syncCookie) {
            LogHelper.i(TAG, "Try getLpsUst('appstore.lps.lenovo.com', " + syncCookie + ")...");
            String st = PsAuthenServiceL.getStData(LeWebJsActivity.this, "appstore.lps.lenovo.com", syncCookie == 1);
            LogHelper.i(TAG, "getStData('appstore.lps.lenovo.com', " + syncCookie + ") returned "
                    + (TextUtils.isEmpty(st) ? "empty" : "a token"));
            return st;
        }
        
        public String getPackageName() {
            return LeWebJsActivity.this.mContext.getPackageName();
        }
    }

    
    /**
     * Works only for store hosts: it wipes every cookie in the WebView cookie store, then sets
     * lpsust, clientid and channelid on the page origin and syncs. For other hosts it does nothing
     * and leaves existing cookies in place.
     */
    private void updateCookies(String url) {
        String clientId = AmsNetworkHandler.getClientId();
        // 获取st
        String stData = PsAuthenServiceL.getStData(mContext, "appstore.lps.lenovo.com", false);
        String chid = NetworkHttpRequest.getChid();
        
        Uri uri = Uri.parse(url);
        if (uri != null && LeWebViewHelper.isStoreHost(mContext, url)) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();
            if (port == -1 ) port = 80; 
            StringBuilder url2 = new StringBuilder();
            url2.append(scheme);
            url2.append("://");
            url2.append(host);
            url2.append(":");
            url2.append(port);
            
            String urlStr = url2.toString();
            CookieManager cookieManager = CookieManager.getInstance();
            // Clears all cookies, not only this host's, before writing the three values, so each
            // load starts from a fresh cookie set.
            cookieManager.removeAllCookie();
            // 设置cookie
            String cookieStr = "lpsust=" + stData;
            cookieManager.setCookie(urlStr, cookieStr);
            cookieStr = "clientid=" + clientId;
            cookieManager.setCookie(urlStr, cookieStr);
            cookieStr = "channelid=" + chid;
            cookieManager.setCookie(urlStr, cookieStr);
            CookieSyncManager.getInstance().sync();
            
        }        
    }
    
    /** Default overrides */
    @Override
    protected void createActivityImpl() {
        // NA    
    }
    
    @Override
    protected void destroyActivityImpl() {
        // NA
    }

    /** On Click(OnClickListener Interface) **/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the manage area and its icon open local management; the red point is then hidden.
        if (id == mHeaderManage.getId() || id == R.id.header_manage_icon) { // 进入[应用管理]模块
            Intent intent = new Intent(mContext, LocalManageContainer.class);
            intent.putExtra("LocalManage", 0);
            startActivity(intent);
            LocalManageTools.setTopRedPointEnableVisible(false);
        } else if (id == mHeaderSearch.getId()) { // 进入[搜索功能]模块
            startActivity(new Intent(mContext, SearchActivity.class));
        } else if (id == back.getId()) { // 返回
            // Back does not pop history; it opens Main and closes this screen.
            Intent intent = new Intent(mContext, Main.class);
            startActivity(intent);
            finish();
        } else if (id == refreshButton.getId()) { // 刷新
            // The button stays disabled until onReceivedError enables it again, so repeated taps
            // during a reload are ignored.
            refreshButton.setEnabled(false);
            errorRefresh.setVisibility(View.GONE);
            pageLoading.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.refeshing);
            // Cookies are rebuilt before the reload because the token may have changed since
            // onCreate.
            updateCookies(uriString);
            mWebMain.loadUrl(uriString);
        }
    }

    protected String getCurPageName() {
        return TAG;
    }
    
    protected String getReferer() {
        return referer;
    }

    @Override
    protected void onResume() {
        // onPause 中关闭了 JavaScript，这里重新开启
        if (mWebMain != null) {
            mWebMain.getSettings().setJavaScriptEnabled(true);
        }
        // [启动自动同步]
        CookieSyncManager.getInstance().startSync();
        
        LocalManageTools.setTopRedPoint(findViewById(R.id.header_point));
        
        // 以下是上报
        ContentValues values = new ContentValues();        
        values.put("prevReferer", LeApp.getSavedReferer());
        String curRefer = referer;
        values.put("referer", curRefer);
        Tracer.resumePage(getCurPageName(), values);
        
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        // 页面不可见时关闭 JavaScript
        if (mWebMain != null) {
            // Stops page scripts while the screen is not visible.
            mWebMain.getSettings().setJavaScriptEnabled(false);
        }   
        // [停止自动同步]
        CookieSyncManager.getInstance().stopSync();
        // Pairs with Tracer.resumePage in onResume under the same page name.
        Tracer.pausePage(getCurPageName());
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        if (mWebMain != null) {
            // Releases the WebView when the activity goes away; it is null if the activity
            // finished early in onCreate.
            mWebMain.destroy();
        }
        super.onDestroy();
    }
    
    /**
     * Shows the loading view on page start and hides it on finish, shows the retry view on error,
     * and decides where each clicked link opens.
     */
    class MyWebViewClient extends WebViewClient {
        
        @Override
        public void onPageFinished(WebView view, String url) {
            // 同步Cookie
            CookieSyncManager.getInstance().sync();
            super.onPageFinished(view, url);
            if (pageLoading != null) {
                pageLoading.setVisibility(View.GONE);
            }
            // Image loading is turned off in onPageStarted and back on here once the page has
            // loaded.
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            if (pageLoading != null) {
                pageLoading.setVisibility(View.VISIBLE);
            }
            view.getSettings().setLoadsImagesAutomatically(false);
            super.onPageStarted(view, url, icon);
        }  
        
        @Override  
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
            super.onReceivedError(view, errorCode, description, failingUrl);  
            // Shows the retry view and re-enables the refresh button that onClick disabled.
            errorRefresh.setVisibility(View.VISIBLE);
            refreshButton.setEnabled(true);
        }
         
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null && uri.getHost().equalsIgnoreCase(Uri.parse(uriString).getHost())) {
                view.loadUrl(url);
            } else if ("leapp".equals(scheme)){
                String magicplusUrl = url.replace("leapp://", "magicplus://"); 
                Uri appUri = Uri.parse(magicplusUrl);
                Intent appIntent = new Intent(Intent.ACTION_VIEW, appUri);
                mContext.startActivity(appIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No activity for url: " + url);
                }
            }
            // Always returns true, because each branch has already handled the URL itself.
            return true;   
        }
    }
    
    /**
     * WebChromeClient: 辅助WebView处理Javascript的对话框,网站图标,网站标题等等
     *
     */
    class MyWebChromeClient extends WebChromeClient {
        // 此处处理JS alert 事件
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Log.v(TAG, "onJsAlert.url=" + url);
            return super.onJsAlert(view, url, message, result);
        }
        
        @Override  
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            Log.v(TAG, "onJsConfirm.url=" + url);
            return super.onJsConfirm(view, url, message, result);
        }
    }
}
