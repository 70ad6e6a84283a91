/*
 * Sorts scanned files into junk categories and records them. Each file is wrapped in a JunkFile,
 * its size is added to a running APK or junk total, and it is appended to a category list shared
 * through AllRubbishInfoManager. A non-null Context is needed before adding files or reading
 * lists, because without one the lists, package manager and APK manager stay null. Totals, the
 * last file name and the progress percentage are per-holder state that callers read during or
 * after a scan.
 */
package com.lenovo.cleanmanager.filesystem;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.apkmgr.ApkFileItem;
import com.lenovo.apkmgr.SdcardApkInfoManager;
import com.lenovo.cleanmanager.filesystem.JunkFile.JunkFileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JunkFileHolder {
	private final String TAG = "jdoe-JunkFile";
	private final int EMPTY_FOLDER_SIZE = 16 * 1024;
	private long CurrentApkSize;
	private long CurrentJunkSize;
	private File JunkFileName;
	private int PBPercentage;
	private Context mContext = null;
	private PackageManager mPm;
	private ArrayList<File> mEmptyDirs = null;
	private ArrayList<File> mTmpFiles = null;
	private ArrayList<File> mThumbFiles = null;
	private ArrayList<File> mLogFiles = null;
	private ArrayList<File> mLostFiles = null;
	private ArrayList<File> mInvalidFiles = null;
	/**
	 * Changes only through setJunFileCount; adding files does not increment it.
	 */
	private int mJunkFileCount = 0;
	private SdcardApkInfoManager mSdcardApkInfoManager;
	
	public JunkFileHolder(Context con)
	{
		mContext = con;
		
		if(mContext != null)
		{
			mPm = mContext.getPackageManager();
			mSdcardApkInfoManager = SdcardApkInfoManager.getInstance();
			if (mSdcardApkInfoManager != null) {
				Log.i(TAG, "mSdcardApkInfoManager = " + mSdcardApkInfoManager);
				// Clearing the shared APK manager means each new holder starts with an empty APK
				// list.
				mSdcardApkInfoManager.clear();
			}
			// Binds to the singleton's live lists, so files added here also appear in
			// AllRubbishInfoManager and in any other holder.
			initRubbishList();
		}
	}
	
	private void initRubbishList() {
		AllRubbishInfoManager allinst = AllRubbishInfoManager.getInstance();
		if (allinst != null) {
			mEmptyDirs = allinst.getmEmptyDirsInfos();
			mTmpFiles = allinst.getmTmpFilesInfos();
			mThumbFiles = allinst.getmThumbFilesInfos();
			mLogFiles = allinst.getmLogFilesInfos();
			mLostFiles = allinst.getmLostFilesInfos();
			mInvalidFiles = allinst.getmInvalidFilesInfos();
		}
	}

	public int addFileIfJunk(File file) {
        return addFileIfJunk(file,null);
    }

    /**
     * Returns 1 when the file is classified as remanent and recorded, 2 for a still-used folder,
     * which is not recorded, and 0 otherwise. No other junk type is recorded by this overload.
     */
    public int addFileIfJunk(File file, IJunkFileFilter filter) {
        int ret = 0 ;
        JunkFile mJunk = new JunkFile(file, filter);
        if (mJunk.getFileType().equals(JunkFile.JunkFileType.REMANENT_FILE)) {
        	ret = 1 ;
        	addJunkFile(mJunk);
        } else if (mJunk.getFileType().equals(
                JunkFile.JunkFileType.STILL_USED_FOLDER)) {
        	ret = 2 ;
        }
        return ret ;
    }

    /**
     * Skips classification by forcing the given type, and returns addJunkFile's result.
     */
    public int addFileIfJunk(File file, IJunkFileFilter filter,
            JunkFileType fileType) {
        JunkFile mJunk = new JunkFile(file, filter, fileType);

        return addJunkFile(mJunk);
    }

    /**
     * Returns 1 when the type has a list or is REMANENT_FILE, and 0 for any type the switch does
     * not name. Sizes are added before the switch, so a regular file that falls to the default
     * case still counts toward a total.
     */
    public int addJunkFile(JunkFile file)
	{

		int ret = 1 ;
		long size = 0;		

        File f = file.getFile();
		size = FileUtils.getFileSize(f);

		setJunkFileName(f);
		
		// Regular files are totalled whatever their type. A directory counts only when it is
		// empty, lost or remanent: empty and lost directories use File.length(), and remanent ones
		// use FileUtils.getFileSize.
		if (f.isFile())
		{
        // APK files go to the shared APK manager and the APK total instead of the junk total.
        // APK_FILE then falls to the default case, so it joins no File list and the method returns
        // 0.
        if (file.getFileType().equals(JunkFile.JunkFileType.APK_FILE)) {
            //APK
            mSdcardApkInfoManager.add(new ApkFileItem(f.getAbsolutePath(),
                    mPm, mContext));
                sumCurrentApkSize(size);
        } else {
            sumCurrentJunkSize(size);
        }
		}
		else if(file.getFileType().equals(JunkFileType.EMPTY_DIR))
		{
			sumCurrentJunkSize(file.getFile().length());
		}else if(file.getFileType().equals(JunkFileType.REMANENT_FILE))
		{
			sumCurrentJunkSize(FileUtils.getFileSize(file.getFile()));
			Log.i("jdoe-JunkFile","----"+ file.getFile().getAbsolutePath());
		}else if(file.getFileType().equals(JunkFileType.LOST_FILE))
		{
			sumCurrentJunkSize(file.getFile().length());
		}
			
		switch(file.getFileType())
			{
			case EMPTY_DIR:
				mEmptyDirs.add(file.getFile());
				break;
			case TEMP_FILE:
				mTmpFiles.add(file.getFile());
				break;
			case LOG_FILE:
				mLogFiles.add(file.getFile());
				break;
			case THUMB_FILE:
				mThumbFiles.add(file.getFile());
				break;
			case LOST_FILE:
				mLostFiles.add(file.getFile());
				break;
			// Remanent entries are only totalled; no list in this holder stores them.
			case REMANENT_FILE:
				break;
			case INVALID_FILE:
				mInvalidFiles.add(file.getFile());
				break;
			default:
				ret = 0 ;
	    }
		return ret ;
	}
	
	/**
	 * Drops only this holder's references; the lists stay held by AllRubbishInfoManager.
	 */
	@Override
	protected void finalize() throws Throwable {
		mEmptyDirs = null;
		mTmpFiles = null;
		mThumbFiles = null;
		mLogFiles = null;
		mLostFiles = null;
		mInvalidFiles = null;
		super.finalize();
	}
	
	public long getCurrentApkSize() {
		return CurrentApkSize;
	}
	
	public long getCurrentJunkSize() {
		return CurrentJunkSize;
	}
	
	public int getJunkFileCount() {
		return mJunkFileCount;
	}

	/**
	 * Returns null for types without a list, such as REMANENT_FILE or APK_FILE. The iterators run
	 * over the live shared lists, so adding to a list during iteration throws
	 * ConcurrentModificationException.
	 */
	public Iterator<File> getJunkFileIterator(JunkFileType type) {
		Iterator<File> iterator = null;

		switch (type) {
		case EMPTY_DIR:
			iterator = mEmptyDirs.iterator();
			break;
		case TEMP_FILE:
			iterator = mTmpFiles.iterator();
			break;
		case LOG_FILE:
			iterator = mLogFiles.iterator();
			break;
		case THUMB_FILE:
			iterator = mThumbFiles.iterator();
			break;
		case LOST_FILE:
			iterator = mLostFiles.iterator();
			break;
		case INVALID_FILE:
			iterator = mInvalidFiles.iterator();
			break;
		}

		return iterator;
	}

	/**
	 * Returns the shared list itself, or null for unlisted types, so changes made through it reach
	 * every holder.
	 */
	public List<File> getJunkFileList(JunkFileType type) {
		List<File> list = null;

		switch (type) {
		case EMPTY_DIR:
			list = mEmptyDirs;
			break;
		case TEMP_FILE:
			list = mTmpFiles;
			break;
		case LOG_FILE:
			list = mLogFiles;
			break;
		case THUMB_FILE:
			list = mThumbFiles;
			break;
		case LOST_FILE:
			list = mLostFiles;
			break;
		case INVALID_FILE:
			list = mInvalidFiles;
			break;
		}

		return list;
	}
	
	public File getJunkFileName() {
		return JunkFileName;
	}
	
	/**
	 * For an unlisted type, the JunkTypeFiles receives a null list.
	 */
	public JunkTypeFiles getJunkTypeFiles(JunkFileType type) {
		return new JunkTypeFiles(type, getJunkFileList(type));
	}
	
	public int getPBPercentage() {
		return PBPercentage;
	}
	
	protected void setJunFileCount(int value) {
		mJunkFileCount = value;
	}

	public void setJunkFileName(File name) {
		JunkFileName = name;
	}
	
	public void setPBPercentage(int pBPercentage) {
		PBPercentage = pBPercentage;
	}
	
	public void sumCurrentApkSize(long value) {
		CurrentApkSize += value;
	}
	
	/**
	 * The totals only grow, and nothing here resets them, so a fresh count needs a new holder.
	 */
	public void sumCurrentJunkSize(long value) {
		CurrentJunkSize += value;
	}
}
