/*
 * Records that a package at a given version code was installed for a user id, with constants
 * naming the AppInstalledRecords table and its columns.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class AppInstallRecord extends BaseEntity{

	private static final long serialVersionUID = 8116205281785699798L;

	private String packageName; // 应用包名
	private int versionCode; // 应用versioncode
	private String userid;
	
	/**
	 * The only constructor takes all three values and checks none of them for null.
	 */
	public AppInstallRecord(String packageName,int versionCode,String userid){
	    this.packageName = packageName;
	    this.versionCode = versionCode;
	    this.userid = userid;
	}
	
    public String getPackageName() {
        return packageName;
    }
    
    public String getUserId() {
        return userid;
    }
	
	public int getVersionCode() {
        return versionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    
    public void setUserId(String userid) {
        this.userid = userid;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public static final String COLUMN_PACKAGENAME = "packageName";
	public static final String COLUMN_VERSIONCODE = "versionCode";
	public static final String COLUMN_USERID = "userId";
	/**
	 * COLUMN_ACTIVATED names a column that has no matching field in this class.
	 */
	public static final String COLUMN_ACTIVATED = "activated";
	public static final String TABLE_APPINSTALLED_NAME = "AppInstalledRecords";

	
	
}
