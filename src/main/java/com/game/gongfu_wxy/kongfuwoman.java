/*
 * Hosts the Cocos2d-x game. Loading the class first loads the native library, preferring a copy
 * downloaded by AutoUpdateActivity. onCreate fixes landscape orientation for the UC SDK, reads the
 * channel id from manifest metadata for TalkingData, and fills AppGlobal's paths if they are still
 * empty. The static helpers depend on the instance set in onCreate, and ExitAppToDialog goes
 * through mHandler so the confirm dialog is built on the main thread.
 */
package com.game.gongfu_wxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.uc.gamesdk.jni.UCGameSdk;

import com.game.gongfu_wxy.uc.R;
import com.game.kongfuwoman.utils.AppGlobal;
import com.game.talkingdata.TalkingDataManager;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class kongfuwoman extends Cocos2dxActivity {
	
	/**
	 * Last created game activity, used by the static helpers; null until onCreate runs.
	 */
	static kongfuwoman instance;
	private static UUID uuid = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        //UC平台对接内容
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        UCGameSdk.setCurrentActivity(this);	//非常重要
    	UCGameSdk.setOrientation(1);//选择游戏屏幕左右横屏运行
        
        instance = this;
        
        // 获取ApplicationInfo 以及MetaData信息
		try
		{
			// GET_META_DATA is needed for metaData to be filled; any failure leaves ChannelID as
			// it was.
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),  PackageManager.GET_META_DATA);
			String clabel = info.metaData.getString("TDGA_CHANNEL_ID");
			TalkingDataManager.ChannelID = clabel;
			Log.e("TDGA_CHANNEL_ID", clabel);
		} catch (Exception ex){}
        TalkingDataManager.Init(this);

        // Fallback for when the Application did not set the paths; it uses the same folders as
        // BaseApplication.
        if (AppGlobal.AppFilesPath.equals(""))
        {
	        AppGlobal.AppFilesPath = instance.getApplicationContext().getFilesDir().getAbsolutePath();
        }
        if (AppGlobal.LibFilePath.equals(""))
        {
        	AppGlobal.LibFilePath = instance.getDir("libs", MODE_PRIVATE).getAbsolutePath();
        }
        
        
        // 设置Activity切换的动画
        overridePendingTransition(0, -1);
        
    }

    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	
    	// RGB565 color, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

    	return glSurfaceView;
    }

    static {
        // 加载游戏
    	File soFile = new File(AppGlobal.LibFilePath + "/libcocos2dcpp.so");
    	if (soFile.exists())
    	{
    		Log.e("加载游戏", "加载 " + soFile.getAbsolutePath());
    		System.load(soFile.getAbsolutePath());
    	} else {
    		Log.e("加载游戏", "加载 cocos2dcpp");
            System.loadLibrary("cocos2dcpp");
    	}
    }
    
	public static final String getChannelID(){
		return TalkingDataManager.ChannelID;
	}
    /**
     * Returns null without an instance. Otherwise it returns the trimmed telephony device id, else
     * the Wi-Fi MAC with colons removed (e.g. "AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF"), else
     * "nokey".
     */
    public static final String getDeviceUUID() {
		String deviceid = null;
		Log.i("com.game.kongfuwoman","uuid start");
		if (instance == null)
		{
			deviceid = null;
		} else {
			deviceid = "nokey";
			TelephonyManager tm = (TelephonyManager)instance.getSystemService(Context.TELEPHONY_SERVICE);
		    WifiManager wifi = (WifiManager)instance.getSystemService(Context.WIFI_SERVICE);
		    
		    if (tm != null && tm.getDeviceId() != null) {
				deviceid = tm.getDeviceId().trim();
		    } else if (wifi != null && wifi.getConnectionInfo() != null){
		    	WifiInfo info = wifi.getConnectionInfo();
				String MAC = info.getMacAddress();
				deviceid = MAC.replace(":","");
		    }
			Log.i("com.game.kongfuwoman","deviceid=" + deviceid + " count = " + String.valueOf(deviceid.length()));
			
		}
		return deviceid;
	}
    public void onStop() {
		super.onStop(); 	
    }
    // 手机在继续
    public void onResume() {
    	super.onResume();
    	
        TalkingDataGA.onResume(this);
        JPushInterface.onResume(this);
	}
    
    // 手机在暂停
    public void onPause() {
    	super.onPause();
        TalkingDataGA.onPause(this);
        JPushInterface.onPause(this);
	}
    
    // 关闭到Dialog
    public static final void ExitAppToDialog(){
    	// Posts EXITGAME so showDialog runs on the handler's main-thread looper, whatever thread
    	// calls this.
    	instance.mHandler.sendEmptyMessage(EXITGAME);
    }
    
    // 强行退出游戏
    public static final void ExitApp(){
    	AppGlobal.ExitApp(instance);
    }
    private static final int EXITGAME = 1;
    /**
     * Created with the activity on the main thread; EXITGAME is the only message it acts on.
     */
    private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXITGAME:
				showDialog();
				break;
			default:
				
				break;
			}
		}
	};
	
	/**
	 * 退出为窗口询问
	 */
	protected void showDialog()
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exitappinfo));
		builder.setTitle(getString(R.string.dlgtitle));
		builder.setPositiveButton(getString(R.string.dlgok), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Uses the static instance, which is this activity unless a newer one has been
				// created.
				AppGlobal.ExitApp(instance);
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
	
	@Override
	protected void onDestroy() {

		System.out.println("============onDestroy=============");
		// The UC SDK float button and session are released before the activity is torn down.
		UCGameSdk.destroyFloatButton();
		UCGameSdk.exitSDK();
		
		super.onDestroy();
		
	}
	
}
