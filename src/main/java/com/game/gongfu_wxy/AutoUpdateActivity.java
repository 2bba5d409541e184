/*
 * Brings the game's downloadable files up to date, then opens the kongfuwoman game activity.
 * onCreate reconciles the saved version with the installed one, checks the network and starts
 * CheckVersionTask. DownloadFiles then walks AppGlobal.DownloadFiles, which must hold
 * AppGlobal.FilesCount entries before it runs. Each file is fetched by downloadFileThread. Its
 * DOWNLOAD_FINISH message makes the handler call DownloadFiles again, so files arrive one after
 * another and the shared per-file fields change only between downloads.
 */
package com.game.gongfu_wxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.game.gongfu_wxy.uc.R;
import com.game.kongfuwoman.asynctask.CheckVersionTask;
import com.game.kongfuwoman.utils.AppGlobal;
import com.game.kongfuwoman.utils.FileManager;
import com.game.kongfuwoman.utils.NetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AutoUpdateActivity extends Activity  {
	
	ProgressBar pbDownload;
	TextView txtDownloadInfo;
	TextView txtFileCount;
	TextView txtCurrVersion;
	
	/**
	 * Percent of the current file, written by the download thread and shown when the handler gets
	 * DOWNLOAD.
	 */
	private int progress;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = 3;
	
	/**
	 * Index of the next entry in AppGlobal.DownloadFiles. It is reset in onCreate and advanced
	 * before each download starts, so once the last file finishes it equals FilesCount and
	 * DownloadFiles takes its completion branch.
	 */
	private int mFileIndex = 0;
	/**
	 * Save folder, name and URL of the file in flight, set by DownloadFiles just before the worker
	 * thread starts and read by that thread.
	 */
	private String mSavePath = "";
	private String mFileName = "";
	private String mFileUrl = "";
	
	
	/**
	 * Created with the activity on the main thread, so messages posted by the worker are handled
	 * there and may update views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				
				pbDownload.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				
				DownloadFiles();
				break;
			case DOWNLOAD_ERROR:
				
				// A failed download reuses the no-connection dialog, whose only button exits the
				// app.
				showDialogExitApp();
				break;
			default:
				
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autoupdate);
		overridePendingTransition(-1, -1);
		
		pbDownload = findViewById(R.id.pbDownload);
		txtDownloadInfo = findViewById(R.id.txtDownloadInfo);
		txtFileCount = findViewById(R.id.txtFileCount);
		txtCurrVersion = findViewById(R.id.txtVersion);
		
		txtDownloadInfo.setVisibility(View.GONE);
		pbDownload.setVisibility(View.GONE);
		txtFileCount.setVisibility(View.GONE);
		
		// 初始化版本
		InitVersion();
		// 判断网络环境
		if (!NetManager.isConnect(this)) {
			showDialogExitApp();
		} else {
			mFileIndex = 0;
			// Off Wi-Fi the user is asked first: OK still checks for updates, cancel exits.
			if (NetManager.isWifiActive(this)){
				CheckVersion();
			} else {
				showDialogNotWifi();
			}
		}
	}
	/**
	 * 初始化版本
	 */
	private void InitVersion()
	{
		// 当前版本写入文件保存
		FileManager fileManager = new FileManager(this);
		// 读取已保存的版本号
		String tmpversion = fileManager.Read("version.dat");
		// An empty read is taken as no saved version, so the installed version is stored and
		// nothing is cleared.
		if (tmpversion.length() == 0)
		{
			fileManager.Write("version.dat", AppGlobal.CurrentVersion);
		} else {
			try
			{
				String[] fileVersions = tmpversion.split("\\.");
				String[] currVersions = AppGlobal.CurrentVersion.split("\\.");
				// Versions are packed as major*10000 + minor*100 + patch, e.g. "1.2.3" gives 10203
				// and "1.10.0" gives 11000. A string with fewer than three numeric parts throws,
				// and the catch below leaves everything unchanged.
				long fileVerValue = Integer.valueOf(fileVersions[0]) * 10000
						+ Integer.valueOf(fileVersions[1]) * 100
						+ Integer.valueOf(fileVersions[2]);
				long currVerValue = Integer.valueOf(currVersions[0]) * 10000
						+ Integer.valueOf(currVersions[1]) * 100
						+ Integer.valueOf(currVersions[2]);
				// 重新安装新的APK的时候，配置文件中的版本比原先版本大，删除原先的版本，释放新的文件
				if (currVerValue > fileVerValue)
				{
					// The installed package is newer than the last completed update, so the saved
					// version file and the downloaded libraries and files are removed, and the
					// bundled database is copied again.
					FileManager.Delete("version.dat");
					FileManager.delFolder(AppGlobal.LibFilePath);
					FileManager.delFolder(AppGlobal.AppFilesPath);
					try {
						DBManager.copyDataBase(this);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					
					// A saved version equal to or newer than the installed one is the version the
					// downloaded files belong to, so it becomes the current version.
					AppGlobal.CurrentVersion = tmpversion;
				}
			} catch (Exception ex){}
		}
		String txtversion = "当前版本：" + AppGlobal.CurrentVersion;
		txtCurrVersion.setText(txtversion);
	}
	
	private void CheckVersion()
	{
		
		txtDownloadInfo.setText(R.string.checkversion);
		txtDownloadInfo.setVisibility(View.VISIBLE);
		CheckVersionTask task = new CheckVersionTask(this);
		task.execute();
	}
	/**
	 * 下载文件列表中的文件
	 */
	public void DownloadFiles()
	{
		
		txtDownloadInfo.setText(R.string.updating);
		txtDownloadInfo.setVisibility(View.VISIBLE);
		pbDownload.setVisibility(View.VISIBLE);
		txtFileCount.setVisibility(View.VISIBLE);
		
		if (mFileIndex < AppGlobal.FilesCount)
		{
			// Shows 1-based progress through the list, e.g. "3/10" while the third of ten files
			// downloads.
			String strcount = String.valueOf(mFileIndex + 1) + "/" + String.valueOf(AppGlobal.FilesCount);
			txtFileCount.setText(strcount);
			String basePath;
			// A "libs/" target, in any letter case, goes to the private library folder; any other
			// target folder is appended under the files folder, e.g. "res/" gives files/res/.
			if (AppGlobal.DownloadFiles.get(mFileIndex).TargetFolder.toLowerCase().equals("libs/"))
			{
				mSavePath = AppGlobal.LibFilePath + "/";
				basePath = AppGlobal.LibFilePath;
			} else {
				mSavePath = AppGlobal.AppFilesPath + "/" + AppGlobal.DownloadFiles.get(mFileIndex).TargetFolder;
				basePath = AppGlobal.AppFilesPath;
			}
			
			// Entries whose resolved path would land outside their base folder are skipped: the
			// index advances and the method recurses to the next entry without downloading.
			if (!isInsideFolder(basePath, new File(mSavePath, AppGlobal.DownloadFiles.get(mFileIndex).FileName)))
			{
				mFileIndex ++;
				DownloadFiles();
				return;
			}
			
			File destDir = new File(mSavePath);
		    if(!destDir.exists()){
		        destDir.mkdirs();
		    }
			
			mFileName = AppGlobal.DownloadFiles.get(mFileIndex).FileName;
			mFileUrl = AppGlobal.DownloadFiles.get(mFileIndex).DownUrl;
			mFileIndex ++;
			new downloadFileThread().start();
		} else {
			
			txtDownloadInfo.setText(R.string.updateok);
			// After all files, a downloaded native library saved as libcocos2dcpp.zip replaces
			// libcocos2dcpp.so; the static block in kongfuwoman loads that .so when it exists.
			File soFile = new File(AppGlobal.LibFilePath, "libcocos2dcpp.zip");
			if (soFile.exists())
			{
				File newName = new File(AppGlobal.LibFilePath, "libcocos2dcpp.so");
				if (newName.exists()) newName.delete();
				soFile.renameTo(newName);
			}
			FileManager fileManager = new FileManager(this);
			// The new version is recorded only here, after every entry has been handled, so an
			// interrupted update leaves the old version saved.
			AppGlobal.CurrentVersion = AppGlobal.NewVersion;
			// 保存当前版本号
			fileManager.Write("version.dat", AppGlobal.CurrentVersion);
			txtCurrVersion.setText("当前版本：" + AppGlobal.CurrentVersion);
			GotoGame();
		}
	}
	/**
	 * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
	 * sibling such as /data/files2 from matching base /data/files, and a path that cannot be
	 * resolved counts as outside.
	 */
	private static boolean isInsideFolder(String basePath, File target)
	{
		try {
			String base = new File(basePath).getCanonicalPath();
			String path = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	public void GotoGame()
	{
		Intent intent = new Intent(); 
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		intent.setClass(this, kongfuwoman.class);
		startActivity(intent);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bsuc = false;
		// 监听到返回按钮点击事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks for confirmation instead of leaving, and the event is consumed.
			showDialog();
			bsuc = true;
		} else {
			bsuc = super.onKeyDown(keyCode, event);
		}
		return bsuc;
	}
	protected void showDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exitappinfo));
		builder.setTitle(getString(R.string.dlgtitle));
		builder.setPositiveButton(getString(R.string.dlgok), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppGlobal.ExitApp(AutoUpdateActivity.this);
			}
		});
		builder.setNegativeButton(getString(R.string.dlgcancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	protected void showDialogNotWifi() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.netnotwifi));
		builder.setTitle(getString(R.string.dlgtitle));
		builder.setPositiveButton(getString(R.string.dlgok), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CheckVersion();
			}
		});
		builder.setNegativeButton(getString(R.string.dlgcancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppGlobal.ExitApp(AutoUpdateActivity.this);
			}
		});
		builder.create().show();
	}
	protected void showDialogExitApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.netnotconnect));
		builder.setTitle(getString(R.string.dlgtitle));
		builder.setPositiveButton(getString(R.string.dlgok), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppGlobal.ExitApp(AutoUpdateActivity.this);
			}
		});
		builder.create().show();
	}
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	

	/**
	 * Streams mFileUrl into mSavePath/mFileName in 1 KB chunks. It posts progress after every read
	 * and ends by posting DOWNLOAD_FINISH or DOWNLOAD_ERROR to the handler.
	 */
	private class downloadFileThread extends Thread{
		@Override
		public void run(){
			try{
				int count = 0;
				URL url = new URL(mFileUrl);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				
				
				File file = new File(mSavePath);
				if(!file.exists()){
					file.mkdir();
				}
				File saveFile = new File(mSavePath, mFileName);
				FileOutputStream fos = new FileOutputStream(saveFile);
				
				byte[] buf = new byte[1024];
				int numread = 0;
				while (true) {
					numread = is.read(buf);
					if (numread > 0) count += numread;
					// E.g. 512 of 2048 bytes gives 25; a message is posted per chunk, including
					// the final empty read.
					progress = (int)(((float)count/length)*100);
					
					mHandler.sendEmptyMessage(DOWNLOAD);
					// A read of zero or less ends the file: the finish message is sent, then the
					// streams are closed.
					if (numread <= 0) {
						
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						
						fos.close();
						is.close();
						break;
					}
					fos.write(buf, 0, numread);
				}
			}catch(MalformedURLException e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}catch(IOException e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
			
		}
	}
}
