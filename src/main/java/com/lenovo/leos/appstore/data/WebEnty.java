package com.lenovo.leos.appstore.data;

/**
 * A web page element of a menu: its picture and the address it opens.
 */
public class WebEnty implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String code;
	private String imgPath;
	private String targetUrl;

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
