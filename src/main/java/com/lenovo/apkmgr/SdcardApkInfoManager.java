package com.lenovo.apkmgr;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of apk items. The list is created lazily, so getItems returns null before the
 * first add and after clear.
 */
public class SdcardApkInfoManager {
	
	private static SdcardApkInfoManager instance = null;

	public static synchronized SdcardApkInfoManager getInstance(){
		if(instance == null){
			instance = new SdcardApkInfoManager();
		}
		return instance;
	}
	
	private List<ApkFileItem> items = null;
	
	public void add(ApkFileItem item){
		if(items == null){
			items = new ArrayList<ApkFileItem>();
		}
		items.add(item);
	}
	
	public void removeByPath(String path){
		if(items != null){
			for(final ApkFileItem i : items){
				if(path.equals(i.getFilePath())){
					items.remove(i);
					// Only the first item with this path is removed. The break ends the for-each
					// before it can read the list it just changed.
					break;
				}
			}
		}
	}
	
	public List<ApkFileItem> getItems(){
		return items;
	}
	
	public void clear(){
		if(items != null){
			Log.i("SdcardApkInfoManager", "SdcardApkInfoManager clear()");
			items.clear();
			items = null;
		}
	}
}
