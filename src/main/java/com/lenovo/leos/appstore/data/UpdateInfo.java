package com.lenovo.leos.appstore.data;

import java.io.Serializable;

/**
 * Update details held as strings, with defaults meaning no update, size "1", and an empty command
 * list "[]".
 */
public final class UpdateInfo implements Serializable {
    /**
     * Keep this value fixed so stored instances still deserialize.
     */
    private static final long serialVersionUID = -3622958960493098659L;
    private String update = "0";
    private String level = "0";
    private String mAppVersionCode = "0";
    private String mAppName = "";
    private String mAppVersion = "";
    private String mUpdateContent = "";
    private String mFileUrl = "";
    private String mAppSize = "1";
    private String note = "ReleaseNote:";
    private String mCmdList = "[]";
    private String mIconAddr = "";// 图标的地址
    /**
     * Zero until a time is set.
     */
    private long mCheckTimestamp = 0; // 最后检测到可升级的时间

    private boolean upgradeFileDownloaded; // 升级文件是否下载

    /**
     * Any level other than exactly "0" forces the update, including null or an empty string.
     */
    public boolean forceUpdate() {
        return !"0".equals(this.level);
    }

    public String getAppName() {
        return this.mAppName;
    }

    public String getAppVersion() {
        return this.mAppVersion;
    }

    public String getAppVersionCode() {
        return this.mAppVersionCode;
    }

    public long getCheckTimestamp() {
        return this.mCheckTimestamp;
    }

    public String getCmdList() {
        return this.mCmdList;
    }

    public String getFileUrl() {
        return this.mFileUrl;
    }

    public String getIconAddr() {
        return mIconAddr;
    }

    public String getLevel() {
        return this.level;
    }

    public String getNote() {
        return this.note;
    }

    public String getSize() {
        return this.mAppSize;
    }

    public String getUpdate() {
        return this.update;
    }

    public String getUpdateContent() {
        return this.mUpdateContent;
    }

    public boolean isUpgradeFileDownloaded() {
        return upgradeFileDownloaded;
    }

    /**
     * Any value other than exactly "0" means an update is needed, including null or an empty
     * string.
     */
    public boolean needUpdate() {
        return !"0".equals(this.update);
    }

    public void setAppName(String str) {
        this.mAppName = str;
    }

    public void setAppSize(String str) {
        this.mAppSize = str;
    }

    public void setAppVersion(String str) {
        this.mAppVersion = str;
    }

    public void setAppVersionCode(String str) {
        this.mAppVersionCode = str;
    }

    public void setCheckTimestamp(long checkTimestamp) {
        this.mCheckTimestamp = checkTimestamp;
    }

    public void setCmdList(String str) {
        this.mCmdList = str;
    }

    public void setFileUrl(String str) {
        this.mFileUrl = str;
    }

    public void setIconAddr(String str) {
        this.mIconAddr = str;
    }

    public void setLevel(String str) {
        this.level = str;
    }

    public void setNote(String str) {
        this.note = str;
    }

    public void setUpdate(String str) {
        this.update = str;
    }

    public void setUpdateContent(String str) {
        this.mUpdateContent = str;
    }

    public void setUpgradeFileDownloaded(boolean upgradeFileDownloaded) {
        this.upgradeFileDownloaded = upgradeFileDownloaded;
    }
}
