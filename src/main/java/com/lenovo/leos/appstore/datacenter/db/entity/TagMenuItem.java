package com.lenovo.leos.appstore.datacenter.db.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag tab of a category's third-level page, with its banners.
 */
public class TagMenuItem extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String id;
	private String code;
	private String name;
	private List<TagMenuItemBanner> bannerList = new ArrayList<TagMenuItemBanner>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<TagMenuItemBanner> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<TagMenuItemBanner> bannerList) {
		this.bannerList = bannerList;
	}

	public void addBannerToList(TagMenuItemBanner banner) {
		if (bannerList == null) {
			bannerList = new ArrayList<TagMenuItemBanner>();
		}
		bannerList.add(banner);
	}
}
