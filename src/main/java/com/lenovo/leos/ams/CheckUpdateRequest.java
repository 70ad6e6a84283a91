package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONObject;

/**
 * The store's self-update check: GET ams/api/checkupdate?pn=&vc=&lt= answers
 * {"update":"0|1","level","versioncode","name","version","content","url","size","note","iconAddr"}.
 */
public class CheckUpdateRequest implements AmsRequest {
	private static final String TAG = "CheckUpdateRequest";
	private String mPackageName;
	private String mVersionCode;
	private long mLastTime;
	private Context mContext;

	public CheckUpdateRequest(Context context) {
		mContext = context;
	}

	public void setData(String packageName, String versionCode, long lastTime) {
		mPackageName = packageName;
		mVersionCode = versionCode;
		mLastTime = lastTime;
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
		return AmsSession.getAmsRequestHost() + "ams/api/checkupdate?l=" + PsDeviceInfo.getLanguage(mContext)
				+ "&pn=" + mPackageName + "&vc=" + mVersionCode + "&lt=" + mLastTime + "&pa=" + AmsNetworkHandler.getPa();
	}

	public static final class CheckUpdateResponse implements AmsResponse {
		private boolean mIsSuccess = false;
		private final UpdateInfo mUpdateInfo = new UpdateInfo();

		public boolean getIsSuccess() {
			return mIsSuccess;
		}

		public void setIsSuccess(boolean isSuccess) {
			mIsSuccess = isSuccess;
		}

		public UpdateInfo getUpdateInfo() {
			return mUpdateInfo;
		}

		@Override
		public void parseFrom(byte[] data) {
			try {
				JSONObject json = new JSONObject(new String(data, "UTF-8"));
				mUpdateInfo.setUpdate(json.optString("update", "0"));
				mUpdateInfo.setLevel(json.optString("level", "0"));
				mUpdateInfo.setAppVersionCode(json.optString("versioncode", "0"));
				mUpdateInfo.setAppName(json.optString("name"));
				mUpdateInfo.setAppVersion(json.optString("version"));
				mUpdateInfo.setUpdateContent(json.optString("content"));
				mUpdateInfo.setFileUrl(json.optString("url"));
				mUpdateInfo.setAppSize(json.optString("size", "1"));
				mUpdateInfo.setNote(json.optString("note", "ReleaseNote:"));
				mUpdateInfo.setIconAddr(json.optString("iconAddr"));
				mUpdateInfo.setCheckTimestamp(System.currentTimeMillis());
				mIsSuccess = true;
			} catch (Exception e) {
				LogHelper.w(TAG, "CheckUpdateResponse parse error", e);
				mIsSuccess = false;
			}
		}
	}
}
