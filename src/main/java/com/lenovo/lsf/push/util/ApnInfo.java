/*
 * Plain holder for an access point's name, APN, login, proxy host and port; toString prints only
 * apn, proxy and port.
 */
package com.lenovo.lsf.push.util;

public class ApnInfo {

	public String name;

	public String apn;

	public String user;

	public String password;

	public String proxy;

	public int port;

	public ApnInfo() {
	}

	public String toString() {
		return (new StringBuilder()).append("APN [ apn=").append(apn)
				.append(" proxy=").append(proxy).append("port = ").append(port)
				.append("]").toString();
	}
}
