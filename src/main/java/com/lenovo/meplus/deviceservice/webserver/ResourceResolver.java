/*
 * Converts a fixed set of "R.raw.name" strings into raw resource ids, looked up by name at runtime
 * in the package of the Context passed to the constructor.
 */
package com.lenovo.meplus.deviceservice.webserver;

import android.content.Context;

public class ResourceResolver {

	private Context context = null;
	private String packageName = null;

	public ResourceResolver(Context context) {
		this.context = context;
		this.packageName = context.getPackageName();
	}

	/**
	 * Only the seven exact strings below are recognised. Any other string, including null, leaves
	 * the result at 0, and getIdentifier also returns 0 when the named raw resource does not
	 * exist.
	 */
	public int getRawResourceId(String resourceId) {
		int result = 0;

		if ("R.raw.ds_ws_crossfire".equals(resourceId)) {
			result = context.getResources().getIdentifier("ds_ws_crossfire", "raw", packageName);

		} else if ("R.raw.ds_ws_keystore".equals(resourceId)) {
			result = context.getResources().getIdentifier("ds_ws_keystore", "raw", packageName);

		} else if ("R.raw.ds_ws_realm_properties".equals(resourceId)) {
			result = context.getResources().getIdentifier("ds_ws_realm_properties", "raw", packageName);

		} else if ("R.raw.ds_ws_webdefault".equals(resourceId)) {
			result = context.getResources().getIdentifier("ds_ws_webdefault", "raw", packageName);

		} else if ("R.raw.version_code".equals(resourceId)) {
			result = context.getResources().getIdentifier("version_code", "raw", packageName);

		} else if ("R.raw.web".equals(resourceId)) {
			result = context.getResources().getIdentifier("web", "raw", packageName);

		} else if ("R.raw.app_ignored".equals(resourceId)) {
			result = context.getResources().getIdentifier("app_ignored", "raw", packageName);
		}

		return result;
	}
}
