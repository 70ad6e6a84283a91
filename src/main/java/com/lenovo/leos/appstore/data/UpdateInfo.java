/*
 * Holds the result of an update check: whether an update exists, how urgent it is, the new
 * version's name, code, size, file and icon addresses, notes and a command list. It also keeps
 * when an update was last found and whether its file was downloaded. needUpdate and forceUpdate
 * turn the update and level strings into booleans. Every string field starts at a non-null
 * default, so a fresh object reports no update.
 */
package com.lenovo.leos.appstore.data;

import java.io.Serializable;

public final class UpdateInfo implements Serializable {
    private static final long serialVersionUID = -3622958960493098659L;
    /**
     * needUpdate and forceUpdate treat only the exact string "0" as no; any other value, including
     * null after a setter, counts as yes.
     */
    private String update = "0";
    private String level = "0";
    private String mAppVersionCode = "0";
    private String mAppName = "";
    private String mAppVersion = "";
    private String mUpdateContent = "";
    private String mFileUrl = "";
    /**
     * Size is kept as text and starts at "1".
     */
    private String mAppSize = "1";
    private String note = "ReleaseNote:";
    private String mCmdList = "[]";
    private String mIconAddr = "";// 图标的地址
    /**
     * Stays 0 until setCheckTimestamp is called.
     */
    private long mCheckTimestamp = 0; // 最后检测到可升级的时间

    private boolean upgradeFileDownloaded; // 升级文件是否下载

    /**
     * True for any level other than "0", for example "1" or "2".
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

    public boolean needUpdate() {
        return !"0".equals(this.update);
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setAppSize(String appSize) {
        this.mAppSize = appSize;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.mAppVersionCode = appVersionCode;
    }

    public void setCheckTimestamp(long checkTimestamp) {
        this.mCheckTimestamp = checkTimestamp;
    }

    public void setCmdList(String cmdList) {
        this.mCmdList = cmdList;
    }

    public void setFileUrl(String fileUrl) {
        this.mFileUrl = fileUrl;
    }

    public void setIconAddr(String iconAddr) {
        this.mIconAddr = iconAddr;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public void setUpdateContent(String updateContent) {
        this.mUpdateContent = updateContent;
    }

    public void setUpgradeFileDownloaded(boolean upgradeFileDownloaded) {
        this.upgradeFileDownloaded = upgradeFileDownloaded;
    }
}
