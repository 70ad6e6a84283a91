/*
 * Orders APK items by file length, largest first; for example, lengths 5 and 9 give 1, so 9 sorts
 * ahead. The raw Comparator method casts both arguments and calls the typed overload.
 */
package com.lenovo.apkmgr.installed;

import com.lenovo.apkmgr.ApkFileItem;

import java.util.Comparator;

class SizeDescComparator implements Comparator {
    final InstalledAppsBrowser.InstalledAppsAdapter adapter;
    SizeDescComparator(InstalledAppsBrowser.InstalledAppsAdapter adapter) { this.adapter = adapter;  }
	public int compare(ApkFileItem apkFileItem1, ApkFileItem apkFileItem2) {
		if (apkFileItem1.getFileLength() > apkFileItem2.getFileLength())
			return -1;
		else if (apkFileItem1.getFileLength() < apkFileItem2.getFileLength())
			return 1;
		else {
			return 0;
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compare((ApkFileItem)(o1),(ApkFileItem)(o2));
	}
}
