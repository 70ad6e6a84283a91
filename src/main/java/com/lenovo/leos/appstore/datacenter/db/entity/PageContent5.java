/*
 * Carries one page element as fifteen string fields and a rotate flag, each read and written
 * through a plain getter and setter with no checks. Every string starts non-null, so a reader gets
 * an empty string or "0" rather than null unless a setter was given null.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class PageContent5 extends BaseEntity {
	
	private static final long serialVersionUID = 4805339202395785294L;
	
	private String id = "";
	private String name = "";
	private String enName = "";
	private String remark = "";
	
	private String iconPath = "";
	
	private String attribute = "";
	private String code = "";
	private String vBannerPath = "";
	private String hBannerPath = "";
	/**
	 * Unlike the other strings, amsPageElementId and attributeType start as "0", so an unset value
	 * here reads as "0", not as an empty string.
	 */
	private String amsPageElementId = "0";
	private String attributeType = "0";
	private String targetUrl = "";
	private String layout = "";
	private String appTypeCode = "";
	private String itemType = "";
	/**
	 * Starts false and is read through isRotate() and written through setRotate(), so the accessor
	 * names do not repeat the field name.
	 */
	private boolean isRotate = false;
	
	
	public String getAmsPageElementId() {
		return amsPageElementId;
	}

	public String getAppTypeCode() {
		return appTypeCode;
	}

	public String getAttribute() {
		return attribute;
	}

	public String getAttributeType() {
		return attributeType;
	}

	public String getCode() {
		return code;
	}

	public String getEnName() {
		return enName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getId() {
		return id;
	}

	public String getItemType() {
		return itemType;
	}

	public String getLayout() {
		return layout;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	/**
	 * The lowercase h after get mirrors the field name hBannerPath, whose second letter is
	 * uppercase; getvBannerPath and the two matching setters follow the same pattern.
	 */
	public String gethBannerPath() {
		return hBannerPath;
	}

	public String getvBannerPath() {
		return vBannerPath;
	}

	public boolean isRotate() {
		return isRotate;
	}

	/**
	 * Each setter stores whatever it receives, including null, which then replaces the non-null
	 * default.
	 */
	public void setAmsPageElementId(String amsPageElementId) {
		this.amsPageElementId = amsPageElementId;
	}

	public void setAppTypeCode(String appTypeCode) {
		this.appTypeCode = appTypeCode;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public void setAttributeType(String attributeType) {
		this.attributeType = attributeType;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRotate(boolean isRotate) {
		this.isRotate = isRotate;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void sethBannerPath(String hBannerPath) {
		this.hBannerPath = hBannerPath;
	}

	public void setvBannerPath(String vBannerPath) {
		this.vBannerPath = vBannerPath;
	}
}
