/*
 * Returns the serial number, in decimal, of the first signing certificate of an installed package.
 * It returns an empty string when the package, its signatures or the certificate cannot be read.
 */
package com.lenovo.d.a.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class PackageSignatureReader {

    Logger logger = new Logger();
	PackageManager packageManager;
	Context context;
	
	
	public PackageSignatureReader(Context context) {
		this.context = context;
		this.packageManager = this.context.getPackageManager();
	}
	
	
	public String getCertSerial(String packageName) {
		
		String signatureString = "";
		
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which ends in the catch below.
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			
			// Only the first signature is used; a package signed with several certificates reports
			// just that one.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(packageInfo.signatures[0].toByteArray()); 
			
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			
			X509Certificate certificate = (X509Certificate)certificateFactory.generateCertificate(inputStream);
			
			signatureString = certificate.getSerialNumber().toString();
			
		} catch(Exception e) {
			logger.error("getSign", e);
        }
		
		return signatureString;		
	}
	
}
