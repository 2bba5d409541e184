/*
 * Stand-in for the UC platform's sign-in and payment SDK, which no registry serves here.
 * It only logs the calls the game screen makes; there is no sign-in, payment or float button.
 */
package cn.uc.gamesdk.jni;

import android.app.Activity;
import android.util.Log;

public class UCGameSdk {
	private static final String TAG = "UCGameSdk";

	public static void setCurrentActivity(Activity activity) {
		Log.i(TAG, "setCurrentActivity " + activity.getClass().getSimpleName());
	}

	public static void setOrientation(int orientation) {
		Log.i(TAG, "setOrientation " + orientation);
	}

	public static void destroyFloatButton() {
		Log.i(TAG, "destroyFloatButton");
	}

	public static void exitSDK() {
		Log.i(TAG, "exitSDK");
	}
}
