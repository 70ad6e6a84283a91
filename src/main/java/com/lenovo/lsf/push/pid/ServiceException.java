package com.lenovo.lsf.push.pid;

import com.lenovo.lsf.http.HttpRequestException;

/** 
 * in general, it means the pid is invalid.
 * 
 */
@SuppressWarnings("serial")
public class ServiceException extends HttpRequestException {
	public ServiceException(String message) {
		super(message);
	}
}
