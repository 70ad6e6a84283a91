/*
 * Holds one feedback entry: an int typeId, a describe text, a packageName and a versionCode, each
 * with a plain getter and setter. Strings start empty and typeId at 0, so no getter returns null
 * unless a setter stored it.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class ProblemFeedback5 extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private int typeId = 0;
	private String describe = "";
	private String packageName = "";
	private String versionCode = "";

	public String getDescribe() {
		return describe;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
