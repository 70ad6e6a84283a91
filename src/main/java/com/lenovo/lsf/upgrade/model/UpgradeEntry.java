/*
 * Plain data holder for one upgrade item. code defaults to 0 and the string fields default to null
 * until set.
 */
package com.lenovo.lsf.upgrade.model;

public class UpgradeEntry{
	private String url;
	private String desc;
	private int code;
	private String path;
	private String name;
	
	public String getUrl() {
		return url;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
