/*
 * Persists a list of CpsData as one JSON array string under a single key of a private
 * SharedPreferences file. addCpsData and removeCpsData each read the whole list, change it and
 * write it back while holding the class lock, so updates made through them do not overwrite each
 * other. getCpsDatas never returns null. A list that becomes empty removes the key instead of
 * storing an empty array.
 */
package com.lenovo.leos.appstore.cps;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.lsf.payment.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CpsDataHelper {
	private static final String LOCAL_SHARED_PREFERENCE_NAME = "cps_lca_data";
	private static final String LOCAL_SHARED_PREFERENCE_KEY = "cps_lca_data_key";
	
	public static void addCpsData(CpsData cpsData) {
		if(null != cpsData) {
		    Log.d("CPS_LOGS", "addCpsData|" + cpsData.toString());
			synchronized (CpsDataHelper.class) {
				List<CpsData> cpsDatas = getCpsDatas();
				// contains relies on CpsData.equals, so an entry with the same package name and
				// version code blocks the new one even if its path differs, and nothing is
				// written.
				if(!cpsDatas.contains(cpsData)) {
					cpsDatas.add(cpsData);
					storeCpsDatas(cpsDatas);
				}
			}
		}
	}
	
	public static void removeCpsData(CpsData cpsData) {
		if(null != cpsData) {
		    Log.d("CPS_LOGS", "removeCpsData|" + cpsData.toString());
			synchronized (CpsDataHelper.class) {
				List<CpsData> cpsDatas = getCpsDatas();
				// Removes the first stored entry matching on package name and version code. The
				// list is written back even when nothing matched.
				cpsDatas.remove(cpsData);
				storeCpsDatas(cpsDatas);
			}
		}
	}
	
	private static String getJsonStrFromList(List<CpsData> list) {
		if(null == list || 0 == list.size())
			return "";
		
		String jsonStr = "";
		JSONArray jsonArray = new JSONArray();
		for (CpsData cpsData : list) {
			jsonArray.put(cpsData.toJsonObj());
		}
		
		jsonStr = jsonArray.toString();
		return jsonStr;
	}
	
	private static void storeCpsDatas(List<CpsData> cpsDatas) {
		if(null == cpsDatas || 0 == cpsDatas.size()) {
			// commit writes synchronously while the lock is held.
			getSharedPreferences().edit().remove(LOCAL_SHARED_PREFERENCE_KEY).commit();
			return;
		}
		
		String jsonString = getJsonStrFromList(cpsDatas);
		Log.d("CPS_LOGS", "storeCpsDatas|" + getStringOfCpsDatas(cpsDatas));
		if(!TextUtils.isEmpty(jsonString))
			getSharedPreferences().edit().putString(LOCAL_SHARED_PREFERENCE_KEY, 
					jsonString).commit();
	}
	
	public static List<CpsData> getCpsDatas() {
		List<CpsData> cpsDatas = null;

		String localConfig = getSharedPreferences().getString(LOCAL_SHARED_PREFERENCE_KEY,
				"");
		if (!TextUtils.isEmpty(localConfig)) {
			try {
				cpsDatas = new ArrayList<CpsData>();
				// A parse error anywhere discards entries already read, and the method falls
				// through to an empty list. An element missing a key still yields a partly filled
				// CpsData that is added.
				JSONArray jsonArray = new JSONArray(localConfig);
				for (int i = 0; i < jsonArray.length(); i++) {
					CpsData cpsData = new CpsData(jsonArray.getJSONObject(i));
					if (null != cpsData) {
						cpsDatas.add(cpsData);
					}
				}
				Log.d("CPS_LOGS", "getCpsDatas|" + getStringOfCpsDatas(cpsDatas));
			} catch (JSONException e) {
				e.printStackTrace();
				cpsDatas = null;
			}
		}
		if (null == cpsDatas)
			cpsDatas = new ArrayList<CpsData>();
		return cpsDatas;
	}

	/**
	 * The preferences are looked up again on every call through the application context from
	 * LeApp.
	 */
	private static SharedPreferences getSharedPreferences() {
		return LeApp.getApplicationContext()
				.getSharedPreferences(LOCAL_SHARED_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
	}

	private static String getStringOfCpsDatas(List<CpsData> cpsDatas) {
		String dataStr = "";
		if(null == cpsDatas || 0 == cpsDatas.size()) {
			dataStr = "CpsDatas count: 0";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("CpsDatas count: " + cpsDatas.size() + "\n");
			for (CpsData cpsData : cpsDatas) {
				sb.append(cpsData.toString() + "\n");
			}
			dataStr = sb.toString();
		}
		return dataStr;
	}
}
