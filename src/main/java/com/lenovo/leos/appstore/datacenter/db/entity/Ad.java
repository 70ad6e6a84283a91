/*
 * Holds one advertisement record as a mutable bean: identifiers, banner and icon strings, memo,
 * target, package name, version code, link, ordering and status, each with a plain getter and
 * setter. Every field except adCode starts non-null, as an empty string or zero, so most values
 * can be read before any setter runs; adCode stays null until setAdCode is called.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class Ad extends BaseEntity {
    
    private static final long serialVersionUID = -3124331420388948959L;
    /**
     * Starts at 0 until setId is called.
     */
    private int id = 0;
    /**
     * adCode has no initializer, so it is the one String field that is null on a fresh instance.
     */
    private String adCode;
    private String adName = "";
    private String adBannerH = "";
    private String adBannerV = "";
    private String adIcon = "";
    private String memo = "";
    private String target = "";
    private String packageName = "";
    /**
     * The m-prefixed fields are read and written through getSpecialCode/setSpecialCode and
     * getParentSpecialCode/setParentSpecialCode, without the prefix.
     */
    private String mSpecialCode = "";
    private String mParentSpecialCode = "";
    private int appVersionCode = 0;
    private String linkUrl = "";
    /**
     * dataId is kept as text and starts as "0" rather than as an empty string.
     */
    private String dataId = "0";
	/**
	 * orderNum and status are plain ints with no range check in their setters; both are 0 until
	 * set.
	 */
	private int orderNum = 0;
	private int status = 0;
	
    public String getAdBannerH() {
        return adBannerH;
    }
    public String getAdBannerV() {
        return adBannerV;
    }
    public String getAdCode() {
        return adCode;
    }
    public String getAdIcon() {
        return adIcon;
    }
    public String getAdName() {
        return adName;
    }
    public int getAppVersionCode() {
        return appVersionCode;
    }
    public String getDataId() {
        return dataId;
    }
    public int getId() {
        return id;
    }
    public String getLinkUrl() {
        return linkUrl;
    }
    public String getMemo() {
        return memo;
    }
    public int getOrderNum() {
        return orderNum;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getParentSpecialCode() {
        return mParentSpecialCode;
    }
    public String getSpecialCode() {
        return mSpecialCode;
    }
    public int getStatus() {
        return status;
    }
    public String getTarget() {
        return target;
    }
    public void setAdBannerH(String adBannerH) {
        this.adBannerH = adBannerH;
    }
    public void setAdBannerV(String adBannerV) {
        this.adBannerV = adBannerV;
    }
    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }
    public void setAdIcon(String adIcon) {
        this.adIcon = adIcon;
    }
    public void setAdName(String adName) {
        this.adName = adName;
    }
    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }
    public void setDataId(String dataId) {
        this.dataId = dataId;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
    public void setMemo(String memo) {
        this.memo = memo;
    }
    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    /**
     * The argument goes into mParentSpecialCode; the capitalised parameter name is only its local
     * name.
     */
    public void setParentSpecialCode(String ParentSpecialCode) {
        this.mParentSpecialCode = ParentSpecialCode;
    }
    public void setSpecialCode(String specialCode) {
        this.mSpecialCode = specialCode;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setTarget(String target) {
        this.target = target;
    }

}
