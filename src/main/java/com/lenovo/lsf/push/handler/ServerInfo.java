/*
 * Plain holder of host, account, token and secret, all package-private strings.
 */
package com.lenovo.lsf.push.handler;

class ServerInfo {
	String host;
	String account;
	String token;
	String secret;
}
