/*
 * Plain mutable bean describing one app: its SHA1, system flag, version code, name, package, APK
 * size and certificate MD5, with a getter and setter for each and no other behaviour.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class CloudDangerRequest {
    /**
     * Each string field starts empty and the flag and size start at false and 0, so a partly
     * filled bean returns no null from those getters unless a setter is given null.
     */
    private String SHA1 = "";
    private boolean isSys = false;
    private String versionCode = "";
    private String appName = "";
    private String packageName = "";
    /**
     * Kept as a long, so sizes above 2147483647 still fit.
     */
    private long apkSize = 0;
    private String certMd5 = "";

    public String getSHA1() {
        return SHA1;
    }

    public void setSHA1(String SHA1) {
        this.SHA1 = SHA1;
    }

    public boolean isSys() {
        return isSys;
    }

    public void setSys(boolean sys) {
        isSys = sys;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getCertMd5() {
        return certMd5;
    }

    public void setCertMd5(String certMd5) {
        this.certMd5 = certMd5;
    }
}
