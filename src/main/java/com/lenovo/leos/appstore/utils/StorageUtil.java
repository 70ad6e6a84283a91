/*
 * Measures free and total bytes of internal storage, the primary external storage and extra card
 * mounts, each through StatFs on a path. The internal directory path is a static field set from a
 * Context by setInternalStorageDirectory, which must run before the internal checks, because a
 * null directory reaches new File or startsWith and throws NullPointerException. Extra card mounts
 * are found once by fetchOtherExternalStorageList from FstabReader and /mnt, then cached with a
 * three-value state that the card methods consult. Several available-space methods report a
 * missing location as -1, and the array methods report it as {0, 0}.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class StorageUtil {
    private static String TAG;

    // 程序需要使用的剩余空间, 依赖现在使用的方式, 如果以后使用时请注意修改该值
    static final long _10M                                = 10 * 1024 * 1024;
    /**
     * 5242880 bytes, the free space checkSystemSpace requires on internal storage.
     */
    static final long _5M                                 = 5 * 1024 * 1024;
    private static String internalStorageDirectory        = null;
    private static String internalStorageOldDownloadDirectory = null;
    
    /**
     * Discovery state for extra cards: unknown means not scanned yet, unable means scanned with
     * nothing qualifying, and idle means scanned with at least one card. Once set, both scanned
     * states stay for the life of the process.
     */
    private static int kOtherExternalStorageStateUnknow = -1;
    private static int kOtherExternalStorageStateUnable =  0;
    private static int kOtherExternalStorageStateIdle   =  1;
    private static int      otherExternalStorageState         =  kOtherExternalStorageStateUnknow;
    
    /**
     * Ends with a slash so that appending a directory entry name gives a full mount path such as
     * /mnt/sdcard.
     */
    private static String   MNT_PATH             = "/mnt/";         // 挂载路径
    /**
     * Null until the first scan. After a scan it holds the qualifying mount paths in discovery
     * order, fstab entries first.
     */
    private static List<String> otherExternalStorageList                 ; // 当前可用的存储卡列表

    /**
     * Uses the default threshold of 10485760 bytes.
     */
    public static boolean checkSpace(String path) {
        return checkSpace(path, _10M);
    }

    /**
     * Paths under the internal directory are measured there; every other path is measured against
     * the primary external storage, not against the card it sits on. A negative (unknown) reading
     * passes, so only a known shortfall fails: 8 MB free against 10 MB required gives false.
     */
    public static boolean checkSpace(String path, long size) {
        long availSpace = -1;
        if (isInternalStoragePath(path)) {
            availSpace = getInternalStorageAvailableSpace();
        } else {
            availSpace = getExtStorageAvailableSpace();
        }
        if ((availSpace >= 0 && availSpace < size)) {
            return false;
        }
        return true;
    }

    public static boolean checkSystemSpace()
    {
        long availSpace = getInternalStorageAvailableSpace();
        // Same rule as checkSpace: the -1 from a missing internal directory counts as enough
        // space.
        if ((availSpace >= 0 && availSpace < _5M)) {
            return false;
        }
        return true;
    } 
    
    // 外部存储卡
    public static List<String>  fetchOtherExternalStorageList(){
        // Scans only while the state is unknown. Later calls return the cached list, or null once
        // a scan has found nothing.
        if (otherExternalStorageState == kOtherExternalStorageStateUnable) {
            return null;
        }
        if (otherExternalStorageState == kOtherExternalStorageStateUnknow) {
            otherExternalStorageList = new ArrayList<String>();
            // Tracks every path already added, so a /mnt entry also reported by fstab is neither
            // measured nor listed twice.
            HashSet<String> externalMntSet = new HashSet<String>();
            
            FstabReader fs = new FstabReader();
            if (fs.size() > 0) {
                List<StorageInfo> sdcardlist = fs.getStorages();
                for (int ii = 0; ii < sdcardlist.size(); ii++) {
                    StorageInfo storagelist = sdcardlist.get(ii);
                    // Fstab entries qualify on total size, whereas the /mnt entries below qualify
                    // on at least 1 GB of available space.
                    if (storagelist.getTotalSpace() > 0x6400000) {          // 空间大于100M
                        
                        String finaldir = storagelist.getPath();
                        otherExternalStorageList.add(finaldir);
                        externalMntSet.add(finaldir);
                    }
                }
            }
            
            File  mntfile = new File(MNT_PATH);
            if (mntfile != null && mntfile.exists() && mntfile.isDirectory()) {
                String[] filelist = mntfile.list();
                if (filelist != null) {
                    for( int ii = 0; ii < filelist.length; ii++){
                        String deviceName = filelist[ii];
                        String  rootPath = MNT_PATH + deviceName;
                        
                        if (!TextUtils.isEmpty(rootPath)) {
                            // Only /mnt entries whose name contains "sdcard" are considered, and
                            // plain files are skipped.
                            if (rootPath.contains("sdcard")) {
                                File  RootPathFile = new File(rootPath);
                                if (RootPathFile != null && RootPathFile.exists() && !RootPathFile.isFile()) {
                                    if( (!externalMntSet.contains(rootPath))) {
                                        try{
                                            // A StatFs failure on one entry is logged and that
                                            // entry is skipped, so one unreadable mount does not
                                            // stop the scan.
                                            long space = getStorageAvailableSpace(rootPath);
                                            if (space >= 0x40000000) {  // 1G
                                                otherExternalStorageList.add(rootPath);
                                                externalMntSet.add(rootPath);
                                            }
                                            }catch(Exception e){
                                                LogHelper.e(TAG, "", e);
                                            }
                                        
                                    } 
                                }
                            }
                        }
                    }
                }
            }
            
            // The outcome is fixed here. An empty list makes later calls return null without
            // rescanning, even if a card appears later.
            if (otherExternalStorageList.size() > 0) {
                otherExternalStorageState = kOtherExternalStorageStateIdle;
            } else{
                otherExternalStorageState = kOtherExternalStorageStateUnable;
            }
        }

        return otherExternalStorageList;
    }
    
    /**
     * Returns {available, total} bytes of the primary external storage. It returns {0, 0} when
     * that storage is not mounted, its directory is missing, its canonical path lies under /data,
     * or StatFs fails; hasOnlyOneStorageDevice reads index 1.
     */
    public static long[] getAllExternalStorageSpace(){
    	long[] result = new long[]{0,0};//返回为0,表示未找到SDCARD
    	if(!isExternalStorageMounted()){
    		return result;
    	}
    	File sdDir = null;
		File sddir = Environment.getExternalStorageDirectory();
		if(sddir != null && sddir.exists()){
			sdDir = sddir ;
		}
		
		if(sdDir == null || !sdDir.exists()){
			return result;
		}
	
		String rootPath = null;
		try{
		    // The canonical path resolves links, and lowercasing lets the /data test match
		    // regardless of case. The lowercased string is also what StatFs then measures.
		    rootPath = sdDir.getCanonicalPath().toLowerCase();
		    if (rootPath.startsWith("/data")) {
		        return new long[] { 0, 0 };
		    }
		}catch(Exception e){
			return result;
		}

		LogHelper.d("Leo", "Environment.getAllExternalStorageSpace(rootPath:" + rootPath);
		
        try{
			long empty = 0;
			long total = 0;
			// Adding to zero locals is plain assignment. result is replaced only after both
			// readings succeed, so a failure between them still returns {0, 0}.
			total += getStorageTotalSpace(rootPath);
			empty += getStorageAvailableSpace(rootPath);
			result = new long[]{empty, total};
		}catch(Exception e){
			return result;
		}
		return result;
    }

    /**
     * 获取指定path所在sdcard availableSpace
     * @param path
     */
    public static long getAvailableSpace(String path) {
    	// Measures the parent directory of path, for example /mnt/sdcard for /mnt/sdcard/a.apk.
    	// StatFs exceptions are not caught here.
    	String actucalPath = new File(path).getParent();
    	return getStorageAvailableSpace(actucalPath);
    }
    
    public static long getEMMCStorageAvailableSpace() {
    	String rootPath = getEMMCStorageDirectory();
    	File temp = new File(rootPath);
		// Returns -1 when /mnt/emmc does not exist.
		if (!temp.exists()) {        			
			return -1;
		}
		return getStorageAvailableSpace(rootPath); 
    }
    
    public static String getEMMCStorageDirectory() {
    	return "/mnt/emmc";
    }
    
    /**
     * Runs the same checks as getAllExternalStorageSpace but returns -1 on each failure and gives
     * only available bytes. A StatFs exception at the end reaches the caller.
     */
    public static long getExtStorageAvailableSpace() {
		long result = -1;
		if (!isExternalStorageMounted()) {
			return result;
		}
		File sdDir = null;
		File sddir = Environment.getExternalStorageDirectory();
		if (sddir != null && sddir.exists()) {
			sdDir = sddir;
		}

		if (sdDir == null || !sdDir.exists()) {
			return result;
		}
		String path = null;
		try {
			path = sdDir.getCanonicalPath().toLowerCase();
			if (path.startsWith("/data")) {
				return result;
			}
		} catch (Exception e) {
			return result;
		}
		result = getStorageAvailableSpace(path);
		return result;
	}
    
	/**
	 * 获取sdcard空间 file必须精确到文件
	 * <p>Important thing pass the correct file name !
	 * 
	 * @param file
	 * @return 0为file无效,不存在时取上层文件夹; size[0] = availableSpace, size[1] = totalSpace
	 */
	public static long[] getExternalStorageSpace(String file) {
		// A missing file is replaced by its parent, once only; an existing file is measured
		// through its parent folder, and a folder directly. For /mnt/sdcard/dl/x.apk not yet
		// written, /mnt/sdcard/dl is measured if it exists; otherwise {0, 0} is returned.
		long[] result = new long[] {0, 0};
		if(!isExternalStorageMounted()){
    		return result;
    	}
		File sdDir = null;
		File f = new File(file);
		if(f != null && !f.exists()){
			f = f.getParentFile();
		}
		if(f != null && f.exists()){
			sdDir = f;
			String rootPath = null;
			if (sdDir.isFile()) {
				rootPath = sdDir.getParentFile().getPath();
			} else {
				rootPath = sdDir.getPath();
			}
			LogHelper.d("Leo", "Environment.getExternalStorageDirectory(path:" + file + ", rootPath:" + rootPath);
			try {
				long empty = 0;
				long total = 0;
				total += getStorageTotalSpace(rootPath);
				empty += getStorageAvailableSpace(rootPath);
				result = new long[] { empty, total };
			} catch (Exception e) {
				return new long[] {0 , 0};
			}
		}
		return result;
	}
    
	/**
	 * Returns -1 when the internal directory is absent; internalStorageDirectory must already be
	 * set.
	 */
	public static long getInternalStorageAvailableSpace() {
		String internalPath = getInternalStorageDirectory();
		File temp = new File(internalPath);
		if (!temp.exists()) {
			return -1;
		}
		long result = getStorageAvailableSpace(internalPath);
		return result;
	}

    public static String getInternalStorageDirectory() {
        return internalStorageDirectory; 
    }
    
    public static String getInternalStorageOldDownloadDirectory() {
    	return internalStorageOldDownloadDirectory; 
    }
    
    
    /**
     * Stays 0 when the directory is missing or StatFs throws, unlike the -1 of the available-space
     * variant.
     */
    public static long getInternalStorageTotalSpace() {
    	long totalSpace = 0;
    	
        String  internalPath = getInternalStorageDirectory();
        File temp = new File(internalPath);
        if (temp.exists()) {
           try{
        	   totalSpace = StorageUtil.getStorageTotalSpace(internalPath);
           }catch(Exception e){}
        }
        
        return totalSpace;
    }
    
    /**
     * 获取指定存储卡序列的可用的空间
     * @param sdcard 存储卡序列
     * @return 可用空间，无效时为-1
     */
    public static long getOtherExternalStorageAvailableSpace(int sdcard) {
        // Returns -1 in three cases: primary external storage is unmounted, no extra cards were
        // found, or the index lies outside the cached list.
        long result = -1;
        if (!isExternalStorageMounted()) {
            return result;
        }
        
        if (otherExternalStorageState == kOtherExternalStorageStateUnable) {
            return result;
        }
        
        // Scans lazily on first use. The scan itself returns null when nothing qualified.
        if (otherExternalStorageList == null)
            otherExternalStorageList = fetchOtherExternalStorageList();
        
        if (otherExternalStorageList == null) {
            return result;
        }
        
        if (sdcard >= otherExternalStorageList.size() || sdcard < 0) {
            return result;
        }

        String path = otherExternalStorageList.get(sdcard);
        if (!TextUtils.isEmpty(path)) {
            result = getStorageAvailableSpace(path);
        }
        
        return result ;
    }
    /**
     * Triggers the scan if needed, and returns null when no card list exists or the index is past
     * its end.
     */
    public static String getOtherExternalStorageList(int sdcard) {
    	List<String> sdcardlist = fetchOtherExternalStorageList();
    	if (sdcardlist != null && sdcard < sdcardlist.size()) {
    		return sdcardlist.get(sdcard);
    	}
    	return null;
    }
    /**
     * Returns the cache as it is, without scanning, so it is null before the first scan.
     */
    public static List<String> getOtherExternalStorageList() {
    	return otherExternalStorageList;
    }
    
    /**
     * Returns -1 (not scanned), 0 (nothing found) or 1 (cards found).
     */
    public static int getOtherExternalStorageState() {
        return otherExternalStorageState;
    }

    /**
     * 获取所有的可用空间
     * @return 可用空间
     */
    public static long getOtherExternaltStorageAvailableSpace() {
        // Sums the available bytes of all cached cards, starting from 0, so an empty list gives 0.
        // A negative reading stops the sum early and returns the total so far.
        long result = -1;
        if (!StorageUtil.isExternalStorageMounted()) {
            return result;
        }
        
        if (otherExternalStorageList == null)
            otherExternalStorageList = fetchOtherExternalStorageList();
        
        if (otherExternalStorageList == null) {
            return result;
        }

        result = 0;
        for( int ii = 0; ii < otherExternalStorageList.size(); ii++){
            long space = getStorageAvailableSpace(otherExternalStorageList.get(ii));
            if (space < 0) {
                return result;
            }

            result += space;
        }

        return result;
    }
    /**
     * 获取所有 sdcard 可用空间的路径
     * @param availableSpace 所要求的可用空间
     * @return 所有sdcard中availableSpace大于等于所需space的路径，没有符合的路径返回null
     */
    public static String getOtherExternaltStorageAvailableSpaceDirectory(long availableSpace) {
        String result = null ;
        if (!StorageUtil.isExternalStorageMounted()) {
            return result ;
        }

        if (otherExternalStorageList == null)
            otherExternalStorageList = fetchOtherExternalStorageList();
        
        if (otherExternalStorageList == null) {
            return result ;
        }

        // Walks the cards in list order and stops at the first one with at least availableSpace
        // free. For example, with cards A (500 MB) and B (2 GB) and 1 GB required, A is measured,
        // then B, and B is returned. space starts at 0, so a requirement of 0 or less skips the
        // loop and returns null.
        int ii = 0 ;
        long space = 0 ;
        while(ii < otherExternalStorageList.size() && space < availableSpace){
            result = otherExternalStorageList.get(ii);
            space = getStorageAvailableSpace(result);
            ii++ ;
        }
        
        if (space >= availableSpace) {
        	return result;
        }
        
        return null ;
    }
    /**
     * 获取sdcard2可用空间
     */
    public static long getSdcard2StorageAvailableSpace() {
        // Returns -1 when primary external storage is unmounted or /mnt/sdcard2 does not exist.
        long result = -1;
        if (!isExternalStorageMounted()) {
            return result;
        }
        String rootPath = getSdcard2StorageDirectory();
        File temp = new File(rootPath);
        if (temp.exists()) {
            result = getStorageAvailableSpace(rootPath);
        }
        return result;
    }
    
    public static String getSdcard2StorageDirectory() {
        return "/mnt/sdcard2";
    }

    /**
     * Multiplies block size by available blocks as longs: 4096-byte blocks and 250000 free blocks
     * give 1024000000 bytes. StatFs failures are left to the caller.
     */
    public static long getStorageAvailableSpace(String path) {
        long result = 0;
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        result = blocks * blockSize;
        return result;
    }

    /**
     * Same calculation over all blocks, giving the file system's size rather than its free space.
     */
    public static long getStorageTotalSpace(String path) {
        long result = 0;
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getBlockCount();
        result = blocks * blockSize;
        return result;
    }
    
    /**
     * Combines getInternalStorageTotalSpace with index 1 of getAllExternalStorageSpace. Either
     * being 0 means that storage is absent or its reading failed.
     */
    public static boolean hasOnlyOneStorageDevice() {
        long internalTotalSpace = getInternalStorageTotalSpace();
        long[] tmp = getAllExternalStorageSpace();
        long externalTotalSpace = tmp[1];
        
        // 内置、外置存储都有, 并且差值相差50M以上
        if((0 == internalTotalSpace) || (0 == externalTotalSpace)) return false;
        
        // The margin is 52428800 bytes. For example, 2 GB internal and 8 GB external give true,
        // while equal totals give false.
        if(Math.abs(internalTotalSpace-externalTotalSpace) > (50*1024*1024)) { 
            return true;
        }
        
        return false;
    } 

	public static boolean isExternalStorageAvailable() {
		// Zero free bytes counts as unavailable, as does the -1 failure value.
		long evailSpace = getExtStorageAvailableSpace();
		if(evailSpace > 0)
			return true;
		else
			return false;
	}

    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state passes; read-only or removed media return false.
        if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * 判断一个文件（目录）是否在内置存储目录下<br>
     * 如果传入的是空的，函数结果也是false
     * 
     * @param path 文件（目录）
     * @return 是否在内置存储目录下
     */
    public static boolean isInternalStoragePath(String path) {
        // This is a plain prefix test, so /data/data/pkg/files2 also matches an internal directory
        // of /data/data/pkg/files. internalStorageDirectory must be set first.
        String internalPath = getInternalStorageDirectory();

        if (!TextUtils.isEmpty(path) && path.startsWith(internalPath)) {
            return true;
        }
        return false;
    }



    public static void setInternalStorageDirectory(Context context) {
        File tempDir = null;
        // getFilesDir is preferred. Only when it returns null is the path built from the package
        // name and the directory created.
        File path = context.getFilesDir();
        if (null != path) {
            internalStorageDirectory = path.getAbsolutePath();
        } else {
            internalStorageDirectory = "/data/data/" + context.getPackageName() + "/files" ;
            tempDir = new File(internalStorageDirectory);   
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        }
       // chmod 705 gives the owner full access and others read and traverse rights on the
       // directory, run through Util.runShell.
       Util.runShell("chmod 705 " + internalStorageDirectory ) ;
    }   
    
    public static void setInternalStorageOldDownloadDirectory(Context context) {
    	File tempDir = null;
    	
    	// getDir creates the directory if needed. The fallback mirrors its app_ prefixed name
    	// under the package data folder.
    	File path = context.getDir("download", Context.MODE_APPEND | Context.MODE_WORLD_READABLE); 
    	if (null != path) {
    		internalStorageOldDownloadDirectory = path.getAbsolutePath();
    		tempDir = path;
    	} else {
    		internalStorageOldDownloadDirectory = "/data/data/" + context.getPackageName() + "/app_download" ;
    		tempDir = new File(internalStorageOldDownloadDirectory);
    	}
    	if (!tempDir.exists()) {
    		tempDir.mkdirs();
    	}
    	// Applies the same 705 permission whichever branch set the path.
    	Util.runShell("chmod 705 " + internalStorageOldDownloadDirectory ) ;
    }


}
