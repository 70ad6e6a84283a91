/*
 * Holds one banner as an int adId and three strings for its name, image path and target url;
 * strings start empty and adId at 0, and unlike its neighbours it extends no base class.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class TagMenuItemBanner {
	private int adId = 0;
	private String adName =  "";
	private String imgPath =  "";
	private String targetUrl =  "";

	public int getAdId() {
		return adId;
	}

	public String getAdName() {
		return adName;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

}
