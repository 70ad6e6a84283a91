package com.lenovo.lsf.account;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Page events of WebViewActivity: the progress row while a page loads, the error row when it fails. */
class PageClient extends WebViewClient {
	private final WebViewActivity activity;

	PageClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.onReceivedError = false;
		activity.mProgressLayout.setVisibility(View.VISIBLE);
		activity.mErrorLayout.setVisibility(View.GONE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.mProgressLayout.setVisibility(View.GONE);
		view.setVisibility(activity.onReceivedError ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.onReceivedError = true;
		activity.mErrorLayout.setVisibility(View.VISIBLE);
	}
}
