/*
 * Answers connectivity questions from the system's active network; a null active network means no
 * connection and no WiFi.
 */
package com.game.kongfuwoman.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetManager {

	/**
	 * 是否连接网络
	 */
	public static boolean isConnect(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否为WiFi
	 */
	public static boolean isWifiActive(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Checks only the type, not whether that network is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}
