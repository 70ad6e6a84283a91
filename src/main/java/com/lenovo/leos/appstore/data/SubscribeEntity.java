package com.lenovo.leos.appstore.data;

/**
 * A subscription (an app or an editor) the user follows.
 */
public abstract class SubscribeEntity implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String desc;
	private String icon;
	private String url;
	private boolean canceled;
	private boolean canceling;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isCanceling() {
		return canceling;
	}

	public void setCanceling(boolean canceling) {
		this.canceling = canceling;
	}

	public abstract String getType();

	public abstract String getUID();
}
