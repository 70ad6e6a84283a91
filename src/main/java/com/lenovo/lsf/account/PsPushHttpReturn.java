package com.lenovo.lsf.account;

import java.io.Reader;
import java.io.StringReader;

/** A sign-in server answer: the HTTP code (-1 when the server was not reached) and its body. */
public class PsPushHttpReturn {
	private final int code;
	private final String body;

	PsPushHttpReturn(int code, String body) {
		this.code = code;
		this.body = body == null ? "" : body;
	}

	public int getCode() {
		return code;
	}

	public String getBody() {
		return body;
	}

	public Reader getReader() {
		return new StringReader(body);
	}
}
