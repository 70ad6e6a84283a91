/*
 * Holds an HTTP status and body, where -1 and an empty body mean no response was read.
 */
package com.lenovo.lsf.payment.util;

public class NetworkHandlerHttpReturn {
	
	public int code;
	public String body;
	public NetworkHandlerHttpReturn() {
		code = -1;
		body = "";
	}
}
