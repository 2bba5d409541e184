/*
 * Shows one web page with JavaScript enabled, keeping link navigation inside the view through
 * MyWebViewClient. Pausing, stopping or pressing back or home calls AppGlobal.ExitApp and then
 * kills the process.
 */
package com.game.gongfu_wxy;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.game.gongfu_wxy.uc.R;
import com.game.kongfuwoman.utils.AppGlobal;

public class MyWebActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myweb);
		
		WebView currWebView = findViewById(R.id.webView1);
		currWebView.getSettings().setJavaScriptEnabled(true);
		currWebView.setWebViewClient(new MyWebViewClient(this));
		currWebView.loadUrl("http://game.10086.cn/a");
	}
	/**
	 * Any move away from this screen ends the whole process, not just the activity.
	 */
	public void onPause() {
		super.onPause();
		AppGlobal.ExitApp(this);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public void onStop() {
		super.onStop();
		AppGlobal.ExitApp(this);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bsuc = false;
		// 监听到返回按钮点击事件
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			AppGlobal.ExitApp(this);
			android.os.Process.killProcess(android.os.Process.myPid());
			bsuc = true;
		} else {
			bsuc = super.onKeyDown(keyCode, event);
		}
		return bsuc;
	}
}
