/*
 * Holds one image path, empty by default, read and written through getAppimgPath and
 * setAppimgPath.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

/**
 * 快照的实体
 *
 */
public class Snapshot extends BaseEntity {
	private static final long serialVersionUID = -6767617942422689017L;
	private String mAppImgPath = "";
	
	public String getAppimgPath() {
		return mAppImgPath;
	}
	
	public void setAppimgPath(String appimgPath) {
		mAppImgPath = appimgPath;
	}
}
