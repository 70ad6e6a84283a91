/*
 * Light copy of an app's package name, version code, icon address, price and name that can travel
 * in an Android Parcel. getMiniList builds these from full Application objects, and writeToParcel
 * and the Parcel constructor move the five strings in one fixed order.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.leos.appstore.Application;

import java.util.ArrayList;
import java.util.List;

public class MiniApplication implements Parcelable {

	private String packageName="";
	private String versionCode="";
	private String iconAddr="";
	private String price="";
	private String name=""; 
	
	public static ArrayList<MiniApplication> getMiniList(List<Application> appList) {
		ArrayList<MiniApplication> miniList = new ArrayList<MiniApplication>();
		// A null or empty input returns a new empty list, never null.
		if(null==appList||0==appList.size()){
			return miniList;
		}
		for (Application app : appList) {
			MiniApplication miniApp = new MiniApplication();
			miniApp.setPackageName(app.getPackageName());
			miniApp.setVersionCode(app.getVersioncode());
			miniApp.setIconAddr(app.getIconAddr());
			miniApp.setPrice(app.getPrice());
			miniApp.setName(app.getName());
			miniList.add(miniApp);
		}
		return miniList;
	}
	public MiniApplication(){
	}
	/**
	 * Reads the strings in the exact order writeToParcel wrote them; changing the order on one
	 * side alone would shift values into the wrong fields.
	 */
	public MiniApplication(Parcel in){
		packageName = in.readString();
		versionCode = in.readString();
		iconAddr = in.readString();
		price = in.readString();
		name = in.readString();
	}
	/**
	 * Returning 0 declares that the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public String getIconAddr() {
		return iconAddr;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPrice() {
		return price;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setIconAddr(String iconAddr) {
		this.iconAddr = iconAddr;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(versionCode);
		dest.writeString(iconAddr);
		dest.writeString(price);
		dest.writeString(name);
	}
	/**
	 * Android looks up this static CREATOR to rebuild single instances and arrays when
	 * unparcelling.
	 */
	public static final Parcelable.Creator<MiniApplication> CREATOR = new Creator<MiniApplication>() {

		public MiniApplication createFromParcel(Parcel source) {
			return new MiniApplication(source);
		}

		public MiniApplication[] newArray(int size) {
			return new MiniApplication[size];
		}
	};
}
