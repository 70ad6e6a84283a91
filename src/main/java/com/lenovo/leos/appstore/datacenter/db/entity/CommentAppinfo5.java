/*
 * Holds the display details of one app attached to a comment: name, size, vendor, grades, icon
 * address, package name, price and version code. Every value is kept as a String, so nothing is
 * parsed or checked here, and a field that was never set reads back as null.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class CommentAppinfo5 extends BaseEntity {

	/**
	 * A fixed serialVersionUID keeps the Java serialized form of this class readable across
	 * builds, as long as field changes stay compatible.
	 */
	private static final long serialVersionUID = -78758700080615142L;
	
	private String appName;
	// 软件大小
	private String appSize;
	// 开发本企业
	private String appVendor;
	
	private String commentGrade;
	
	// 平均分数
	private String grade;
	
	// app图标地址
	private String iconAddr;
	
	// app 包名
	private String packageName;
	
	// 价格
	private String price;
	
	private String versionCode;

	public String getAppName() {
		return appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public String getAppVendor() {
		return appVendor;
	}

	public String getCommentGrade() {
		return commentGrade;
	}

	public String getGrade() {
		return grade;
	}

	public String getIconAddr() {
		return iconAddr;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Reads the same appSize field as getAppSize, so setAppSize changes what both return.
	 */
	public String getSize() {
		return appSize;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public void setAppVendor(String appVendor) {
		this.appVendor = appVendor;
	}

	public void setCommentGrade(String commentGrade) {
		this.commentGrade = commentGrade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setIconAddr(String iconAddr) {
		this.iconAddr = iconAddr;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
