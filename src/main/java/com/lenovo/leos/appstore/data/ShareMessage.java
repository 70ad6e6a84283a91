package com.lenovo.leos.appstore.data;

/**
 * What an app share sends: title, text, link and MIME type.
 */
public class ShareMessage implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String text;
	private String url;
	private String mimeType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
