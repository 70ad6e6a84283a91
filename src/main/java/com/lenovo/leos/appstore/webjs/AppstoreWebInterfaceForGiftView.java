/*
 * Script bridge variant for the gift dialog's page. It reports an empty referer and page name,
 * makes the three-argument share do nothing, and adds onResult so the page can send its outcome to
 * the dialog listener.
 */
package com.lenovo.leos.appstore.webjs;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lenovo.leos.appstore.activities.view.LeGiftDialog;

public class AppstoreWebInterfaceForGiftView extends AppStoreJsInterfaceVersion1 {

	private LeGiftDialog.onDilogListener listener;

	public AppstoreWebInterfaceForGiftView(Context context,
			WebView webView, String uriString, LeGiftDialog.onDilogListener listener) {
		super(context, webView, uriString);
		this.listener = listener;
	}

	@Override
	@JavascriptInterface
	public String getCurReferer() {
		return "";
	}

	@Override
	@JavascriptInterface
	public String getCurPageName() {
		return "";
	}

	@Override
	public void share(String title, String desc, String imgUrl) {
		// 故意屏蔽掉。
	}

	@JavascriptInterface
	public void onResult(int code, String info) {
		// Code and info reach the listener unchanged.
		listener.onResult(code, info);
	}

}
