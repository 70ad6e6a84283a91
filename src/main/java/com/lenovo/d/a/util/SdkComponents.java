/*
 * Creates and holds a PackageManager, a MetaDataReader and a PackageSignatureReader, all built
 * from the same Context given to the constructor.
 */
package com.lenovo.d.a.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SdkComponents {

	PackageManager packageManager;
	MetaDataReader metaDataReader;
	PackageSignatureReader signatureReader;
	
	Context context;	
	
	public SdkComponents(Context context) {
		this.context = context;		
		packageManager = this.context.getPackageManager();
		metaDataReader = new MetaDataReader(this.context);
		signatureReader = new PackageSignatureReader(this.context);
	}
}
