/*
 * Static helpers for the upgrade flow: a manufacturer check, two readers of app meta-data
 * settings, and a call that opens the system package installer on a file.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.lenovo.lsf.util.AppUtils;

import java.io.File;

public class UpgradeBox {
	public static final String CFG_UPGRADE_SWITCH = "upgrade_switch";
	public static final String CFG_UPGRADE_SHUTDOWN = "upgrade_shutDown";
	public static final String CFG_UPGRADE_VERSION = "upgrade_version";
	/**
	 * IsLenovoDevice
	 * <p>Title: IsLenovoDevice</p>
	 * <p>Description: 判断是否是Lenovo 机子</p>
	 * @return
	 */
	public static boolean IsLenovoDevice() {
		boolean isLenovo = false;
		// Matches any manufacturer name that contains lenovo in any letter case, such as Lenovo or
		// LENOVO Group.
		String MANUFACTURER = Build.MANUFACTURER.toLowerCase();

		Log.i("LenovoID_upgrade","MANUFACTURER:" + MANUFACTURER);

		if (MANUFACTURER != null
				&& MANUFACTURER.toLowerCase().indexOf("lenovo") >= 0) {
			isLenovo = true;

			Log.i("LenovoID_upgrade", "is lenovo device");
		} else {

			Log.i("LenovoID_upgrade", "not lenovo device");

		}
		return isLenovo;
	}
	/**
	 * getConfiguration_upgrade
	 * <p>Title: getConfiguration_upgrade</p>
	 * <p>Description: 获取升级开关</p>
	 * @param key
	 * @param context
	 * @return
	 */
	public static  boolean getConfiguration_upgrade(String key,Context context)
	{
		boolean flag;
		
		// The key argument is ignored and upgrade_switch is always read. Only the exact value
		// upgrade_shutDown turns upgrades off; any other value, null included, leaves them on,
		// since equals is called on the constant.
		String flage = AppUtils.getLenovoMetaData(CFG_UPGRADE_SWITCH, context);
		if(CFG_UPGRADE_SHUTDOWN.equals(flage))
		{
			flag = false;
		}else{
			flag = true;
		}
		return flag;
	}
	/**
	 * getConfiguration_maxVersion
	 * <p>Title: getConfiguration_maxVersion</p>
	 * @param key
	 * @param context
	 * @return
	 */
	public static String getConfiguration_maxVersion(String key,Context context){
		
		// Returns the upgrade_version meta-data unchanged; the key argument is not used.
		return AppUtils.getLenovoMetaData(CFG_UPGRADE_VERSION, context);
	}
	public static void intall(File file,Context c){		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-Activity context start the installer screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		c.startActivity(intent);
	}	
}
