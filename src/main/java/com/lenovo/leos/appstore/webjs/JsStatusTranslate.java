/*
 * Maps the Chinese button captions for an app's download or install state to the fixed English
 * status words defined here. Any caption not listed, including null or empty, yields "unknown".
 */
package com.lenovo.leos.appstore.webjs;

import android.text.TextUtils;
import android.util.Log;

public class JsStatusTranslate {
	
	protected static final String TAG = "JsInterface";
	
	/** 定义状态集 */
	public static final String APPSTATUS_RUN = "run";
	public static final String APPSTATUS_PAUSED = "pause";
	public static final String APPSTATUS_WAIT = "wait";
	public static final String APPSTATUS_CONTINUE = "continue";
	public static final String APPSTATUS_NEEDUPDATE = "update";
	public static final String APPSTATUS_DOWNLOAD = "download";
	public static final String APPSTATUS_INSTALLING = "installing";
	public static final String APPSTATUS_INSTALL = "install";
	public static final String APPSTATUS_BESTUPDATE = "bestUpdate";
	public static final String APPSTATUS_PRE = "prepare";
	
	
	
	/**
	 * 将按钮中文的状态信息转为英文的语义化
	 */
	public static String translateStatus(String cnStatus){
		// Value returned when no caption matches.
		String translateStatus = "unknown";
		// Empty or null input is only logged here. It then fails every equals check, so it also
		// reaches the final else, is logged a second time, and returns unknown.
		if(TextUtils.isEmpty(cnStatus)) {
			Log.e(TAG, "Status is invalidate! cnStatus = " + cnStatus);
		}
		// Each check calls equals on the literal, so null input never throws, and each match must
		// be exact.
		if("暂停".equals(cnStatus)) { // stop downloading
			translateStatus = APPSTATUS_PAUSED;
		} else if("继续".equals(cnStatus)) { // continue downloading
			translateStatus = APPSTATUS_CONTINUE;
		} else if("安装".equals(cnStatus)) { // install
			translateStatus = APPSTATUS_INSTALL;
		} else if("打开".equals(cnStatus)) { // run
			translateStatus = APPSTATUS_RUN;
		} else if("下载".equals(cnStatus)) { // download
			translateStatus = APPSTATUS_DOWNLOAD;
		} else if("更新".equals(cnStatus)) { // update
			translateStatus = APPSTATUS_NEEDUPDATE;
		} else if("安装中".equals(cnStatus)) { // is installing
			translateStatus = APPSTATUS_INSTALLING;
		} else if("准备中".equals(cnStatus)) { // prepare downloading
			translateStatus = APPSTATUS_PRE;
		} else if("等待".equals(cnStatus)) {   // wait
			translateStatus = APPSTATUS_WAIT;
		} else if("省流量更新".equals(cnStatus)) { // 省流量更新
			translateStatus = APPSTATUS_BESTUPDATE;
		} else {
			Log.e(TAG, "Status is not exist! cnStatus = " + cnStatus);
		}
		return translateStatus;
	}
	
}
