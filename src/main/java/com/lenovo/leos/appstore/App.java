/*
 * Holds one installed app's identity (package name, version code, display name) plus optional APK
 * path, signature, MD5, version name, usage time and launch count. String fields start as empty
 * strings rather than null, and toString prints only the package name, version code and app name.
 */
package com.lenovo.leos.appstore;

import java.io.Serializable;

public class App implements Serializable {

    /**
     * Fixed so that serialized instances stay readable across builds; changing it makes previously
     * serialized App objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String appName = "";
    private String packageName = "";
    private String signture = "";
    private long versionCode = 0l;
    private String apkPath = "";
    private long usageTime;
    private int launchCount;
    private String md5 = "";
    private String versionName = "";

    public App() {
    }

    public App(String packageName, long versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public App(String packageName, long versionCode, String appName) {
        this.appName = appName;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getAppName() {
        return appName;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public String getMd5() {
        return md5;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSignture() {
        return signture;
    }

    public long getUsageTime() {
        return usageTime;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSignture(String signture) {
        this.signture = signture;
    }

    public void setUsageTime(long usageTime) {
        this.usageTime = usageTime;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Parses the text as a base-10 long, so "105" stores 105; null or non-numeric text throws
     * NumberFormatException and leaves the old value unchanged.
     */
    public void setVersionCode(String versionCodeStr) {
        this.versionCode = Long.parseLong(versionCodeStr);
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // With package "a.b", version 3 and name "X" this yields "packageName : a.b versionCode :
        // 3 appName : X".
        return "packageName : " + getPackageName() + " versionCode : "
                + getVersionCode() + " appName : " + getAppName();
    }
}
