/*
 * Runs at process start, before any activity. It copies the package version name into
 * AppGlobal.CurrentVersion, starts the push library, and stores the absolute files folder and
 * private "libs" folder in AppGlobal, which the update screen, the database copy and the
 * native-library loader all read.
 */
package com.game.gongfu_wxy;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.game.kongfuwoman.utils.AppGlobal;

public class BaseApplication extends Application{ 
	
	@Override
	public void onCreate(){
		super.onCreate();
		Log.e("TDGA","BaseApplication oncreate");
		// 获取当前版本号
		String version = getVersionName() ;
		// An empty name means the lookup failed, so the AppGlobal default is kept.
		if (version.length() > 0)
		{
			AppGlobal.CurrentVersion = version;
			Log.e("version",version);
		}
		JPushInterface.init(this);
		AppGlobal.AppFilesPath = getApplicationContext().getFilesDir().getAbsolutePath();
		AppGlobal.LibFilePath = getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
		
		Log.e("根路径", AppGlobal.AppFilesPath);
		Log.e("库路径", AppGlobal.LibFilePath);
	}
	public String getVersionName() { 
	    // 获取packagemanager的实例 
	      PackageManager packageManager = getPackageManager(); 
	      String version = "";
	      // getPackageName()是你当前类的包名
	      PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
		
		return version; 
	}
}
