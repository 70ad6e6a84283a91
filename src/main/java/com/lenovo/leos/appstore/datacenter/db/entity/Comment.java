/*
 * Comment record for an app holding an id, a float rating, the text and the package name. It also
 * keeps version codes for the installed copy, for the copies being downloaded and for the copy
 * shown in the detail view.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import java.util.ArrayList;
import java.util.List;

public class Comment extends BaseEntity {

    private static final long serialVersionUID = -5552685751823522956L;

    /**
     * 评论id
     */
    private String id = "";
    /**
     * 评论等级
     */
    private float mRate = 0f;
    /**
     * 评论内容
     */
    private String mText = "";
    /**
     * Like the other strings, it starts empty rather than null.
     */
    private String pkgName = "";

    // 安装应用的信息
    private String installedAppVC = "";

    // 正在下载应用的信息
    private final List<String> downloadingAppVC = new ArrayList<>();

    // 评论详情应用的信息
    private String detailAppVC = "";

    public float getRate() {
        return mRate;
    }

    public void setRate(float rate) {
        this.mRate = rate;
    }

    public String getCommentText() {
        return mText;
    }

    public void setCommentText(String text) {
        this.mText = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInstalledAppVC() {
        return installedAppVC;
    }

    public void setInstalledAppVC(String installedAppVC) {
        this.installedAppVC = installedAppVC;
    }

    /**
     * Returns the list itself rather than a copy, so changes made by the caller show up in this
     * object.
     */
    public List<String> getDownloadingAppVC() {
        return downloadingAppVC;
    }

    /**
     * The list is final and has no setter, so values only accumulate; duplicates and nulls are
     * kept as ArrayList allows.
     */
    public void addDownloadingAppVC(String downloadingAppVC) {
        this.downloadingAppVC.add(downloadingAppVC);
    }

    public String getDetailAppVC() {
        return detailAppVC;
    }

    public void setDetailAppVC(String detailAppVC) {
        this.detailAppVC = detailAppVC;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

}
