/*
 * Posts store feedback text as a one-field JSON body and counts any non-empty reply as success.
 * setData stores the text, and the URL carries the language and pa.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONObject;

public class StoreFeedbackRequest5 implements AmsRequest {
	private String  fc;

	private Context mContext;

	public StoreFeedbackRequest5(Context context) {
		mContext = context;
	}

	public int getHttpMode() {
		return 1;
	}

	public String getPost() {
		StringBuffer postStringBuilder = new StringBuffer();
		postStringBuilder.append("{");

		// Unlike ShareReportRequest5.esc, the quoted result keeps its quotes, so fc is a complete
		// JSON string. Feedback that was never set is sent as the string "null", not JSON null.
		postStringBuilder.append("\"fc\":").append(JSONObject.quote(String.valueOf(fc)));// feedbackcontent
		postStringBuilder.append("}");
		return postStringBuilder.toString();
	}

	public String getPriority() {
		return "high";
	}

	public String getUrl() {
		return AmsSession.getAmsRequestHost("api/storefeedback") + 
				"ams/" + "api/storefeedback" + "?l="
				+  PsDeviceInfo.getLanguage(mContext) + "&pa="
				+ AmsNetworkHandler.getPa();
	}

	public void setData(String feedback) {
		fc = feedback;
	}

	public static final class StoreFeedbackResponse5 implements AmsResponse {

		private boolean mIsSuccess = false;

		public boolean getIsSuccess() {
			return this.mIsSuccess;
		}

		public void parseFrom(byte[] data) {
			// Null or zero-length data is the only failure case; the body's contents are logged
			// but never read.
			if (data == null || data.length == 0) {
				this.mIsSuccess = false;
			} else {
				String jsonString = new String(data);
				LogHelper.i("response", "StoreFeedbackResponse5.JsonData="
						+ jsonString);
				// any non-empty response body counts as success
				this.mIsSuccess = true;
			}
		}
	}
}
