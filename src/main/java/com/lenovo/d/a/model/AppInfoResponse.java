/*
 * Reads a server reply's status code, message and nested "data" object into one AppInfo. A missing
 * "result" yields -4, and a missing or non-object "data" passes null to AppInfo.fromJson, which
 * leaves appInfo at its defaults.
 */
package com.lenovo.d.a.model;

import org.json.JSONObject;

/**
 * Response class wrapping server information of a specific application.
 * 
 */
public class AppInfoResponse {

	public int result = -4;

	public AppInfo appInfo = new AppInfo();

	public String description = "";

	public AppInfoResponse() {
	}
	
	public AppInfoResponse(JSONObject obj) {
		super();
		fromJson(obj);
	}
	
	
	public void fromJson(JSONObject obj) {
		if (obj != null) {
			this.result = obj.optInt("result", -4);
			this.description = obj.optString("desp", "");

			JSONObject jsonApk = obj.optJSONObject("data");
			this.appInfo.fromJson(jsonApk);
		}
	}

}
