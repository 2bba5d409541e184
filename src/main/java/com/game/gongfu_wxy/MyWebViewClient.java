/*
 * Keeps every link the page follows inside the same WebView and ignores resource-load and error
 * callbacks.
 */
package com.game.gongfu_wxy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
	private Activity mContext;

	public MyWebViewClient(Activity activity) {
		mContext = activity;
	}
	
	public void onLoadResource(WebView view, String url) {}
	
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
	
	public void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
