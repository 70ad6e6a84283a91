/*
 * One leftover-file entry per app label. It holds the absolute paths, the matching root-relative
 * folders joined by commas, the package names, a lazily cached total size and a check state for
 * list UIs that starts checked. RemanentFileFilter builds it from database records; it can also be
 * built from a comma-separated line expanded against storage roots.
 */
package com.lenovo.cleanmanager;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import com.lenovo.cleanmanager.filesystem.FileUtils;
import android.widget.Checkable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemanentItem implements Checkable {

    private String appName;
    private String folder;
    private ArrayList<String> pathList = new ArrayList<String>();
    private ArrayList<String>packlist=null;

    private long mSumSize = 0;
    /**
     * Once set, getRemanentItemSize returns the cached sum as is, so paths added later through
     * addPathList are not counted.
     */
    boolean mCaculatedSum = false;
    private boolean mIsChecked = true;

    /**
     * Appends with a comma and no duplicate check, e.g. "foo" then "bar" gives "foo,bar"; the
     * filter calls it only for a path it has just added.
     */
    public void AddFolder(String folder) {
        this.folder = this.folder + ',' + folder;
    }

    public String getAppName() {
        return appName;
    }

    public String getFolder() {
        return folder;
    }

    public List<String> getPackageList() {
        return packlist;
    }

    public ArrayList<String> getPathList() {
        return pathList;
    }
    
    public int getRemanentFilesCount() {
        return pathList.size();
    }

    /**
      *获取所有路径的总大小，格式化为可读字符串
      */
      public String getRemanentItemHumanSize(Context context) {
        return Formatter.formatFileSize(context, getRemanentItemSize());
    }

    public long getRemanentItemSize() {
        if (!mCaculatedSum) {
            long sum = 0;
            for (String path : pathList) {
                File tmpfile = new File(path);
                if(tmpfile != null){
                  sum += FileUtils.getFileSize(tmpfile);
                }
            }
            mCaculatedSum = true;
            mSumSize = sum;
        }
        return mSumSize;
    }

    /**
     * The record list must hold at least one record: the label is taken from the last one, and
     * packlist gets every record's package name, duplicates included.
     */
    public RemanentItem(ArrayList<RemanetDataBaseItem> list, String path,String folder) {
        Iterator<RemanetDataBaseItem> dbIterator;
        RemanetDataBaseItem dbitem=null;

        dbIterator =list.iterator();
        packlist= new ArrayList<String>();
        while(dbIterator.hasNext()){
        	dbitem = dbIterator.next();
        	packlist.add(dbitem.getPackagename());
        }
        appName = dbitem.getLable();
        this.folder=folder;
        pathList.add(path);
    }

    public void addPackList(String pack) {
    	if(!packlist.contains(pack)){
            packlist.add(pack);
    	}
    }

    public boolean equalPath(String path) {
        return pathList.contains(path);
    }
    
    /**
     * add a path for an exit entity
     * */
    public void addPathList(String path) {
    	if(!pathList.contains(path)){
            pathList.add(path);
    	}
    }/**
      *格式 
      * appname,folder,package...
      */
    public RemanentItem(String line ,File... roots) {
        // Example: "Foo,foo/cache,com.foo" with roots /sdcard and /storage/sd1/ gives the paths
        // /sdcard/foo/cache and /storage/sd1/foo/cache; a root that is null or missing on disk
        // adds no path.
        String[] items = line.split(",");
        File root=null;
        StringBuffer pathBuilder =new StringBuffer();
        if(items.length >= 3){
            appName = items[0];
        	folder  = items[1];
        	if(roots != null){
        		for(int i=0; i < roots.length;i++){
        			root = roots[i];
        		    if(root !=null && root.exists()){
        		       String path=root.getAbsolutePath();
        		       if(path.endsWith(File.separator)){
        		       	  pathBuilder.append(path);
        		       	  pathBuilder.append(items[1]);
        		       }else{
        		       	  pathBuilder.append(path);
        			      pathBuilder.append(File.separator);
        			      pathBuilder.append(items[1]);
        		       }
        		    pathList.add(pathBuilder.toString());
        		    pathBuilder.delete(0, pathBuilder.length());
        		   }
                 }
        	}
        }else{
        	// With fewer than three fields, the item keeps no name, folder, paths or package list.
        	return;
        }
        if(items.length >2){
        	packlist= new ArrayList<String>();
        	for(int i = 2;i<items.length;i++){
        		packlist.add(items[i]);
        	}
        	packlist.trimToSize();
        }
    }

    /**
     * Empties both lists when the item is collected; packlist can be null for an item built from a
     * short line.
     */
    @Override
    protected void finalize() throws Throwable {
       pathList.clear();
       if(packlist != null){
          packlist.clear();
       }
       super.finalize();
    }

	@Override
	public boolean isChecked() {
		return mIsChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		mIsChecked=checked;
	}

	@Override
	public void toggle() {
		setChecked(!mIsChecked);
	}
    /**
     * True when the given path lies under any of this item's paths by plain string prefix, e.g.
     * "/sdcard/foo/a.jpg" under "/sdcard/foo".
     */
    public boolean isContainSpecailFile(String path){
    for(String itemPath:pathList){
    	if(path.startsWith(itemPath)){
			  	//这个目录中还有有用的数据，有可能被误删
				Log.i("weimin-remanent","skip because it contains a file maybe useful "+itemPath +" contains "+path);
				return true;
		}
    }
		return false;
	}
}
