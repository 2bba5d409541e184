/*
 * Copies the bundled game.db asset to assets/game.db under AppGlobal.AppFilesPath, only when that
 * file is missing, so AppFilesPath must be set first.
 */
package com.game.gongfu_wxy;

import android.content.Context;

import com.game.kongfuwoman.utils.AppGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBManager {
	/** 数据库路径 */
	public static String DB_PATH = "";
	/** 数据库名称 */
	public static String DB_NAME = "game.db";

	/**
	 * 复制数据库到手机指定文件夹下
	 */
	public static void copyDataBase(Context myContext) throws IOException {
		// The path is rebuilt on every call so it follows the current AppFilesPath.
		DB_PATH = AppGlobal.AppFilesPath + "/assets/";
		String outFileName = DB_PATH + DB_NAME;
		if (!IsExists(DB_PATH)) {
			File file = new File(DB_PATH);
			file.mkdirs();// 创建数据库所在目录的文件夹
		}
		// 如果数据库不存在，新建数据库
		if (!IsExists(outFileName)) {
			// 获得Assets中的数据库文件定向到myInput中
			InputStream myInput = myContext.getAssets().open("game.db");
			// 创建一个空的数据库文件
			OutputStream myOutput = new FileOutputStream(outFileName);
			// Streams are closed even when copying fails, and the IOException still reaches the
			// caller.
			try {
				// 把数据库文件逐byte复制到刚才新建的空的数据库文件
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1 KB blocks until read returns -1 at the end of the asset.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
			} finally {
				myOutput.close();
				myInput.close();
			}
		}
	}

	public static boolean IsExists(String filepath) {
		File file = new File(filepath);
		return file.exists();
	}
}
