package com.lenovo.leos.appstore.net;

/**
 * 保存服务器状态
 *
 */
public class ServerStatus {

	public static final int STATUS_OK = 200;
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_ERROR_INIT = -2;

	private String serverName;
	private String ip;
	/**
	 * Starts at -1, the same value as STATUS_ERROR, until setReachCode is called; statusCode
	 * starts at 0, which matches none of the constants.
	 */
	private int reachCode = -1;
	private int statusCode;
	private String mMatchErrorMessage = null;
	private String mReachableErrorMessage = null;

	public ServerStatus(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @return the matchErrorMessage
	 */
	public String getMatchErrorMessage() {
		return mMatchErrorMessage;
	}

	/**
	 * @return the reachCode
	 */
	public int getReachCode() {
		return reachCode;
	}

	/**
	 * @return the reachableErrorMessage
	 */
	public String getReachableErrorMessage() {
		return mReachableErrorMessage;
	}

	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @param ip
	 *            the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * @param matchErrorMessage
	 *            the matchErrorMessage to set
	 */
	public void setMatchErrorMessage(String matchErrorMessage) {
		this.mMatchErrorMessage = matchErrorMessage;
	}

	/**
	 * @param reachCode
	 *            the reachCode to set
	 */
	public void setReachCode(int reachCode) {
		this.reachCode = reachCode;
	}

	/**
	 * @param reachableErrorMessage
	 *            the reachableErrorMessage to set
	 */
	public void setReachableErrorMessage(String reachableErrorMessage) {
		this.mReachableErrorMessage = reachableErrorMessage;
	}

	/**
	 * @param serverName
	 *            the serverName to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * @param statusCode
	 *            the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
