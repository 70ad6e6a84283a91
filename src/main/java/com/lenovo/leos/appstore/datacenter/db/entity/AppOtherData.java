/*
 * Holds one extra piece of data for an app, keyed by package name, version code and a data type
 * string, with the payload kept as text in detail; all four fields start null.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import java.io.Serializable;

//应用的其他数据
public class AppOtherData extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	
	/**
	 * A value for dataType; the constant is used under its name as it stands.
	 */
	public static final String DADA_VENDOR_INFO = "vendorAppInfo";
	
	private String packageName;
	/**
	 * versionCode is a String here, unlike the numeric version codes in AppAction and
	 * AppInstallRecord.
	 */
	private String versionCode;
	private String dataType;
	private String detail;
	
	public String getDataType() {
		return dataType;
	}
	public String getDetail() {
		return detail;
	}	
	
	public String getPackageName() {
		return packageName;
	}	
	public String getVersionCode() {
		return versionCode;
	}
	
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
    public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
