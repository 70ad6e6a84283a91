/*
 * Holds six String fields and one boolean flag. All of them are public and also reachable through
 * getters and setters, so either access path reads and writes the same value.
 */
package com.lenovo.lsf.upgrade.ipc.vo;

public class AppInstall {
	public String packageName;
	public String result;
	public String errorCode;
	public String currentVersion;
	public String targetVersion;
	public String messageFBID;
	/**
	 * needActive starts as true, while every String field stays null until it is set, so a holder
	 * built without setNeedActive(false) reports true.
	 */
	public boolean needActive = true;
	
	
	public String getCurrentVersion() {
		return currentVersion;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public String getMessageFBID() {
		return messageFBID;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getResult() {
		return result;
	}
	public String getTargetVersion() {
		return targetVersion;
	}
	public boolean isNeedActive() {
		return needActive;
	}
	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	public void setMessageFBID(String messageFBID) {
		this.messageFBID = messageFBID;
	}
	public void setNeedActive(boolean needActive) {
		this.needActive = needActive;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public void setTargetVersion(String targetVersion) {
		this.targetVersion = targetVersion;
	}

	
}
