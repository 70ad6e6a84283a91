/*
 * Parses a server reply holding a status code, a message and a "data" object whose "apkList" array
 * is turned into AppInfo instances. The outer fromJson hands "data" to ApkList.fromJson, which
 * builds one AppInfo per object element.
 */
package com.lenovo.d.a.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response class wrapping app list from server.
 *
 */
public class AppListResponse {

	public int result = -4;

	public ApkList apkList = new ApkList();

	public String description = "";

	public AppListResponse() {}

	public AppListResponse(JSONObject obj) {
		super();
		fromJson(obj);
	}

	public void fromJson(JSONObject obj) {
		if (obj != null) {
			this.result = obj.optInt("result", -4);
			this.description = obj.optString("desp", "");
			
			JSONObject jsonApkList = obj.optJSONObject("data");
			this.apkList.fromJson(jsonApkList);
		}
	}


	public static class ApkList {

		public ArrayList<AppInfo> apks = new ArrayList<AppInfo>();

		/**
		 * Appends without clearing, so parsing twice into the same instance doubles the list;
		 * array elements that are not JSON objects are skipped.
		 */
		public void fromJson(JSONObject obj) {

			if (obj != null) {
				
				JSONArray arrayApks = obj.optJSONArray("apkList");

				if (arrayApks != null) {
					final int count = arrayApks.length();
					for (int i = 0; i < count; i++) {
						JSONObject jsonApk = arrayApks.optJSONObject(i);
						if (jsonApk != null) {
							AppInfo item = new AppInfo(jsonApk);
							apks.add(item);
						}
					}
				}
			}
		}
	}

}
