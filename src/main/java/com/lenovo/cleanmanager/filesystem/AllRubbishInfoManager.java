/*
 * Holds one process-wide set of scan-result lists: File lists for empty directories, temp,
 * thumbnail, log, lost and invalid files, plus cache items and remanent items. The getters hand
 * out the live lists rather than copies. Callers such as JunkFileHolder add to them directly, so
 * every holder sees the same contents.
 */
package com.lenovo.cleanmanager.filesystem;

import com.lenovo.cleanmanager.CacheItem;
import com.lenovo.cleanmanager.RemanentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class AllRubbishInfoManager {
	private static AllRubbishInfoManager instance = null;
	private ArrayList<File> mEmptyDirsInfos = new ArrayList<File>();
	private ArrayList<File> mTmpFilesInfos = new ArrayList<File>();
	private ArrayList<File> mThumbFilesInfos = new ArrayList<File>();
	private ArrayList<File> mLogFilesInfos = new ArrayList<File>();
	private ArrayList<File> mLostFilesInfos = new ArrayList<File>();
	private ArrayList<File> mInvalidFilesInfos = new ArrayList<File>();
	private ArrayList<CacheItem> mcacheInfos = new ArrayList<CacheItem>();
	private LinkedList<RemanentItem> mCanliuResultInfos = new LinkedList<RemanentItem>();

    /**
     * Synchronized so two threads making the first call cannot each create an instance; every
     * later call returns the same object.
     */
    public static synchronized AllRubbishInfoManager getInstance() {  
        if (instance == null) {  
            instance = new AllRubbishInfoManager();  
        }  
        return instance;  
    }
    
    /**
     * Empties only the six File lists; the cache and remanent lists keep their entries.
     */
    public void ClearAllList(){
    	mEmptyDirsInfos.clear();
    	mTmpFilesInfos.clear();
		mThumbFilesInfos.clear();
		mLogFilesInfos.clear();
		mLostFilesInfos.clear();
		mInvalidFilesInfos.clear();
    }
    
	public ArrayList<CacheItem> getCacheInfos() {
		return mcacheInfos;
	}
	
	public LinkedList<RemanentItem> getmCanliuResultInfos() {
		return mCanliuResultInfos;
	}

	public ArrayList<File> getmEmptyDirsInfos() {
		return mEmptyDirsInfos;
	}

	public ArrayList<File> getmInvalidFilesInfos() {
		return mInvalidFilesInfos;
	}

	public ArrayList<File> getmLogFilesInfos() {
		return mLogFilesInfos;
	}

	public ArrayList<File> getmLostFilesInfos() {
		return mLostFilesInfos;
	}

	public ArrayList<File> getmThumbFilesInfos() {
		return mThumbFilesInfos;
	}

	public ArrayList<File> getmTmpFilesInfos() {
		return mTmpFilesInfos;
	}
}
