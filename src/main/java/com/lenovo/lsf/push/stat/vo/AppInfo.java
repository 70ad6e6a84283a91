package com.lenovo.lsf.push.stat.vo;

/** An app in the device report: package, version code and name. */
public class AppInfo {
    private String pkgName;
    private String verCode;
    private String verName;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }
}
