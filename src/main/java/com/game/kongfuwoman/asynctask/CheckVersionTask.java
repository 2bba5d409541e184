/*
 * Fetches the update descriptor from AppGlobal.UpdateUrl off the main thread, fills
 * AppGlobal.DownloadFiles and FilesCount from its Files array, stores its Version in NewVersion
 * and compares it with CurrentVersion. Back on the main thread, a newer server version sends the
 * activity to DownloadFiles(); otherwise it goes to GotoGame(). Any failure counts as not newer,
 * including no server, bad JSON, a missing key or a malformed version.
 */
package com.game.kongfuwoman.asynctask;

import android.os.AsyncTask;

import com.game.gongfu_wxy.AutoUpdateActivity;
import com.game.kongfuwoman.utils.AppGlobal;
import com.game.kongfuwoman.utils.FileManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;

/**
 * 检查服务器上的版本，有新版本时下载，否则进入游戏
 */
public class CheckVersionTask extends AsyncTask<Void, Void, Boolean> {
	private AutoUpdateActivity mActivity;

	public CheckVersionTask(AutoUpdateActivity activity) {
		mActivity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			JSONObject descriptor = new JSONObject(FileManager.ReadStream(new URL(AppGlobal.UpdateUrl).openStream()));
			JSONArray files = descriptor.getJSONArray("Files");
			// Cleared first so a repeated check does not append to the entries of an earlier one.
			AppGlobal.DownloadFiles.clear();
			for (int i = 0; i < files.length(); i++) {
				JSONObject item = files.getJSONObject(i);
				AppGlobal.DownloadFile file = new AppGlobal.DownloadFile();
				file.FileName = item.getString("FileName");
				file.TargetFolder = item.getString("TargetFolder");
				file.DownUrl = item.getString("DownUrl");
				AppGlobal.DownloadFiles.add(file);
			}
			AppGlobal.FilesCount = AppGlobal.DownloadFiles.size();
			AppGlobal.NewVersion = descriptor.getString("Version");
			return versionValue(AppGlobal.NewVersion) > versionValue(AppGlobal.CurrentVersion);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean newer) {
		if (newer) {
			mActivity.DownloadFiles();
		} else {
			mActivity.GotoGame();
		}
	}

	/**
	 * Packs major.minor.patch into one number, e.g. "1.0.1" → 1*10000 + 0*100 + 1 = 10001 against
	 * "1.0.0" → 10000. Ordering holds while minor and patch stay below 100. Fewer than three parts
	 * throws, and the caller's catch turns that into false.
	 */
	private static long versionValue(String version) {
		String[] versions = version.split("\\.");
		return Integer.valueOf(versions[0]) * 10000
				+ Integer.valueOf(versions[1]) * 100
				+ Integer.valueOf(versions[2]);
	}
}
