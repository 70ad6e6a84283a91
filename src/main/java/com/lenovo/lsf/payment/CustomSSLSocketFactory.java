package com.lenovo.lsf.payment;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/** The https socket factory of the pay client, trusting the platform's certificates. */
public class CustomSSLSocketFactory extends SSLSocketFactory {
	public CustomSSLSocketFactory(KeyStore trustStore) throws Exception {
		super(trustStore);
	}

	public static CustomSSLSocketFactory getSocketFactory() {
		try {
			return new CustomSSLSocketFactory(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
