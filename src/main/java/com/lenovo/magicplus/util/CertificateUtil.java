/*
 * Turns the first signing certificate of a PackageInfo into the Base64 text of its public key. It
 * gives an empty string when there is no signature or the certificate can't be parsed.
 */
package com.lenovo.magicplus.util;

import android.content.pm.PackageInfo;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class CertificateUtil {
	/**
	 * @category 获取应用的公钥base64串
	 */
	public static String getPublicKeyBase64(PackageInfo packageInfo){
		PublicKey publicKey = getPublicKey(packageInfo);
		return encodeKey(publicKey);
	}
	
	private static String encodeKey(PublicKey key) {
		// Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so callers that
		// compare keys must match that exact format.
		return key == null ? "" : Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
	}
	
	private static PublicKey getPublicKey(PackageInfo packageInfo) {
		try {
			if ((packageInfo.signatures == null) || (packageInfo.signatures.length == 0)) {
				return null;
			}
			byte[] x509 = packageInfo.signatures[0].toByteArray();
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			InputStream certStream = new ByteArrayInputStream(x509);
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(certStream);
			certStream.close();
			PublicKey publicKey = cert.getPublicKey();
			return publicKey;
		} catch (Exception e) {
			return null;
		}
	}
}
