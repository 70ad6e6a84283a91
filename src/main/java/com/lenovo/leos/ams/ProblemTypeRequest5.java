/*
 * Fetches the list of feedback problem types with no request body and parses them into
 * ProblemType5 entries. setData takes no arguments and does nothing, so the URL depends only on
 * the context language and the pa value. ProblemTypeResponse5 expects a top-level array of objects
 * with the keys typeid, order and describe. It also carries an expiry date one day after it is
 * created.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.ProblemType5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemTypeRequest5 implements AmsRequest {
	private Context mContext;

	public ProblemTypeRequest5(Context context) {
		mContext = context;
	}

    public void setData( ) {
	}

	@Override
	public String getUrl() {
		return AmsSession.getAmsRequestHost("api/problemtype") 
				 + "ams/api/problemtype?l=" + PsDeviceInfo.getLanguage(mContext) 
				 + "&pa="+AmsNetworkHandler.getPa();
	}

	@Override
	public String getPost() {
		return null;
	}

	@Override
	public int getHttpMode() {
		return 0;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	public static final class ProblemTypeResponse5 implements AmsResponse {
		private boolean mIsSuccess = false;
		private ArrayList<ProblemType5> mProbemTypes = new ArrayList<ProblemType5>();
		/**
		 * 60 * 60 * 1000 * 24 = 86,400,000 ms, so the default expiry is 24 hours after
		 * construction.
		 */
		private Date expireDate = new Date(System.currentTimeMillis() + 60 * 60 * 1000 * 24 * 1);

		@Override
		public void parseFrom(byte[] data) {
			if (data == null || data.length == 0) {
				mIsSuccess = false;
				return;
			}
			String JsonData = new String(data);
			LogHelper.d("response", "ProblemTypeResponse5.JsonData=" + JsonData);
			try{
				JSONArray jsonArray = new JSONArray(JsonData);
				// An empty array counts as a success and leaves the list empty.
				if( jsonArray.length() == 0) {
					mIsSuccess = true;
					return;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					ProblemType5 problemType = new ProblemType5();
					// getInt throws on a missing or non-numeric value, and parsing then fails.
					// Types added before the error stay in the list.
					problemType.setTypeId(jsonObj.getInt("typeid"));
					problemType.setOrder(jsonObj.getInt("order"));
					problemType.setDescribe(jsonObj.getString("describe"));
					mProbemTypes.add(problemType);
				}
				mIsSuccess = true;
			} catch (JSONException e) {
				mIsSuccess = false;
			}	 
		}
		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public ArrayList<ProblemType5> getProbemTypes() {
			return mProbemTypes;
		}

		/**
		 * This replaces the list object, so later calls to getProbemTypes return the list passed
		 * in.
		 */
		public void setProbemTypes(ArrayList<ProblemType5> mProbemTypes) {
			this.mProbemTypes = mProbemTypes;
		}
		
		public Date getExpireDate() {
			return expireDate;
		}

		public void setExpireDate(Date expireDate) {
			this.expireDate = expireDate;
		}
	}
	
}
