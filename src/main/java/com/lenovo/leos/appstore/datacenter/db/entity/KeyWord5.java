/*
 * Describes one keyword entry with optional app details: download text, APK size, quality tag,
 * package name, icon URL, type, URL, version code and price, plus a k and v pair. Every field
 * starts with a default, so a getter returns null only if a setter was passed null.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class KeyWord5 extends BaseEntity {

	private static final long serialVersionUID = 47493864010494593L;

	private String keyword="";
	private String download="";
	private long apkSize = 0;
	private int highQualityTag = 0;
	private String packageName="";
	private String iconUrl="";
	/**
	 * Numeric fields start at 0, so an unset type or quality tag can't be told apart from one
	 * explicitly set to 0.
	 */
	private int type=0;
	private String url="";
	/**
	 * Version code and price are Strings whose default is the text "0", not a number, so a caller
	 * that needs a number has to parse them.
	 */
	private String versionCode="0";
	private String price="0";
    private String k = "";
    private String v = "";

	public long getApkSize() {
		return apkSize;
	}

	public String getDownload() {
		return download;
	}

	public int getHighQualityTag() {
		return highQualityTag;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPrice() {
		return price;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setApkSize(long apkSize) {
		this.apkSize = apkSize;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public void setHighQualityTag(int highQualityTag) {
		this.highQualityTag = highQualityTag;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setV(String v) {
        this.v = v;
    }
}
