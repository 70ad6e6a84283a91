/*
 * Holds the server hosts, resource-pool addresses and probe URLs used by the network checks. It
 * starts from built-in defaults and replaces them with values from a JSON config fetched from the
 * server. The constructor stores the listener and starts a thread that runs
 * initFromNetwork(context). That method downloads the config, falls back to the copy saved in
 * Setting under networkconfig when the download is empty, saves what it got, parses it, and
 * reports through the listener. Getters read the fields directly, so values read before the
 * listener fires may still be the defaults.
 */
package com.lenovo.leos.appstore.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.common.Setting;

import org.json.JSONObject;

public class ServerConfig {
	public static final int STATUS_DEFAULT = 0;
	public static final int STATUS_INITING = 1;
	public static final int STATUS_INITED_SUCCESS = 2;
	public static final int STATUS_INITED_FAIL = 3;

	
	/**
	 * 从网络获取的真实配置信息
	 */
	private String cdnSpeedUrl ;
	private String cdnBackupSpeedUrl ;
	private String amsSpeedUrl ;
	private String idcSpeedUrl ;
	private String amsReachableUrl ;
	private String cdnReachableUrl ;
	private String cdnBackupReachableUrl ;
	
	/**
	 * Goes from DEFAULT to INITING when a load starts, then to INITED_SUCCESS, also when no config
	 * is found at all, or to INITED_FAIL on a parse error.
	 */
	private int status = STATUS_DEFAULT;
	private String amsServer = "ams.appstore.example";
	private String cdnServer = "apk.appstore.example";
	private String cdnBackupServer = "apk1.appstore.example";
	private String ipAms = "203.0.113.30";
	private String ipCdn = "";
	private String ipCdnBackup = "";
	private OnServerConfigInitListener mOnServerConfigInitListener;
	
	/**
	 * Defaults are set before the load so the getters return usable URLs while it runs; the load
	 * always starts, since isAsynchronized is true.
	 */
	public ServerConfig(Context context , OnServerConfigInitListener listener){
		cdnSpeedUrl ="http://dl.appstore.example/dlserver/fileman/DownloadUrlServlet";
		cdnBackupSpeedUrl = "http://dl.appstore.example/dlserver/fileman/DownloadUrlServlet?t=1";
		amsSpeedUrl ="http://ams.appstore.example/ams/api/allpagecontents";
		idcSpeedUrl ="http://test.appstore.example/test/test.tar.bz2";
		amsReachableUrl ="http://ams.appstore.example/ams/test/networkcheck.html";
		cdnReachableUrl ="http://apk.appstore.example/dlserver/do_not_delete/noc.gif";
		cdnBackupReachableUrl = "http://apk1.appstore.example/dlserver/do_not_delete/noc.gif";
		
		mOnServerConfigInitListener = listener;
		initFromNetwork(context, true);
	}
	
	
	public String getAmsReachableUrl() {
		return amsReachableUrl;
	}

	public String getAmsServer() {
		return amsServer;
	}

	public String getAmsSpeedUrl() {
		return amsSpeedUrl;
	}

	public String getCdnBackupReachableUrl() {
		return cdnBackupReachableUrl;
	}

	public String getCdnBackupServer() {
		return cdnBackupServer;
	}

	public String getCdnBackupSpeedUrl() {
		return cdnBackupSpeedUrl;
	}

	public String getCdnReachableUrl() {
		return cdnReachableUrl;
	}

	public String getCdnServer() {
		return cdnServer;
	}

	public String getCdnSpeedUrl() {
		return cdnSpeedUrl;
	}

	public String getIdcSpeedUrl() {
		return idcSpeedUrl;
	}

	public int getInitStatus() {
		return status;
	}

	public String getIpAms() {
		return ipAms;
	}

	public String getIpCdn() {
		return ipCdn;
	}

	public String getIpCdnBackup() {
		return ipCdnBackup;
	}

