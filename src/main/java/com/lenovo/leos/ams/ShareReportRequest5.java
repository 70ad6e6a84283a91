/*
 * Posts a share report as a JSON body holding package name, version code, type, content and the
 * current time. A reply counts as success when its result field says "success". setData fills the
 * fields that getPost escapes, and getUrl carries the language and pa.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareReportRequest5 implements AmsRequest {
	private String pn;
	private String vc;
	private String tp;
	private String con;
	private Context mContext;

	public ShareReportRequest5(Context context) {
		mContext = context;
	}

	public int getHttpMode() {
		return 1;
	}

	public String getPost() {
		StringBuffer postStringBuilder = new StringBuffer();

		postStringBuilder.append("{\"pn\":\"").append(esc(pn)).append("\"");// packageName
		postStringBuilder.append(",\"vc\":\"").append(esc(vc)).append("\"");// versionCode
		postStringBuilder.append(",\"type\":\"").append(esc(tp)).append("\"");// type
		postStringBuilder.append(",\"content\":\"").append(esc(con)).append("\"");// content
		// Milliseconds since the epoch, sent as a quoted string rather than a number.
		postStringBuilder.append(",\"time\":\"").append(System.currentTimeMillis()).append("\""); // current time
		postStringBuilder.append("}");

		return postStringBuilder.toString();
	}

	/**
	 * Escapes a value for the quotes getPost has already written: JSONObject.quote adds quotes and
	 * escapes, and the substring strips the outer pair, so a"b becomes a\"b. An unset field is
	 * sent as the text null.
	 */
	private static String esc(String s) {
		String q = JSONObject.quote(String.valueOf(s));
		return q.substring(1, q.length() - 1);
	}

	public String getPriority() {
		return "high";
	}

	public String getUrl() {
		return AmsSession.getAmsRequestHost("api/appsharereport") + "ams/"
				+ "api/appsharereport" + "?l=" + PsDeviceInfo.getLanguage(mContext) + "&pa="
				+ AmsNetworkHandler.getPa();
	}

	public void setData(String packageName, String versionCode, String type, String content) {
		pn = packageName;
		vc = versionCode;
		tp = type;
		con = content;
	}

	public static final class ShareReportResponse5 implements AmsResponse {

		private boolean mIsSuccess = false;

		public boolean getIsSuccess() {
			return this.mIsSuccess;
		}

		public void parseFrom(byte[] data) {
			if (data == null || data.length == 0) {
				this.mIsSuccess = false;
			} else {
				String jsonString = new String(data);
				Log.i("response", "ShareReportResponse5" + jsonString);
				try {
					JSONObject jsonObject = new JSONObject(jsonString);

					// A missing result field, any value other than "success", or malformed JSON
					// all leave the response unsuccessful.
					if (jsonObject.has("result")) {
						String success = jsonObject.getString("result");
						// The comparison ignores case, so "SUCCESS" also counts.
						if ("success".equalsIgnoreCase(success)) {
							this.mIsSuccess = true;
						} else {
							this.mIsSuccess = false;
						}
					} else {
						this.mIsSuccess = false;
					}
				} catch (JSONException e) {
					this.mIsSuccess = false;
				}
			}
		}
	}
}
