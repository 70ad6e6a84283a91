/*
 * Result of one HTTP GET; code stays -1 when no response arrived.
 */
package com.lenovo.lsf.payment.util;

import java.io.InputStream;
import java.io.Reader;

public class NewPsServerInfoHttpReturn {

	public int code = -1;
	public String body = null;
	public Reader reader = null;
	public InputStream stream = null;
}
