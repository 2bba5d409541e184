/*
 * Holds process-wide static state for the update flow: version strings, app directories, the
 * descriptor URL and the file list that CheckVersionTask fills, plus an exit helper.
 */
package com.game.kongfuwoman.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AppGlobal {
	/** 当前版本 */
	public static String CurrentVersion = "";
	/** 服务器上的新版本 */
	public static String NewVersion = "";
	/** 应用的files目录 */
	public static String AppFilesPath = "";
	/** 下载的库文件目录 */
	public static String LibFilePath = "";
	/** 更新服务器的版本描述文件 */
	public static String UpdateUrl = "http://localhost:8090/version.json";
	/** 需要下载的文件 */
	public static int FilesCount = 0;
	public static List<DownloadFile> DownloadFiles = new ArrayList<DownloadFile>();

	public static class DownloadFile {
		public String FileName;
		public String TargetFolder;
		public String DownUrl;
	}

	/**
	 * 退出应用
	 */
	public static void ExitApp(Activity activity) {
		// Finishes the activity before killing this process, since nothing after killProcess runs.
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
