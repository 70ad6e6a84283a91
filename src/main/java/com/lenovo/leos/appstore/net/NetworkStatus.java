/*
 * Holds the outcome of one speed probe: a status code (200 on success, 0 before any result, a
 * negative value for each kind of failure) plus the bytes read, the transfer time, the connect
 * time, two speed figures and an error message. The caller sets every field through a plain
 * setter, and nothing here derives one value from another, so the caller must keep the two speeds
 * consistent.
 */
package com.lenovo.leos.appstore.net;

public class NetworkStatus {
	public static final int STATUS_OK = 200;
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_ERROR_RESOURCE_NOT_FOUND = -2;

	/**
	 * 没联网
	 */
	public static final int STATUS_ERROR_NO_NETWORK = -3;
	/**
	 * HttpClient没初始化
	 */
	public static final int STATUS_ERROR_NOTINIT = -4;
	/**
	 * 连接超时
	 */
	public static final int STATUS_ERROR_CONNECT_TIMEOUT = -5;
	/**
	 * URL格式不对
	 */
	public static final int STATUS_ERROR_URL_MALFORMED= -6;

	/**
	 * Starts at STATUS_UNKNOWN, so a result read before any setStatus call reports 0 rather than
	 * success or failure.
	 */
	private int status = STATUS_UNKNOWN;
	
	private double kSpeed;
	private double bSpeed;
	private long readCount;
	private long timeConsumed;
	private long connectTime;
	private String errorMessage;
	

	public long getConnectTime() {
		return this.connectTime;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public long getReadCount() {
		return this.readCount;
	}

	// speed means byte per second
	public double getSpeedBps() {
		return this.bSpeed;
	}

	// speed means kb per second
	public double getSpeedKbps() {
		return this.kSpeed;
	}

	public int getStatus() {
		return this.status;
	}

	public long getTimeConsumed() {
		return this.timeConsumed;
	}

	public void setConnectTime(long time) {
		this.connectTime = time;
	}

	public void setErrorMessage(String msg) {
		this.errorMessage = msg;
	}

	public void setReadCount(long count) {
		this.readCount = count;
	}

	public void setSpeedBps(double speed) {
		this.bSpeed = speed;
	}

	public void setSpeedKbps(double speed) {
		this.kSpeed = speed;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTimeConsumed(long time) {
		this.timeConsumed = time;
	}

}
