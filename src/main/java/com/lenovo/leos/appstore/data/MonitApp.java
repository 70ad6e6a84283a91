/*
 * Carries a package name, a version code and an int of event flag bits for an app shown on a page,
 * and can be sent through an Android Parcel. converToMonitAppList copies the same three values out
 * of each AppAction.
 */
package com.lenovo.leos.appstore.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.leos.appstore.datacenter.db.entity.AppAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于监测页面显示的app及其事件的数据结构
 */
public class MonitApp implements Parcelable{

	private String packageName;
	private int flags;
	private long versionCode;

	/**
	 * packageName starts as an empty string rather than null, and flags and versionCode start at
	 * 0.
	 */
	public MonitApp() {
		packageName = "";
	}

	public static final Parcelable.Creator<MonitApp> CREATOR = 
			new Parcelable.Creator<MonitApp>() {
		@Override
		public MonitApp createFromParcel(Parcel in) {          
			return new MonitApp(in); 
		} 

		@Override
		public MonitApp[] newArray(int size) {
			return new MonitApp[size];
		}
	};
    
    /**
     * Reads in the same order writeToParcel writes, string then int then long; changing one
     * without the other misreads every later field.
     */
    public MonitApp(Parcel in) {          
            packageName = in.readString();  
            flags = in.readInt();
            versionCode = in.readLong();
    }   
	
	/**
	 * 取得包名
	 * @return 包名
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * 设置包名
	 * @param packageName 包名
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	/**
	 * 取得事件标记
	 * @return 事件标记
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * 增加事件
	 * @param flag 事件
	 */
	public void addFlags(int flag) {
		// Sets the given bits and keeps the rest: flags 0b0101 with addFlags(0b0010) becomes
		// 0b0111.
		this.flags |= flag;
	}
	
	/**
	 * 去掉事件
	 * @param flag 事件
	 */
	public void clearFlags(int flag) {
		// Clears only the given bits: flags 0b0111 with clearFlags(0b0100) becomes 0b0011.
		this.flags &= (~flag);
	}
	
	/**
	 * 设置事件标记
	 * @param flags 事件标记
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}
	
	/**
	 * Returns an empty list for null or empty input, otherwise one new MonitApp per AppAction in
	 * the same order.
	 */
	public static List<MonitApp> converToMonitAppList(List<AppAction> appActions) {
		List<MonitApp> monitApps = new ArrayList<MonitApp>();
		if (appActions == null || appActions.size() == 0) return monitApps;
		
		MonitApp monitApp = null;
		for (AppAction appAction: appActions) {
			monitApp = new MonitApp();
			monitApp.setPackageName(appAction.getPackageName());
			monitApp.setFlags(appAction.getFlags());
			monitApp.setVersionCode(appAction.getVersionCode());
			monitApps.add(monitApp);
		}
		
		return monitApps;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(packageName);
		dest.writeInt(flags);
		dest.writeLong(versionCode);
	}
}
