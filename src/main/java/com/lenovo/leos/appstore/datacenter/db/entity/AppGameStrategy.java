package com.lenovo.leos.appstore.datacenter.db.entity;

/**
 * A game guide article linked from an app's detail page.
 */
public class AppGameStrategy extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String title;
	private String desc;
	private String url;
	private long time;
	private String timeStr;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
}
