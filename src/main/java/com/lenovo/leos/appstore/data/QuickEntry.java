package com.lenovo.leos.appstore.data;

/**
 * A quick-entry picture on the home page and the address it opens.
 */
public class QuickEntry implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String code;
	private String imgPath;
	private String targetUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
