/*
 * Robolectric tests of the game activity, started from the intent that AutoUpdateActivity.GotoGame
 * issues. They check the landscape orientation and the engine's GL view as content. SDK calls are
 * checked across the lifecycle through messages ShadowLog records under each SDK's tag, and the
 * static calls the engine makes for channel, device id and exit are checked too.
 */
package com.game.gongfu_wxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.game.gongfu_wxy.uc.R;
import com.game.talkingdata.TalkingDataManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class KongfuwomanTest {

	/** The game screen as the update screen opens it. */
	private static ActivityController<kongfuwoman> startGame() {
		// create() alone is enough for GotoGame to record a started intent, which is then replayed
		// to build the game screen.
		AutoUpdateActivity update = Robolectric.buildActivity(AutoUpdateActivity.class).create().get();
		update.GotoGame();
		return Robolectric.buildActivity(kongfuwoman.class, shadowOf(update).getNextStartedActivity()).setup();
	}

	private static boolean logged(String tag, String message) {
		// True when any log under the tag has exactly this message.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void gameScreenStartsTheEngineAndTheSdks() {
		ActivityController<kongfuwoman> controller = startGame();
		kongfuwoman game = controller.get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertTrue(logged("UCGameSdk", "setCurrentActivity kongfuwoman"));
		// The channel is set before the analytics init, whose log carries the same value.
		assertEquals("UC", TalkingDataManager.ChannelID);
		assertTrue(logged("TalkingDataGA", "init channel UC"));
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(logged("TalkingDataGA", "onResume kongfuwoman") && logged("JPushInterface", "onResume kongfuwoman"));

		// Tearing down logs the pause calls and the SDK exit.
		controller.pause().stop().destroy();
		assertTrue(logged("TalkingDataGA", "onPause kongfuwoman") && logged("JPushInterface", "onPause kongfuwoman"));
		assertTrue(logged("UCGameSdk", "exitSDK"));
	}

	@Test
	public void engineCallsReadTheChannelAndTheDevice() {
		// With no instance set, getDeviceUUID returns null, so the device lookups depend on a
		// running game screen.
		kongfuwoman.instance = null;
		assertNull(kongfuwoman.getDeviceUUID());

		kongfuwoman game = startGame().get();
		assertEquals("UC", kongfuwoman.getChannelID());
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The WiFi MAC loses its colons: "0a:1b:2c:3d:4e:5f" → "0a1b2c3d4e5f".
		assertEquals("0a1b2c3d4e5f", kongfuwoman.getDeviceUUID());

		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(" 860000000000001 ");
		// Once a device id is set it wins over the MAC and is trimmed: " 860000000000001 " →
		// "860000000000001".
		assertEquals("860000000000001", kongfuwoman.getDeviceUUID());
	}

	@Test
	public void engineExitCallsEndTheApp() {
		kongfuwoman game = startGame().get();
		kongfuwoman.ExitApp();
		assertTrue(game.isFinishing());

		game = startGame().get();
		// Unlike ExitApp, this posts a confirmation dialog, so the looper is idled before the
		// dialog is read and again after OK.
		kongfuwoman.ExitAppToDialog();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.exitappinfo), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}
}
