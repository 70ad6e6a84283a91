/*
 * Holds one downloaded package awaiting processing: package name, version code, file path and
 * tmd5. It can be built from plain values, a JSON object or a download result, and turned back
 * into JSON with the same four keys for CpsDataHelper's stored list.
 */
package com.lenovo.leos.appstore.cps;

import com.lenovo.leos.download.FileDownloadRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public class CpsData {
	public String packageName;
	public String versionCode;
	public String lcaFilePath;
	public String tmd5;
	
	public CpsData(String pn, String vc, String fp, String mk) {
		packageName = pn;
		versionCode = vc;
		lcaFilePath = fp;
		tmd5 = mk;
	}
	
	/**
	 * getString throws on a missing key, so fields read before the failure keep their values and
	 * the rest stay null. The object is still built.
	 */
	public CpsData(JSONObject jsonObj) {
		if(null != jsonObj) {
			try {
				packageName = jsonObj.getString("packageName");
				versionCode = jsonObj.getString("versionCode");
				lcaFilePath = jsonObj.getString("lcaFilePath");
				tmd5 = jsonObj.getString("tmd5");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null result or a null application leaves all four fields null.
	 */
	public CpsData(FileDownloadRunnable.DownloadResult dr) {
		if(null != dr && null != dr.application) {
			packageName = dr.application.getPackageName();
			versionCode = dr.application.getVersioncode();
			lcaFilePath = dr.filePath;
			tmd5 = dr.application.getTmd5();
		}
	}
	
	/**
	 * Returns null when building the JSON fails.
	 */
	public JSONObject toJsonObj() {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("packageName", packageName);
			jsonObj.put("versionCode", versionCode);
			jsonObj.put("lcaFilePath", lcaFilePath);
			jsonObj.put("tmd5", tmd5);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObj = null;
		}
		return jsonObj;
	}
	
	/**
	 * Only package name and version code are compared, so records for the same app version with
	 * different paths are equal. A null packageName raises an exception that is caught, and the
	 * result is false.
	 */
	@Override
	public boolean equals(Object obj) {
		if(null == obj) return false;
		if(this == obj) return true;
		try {
			if(obj instanceof CpsData) {
				CpsData other = (CpsData) obj;
				return this.packageName.equals(other.packageName) &&
						this.versionCode.equals(other.versionCode);
			}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "packageName: " + this.packageName + 
				"|versionCode: " + this.versionCode + 
				"|lcaFilePath: " + this.lcaFilePath + 
				"|tmd5: " + this.tmd5;
	}
}
