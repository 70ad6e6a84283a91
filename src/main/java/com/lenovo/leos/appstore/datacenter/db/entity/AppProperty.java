/*
 * Stores one computed property of an app build, such as a SHA-1 value, together with a stamp used
 * to check a stored value against the app it came from. The first constructor takes package,
 * version and stamp from an Application; the second rebuilds an instance from stored column
 * values. isMatch compares package, version code and a freshly generated stamp with the stored
 * ones, so a stored property no longer matches once the APK path or its modification time changes.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;

import java.io.File;
import java.io.Serializable;

public class AppProperty extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private final String packageName;
	private final String versionCode;
	private final int propertyType;
	private String property = "";
	/**
	 * Package-private and final, set once by either constructor.
	 */
	final String stamp;
	
	public static final String TABLE_NAME = "AppProperty";
	public static final String COLUMN_PACKAGE_NAME = "packageName";
	public static final String COLUMN_VERSION_CODE = "versionCode";
	public static final String COLUMN_PROPERTY_TYPE = "type";
	public static final String COLUMN_PROPERTY = "property";
	public static final String COLUMN_STAMP = "stamp";
	
	public static final int TYPE_SHA1 = 0;
	
	public AppProperty(Application app, int type, String property) {
	    packageName = app.getPackageName();
	    versionCode = app.getVersioncode();
	    propertyType = type;
	    this.property = property;
	    // propertyType must be assigned before this call, because generateStamp switches on it.
	    this.stamp = generateStamp(app);
	}
	
	public AppProperty(String packageName, String versionCode, int type, String property, String stamp) {
	    this.packageName = packageName;
	    this.versionCode = versionCode;
	    this.propertyType = type;
	    this.property = property;
	    this.stamp = stamp;
	}
	
	/**
	 * For TYPE_SHA1 the stamp is the APK path, followed by "#" and the file's last-modified millis
	 * when the file exists; for example a path x.apk modified at 1000 gives "x.apk#1000". A null
	 * app or any other type gives "".
	 */
	String generateStamp(Application app) {
	    if(app==null) {
	        return "";
	    }
        String stamp = "";
        switch(propertyType) {
        case TYPE_SHA1:
            stamp = app.getApkFilePath();
            File apkFile = new File(app.getApkFilePath());
            if(apkFile.exists()) {
                stamp += "#" + apkFile.lastModified();
            }
            break;
        default:
            break;
        }
	    
	    return stamp;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getProperty() {
		return property;
	}

	public int getPropertyType() {
		return propertyType;
	}

	public String getStamp() {
		return stamp;
	}

	public String getVersionCode() {
		return versionCode;
	}
	
	public boolean isMatch(Application app) {
	    // A null app, empty stored package, empty app version code, or a package or version code
	    // mismatch returns false before any stamp is built.
	    if(app==null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(app.getVersioncode()) 
	            || !packageName.equals(app.getPackageName()) || !app.getVersioncode().equals(versionCode)) {
	        return false;
	    }
	    String stampFromApp = generateStamp(app);
	    // Both stamps empty counts as a match; an empty current stamp against a non-empty stored
	    // one does not.
	    if(TextUtils.isEmpty(stampFromApp) && TextUtils.isEmpty(stamp)) {
	        return true;
	    } else if(TextUtils.isEmpty(stampFromApp)) {
	        return false;
	    } else {
	        return stampFromApp.equals(stamp);
	    }
	}

	public void setProperty(String property) {
		this.property = property;
	}

}
