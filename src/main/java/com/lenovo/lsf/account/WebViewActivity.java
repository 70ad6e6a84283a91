/*
 * Shows the page named by the "url" intent extra in a WebView under a custom title bar, and lets
 * script on that page close the activity or report an authorization result through two bridge
 * objects. Layouts, strings and view ids are looked up by name through
 * PsLoginActivity.getIdentifier. The static callBack must be set with setCallBack before a page
 * reports an authorization result, since getUSTbyUserAuthorize passes that result to it. Back
 * presses step through WebView history before leaving the activity.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;

public class WebViewActivity extends Activity implements View.OnClickListener {
	private static final String TAG="WebViewActivity";
    WebView mWebView;
    ProgressBar mProgressBar;
    LinearLayout mProgressLayout;
    LinearLayout mErrorLayout;
    boolean onReceivedError=false;
    private ImageButton mTitleBack;
    private TextView mTitleText;
    private TextView mErrorRefresh;

    private String url;
    /**
     * Static, so one listener is shared by all instances of this activity and stays set after any
     * one of them finishes.
     */
    private static OldPsAuthenServiceL.OnAuthenListener callBack;
    /**
     * Both clients are built during field initialization, so they hold this activity before
     * onCreate runs.
     */
    private WebViewClient webViewClient = new PageClient(this);
    private WebChromeClient webChromeClient = new ChromeClient(this);
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first; the custom
        // title layout is installed only after the content view is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE | Window.FEATURE_PROGRESS);
        
        setContentView(PsLoginActivity.getIdentifier(this, "layout", "webview"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, PsLoginActivity.getIdentifier(this, "layout", "title"));
        // Null when the launching intent has no "url" extra; it is passed unchanged to loadUrl in
        // initViews.
        url = getIntent().getStringExtra("url");    
        initViews();
       
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {    
        // Every menu selection reloads, because the refresh entry is the only item added.
        mWebView.reload();
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 1, item id 1, order 0; the title is a string resource id found by name.
        menu.add(1, 1, 0, PsLoginActivity.getIdentifier(this, "string", "webview_refresh"));
        return true;
    } 
    /**
     * Binds the views, routes their clicks to onClick, enables JavaScript and registers both
     * bridges before loading url, so the clients and bridges are in place when the first page
     * runs.
     */
    private void initViews(){	
    	
    	mTitleBack = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_back"));
    	mTitleBack.setOnClickListener(this);
    	
    	mTitleText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_text"));
    	mTitleText.setOnClickListener(this);
    	
		mProgressLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "progressBar_layout"));
		mErrorLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "error_layout"));
		
    	mProgressBar = (ProgressBar) findViewById(PsLoginActivity.getIdentifier(this, "id", "progressBar"));
    	mErrorRefresh =  (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "error_refresh"));
		mErrorRefresh.setOnClickListener(this);
		mWebView = (WebView) findViewById(PsLoginActivity.getIdentifier(this, "id", "webview"));
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches these objects as the globals JsMethodForAndroid and LenovoID.
        mWebView.addJavascriptInterface(new JsProcessClass(), "JsMethodForAndroid");
        mWebView.addJavascriptInterface(new LenovoID(), "LenovoID");
        
        mWebView.loadUrl(url);
    }
    
    @Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy and the field nulled; onBackPressed
		// checks the field for null before using it.
		mWebView.destroy();
		mWebView = null;
		super.onDestroy();
	}


    
   
    
   /**
    * Bridge seen by page script as LenovoID; almost every method ends the activity, clearHistory
    * being the exception.
    */
   private class LenovoID {
  	
    	/**
    	 * A result of "1" (case ignored) counts as success: st is parsed as ST data and sent to
    	 * the listener with true; any other result, null included, has st parsed as a fault and
    	 * sent with false. The activity finishes after the listener is called in both branches.
    	 */
    	public void getUSTbyUserAuthorize(String result, String st) {
			// 为用户授权页面的接口
    		Log.i("LenovoID:", "授权页面：：："+st);
			// One reader over st feeds whichever parser the branch picks.
			StringReader reader = new StringReader(st);
    		if ("1".equalsIgnoreCase(result))
			{
				String permissionRes = PsXmlDataToolkit.parseSTData(reader);
				Log.i("LenovoID:", "permissionRes:"+permissionRes);
				WebViewActivity.callBack.onFinished(true, permissionRes);
				WebViewActivity.this.finish();

			}
			else
			{
				String permissionRes = PsXmlDataToolkit.parseFault(WebViewActivity.this, reader);
				WebViewActivity.callBack.onFinished(false, permissionRes);
				Log.i("LenovoID:", "permissionRes:"+permissionRes);
				WebViewActivity.this.finish();
			}
			
		}   	
    	/**
    	 * With history cleared, canGoBack turns false, so the next back press leaves the activity
    	 * instead of returning to earlier pages.
    	 */
    	public void clearHistory() {
			// 清除webview历史
			Log.i("111", "clear!!!!");
			mWebView.clearHistory();
		}
		public void finishActivity() {
			finish();
		}
	    /**
	     * Same effect as finishActivity here: it only ends the activity.
	     */
	    public void finishAndRefreshTgt() {
	    	finish();
	      
	    }
	    
		/**
		 * The page supplies the text shown in the long toast before the activity closes.
		 */
		public void finishChangePwd(String data) {
			Log.d("WebViewActivity", "HHHHHHHHHHH finishChangePwd: password===" + data);
			Toast.makeText(WebViewActivity.this, data, Toast.LENGTH_LONG).show();
			finish();
		}
		public void finishChangeUn(String data) {
			Log.d("WebViewActivity", "HHHHHHHHHHH finishChangeUn: username===" + data);
			Toast.makeText(WebViewActivity.this, data, Toast.LENGTH_LONG).show();
			finish();
		}	
    }

/**
 * Bridge seen by page script as JsMethodForAndroid; it has the same closing methods as LenovoID
 * but no authorization or history calls.
 */
private class JsProcessClass {
	public void finishActivity() {
		finish();
	}
    public void finishAndRefreshTgt() {
    	finish();
      
    }
    
	public void finishChangePwd(String data) {
		Log.d("WebViewActivity", "HHHHHHHHHHH finishChangePwd: password===" + data);
		Toast.makeText(WebViewActivity.this, data, Toast.LENGTH_LONG).show();
		finish();
	}
	public void finishChangeUn(String data) {
		Log.d("WebViewActivity", "HHHHHHHHHHH finishChangeUn: username===" + data);
		Toast.makeText(WebViewActivity.this, data, Toast.LENGTH_LONG).show();
		finish();
	}	
}

	/**
	 * Ids are resolved by name on each click; the error view's refresh text reloads the page,
	 * while the back button and title text both behave like the system back key.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == PsLoginActivity.getIdentifier(this, "id", "error_refresh")) {
			mWebView.reload();
		} else if (id == PsLoginActivity.getIdentifier(this, "id", "title_back") || id == PsLoginActivity.getIdentifier(this, "id", "title_text") ) {
			onBackPressed();
		}
	}
	
	/**
	 * Leaves the activity only when the WebView is gone or has no earlier entry to return to.
	 */
	@Override
	public void onBackPressed () {
		if (mWebView != null && mWebView.canGoBack ()) {
			mWebView.goBack ();
		} else {
			super.onBackPressed ();
		}
	}
	
	/**
	 * Replaces the listener for every instance; set it before opening a page that reports an
	 * authorization result.
	 */
	public static void setCallBack(OldPsAuthenServiceL.OnAuthenListener callBack) {
		WebViewActivity.callBack = callBack;
	}

}
