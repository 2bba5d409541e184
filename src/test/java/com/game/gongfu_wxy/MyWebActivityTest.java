/*
 * Robolectric tests of the web screen: it loads a fixed page with JavaScript on, keeps followed
 * links in the same view, and ends on Back, Home or pause.
 */
package com.game.gongfu_wxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.game.gongfu_wxy.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyWebActivityTest {

	@Test
	public void pageLoadsWithJavaScriptAndLinksOpenInTheSameView() {
		WebView web = Robolectric.buildActivity(MyWebActivity.class).setup().get().findViewById(R.id.webView1);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("http://game.10086.cn/a", shadowOf(web).getLastLoadedUrl());

		// Returning true and changing the last loaded URL show that the client loads the link
		// itself instead of handing it off.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://game.10086.cn/b"));
		assertEquals("http://game.10086.cn/b", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backOrHomeKeyOrPauseEndsTheApp() {
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
			// A fresh activity per key, since the first key already finishes it.
			MyWebActivity web = Robolectric.buildActivity(MyWebActivity.class).setup().get();
			assertTrue(web.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertTrue(web.isFinishing());
		}
		ActivityController<MyWebActivity> controller = Robolectric.buildActivity(MyWebActivity.class).setup();
		// Pause alone finishes it, with no key pressed.
		assertTrue(controller.pause().get().isFinishing());
	}
}
