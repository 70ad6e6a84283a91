/*
 * Mutable holder for a message's code, text, retry count, JSON body and length.
 */
package com.lenovo.meplus.deviceservice.socketserver.file;

import org.json.JSONObject;

public class ServiceMessage {
	public int code;
	public String message;
	public int retries;
	public JSONObject body;
	public int length;
	public ServiceMessage(){}
}
