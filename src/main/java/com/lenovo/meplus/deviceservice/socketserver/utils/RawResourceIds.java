/*
 * Maps names written as R.raw.<name> to raw resource ids, looked up by name at run time in the
 * app's own package.
 */
package com.lenovo.meplus.deviceservice.socketserver.utils;

import android.content.Context;

public class RawResourceIds {
	private Context context = null;
	private String packageName = null;

	/**
	 * The context must be non-null; its package name is read once here.
	 */
	public RawResourceIds(Context aContext) {
		context = aContext;
		packageName = context.getPackageName();
	}

	/**
	 * Six fixed names are recognized; any other name returns 0, and getIdentifier also returns 0
	 * when the resource is absent, so callers must treat 0 as not found.
	 */
	public int getRawResourceId(final String aName) {
		if ("R.raw.version_code".equals(aName)) {
			return context.getResources().getIdentifier("version_code", "raw",
					packageName);
		} else if ("R.raw.app_ignored".equals(aName)) {
			return context.getResources().getIdentifier("app_ignored", "raw",
					packageName);
		} else if ("R.raw.app_import".equals(aName)) {
			return context.getResources().getIdentifier("app_import", "raw",
					packageName);
		} else if ("R.raw.app_export".equals(aName)) {
			return context.getResources().getIdentifier("app_export", "raw",
					packageName);
		} else if ("R.raw.app_import_new".equals(aName)) {
			return context.getResources().getIdentifier("app_import_new", "raw",
					packageName);
		} else if ("R.raw.app_export_new".equals(aName)) {
			return context.getResources().getIdentifier("app_export_new", "raw",
					packageName);
		}

		return 0;
	}
}
