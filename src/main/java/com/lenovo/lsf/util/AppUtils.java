package com.lenovo.lsf.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * This class is for manage the app global application data or resource,
 * 
 */

public class AppUtils {
	/**
	 *@param DataName the name of the metadata in AndroidManifest.xml
	 *@return the value of meta-data
	 */
	public static String getLenovoMetaData(String DataName, Context context) {

		// Returns "" rather than null when the package has no meta-data, the key is absent, the
		// value is not a string, or any lookup fails.
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;

			if (bundle == null)
				return "";
			String myKey = bundle.getString(DataName);
			if (myKey == null) {
				myKey = "";
			}
			return myKey;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("jdoe", "meta-data : DataName is not Found !");
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			return "";
		}
	}
}
