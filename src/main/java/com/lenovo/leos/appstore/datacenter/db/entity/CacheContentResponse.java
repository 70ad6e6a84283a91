package com.lenovo.leos.appstore.datacenter.db.entity;

/**
 * A cached server answer: its key, raw bytes and the time until which it is valid.
 */
public class CacheContentResponse extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String id;
	private byte[] content;
	private long version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}
}
