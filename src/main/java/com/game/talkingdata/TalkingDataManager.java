/*
 * Starts the analytics SDK with whatever ChannelID holds at call time, so set it before Init.
 */
package com.game.talkingdata;

import android.content.Context;

import com.tendcloud.tenddata.TalkingDataGA;

public class TalkingDataManager {
	/** 渠道号，来自AndroidManifest的TDGA_CHANNEL_ID */
	public static String ChannelID = "";

	/**
	 * 启动统计
	 */
	public static void Init(Context context) {
		TalkingDataGA.init(context, ChannelID);
	}
}
