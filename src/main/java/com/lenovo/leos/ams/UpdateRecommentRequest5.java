/*
 * Asks the updateeditorcount endpoint to apply an action to an item id, then parses the reply's
 * echoed id and action together with a count. A reply counts as a success only when it has an id
 * key and also has action and count.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRecommentRequest5 implements AmsRequest {
	private int id;
	private String action;
	private Context mContext;

	public UpdateRecommentRequest5(Context context) {
		this.mContext = context;
	}

	@Override
	public int getHttpMode() {
		return 0;
	}

	@Override
	public String getPost() {
		return null;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	@Override
	public String getUrl() {
		StringBuilder sb = new StringBuilder(AmsSession.getAmsRequestHost("api/updateeditorcount"));
		sb.append("ams/api/updateeditorcount");
		sb.append("?l=" + PsDeviceInfo.getLanguage(mContext));
		// id is a primitive, so it defaults to 0 if setData was never called; action is not
		// URL-encoded and appears as the text null when unset.
		sb.append("&id=" + id);
		sb.append("&action=" + action);
		sb.append("&pa=").append(AmsNetworkHandler.getPa());
		return sb.toString();
	}

	public void setData(int id, String action) {
		this.id = id;
		this.action = action;
	}

	public final static class UpdateRecommentResponse5 implements AmsResponse {
		private int id;
		private String action;
		private long count;
		private boolean mIsSuccess = false;

		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public int getId() {
			return id;
		}

		public String getAction() {
			return action;
		}

		public long getCount() {
			return count;
		}

		@Override
		public void parseFrom(byte[] data) {
			if (data == null || data.length == 0) {
				mIsSuccess = false;
				return;
			}
			String jsonData = new String(data);
			LogHelper.d("response", "UpdateRecommentResponse5.JsonData=" + jsonData);
			try {
				JSONObject obj = new JSONObject(jsonData);
				// For example, {"id":5,"action":"x","count":12} yields id 5, action x, count 12
				// and success; without an id key the result is a failure.
				if (obj.has("id")) {
					id = obj.getInt("id");
					action = obj.getString("action");
					count = obj.getLong("count");
					mIsSuccess = true;
				} else {
					mIsSuccess = false;
				}
			} catch (JSONException e) {
				// Fields assigned before the exception keep their values; for example, a reply
				// with id but no action leaves id set while the flag is false.
				mIsSuccess = false;
			}
		}
	}
}
