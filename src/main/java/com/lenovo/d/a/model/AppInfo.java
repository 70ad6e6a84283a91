/*
 * Fills one application's basic and detail fields from a server JSON object. AppInfoResponse and
 * AppListResponse's ApkList both build instances this way. Every field starts at a placeholder: an
 * empty string, -1, the construction time or an empty list. fromJson then overwrites most fields
 * with the JSON value, or with the same placeholder when the key is absent.
 */
package com.lenovo.d.a.model;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

import com.lenovo.d.a.util.Logger;

/**
 * Models of basic and detailed inforamtion of a specific application.
 * 
 */
public class AppInfo {
	
	public static final Logger logger = new Logger();

	/**
	 * Shared by every instance to parse updateTime; a string that does not match this pattern
	 * raises ParseException, and the previous updateTime is kept.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String label = "";
	public String packageName = "";
	public int versionCode = -1;
	public String versionName = "";
	public long size = -1;
	public String downloadUrl = "";
	public String iconAddr = "";
	public String shortDesc = "";
	public int averageStar = -1;
	public Date updateTime = new Date();

	public String developerName = "";
	public String description = "";
	public ArrayList<String> snapList = new ArrayList<String>();

	public String sign;
	public String susKey;

	public AppInfo() {
	}

	public AppInfo(JSONObject obj) {
		super();
		fromJson(obj);
	}

	/**
	 * A null object leaves every field unchanged. Otherwise each opt call falls back to its listed
	 * default, so reusing an instance resets fields whose keys are missing instead of keeping the
	 * old values. updateTime and snapList are the exceptions: they keep their prior contents when
	 * the input is empty.
	 */
	public void fromJson(JSONObject obj) {
		if (obj != null) {
			this.label = obj.optString("label", "");
			this.packageName = obj.optString("packageName", "");
			this.versionCode = obj.optInt("versionCode", -1);
			this.versionName = obj.optString("versionName", "");
			this.size = obj.optLong("size", -1);
			this.downloadUrl = obj.optString("downloadUrl", "");
			this.iconAddr = obj.optString("iconAddr", "");
			this.shortDesc = obj.optString("shortDesc", "");
			this.averageStar = obj.optInt("averageStar", -1);
			String strDate = obj.optString("updateTime", "");
			if(!TextUtils.isEmpty(strDate)) {
				try {
					this.updateTime = dateFormat.parse(strDate);
				} catch (ParseException e) {
					logger.error("from", e);
				}
			}
						
			this.developerName = obj.optString("developerName", "");
			this.description = obj.optString("desp", "");
			this.shortDesc = obj.optString("shortDesp", "");
			String snapString = obj.optString("snapList", "");
			// A value like "a.png,b.png" becomes two entries; the list is cleared first, so
			// entries do not pile up across calls.
			if(!TextUtils.isEmpty(snapString)) {
				String[] array = snapString.split(",");
				if(array == null) array = new String[0];
				
				snapList.clear();
				Collections.addAll(snapList, array);
			}

			this.sign = obj.optString("sign", "");
			this.susKey = obj.optString("susKey", "");
		}
	}

}
