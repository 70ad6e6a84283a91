/*
 * Builds a themed dialog that hosts a WebView for a gift page, with a loading view, an error view
 * and a way to let the page handle the back key first. The Builder's setVerifiedInfo and
 * setListner store the page URL and the result listener in static fields that create() then reads,
 * so both must be called before create(). create() sets up the web helper, the clients and the
 * script interface, rewrites any lpsust query parameter, and loads the page only after the cookie
 * update calls back. The web objects are static, so each new create() replaces the ones that
 * onKeyDown uses in every dialog.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.webjs.AppStoreJsInterfaceVersion1;
import com.lenovo.leos.appstore.webjs.AppstoreWebInterfaceForGiftView;
import com.lenovo.leos.appstore.webjs.LeWebChromeClient;
import com.lenovo.leos.appstore.webjs.LeWebViewClient;
import com.lenovo.leos.appstore.webjs.LeWebViewHelper;

import java.net.URLEncoder;
import java.util.Map;

public class LeGiftDialog extends Dialog{
	/**
	 * When the dialog is cancelled this listener receives -1 and an empty string; create() also
	 * hands it to the web interface.
	 */
	static onDilogListener cancelClickListener;
    public LeGiftDialog(Context context) {
		super(context);
	}

	public LeGiftDialog(Context context, int theme) {
		super(context, theme);
	}
	private static View mPageLoading;
	private static View mErrorRefresh;
	private static View mRefreshButton;
	static AppstoreWebInterfaceForGiftView mWebInterface;
	private static String referer;
	private static LeWebViewHelper mLeWebViewHelper;
	private static LeWebChromeClient mLeWebChromeClient;
	private static LeWebViewClient mWebViewClient;
	static WebView webView;
	static String uriString;
	static Map <String, String> mHeaders;
    /**
     * The page's reply to the current back press. 1 means the page handled it. 0 is also the value
     * left when no reply arrives.
     */
    int mBackEventFlag = 0;
    /**
     * Set once the page replies, so onKeyDown does not wait when the reply came before the wait
     * began.
     */
    boolean mBackEventReplied = false;
    
    public static class Builder{
        private Context mContext;
    	
    	public Builder(Context context){
    		mContext = context;
    	}
    	

        public LeGiftDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LeGiftDialog dialog = new LeGiftDialog(mContext, R.style.Dialog);
            View layout = inflater.inflate(R.layout.gift_bag_dialog_view, null);
            dialog.setContentView(layout);
            // On cancel the listener gets -1 and an empty string, which needs setListner to have
            // been called first.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    cancelClickListener.onResult(-1,"");
                }
            });
            mLeWebViewHelper = new LeWebViewHelper(mContext);
            // Cookies are set up here, before the cookie update that controls the page load
            // further down.
            mLeWebViewHelper.initCookies();
            
 
            mErrorRefresh = layout.findViewById(R.id.refresh_page);
            mRefreshButton = mErrorRefresh.findViewById(R.id.guess);
            mRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            mPageLoading = layout.findViewById(R.id.page_loading);
            
            // The referer and the request headers come from the URL as setVerifiedInfo built it,
            // before any lpsust rewrite.
            referer = uriString;
            LeApp.setReferer(referer);
            webView = (WebView)layout.findViewById(R.id.webView_content);
            
            mLeWebViewHelper.configWebViewForGift(webView);
            mHeaders = mLeWebViewHelper.getHeaders(referer);

            mWebViewClient = new LeWebViewClient(mContext, mLeWebViewHelper, 
                    mHeaders, mPageLoading, mErrorRefresh, uriString);
            webView.setWebViewClient(mWebViewClient);
            mLeWebChromeClient = new LeWebChromeClient(mContext, null);
            webView.setWebChromeClient(mLeWebChromeClient);
            mWebInterface = new AppstoreWebInterfaceForGiftView(mContext, webView, uriString, cancelClickListener);
            // The page can reach the script interface, under the name lestore, only when the URL
            // is on a store host.
            if (LeWebViewHelper.isStoreHost(mContext, uriString)) {
                webView.addJavascriptInterface(mWebInterface, "lestore");
            }

            Uri uri = Uri.parse(uriString);
            // The raw lpsust value is read before the rewrite and is still passed to the cookie
            // update, even though the loaded URL loses it.
            String lpsust = uri.getQueryParameter("lpsust");
            if (!TextUtils.isEmpty(lpsust)) {
                // Replaces the first lpsust parameter with the marker _lpsust=1 and keeps its ? or
                // & separator, so "p?a=1&lpsust=xyz&b=2" becomes "p?a=1&_lpsust=1&b=2".
                uriString = uriString.replaceFirst("([?&])lpsust=[^&#]*", "$1_lpsust=1");
            }
            
            mLeWebViewHelper.setCache(webView);

            webView.getSettings().setLoadWithOverviewMode(true);
            // Shown before the load starts. The web view client was given this view and the error
            // view.
            mPageLoading.setVisibility(View.VISIBLE);

            // The page loads only from this callback, using the rewritten URL and the headers
            // built from the original URL. Any exception from loadUrl is printed, not thrown.
            mLeWebViewHelper.updateCookie(uriString, lpsust, new Runnable() {
                public void run() {
                    try {
                        if (webView != null) {
                            webView.loadUrl(uriString, mHeaders);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            
            
            dialog.setCanceledOnTouchOutside(false);
            // On small screens the dialog is set to 90% of the display width. For example, 720
            // pixels gives (int)(720 * 0.9) = 648.
            if (Tool.isSmallScreenSize(mContext)) {
                Window dialogWindow = dialog.getWindow();  
                WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值  
                p.width = (int)(Tool.getDisplayMetrics(mContext).widthPixels * 0.9);  //宽度设置为屏幕的0.9  
                dialogWindow.setAttributes(p); 
            }
            return dialog;
        }


		/**
		 * Must be called before create(), which reads this static field for both the cancel
		 * handler and the web interface.
		 */
		public Builder setListner(onDilogListener clickonDilogListener) {
			cancelClickListener = clickonDilogListener;
			return this;
		}
		
        public Builder setVerifiedInfo(String vpath, String verifiedCode, String verifiedMsg) {
            // URLEncoder turns spaces into + and escapes & and =, so "ok&x" becomes "ok%26x" and
            // cannot break the query string.
            uriString = vpath + "?verifiedCode=" + URLEncoder.encode(verifiedCode) + "&verifiedMsg=" + URLEncoder.encode(verifiedMsg);
            return this;
        }
    }
    
    public interface  onDilogListener{
    	void onResult(int flag,String selectResiId);
    }



    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to the page first. All other keys go straight to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Reset on each press so that a reply to an earlier press cannot decide this one.
            mBackEventFlag = 0;
            mBackEventReplied = false;
            mWebInterface.processBackEvent("lestore",
                    new AppStoreJsInterfaceVersion1.OnBackEventProcessListener() {

                        public void onBackEventProcessed(int eventFlag) {
                            mBackEventFlag = eventFlag;
                            try {
                                // notifyAll and the reply flag run under the same lock as the wait
                                // below, so the waiting thread sees the reply.
                                synchronized (mWebInterface) {
                                    mBackEventReplied = true;
                                    mWebInterface.notifyAll();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

            });

            // 等待页面处理返回事件，最多500毫秒
            try {
                synchronized (mWebInterface){
                    // If the reply has already arrived, waiting would block for the full 500 ms
                    // for nothing.
                    if (!mBackEventReplied) {
                        mWebInterface.wait(500);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // The page took the back press, so the dialog stays as it is.
            if (mBackEventFlag==1){
                return true;
            }
            
            // With flag 0, meaning the page declined or did not reply in time, the WebView steps
            // back in its history and the title is updated to match. With no history left, or any
            // other flag, the default handling runs.
            if (mBackEventFlag==0 && webView.canGoBack()){
                webView.goBack();
                mLeWebChromeClient.simulateReceivedTitleOnBack();
                return true;
            }
            
        }
  
        return super.onKeyDown(keyCode, event);
    }
}
