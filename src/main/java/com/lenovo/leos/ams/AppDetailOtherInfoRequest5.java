/*
 * Fetches two extra detail values for an app by package and version. setData supplies the package
 * and version, getUrl sends them as a GET query, and parseFrom reads "authorProNum" and "vcNum"
 * from the top-level JSON reply. The getters are meaningful only after getIsSuccess returns true.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailOtherInfoRequest5 implements AmsRequest {

	private String mPkgName;
	private String mVersionCode;
	private Context mContext;

	public AppDetailOtherInfoRequest5(Context context) {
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
		// Same query shape as the appinfo request, without woi.
		return  AmsSession.getAmsRequestHost("api/getappotherinfo")+"ams/api/getappotherinfo" + "?l=" + PsDeviceInfo.getLanguage(mContext) + "&pn="
				+ mPkgName + "&vc=" + mVersionCode + "&pa=" + AmsNetworkHandler.getPa();
	}

	/**
	 * 设置查看App详细信息时所需的数据
	 * 
	 * @param pkgName
	 *            包名
	 * @param versionCode
	 *            应用版本号
	 */
	public void setData(String pkgName, String versionCode) {
		this.mPkgName = pkgName;
		// The version is stored as given; string concatenation in getUrl renders a null as "null".
		this.mVersionCode = versionCode;
	}

	public static final class AppDetailOtherInfoForPartResponse5 implements AmsResponse {

		/** 是否执行成功 **/
		private boolean mIsSuccess = false;

		private String authorProNum;
		private String vcNum;

		public String getAuthorProNum() {
			return authorProNum;
		}

		public boolean getIsSuccess() {
			return this.mIsSuccess;
		}

		public String getVcNum() {
			return vcNum;
		}

		/**
		 * 用来转换 Json 数据，如果有错误，则解析出错误信息
		 */
		@Override
		public void parseFrom(byte[] data) {
			if (data != null && data.length != 0) {
				// 获取 Json 数据
				String jsonData = new String(data);
				LogHelper.d("response", "AppDetailOtherInfoForPartResponse5.JsonData=" + jsonData);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					// Both keys are required. If only "vcNum" is missing, authorProNum keeps its
					// new value while mIsSuccess stays false.
					authorProNum = jsonObject.getString("authorProNum");
					vcNum = jsonObject.getString("vcNum");

					this.mIsSuccess = true;

				} catch (JSONException e) {
					// JSONException
					this.mIsSuccess = false;
				}

			} else {
				this.mIsSuccess = false;
			}
		}

		public void setAuthorProNum(String authorProNum) {
			this.authorProNum = authorProNum;
		}

		public void setIsSuccess(boolean isSuccess) {
			this.mIsSuccess = isSuccess;
		}

		public void setVcNum(String vcNum) {
			this.vcNum = vcNum;
		}

	}
}
