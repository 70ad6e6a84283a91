package com.lenovo.lsf.account;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Loading progress of WebViewActivity's page, shown in its progress bar. */
class ChromeClient extends WebChromeClient {
	private final WebViewActivity activity;

	ChromeClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.mProgressBar.setProgress(newProgress);
	}
}
