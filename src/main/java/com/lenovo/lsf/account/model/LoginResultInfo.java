package com.lenovo.lsf.account.model;

/** Outcome of a sign-in: the ticket data or a "USS-…" error code, and the account it is for. */
public class LoginResultInfo {
	private String resultData;
	private String tgtData;
	private String ttl;
	private String userId;
	private String username;

	public String getResultData() {
		return resultData;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}

	public String getTgtData() {
		return tgtData;
	}

	public void setTgtData(String tgtData) {
		this.tgtData = tgtData;
	}

	public String getTtl() {
		return ttl;
	}

	public void setTtl(String ttl) {
		this.ttl = ttl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
