/*
 * Looks up a package's SUS channel value, first in its manifest meta-data and then, optionally, by
 * reading a field from a class inside that package through RemoteFieldReader. Any failure is
 * logged, and the value found so far is returned.
 */
package com.lenovo.d.a.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Read specific sus key from AndroidMenifest.xml.
 * 
 */
public class MetaDataReader {

	Logger logger = new Logger();
	PackageManager packageManager;
	Context context;
	
	
	public MetaDataReader(Context context) {
		this.context = context;
		this.packageManager = this.context.getPackageManager();
	}
	
	
	public String getSusKey(String packageName) {
		return getSusKey(packageName, false);
	}

	public String getSusKey(String packageName, boolean useRemoteFieldReader) {

		String susKeyString = "";
		
		try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            if (applicationInfo.metaData != null) {
                Bundle bundle = applicationInfo.metaData;
                for(String key : bundle.keySet()) {
                	// Matching ignores case and surrounding spaces, and the first matching key
                	// wins.
                	if(!key.trim().equalsIgnoreCase("SUS_CHANNEL")) continue;
                	susKeyString = bundle.get(key).toString();
                	break;
                }
            }

            // The fallback runs only when meta-data gave nothing. RemoteFieldReader throws
            // SecurityException when the package's signature differs from this app's, and the
            // catch below turns that into an empty result.
            if(useRemoteFieldReader && TextUtils.isEmpty(susKeyString)) {
				String fileClass = "com.lenovo.appfeature.LenovoAppFeature";
				String fieldName = "mProject";

				RemoteFieldReader remoteFieldReader = new RemoteFieldReader(context, packageName);
				// A field holding null makes the method return null rather than an empty string.
				susKeyString = (String)remoteFieldReader.readRemoteField(fileClass, fieldName);
			}
			
        } catch (Exception e) {
        	logger.error("getSusKey", e);
        }
		
		return susKeyString;
	}
}
