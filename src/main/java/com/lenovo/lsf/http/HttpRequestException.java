package com.lenovo.lsf.http;

/** A request that failed on the network or on a response it could not read; thrown undeclared. */
@SuppressWarnings("serial")
public class HttpRequestException extends RuntimeException {
	public HttpRequestException(String message) {
		super(message);
	}

	public HttpRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
