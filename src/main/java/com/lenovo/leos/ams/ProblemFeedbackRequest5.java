/*
 * Posts one user problem report built from a ProblemFeedback5, which setData must supply before
 * getPost runs. The body is a JSON object built by hand, with keys pn, vc, pt and fc. The response
 * does no parsing: it only logs non-empty data, and getIsSuccess always returns true.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.appstore.datacenter.db.entity.ProblemFeedback5;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONObject;

public class ProblemFeedbackRequest5 implements AmsRequest {
	private Context mContext;
	private ProblemFeedback5 mProblem;
	
	public ProblemFeedbackRequest5(Context context) {
		mContext = context;
	}

	public void setData(ProblemFeedback5 problem) {
		mProblem = problem;
	}

	@Override
	public String getUrl() {
		return AmsSession.getAmsRequestHost("api/problem") 
				 + "ams/api/problem?l=" + PsDeviceInfo.getLanguage(mContext)
				 + "&pa="+AmsNetworkHandler.getPa();
	}

	@Override
	public String getPost() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// The package name, version code and type id are placed in quotes without escaping. A null
		// value becomes the text "null".
		sb.append("\"pn\":\"").append(mProblem.getPackageName()).append("\"");
		sb.append(",\"vc\":\"").append(mProblem.getVersionCode()).append("\"");
		sb.append(",\"pt\":\"").append(mProblem.getTypeId()).append("\"");
		// The description is free text typed by the user, so it is escaped.
		sb.append(",\"fc\":").append(JSONObject.quote(String.valueOf(mProblem.getDescribe())));
		sb.append("}");

		return sb.toString();
	}

	@Override
	public int getHttpMode() {
		return 1;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	public static final class ProblemFeedbackResponse5 implements AmsResponse {
		/**
		 * The flag starts as true, and nothing in parseFrom sets it to false.
		 */
		private boolean mIsSuccess = true;

		@Override
		public void parseFrom(byte[] data) {
			if(data==null || data.length==0) {
				return ;
			}
			String JsonData = new String(data);
			Log.i("response","ProblemFeedbackResponse5.JsonData="+ JsonData);
		}

		public boolean getIsSuccess() {
			return mIsSuccess;
		}
	}
	
}
