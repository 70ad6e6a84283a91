/*
 * Builds a JSON report of the device's SDK level and model together with one entry per package,
 * each serialised through PackageEntry.toJson.
 */
package com.lenovo.d.a.model;

import android.os.Build;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body with device info and package entries.
 * 
 */
public class DeviceReportRequest {

	public ArrayList<PackageEntry> packages = new ArrayList<PackageEntry>();

	/**
	 * Captured from Build once, when the request is constructed.
	 */
	public int sdkVersion = Build.VERSION.SDK_INT;
	public String model = Build.MODEL;

	public DeviceReportRequest(ArrayList<PackageEntry> packageList) {
		// Copies the references into a list of its own, so later changes to the caller's list do
		// not alter this request; a null list throws NullPointerException.
		packages.addAll(packageList);
	}


	public JSONObject toJson() throws JSONException {

		JSONObject obj = new JSONObject();

		JSONArray array = new JSONArray();
		for (PackageEntry pkgEntry : packages) {
			array.put(pkgEntry.toJson());
		}

		obj.put("sdkVersion", sdkVersion);
		obj.put("packages", array);
		obj.put("model", model);

		return obj;
	}

}
