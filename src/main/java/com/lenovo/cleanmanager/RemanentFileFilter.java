/*
 * Flags folders left behind by uninstalled apps while a junk scan walks storage. Only
 * isRemanentFile does work; isInvalidFile and the other type checks return false. A visited path
 * is cut to its root-relative form and looked up in the leftover-file table. It is kept if records
 * exist, none of their packages is installed and the folder holds no marked user data. Kept
 * folders are merged, grouped by app label, into a result list owned by AllRubbishInfoManager. The
 * installed-package snapshot is taken once, in the constructor.
 */
package com.lenovo.cleanmanager;

import lib.util.packages.InstalledPackageHelper;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.cleanmanager.database.RemanetFileListTableHelper;
import com.lenovo.cleanmanager.filesystem.AllRubbishInfoManager;
import com.lenovo.cleanmanager.filesystem.FileUtils;
import com.lenovo.cleanmanager.filesystem.IJunkFileFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RemanentFileFilter implements IJunkFileFilter {

	private static final String TAG="weimin-remanentfilter";

	private ArrayList<RemanentItem> mCanliuDescList = new ArrayList<RemanentItem>();
	/**
	 * Shared with AllRubbishInfoManager rather than created here; stays null if the manager
	 * instance is null.
	 */
	private LinkedList<RemanentItem> mCanliuResult=null;
	private List<String> mInstalledPackages=null;
	private int mRootLength;

	private RemanetFileListTableHelper mRemanetFileListTableHelper;
	private File EXRoot=null;
	private File MVRoot=null;

	/**
	 * Plain substring tests, so "/sdcard/MyDownloads/x" matches "Download". Only the lower-case
	 * and leading-capital spellings are caught, so "/MUSIC" is not.
	 */
	private boolean NeedAvoidScan(String path){
		if(path.contains("download") || path.contains("Download") ||
		   path.contains("/picture") || path.contains("/Picture") ||
		   path.contains("/music") || path.contains("/Music")
		){
			return true;
		}
		return false;
	}
	
	/**
	 * At least one root must be passed: roots[0] is the card root and an optional roots[1] the
	 * movable one, and isRemanentFile excludes both. Building the filter clears the shared result
	 * list.
	 */
	public RemanentFileFilter(Context context,File... roots) {
		AllRubbishInfoManager manager=AllRubbishInfoManager.getInstance();
		if(manager !=null){
			mCanliuResult =manager.getmCanliuResultInfos();
			mCanliuResult.clear();
		}
        InstalledPackageHelper util = new InstalledPackageHelper(context);
        mInstalledPackages =util.getInstalledPackageNames(0);
        mRemanetFileListTableHelper= new RemanetFileListTableHelper(context);
		mRootLength = 0;
		EXRoot = roots[0];
		if(roots.length > 1){
			MVRoot = roots[1];
		}
	}

	/**
	 * 返回 0：数据库中无记录；1：已加入残留列表；2：包已安装或含用户文件，跳过
	 * */
    private int isCanLiuDir(String path) {
		// Starts at 2 so that both the installed-package case and the user-data case return it;
		// only an empty lookup sets 0.
		int noNeedFurtherScan=2;
		// The table is keyed by root-relative install path, so the same folder on either root hits
		// the same rows.
		String InstallPath = truncFromRoot(path);
		SQLiteDatabase  db =mRemanetFileListTableHelper.getReadableDatabase();
		ArrayList<RemanetDataBaseItem> list =mRemanetFileListTableHelper.querybyInstallPath(db, InstallPath);
		if(list != null && list.size() !=0 ){
			if(!isPackageInstall(list)){
				if(!containSecurityFile(path)){
					add2CanLiuDir(list,path,InstallPath);
					noNeedFurtherScan =1  ;
				}else{
					Log.i("weimin-remanent","---skip a remanent file because of " + path);
				}
			}
		}else{
			noNeedFurtherScan=0;
		}
		return noNeedFurtherScan;
	}
	

	/**
	 * Merges a hit into the result list by app label, compared against the first record's label.
	 * On a match, the path and its folder are added once and each record's package name is added
	 * without duplicates; otherwise a new item is built from the records. The record list must be
	 * non-empty, since the first next() call is unguarded.
	 */
	private void add2CanLiuDir(ArrayList<RemanetDataBaseItem> list, String path,String folder) {

		boolean firsttime=true;
		Iterator<RemanentItem> iterator;
		Iterator<RemanetDataBaseItem> dbIterator;
		RemanetDataBaseItem dbitem=null;

		iterator  = mCanliuResult.iterator();
		dbIterator =list.iterator();
		RemanetDataBaseItem temp =dbIterator.next();
		while(iterator.hasNext()) {
			RemanentItem t =iterator.next();
			if(t.getAppName().equals(temp.getLable())){
				firsttime = false;
				dbIterator =list.iterator();
				while(dbIterator.hasNext()){
					dbitem = dbIterator.next();
					if(!t.getPathList().contains(path)){
						t.addPathList(path);
						t.AddFolder(folder);
					}
					t.addPackList(dbitem.getPackagename());
				}
				break;
			}
		}
		if(firsttime){
			mCanliuResult.add(new RemanentItem(list, path,folder));
		}
	}


	public void clearResultRemanentItems(){
		mCanliuResult.clear();
	}
	public int getmRootLength() {
		return mRootLength;
	}

	public LinkedList<RemanentItem> getResultRemanentItems(){
		return mCanliuResult;
	}

	@Override
	public boolean isInvalidFile(File f) {
		return false;
	}

	@Override
	public boolean isLogFile(File f) {
		return false;
	}

	@Override
	public boolean isThumbFile(File f) {
		return false;
	}

	@Override
	public boolean isLostFile(File f) {
		return false;
	}

	@Override
	public boolean isTmpFile(File f) {
		return false;
	}

	@Override
	public boolean isEmptyDirectory(File f) {
		return false;
	}

	/**
	 * Reads the asset canliu.idx line by line and hands each line to initDatabase; an IOException
	 * is printed and the read stops.
	 */
	private void initCanLiuDescList(AssetManager am,File... roots) {
		InputStream is = null;
		BufferedReader br = null;
		String canliudirs = null;
		try {
			is=am.open("canliu.idx");
			br = new BufferedReader(new InputStreamReader(is));
			while((canliudirs =br.readLine()) != null){
				initDatabase(canliudirs);
			}
			mCanliuDescList.trimToSize();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 解析一行以 ";" 分隔的记录，目前不保存任何内容
	 * */
	public void initDatabase(String line){
	    String[] items = line.split(";");
		int i=0;
	    if(items.length >= 3){
	    	for(i = 2;i<items.length;i++){
		    }
		}
	}

	@Override
	public int isRemanentFile(File f) {
		if(f != null){
			// A root folder itself returns 0. The test compares f.getPath() with the root's
			// absolute path, so it only matches when f was built from an absolute path.
			if(EXRoot==null || !f.getPath().equals(EXRoot.getAbsolutePath())){
				if(MVRoot==null || !f.getPath().equals(MVRoot.getAbsolutePath())){
					return isCanLiuDir(f.getPath());
				}
			}
		}
		return 0;
	}

	/**
	 * True as soon as any record's package is in the installed snapshot; a null list gives false.
	 */
	private boolean isPackageInstall(ArrayList<RemanetDataBaseItem> packs){

		Iterator<RemanetDataBaseItem> iterator ;
		RemanetDataBaseItem dbitem=null;

		if(packs != null){
			iterator =packs.iterator();
			while(iterator.hasNext()){
				dbitem = iterator.next();
			    if(mInstalledPackages.contains(dbitem.getPackagename())){
			      return true;
			    }
			}
		}
	  return false;
    }
	
	/**
	 * The same test over bare package names; this list must not be null.
	 */
	private boolean isPackageInstall(List<String> packs){

		Iterator<String> iterator ;
		String pack=null;

		iterator =packs.iterator();
		while(iterator.hasNext()){
			pack= iterator.next();
		    if(mInstalledPackages.contains(pack)){
		      return true;
		    }
		}
	  return false;
    }

	 /**
	  * Checks extensions case-sensitively, with upper-case variants only for apk and jpg, so
	  * "song.MP3" is not treated as user data.
	  */
	 private boolean hasUserData(String fileitem){
		    if(fileitem.endsWith(".apk") || fileitem.endsWith(".APK")
		    	|| fileitem.endsWith(".mp3") ||fileitem.endsWith(".wma")
		    	|| fileitem.endsWith(".jpg") || fileitem.endsWith(".JPG")
		    )   	
		           return true;
		    return false;
	 }

	private boolean containSecurityFile(String path){

//		若当前路径本身需要跳过，返回true。
//		否则检查其直接子项：非空且需要跳过的目录，或含用户数据的文件，均返回true。
//		都没有发现则返回false。
		boolean foundSymbo=false;

		if(NeedAvoidScan(path)){
			return foundSymbo=true;
		}
		File apkPath = new File(path);
		// Only direct children are checked and deeper files are never opened; listFiles returns
		// null for a non-directory or unreadable path, which yields false.
		File[] ListUserFile = apkPath.listFiles();
		if(ListUserFile != null){ 
		  for(int j=0;j< ListUserFile.length;j++){
		    if(!ListUserFile[j].isFile()){
		    	if(!FileUtils.isEmptryDir(ListUserFile[j])){
		    	//非空目录
		    	 if(NeedAvoidScan(ListUserFile[j].getAbsolutePath())){
		    		 foundSymbo=true;
		    		 break;
		    	 }
		    	}
		    	// Directories, marked or not, never reach the user-data file check below.
		    	continue;
		    }
		    if(hasUserData(ListUserFile[j].getAbsolutePath())){
		    	foundSymbo=true;
		    	break;
		    }
		  }
		}
		return foundSymbo;
	}
	
	/**
	 * When both root prefixes match, the longer root's length wins. The +1 drops
	 * the separator: root "/sdcard" and "/sdcard/foo/bar" give "foo/bar". A path under neither
	 * root is returned unchanged.
	 */
	private String truncFromRoot(String fullpath){
		String pathbase = null;
		// Both roots are looked up on each call; a null root is ignored.
		File sdroot = DeviceDisk.DeviceDiskType.EXTERNAL_STORAGE.getStorageDirectory();
		File mstroot = DeviceDisk.DeviceDiskType.EXTERNAL_MOVEABLE_STORAGE.getStorageDirectory();
		String path = fullpath;
		int length =0;
		
	    if(mstroot !=null){
	    	pathbase=mstroot.getAbsolutePath();
	    	if(path.startsWith(pathbase)){
		    	length = pathbase.length()+1;
	    	}
		}
		if(sdroot !=null){
			pathbase =sdroot.getAbsolutePath();
			if(path.startsWith(pathbase) && pathbase.length()+1 > length){
                length = pathbase.length()+1;
            }
		}
		if(length !=0){
			path =path.substring(length);
		}
		return path;
	}
	
	
	public void setmRootLength(int mRootLength) {
		this.mRootLength = mRootLength;
	}

}
