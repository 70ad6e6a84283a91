/*
 * Sends a list of Application records to the upload endpoint. getPost turns the list given to
 * setData into a JSON document and compresses it, while the URL carries only the language and pa.
 * getHttpMode returns 1 here, and this is the only request in this set whose getPost produces a
 * body.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONObject;

import java.util.List;

/**
 * 上报应用列表接口
 * 
 */
public class AppListReportRequest implements AmsRequest {

	private Context mContext;
	
	private List<Application> mAppList;
	/**
	 * 默认构造
	 * 
	 * @param context
	 */
	public AppListReportRequest(Context context) {
		this.mContext = context;
	}

	@Override
	public int getHttpMode() {
		return 1;
	}

	@Override
	public String getPost() {
		// Example: two apps give {"appinfo":[{...},{...}]} with a comma only before the second
		// object; a null or empty list gives {"appinfo":[]}.
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("{\"appinfo\":[");
		if (mAppList != null) {
			for (int i = 0; i < mAppList.size(); i++) {
				Application app = mAppList.get(i);
				if (i > 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{");
				jsonStr.append("\"pn\":\"").append(app.getPackageName()).append("\"");
				jsonStr.append(",");
				// Name and version name go through JSONObject.quote, which adds the quotes and
				// escapes special characters; a null value becomes the quoted text "null". Package
				// name and version code are written between literal quotes as they are.
				jsonStr.append("\"nn\":").append(JSONObject.quote(String.valueOf(app.getName())));
				jsonStr.append(",");
				jsonStr.append("\"vc\":\"").append(app.getVersioncode()).append("\"");
				jsonStr.append(",");
				jsonStr.append("\"vn\":").append(JSONObject.quote(String.valueOf(app.getVersion())));
				jsonStr.append(",");
				// The system flag is sent as the string "1" or "0".
				jsonStr.append("\"sys\":\"").append(app.isSystemApp()?1:0).append("\"");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]}");
		// The whole JSON text is passed to Tool.gzipString, and the result is marked with the
		// "GZIP:" prefix.
		String gzipStr = "GZIP:" + Tool.gzipString(jsonStr.toString());
		return gzipStr;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	@Override
	public String getUrl() {
		final String actionURL = "api/uploadappinfo";
		String requestURL = AmsSession.getAmsRequestHost(actionURL) + "ams/" + actionURL;
		StringBuffer mrequestURL = null;
		mrequestURL = new StringBuffer(requestURL);
		mrequestURL.append("?l=").append(PsDeviceInfo.getLanguage(mContext))
				.append("&pa=").append(AmsNetworkHandler.getPa());
		return new String(mrequestURL);
	}
	
	/**
	 * 设置list数据
	 * 
	 * @param list
	 */
	public void setData(List<Application> list) {
		// The list is kept by reference and read only when getPost runs, so changes made to it
		// before then are included.
		mAppList = list;
	}
}
