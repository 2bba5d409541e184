package com.game.gongfu_wxy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
	private Activity mContext;

	public MyWebViewClient(Activity paramMainController) {
		mContext = paramMainController;
	}
	
	public void onLoadResource(WebView paramWebView, String paramString) {}
	
	public void onPageFinished(WebView paramWebView, String url) {
		super.onPageFinished(paramWebView, url);
	}
	
	public void onPageStarted(WebView paramWebView, String url,
			Bitmap paramBitmap) {
		super.onPageStarted(paramWebView, url, paramBitmap);
	}

	@Override
	public void onReceivedError(WebView paramWebView, int paramInt,
			String paramString1, String paramString2) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView paramWebView, String url) {
		paramWebView.loadUrl(url);
		return true;
	}
}
