/*
 * Carries one editor recommendation: title, description, image path, target and activity URLs,
 * editor name, status and code, plus an ordering number, a date and like and visit counts. It only
 * stores values; callers fill it through the setters and read it back through the getters.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class EditorRecomment5 extends BaseEntity{
	private static final long serialVersionUID = 1L;
	private String activityUrl;
	private String code;
	/**
	 * Kept as a raw long with no conversion, so its unit is whatever the setter was given.
	 */
	private long date;
	private String desc;
	private String editorName;
	private int id;
	private String imgPath;
	/**
	 * The counters are long and the id and order number int, so these getters return 0 rather than
	 * null before any setter runs, while the String fields return null.
	 */
	private long likeCount;
	private int orderNo;
	private String status;
	private String targetUrl;
	private String title;
	private long visitCount;
	
	public String getActivityUrl() {
		return activityUrl;
	}
	public String getCode() {
		return code;
	}
	public long getDate() {
		return date;
	}
	public String getDesc() {
		return desc;
	}
	public String getEditorName() {
		return editorName;
	}
	public int getId() {
		return id;
	}
	public String getImgPath() {
		return imgPath;
	}
	public long getLikeCount() {
		return likeCount;
	}
	public int getOrderNo() {
		return orderNo;
	}
	public String getStatus() {
		return status;
	}
	public String getTargetUrl() {
		return targetUrl;
	}
	public String getTitle() {
		return title;
	}
	public long getVisitCount() {
		return visitCount;
	}
	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setEditorName(String editorName) {
		this.editorName = editorName;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setVisitCount(long visitCount) {
		this.visitCount = visitCount;
	}
	
	
}