	public void initFromNetwork(final Context context) {
			// Blocks on the network; the two-argument overload calls it from a new thread.
			String jstr = NetworkTool.getResponse(AmsSession.getAmsRequestHost(context)+"ams//api/networkconfig");
			status = STATUS_INITED_SUCCESS;
			
			// An empty response falls back to the saved copy; with neither, the listener gets
			// INITED_SUCCESS and every field keeps its value.
			if (TextUtils.isEmpty(jstr)) {//读取sharedpreference
				jstr = Setting.getString("networkconfig", "");
				if(TextUtils.isEmpty(jstr)){
					if (mOnServerConfigInitListener!=null) {
						mOnServerConfigInitListener.onServerConfigInited(status);
					}
					return;
				}
			}
			//保存至sharedpreference
			Setting.putString("networkconfig", jstr);
			Setting.commit();
			
			try {
				JSONObject obj = new JSONObject(jstr);
				// optString returns an empty string for a missing key, so a config without a key
				// blanks that field instead of keeping its default.
				amsServer = obj.optString("AMS_DOMAIN");
				cdnServer =obj.optString("CHINA_CACHE_DOMAIN");
				cdnBackupServer =obj.optString("CHINA_NET_DOMAIN");
				ipAms = obj.optString("AMS_RESOURCE_POOL");
				ipCdn = obj.optString("CHINA_CACHE_CDN_RESOURCE_POOL");
				ipCdnBackup = obj.optString("CHINA_NET_CDN_RESOURCE_POOL");
				
				cdnSpeedUrl =obj.optString("CHINA_CACHE_RESOURCE_DOWNLOAD_SPEED_CHECK_URL");
				cdnBackupSpeedUrl =obj.optString("CHINA_NET_RESOURCE_DOWNLOAD_SPEED_CHECK_URL");
				idcSpeedUrl =obj.optString("AMS_IDC_SPEED_CHECK_URL");
				amsSpeedUrl =obj.optString("AMS_SPEED_CHECK_URL");
				amsReachableUrl =obj.optString("AMS_NETWORK_CHECK_URL");
				cdnReachableUrl =obj.optString("CHINA_CACHE_NETWORK_CHECK_URL");
				cdnBackupReachableUrl =obj.optString("CHINA_NET_NETWORK_CHECK_URL");
				status = STATUS_INITED_SUCCESS;									
				if (mOnServerConfigInitListener!=null) {
					mOnServerConfigInitListener.onServerConfigInited(status);
				}
			} catch (Exception e) {
				Log.w("network",
						"",
						e);
				// Invalid JSON throws before any field is assigned, so a parse failure leaves
				// every field at its previous value.
				status = STATUS_INITED_FAIL;
				if (mOnServerConfigInitListener!=null) {
					mOnServerConfigInitListener.onServerConfigInited(status);
				}
			}
	}
	/**
	 * Starts a background load when isAsynchronized is true or no load has started yet. status
	 * becomes INITING first, so a later call with false is skipped.
	 */
	public void initFromNetwork(final Context context, boolean isAsynchronized) {
		if (isAsynchronized || status==STATUS_DEFAULT) {
			status = STATUS_INITING;
			// 异步处理
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					initFromNetwork(context);
				}
			}).start();
		}
	}
	
	public void setAmsReachableUrl(String amsReachableUrl) {
		this.amsReachableUrl = amsReachableUrl;
	}
	
	public void setAmsServer(String amsServer) {
		this.amsServer = amsServer;
	}
	
	public void setAmsSpeedUrl(String amsSpeedUrl) {
		this.amsSpeedUrl = amsSpeedUrl;
	}
	
	public void setCdnBackupReachable(String cdnBackupReachableUrl) {
		this.cdnBackupReachableUrl = cdnBackupReachableUrl;
	}
	
	public void setCdnBackupServer(String cdnBackupServer) {
		this.cdnBackupServer = cdnBackupServer;
	}
	
	public void setCdnBackupSpeedUrl(String cdnBackupSpeedUrl) {
		this.cdnBackupSpeedUrl = cdnBackupSpeedUrl;
	}
	
	public void setCdnReachableUrl(String cdnReachableUrl) {
		this.cdnReachableUrl = cdnReachableUrl;
	}
	
	public void setCdnServer(String cdnServer) {
		this.cdnServer = cdnServer;
	}
	
	public void setCdnSpeedUrl(String cdnSpeedUrl) {
		this.cdnSpeedUrl = cdnSpeedUrl;
	}
	
	public void setIdcSpeedUrl(String idcSpeedUrl) {
		this.idcSpeedUrl = idcSpeedUrl;
	}
	
	public void setIpAms(String ipAms) {
		this.ipAms = ipAms;
	}
	
	public void setIpCdn(String ipCdn) {
		this.ipCdn = ipCdn;
	}
	
	public void setIpCdnBackup(String ipCdnBackup) {
		this.ipCdnBackup = ipCdnBackup;
	}
	
	
	/**
	 * Called on the loading thread, not the caller's, with INITED_SUCCESS or INITED_FAIL.
	 */
	public interface OnServerConfigInitListener{
		public void onServerConfigInited(int status);
	}
	
}
