/*
 * Watches package-install broadcasts and sets a static flag when the installed package matches
 * mPackageName; other code reads the flag through isISINSTALLNEWAPK.
 */
package com.lenovo.lsf.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.trade.LsfTradeService;

/**
 * 
 * ClassName: ApkInstallReceiver
 * <p>
 * Description: (APK安装状态广播接收)
 * </p>
 * 
 */
public class ApkInstallReceiver extends BroadcastReceiver {
	
	/**
	 * 广播类型
	 */
	public static String broadtype = null;
	/**
	 * 是否安装了APP应用标志
	 */
	public static boolean ISINSTALLNEWAPK = false;
	/**
	 * APP应用包名
	 */
	public static String mPackageName = null;
	/**
	 * APK文件下载保存路径
	 */
	public static String filesavePath = null;
	/**
	 * 日志文件保存路径
	 */
	public static String diarysavePath = null;
	/**
	 * 
	 *<p>Description:(返回是否安装了新包) </p> 
	 */
	public static boolean isISINSTALLNEWAPK() {
		return ISINSTALLNEWAPK;
	}
	/**
	 * 收到应用安装广播时，若包名匹配则标记新包已安装
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ApkInstallReceiver","============onReceive");
		// Only ACTION_PACKAGE_ADDED is handled. Its data string has the form "package:name", and
		// while mPackageName is null nothing is marked.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// 去掉 "package:" 前缀
			String packName = intent.getDataString().toString().substring(8);
			if(mPackageName != null && packName.trim().equals(mPackageName.trim())){
				ISINSTALLNEWAPK = true;
				
				// After a match, the trade service's connection retry count is set to 10.
				LsfTradeService.setRetryConnTimes(10);
				
				Log.i("ApkInstallReceiver","=====INSTALLNEWAPK=====");
			}
		}
	}
	
}
