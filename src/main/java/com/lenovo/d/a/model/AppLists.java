package com.lenovo.d.a.model;

import java.util.ArrayList;

/**
 * Holds two lists of app infos.
 * 
 */
public class AppLists {

	/**
	 * Both lists start empty and are never null.
	 */
	public ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
	public ArrayList<AppInfo> otherAppList = new ArrayList<AppInfo>();
}
