/*
 * Holds one permission group as an int gId, the strings gName, iconurl and pNames, and a danger
 * flag, each with a plain getter and setter; the strings have no defaults and read as null until
 * set.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class Permission extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private int gId;
	private String gName;
	private String iconurl;
	private String pNames;
	/**
	 * Starts false and is exposed as isDanger() and setDanger().
	 */
	private boolean isDanger;
	
	public String getIconurl() {
		return iconurl;
	}

	public int getgId() {
		return gId;
	}

	public String getgName() {
		return gName;
	}

	public String getpNames() {
		return pNames;
	}

	public boolean isDanger() {
		return isDanger;
	}

	public void setDanger(boolean isDanger) {
		this.isDanger = isDanger;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public void setgId(int gId) {
		this.gId = gId;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public void setpNames(String pNames) {
		this.pNames = pNames;
	}
}
