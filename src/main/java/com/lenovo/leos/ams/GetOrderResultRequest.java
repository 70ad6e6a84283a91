/*
 * Builds the GET request that asks AMS for the result of an order by its number. OrderedInfo is a
 * serializable holder for the result, package name, version code and app name. setData stores the
 * order number, which getUrl sends as orderno. Call setData first, or the URL carries the text
 * null.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.Serializable;

public class GetOrderResultRequest implements AmsRequest {

	private Context mContext;
	private String mOrderNo;
	
	public GetOrderResultRequest(Context context) {
		super();
		mContext = context;
	}

	@Override
	public int getHttpMode() {
		return 0;
	}

	@Override
	public String getUrl() {
	    StringBuilder builder = new StringBuilder(AmsSession.getAmsRequestHost("3.0/getorderresult.do"));
		builder.append("ams/");
		builder.append("3.0/getorderresult.do");
		builder.append("?");
		builder.append("l=");
		builder.append(PsDeviceInfo.getLanguage(mContext));
		builder.append("&");
		builder.append("orderno");
		builder.append("=");
		builder.append(mOrderNo);
		builder.append("&");
		builder.append("pa=");
		builder.append(AmsNetworkHandler.getPa());
		return builder.toString();
	}

	@Override
	public String getPost() {
		return null;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	public void setData(String orderNo){
		mOrderNo = orderNo;
	}

	/**
	 * Plain value holder that does no parsing of its own; every field is a string.
	 */
	public static final class OrderedInfo implements Serializable {
		/**
		 * An explicit serialVersionUID stops Java serialization from computing one from the class
		 * shape.
		 */
		private static final long serialVersionUID = 4522770028703897699L;
		private String result;
		private String packageName;
		private String versionCode;
		private String appName;
		/**
		 * Result and version code default to the string 0 and the names to empty strings, so the
		 * getters return non-null values until a setter stores null.
		 */
		public OrderedInfo() {
			result = "0";
			packageName = "";
			versionCode = "0";
			appName = "";
		}
		
		public String getAppName() {
			return appName;
		}
		public String getPackageName() {
			return packageName;
		}
		public String getResult() {
			return result;
		}
		public String getVersionCode() {
			return versionCode;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		public void setResult(String result) {
			this.result = result;
		}
		public void setVersionCode(String versionCode) {
			this.versionCode = versionCode;
		}
	}
}
