/*
 * Holds one package's name, sign, sus key and version code and writes them as a flat JSON object
 * for DeviceReportRequest.
 */
package com.lenovo.d.a.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models of requesting package info.
 * 
 */
public class PackageEntry {

	public String packageName;

	public String sign = "";
	public String susKey = "";
	public int versionCode = 0;

	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		// A null packageName removes the key, so the object then carries only the other three
		// fields.
		obj.put("packageName", packageName);
		obj.put("sign", this.sign);
		obj.put("susKey", this.susKey);
		obj.put("versionCode", versionCode);
		return obj;
	}
}
