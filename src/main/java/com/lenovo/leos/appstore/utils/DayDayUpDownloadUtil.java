/*
 * Asks UpgradeApi.getAppDetail for one package's current download url, passing the version code
 * plus the certificate serial and metadata key read locally for that package. An exception or a
 * null AppInfo leaves the result as the empty string, so failure gives "" rather than null.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;

import com.lenovo.upgrade.UpgradeApi;
import com.lenovo.d.a.model.AppInfo;
import com.lenovo.d.a.util.MetaDataReader;
import com.lenovo.d.a.util.PackageSignatureReader;

public class DayDayUpDownloadUtil {
	private static final String TAG = "DayDayUpUtil";
	
    /**
     * 输入包名等信息，通过daydayup的sdk向服务器查询最新下载地址。
     * @param context
     * @param packageName
     * @param versionCode
     * @return  String a url 
     */
	public static String getDownloadUrlFormSdk(Context context , String packageName , int versionCode){
		String downUrl ="";
		PackageSignatureReader reader = new PackageSignatureReader(context);
		MetaDataReader metaDataReader =new MetaDataReader(context);
		AppInfo appInfo = null;
		try{
			 UpgradeApi api = new UpgradeApi(context);
			 appInfo  = api.getAppDetail(packageName,versionCode , reader.getCertSerial(packageName),metaDataReader.getSusKey(packageName));
		}catch(Exception e){
			// a failed query leaves the url empty
		}
		if( appInfo !=null){
			downUrl = appInfo.downloadUrl;
		}
		LogHelper.d(TAG, packageName+" url :"+downUrl);
		return downUrl;
	}
}
