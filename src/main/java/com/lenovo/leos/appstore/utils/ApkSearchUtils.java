/*
 * Collects PackageInfo for every .apk file under a fixed preinstall directory, recursing into
 * subfolders. findVendorApps resets the shared list and starts the walk. findAllAPKFile appends to
 * that same list, so calling it directly adds to the last result. getVendorAppInfolist returns the
 * last list.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkSearchUtils {
    private static final String Tag = "ApkSearchUtils";
    private Context context;
    /**
     * This is the root that findVendorApps scans and whose timestamp getVendorAppLastUpdateTime
     * reads.
     */
    private String filePath = "/vendor/operator/app";
    private List<PackageInfo> vendorAppInfolist = new ArrayList<PackageInfo>();
    
    public ApkSearchUtils(Context context){
  	   this.context=context; 
    }
    
    /*
     * 查找apk文件
     */
    public void findAllAPKFile(File file){
    	if (file.isFile()) {
    		String filenameString=file.getName();
            // The match ignores case, so "Game.APK" counts as an apk.
            if (filenameString.toLowerCase().endsWith(".apk")) {
                // Any exception skips the file, including the one thrown when an unparseable
                // archive yields a null PackageInfo.
                try {
                	PackageManager pm = context.getPackageManager();
                 	String filePath=file.getAbsolutePath();
                 	PackageInfo packInfo = pm.getPackageArchiveInfo(filePath,
                			 PackageManager.GET_SIGNATURES); // GET_SIGNATURES获取签名信息
                 	// Archive info carries no source path, so both paths are set to let the label
                 	// and icon load from this file.
                 	packInfo.applicationInfo.sourceDir = filePath; // 设置 sourceDir
                 	packInfo.applicationInfo.publicSourceDir = filePath;
                 	vendorAppInfolist.add(packInfo);
                } catch (Exception e) {
                	 //统一不处理异常
                } 
            }
        } else {//查询目录下的文件
			File[] fileList= file.listFiles();
			// listFiles gives null for unreadable paths; that and an empty folder both end this
			// branch.
			if(fileList==null||fileList.length<=0){
				return ;
			}
			//子文件递归
			for (File myfile: fileList) {
				findAllAPKFile(myfile);
			}	
		}
    }
    
    /*
     * 查找预置目录下的apk
     */
    public List<PackageInfo> findVendorApps(){
      // A fresh list means a list returned earlier is not changed by later scans.
      vendorAppInfolist = new ArrayList<PackageInfo>();// 每次调用都重新实例化 为了查询最新的
      File file = new File(filePath);
      if(file.exists()){
          findAllAPKFile(file);
      }
      return vendorAppInfolist;
    }
    
	public List<PackageInfo> getVendorAppInfolist() {
		return vendorAppInfolist;
	}
    /*
     * 目录修改时间
     */
    public  long getVendorAppLastUpdateTime(){
		File file = new File(filePath);
		if (file.exists()) {
			return file.lastModified();
		} else {
			// -1 marks a missing directory, as distinct from a real timestamp.
			return -1;
		}
	}
}
