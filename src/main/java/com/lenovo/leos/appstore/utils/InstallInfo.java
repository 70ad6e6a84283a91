package com.lenovo.leos.appstore.utils;

/** One queued install: the app, its file and whether it may install without asking. */
public class InstallInfo {
    private String packageName;
    private String versionCode;
    private String installPath;
    private boolean allowAuto;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public boolean getAllowAuto() {
        return allowAuto;
    }

    public void setAllowAuto(boolean allowAuto) {
        this.allowAuto = allowAuto;
    }
}
