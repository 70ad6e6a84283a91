/*
 * Holds one message as three strings, an id, its text and a target url, each with a plain getter
 * and setter; none has a default, so each is null until set.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class NotifyMessage extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String msgId;
	private String msgContext;
	private String targetUrl;

	public String getMsgContext() {
		return msgContext;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setMsgContext(String msgContext) {
		this.msgContext = msgContext;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
