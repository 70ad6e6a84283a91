/*
 * Serializable holder for one update: its download URL and desc, which the installer classes use
 * as the directory holding the APK.
 */
package com.lenovo.lsf.upgrade.model;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

	private String url;
	private String desc;
    
	public String getUrl() {
		return url;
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
	
}
