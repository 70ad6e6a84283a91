/*
 * Describes the reply to an app download-URL request: success and result code, app details such as
 * size, name, developer, price, icon and version name, download URLs, several state strings, a
 * settable existence flag, and signature and data-flow error flags.
 */
package com.lenovo.leos.appstore.download.model;

public interface IGetAppDownLoadUrlResponse {

	/**
	 * Interface fields are implicitly public static final, so this is one constant shared by every
	 * implementer.
	 */
	public int APP_NOT_EXIST = 801;

	public boolean getIsSuccess();

	public int getResultCode();

	public String getAppSize();

	public String getAppName();

	public String getDeveloperName();

	public String getDownLoadUrl();

	public String getfState();

	public String getlState();

	public String getmDownLoadUrl();

	public String gethState();

	public String getvState();
	
	public boolean isExist();

	public void setExist(boolean isExist);

	public String getPrice();
	
	public String getIconAddr();

	public String getAppVersionName();

	public String getPayBody();
	
	public boolean isSignatureError();
	/** A refusal the server explains in its "detail" text (shown in the download list). */
	public boolean isDataFlowError();
	public String getDataFlowErrorMessage();
}
