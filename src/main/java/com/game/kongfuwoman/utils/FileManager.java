/*
 * Reads and writes text files in the app's private files directory through a Context. It also
 * offers static helpers that read a whole stream as UTF-8 and delete a file or a directory tree.
 */
package com.game.kongfuwoman.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager {
	private Context mContext;

	public FileManager(Context context) {
		mContext = context;
	}

	/**
	 * 读取files目录下的文件，没有时返回""
	 */
	public String Read(String fileName) {
		try {
			// A missing file throws FileNotFoundException, which is an IOException, so it yields
			// "" like any other read error.
			return ReadStream(mContext.openFileInput(fileName));
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 读取输入流的全部文本
	 */
	public static String ReadStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		// Bytes are gathered before decoding, so a UTF-8 character split across two 1024-byte
		// reads still decodes whole; read returns -1 at the end of the stream.
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * 写入files目录下的文件
	 */
	public void Write(String fileName, String text) {
		try {
			FileOutputStream out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void Delete(String fileName) {
		// Resolved against AppGlobal.AppFilesPath, which must be set first.
		new File(AppGlobal.AppFilesPath, fileName).delete();
	}

	/**
	 * 删除文件夹及其下所有内容
	 */
	public static void delFolder(String folderPath) {
		delete(new File(folderPath));
	}

	/**
	 * Deletes children before the directory itself, since File.delete fails on a non-empty
	 * directory. listFiles is null for a plain or missing file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
