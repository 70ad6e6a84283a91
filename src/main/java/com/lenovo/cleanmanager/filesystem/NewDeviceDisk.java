/*
 * Reports storage sizes in bytes for the internal data partition and for removable volumes, and
 * finds which external volumes are mounted. Each size method builds a StatFs for a path and
 * multiplies block size by a block count, returning 0 for a path StatFs rejects. The
 * removable-volume sizes are sums over the mount points that getExternalPath picks out of
 * /proc/mounts. getRealExpath and isFuse query the platform StorageManager through reflection, and
 * each falls back to a simpler answer when a hidden method is missing. The class holds no state,
 * and its private constructor keeps it from being instantiated.
 */
package com.lenovo.cleanmanager.filesystem;

import android.content.Context;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class NewDeviceDisk {

    private NewDeviceDisk() {
    }

    /**
     * Free bytes on the data partition, found as available blocks times block size; for example,
     * 1,000 blocks of 4,096 bytes gives 4,096,000. Because blockSize is a long, the int block
     * count is widened before the multiplication, so the product does not wrap at 2 GB. Returns 0
     * if StatFs throws.
     */
    public static long getAvailableDataStorageSize() {
        long availableBlocks = 0;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory()
                    .getPath());
            final long blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks() * blockSize;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return availableBlocks;
    }

    /**
     * Free bytes on the volume holding dir, or 0 when StatFs rejects the path. dir must not be
     * null.
     */
    public static long getAvailableSdcardSize(File dir) {
        long availableBlocks = 0;
        StatFs statFs = null;
        long blockSize = 0;

        String exPath = dir.getAbsolutePath();
        try {
            if (exPath != null) {
                statFs = new StatFs(exPath);
                if (statFs != null) {
                    blockSize = statFs.getBlockSize();
                    availableBlocks = statFs.getAvailableBlocks() * blockSize
                            + availableBlocks;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return availableBlocks;
    }

    /**
     * Sums free bytes over every mount point returned by getExternalPath. A path whose StatFs
     * throws adds nothing, so the sum covers only the volumes that could be read. With no matching
     * mounts the result is 0.
     */
    public static long getAvailableSdcardStorageSize() {
        long availableBlocks = 0;

        ArrayList<String> exPaths = getExternalPath();
        if (exPaths != null) {
            for (String exPath : exPaths) {
                try {
                    StatFs statFs = new StatFs(exPath);
                    final long blockSize = statFs.getBlockSize();
                    availableBlocks = statFs.getAvailableBlocks() * blockSize
                            + availableBlocks;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return availableBlocks;
    }

    /**
     * Lists removable-volume mount points by scanning /proc/mounts line by line. A line is kept
     * only when it starts with /dev, mentions vold, and contains none of /asec, mmcblk or loop;
     * its second space-separated field is taken as the mount point. For example,
     * "/dev/block/vold/8:1 /storage/usbotg vfat rw 0 0" yields "/storage/usbotg". A read error
     * ends the scan and returns whatever was found so far, so the list can be empty but is never
     * null.
     */
    public static ArrayList<String> getExternalPath() {
        ArrayList<String> paths = new ArrayList<String>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File("/proc/mounts"))));
            String internalPath = Environment.getDataDirectory()
                    .getAbsolutePath();
            String rootPath = Environment.getRootDirectory().getAbsolutePath();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.startsWith("/dev") && !line.contains("/asec")) {
                    if( line.contains("vold") ) {
	                    if ( !line.contains("mmcblk") ) {
	                    	if ( !line.contains("loop") ) {
		                        String[] temp = line.split(" ");
		                        // The exclusion is an exact string match, so a mount point such as
		                        // /cache/sub would still be added.
		                        if( temp[1].equals(rootPath) || temp[1].equals(internalPath) || temp[1].equals("/cache") || temp[1].equals("/persist") || temp[1].equals("/preload"))
		                            continue;
		                        paths.add(temp[1]);
	                    	}
	                    }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return paths;
    }

    /**
     * Returns the mounted external storage directories by calling StorageManager's getVolumePaths
     * and getVolumeState through reflection. If getVolumePaths is missing, it falls back to the
     * getExternalPath list. If only getVolumeState is missing, or the storage service is
     * unavailable, it returns just the primary external storage directory. Each fallback returns
     * an empty list unless primary external storage is MEDIA_MOUNTED. Returns null when context is
     * null or when invoking getVolumePaths fails.
     */
    public static ArrayList<File> getRealExpath(Context context)
    {
    	int index=0;
    	
    	Class<?> mStorageManager = null;
    	String[] mVolumePaths = null;
    	ArrayList<File> list = new ArrayList<File>();
    	Method mMethodGetVolumePaths = null;
    	
        try{
    	  mStorageManager = Class.forName("android.os.storage.StorageManager"); 
        } catch (ClassNotFoundException e) {
        	e.printStackTrace();
        } 
        if(mStorageManager == null) {
        	Log.d("cmlog","mStorageManager = " + mStorageManager);
        } else {
        	Log.d("cmlog","mStorageManager = " + mStorageManager);
        } 

        if(context != null) {
        	Object mInstance = context.getSystemService(Context.STORAGE_SERVICE); 
        	if(mStorageManager != null && mInstance != null) {
        		try { 
	                mMethodGetVolumePaths = mInstance.getClass().getMethod( 
	                             "getVolumePaths"); 
	            } catch (NoSuchMethodException e) { 
	                e.printStackTrace(); 
	            }
	        	
	            Method mMethodGetVolumeState=null; 
	            try{
	            	mMethodGetVolumeState = mInstance.getClass().getMethod("getVolumeState",String.class);
	            } catch (NoSuchMethodException e) { 
	                e.printStackTrace(); 
	            } 
	            // The getVolumePaths check comes first, so when both methods are missing the
	            // getExternalPath fallback is the one used.
	            if(mMethodGetVolumePaths==null){
	            	Log.d("cmlog","getVolumePaths not found");
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						return list;
					} else {
						ArrayList<String> paths = NewDeviceDisk.getExternalPath();
						for(int i=0;i<paths.size();i++)
						{
							list.add(new File(paths.get(i)));
						}
						return list;
					}
	            } 
	            if(mMethodGetVolumeState==null){
	            	Log.d("cmlog","getVolumeState not found"); 
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						return list;
					} else {
						list.add(Environment.getExternalStorageDirectory());
						return list;
					}
	            }
	            
	            try{ 
		            mVolumePaths = (String[]) mMethodGetVolumePaths.invoke( mInstance); 
	            } catch(IllegalArgumentException e){
	                    e.printStackTrace(); 
	            } catch(IllegalAccessException e){ 
	                    e.printStackTrace(); 
	            } catch(InvocationTargetException e){ 
	                    e.printStackTrace(); 
	            } 
	            if(mVolumePaths==null){
	            	return null;
	            }
	            // A path is kept only when getVolumeState reports exactly MEDIA_MOUNTED. Paths in
	            // any other state, and paths whose state query throws, are left out.
	            for(index = 0;index<mVolumePaths.length;index++)//根据获取的external存储设备路径遍历SD card
	            {
		            Log.d("cmlog","path [ " + index + "]= "+ mVolumePaths[index]);
		            try{
		            	Object state = mMethodGetVolumeState.invoke(mInstance,mVolumePaths[index]);
		                if(state.equals(Environment.MEDIA_MOUNTED))
		                {
		                  list.add(new File(mVolumePaths[index]));
		                }
		            }catch(IllegalArgumentException e){
	          	         e.printStackTrace(); 
	                } catch(IllegalAccessException e){ 
	           			 e.printStackTrace(); 
	                } catch(InvocationTargetException e){ 
	           			 e.printStackTrace(); 
	                } 
	            }  
	            return list;
        	} else {
			    if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					return list;
				} else {
					list.add(Environment.getExternalStorageDirectory());
					return list;
				}
        	}          
        }
        return null;
    }
    
    /**
     * Total capacity of the data partition, found as block count times block size, or 0 if StatFs
     * throws.
     */
    public static long getTotalDataStorageSize() {
        long blockCount = 0;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory()
                    .getPath());
            final long blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount() * blockSize;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return blockCount;
    }

    /**
     * Total bytes of the volume holding dir, or 0 when StatFs rejects the path.
     */
    public static long getTotalSdcardSize(File dir) {
        long totalBytes = 0;
        StatFs statFs = null;
        long blockSize = 0;

        String exPath = dir.getAbsolutePath();
        try {
            if (exPath != null) {
                statFs = new StatFs(exPath);
                if (statFs != null) {
                    blockSize = statFs.getBlockSize();
                    totalBytes = statFs.getBlockCount() * blockSize
                            + totalBytes;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return totalBytes;
    }

    /**
     * Sums capacity over the same kind of /proc/mounts scan used for free space. The two sums
     * cover the same volumes unless StatFs fails for a path in only one of the scans.
     */
    public static long getTotalSdcardStorageSize() {
        long blockCount = 0;
        ArrayList<String> exPaths = getExternalPath();
        if (exPaths != null) {
            for (String exPath : exPaths) {
                try {
                    StatFs statFs = new StatFs(exPath);
                    if (statFs != null) {
                        final long blockSize = statFs.getBlockSize();
                        blockCount = statFs.getBlockCount() * blockSize
                                + blockCount;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return blockCount;
    }

    /**
     * Total minus free, each taken from its own StatFs read; for example, 8,000,000 total and
     * 3,000,000 free gives 5,000,000 used. If both reads fail, the result is 0.
     */
    public static long getUsedDataStorageSize() {
        return getTotalDataStorageSize() - getAvailableDataStorageSize();
    }

    /**
     * The same subtraction over all external mount points, where each of the two sums comes from a
     * separate /proc/mounts scan.
     */
    public static long getUsedSdcardStorageSize() {
        return getTotalSdcardStorageSize() - getAvailableSdcardStorageSize();
    }
    
    /**
     * Returns the first storage volume the platform reports as emulated, as (true, its path). It
     * reflects getVolumeList on the storage service, and isEmulated and getPath on StorageVolume.
     * If context is null, any of these lookups fails, the list cannot be obtained, or no volume is
     * emulated, the result is (false, null). A volume whose reflective call throws is skipped and
     * the scan goes on.
     */
    public static myStorageVolume isFuse(final Context context)
    {
    	Class<?> mStorageManager = null; 
    	Class<?> mStorageVolume = null; 
    	Method mMethodGetVolumeList = null;
    	Method mMethodIsEmulated = null;
		Method mMethodGetPath = null;
    	myStorageVolume msv = new myStorageVolume(false,null);
    	Parcelable[] mVolumeList = null;

        try{
    	  mStorageManager = Class.forName("android.os.storage.StorageManager");
    	  mStorageVolume = Class.forName("android.os.storage.StorageVolume"); 
        } catch (ClassNotFoundException e) {
        	e.printStackTrace();
        } 
        if(mStorageManager == null) {
        	Log.d("cmlog","mStorageManager = " + mStorageManager);
        } else {
        	 Log.d("cmlog","mStorageManager = " + mStorageManager);
        } 

        if(context != null) {
        	Object mInstance = context.getSystemService(Context.STORAGE_SERVICE); 
        	
        	if(mStorageManager != null && mInstance != null) {
        		try { 
	                mMethodGetVolumeList = mInstance.getClass().getMethod( 
	                             "getVolumeList"); 
	                mMethodIsEmulated = mStorageVolume.getMethod( 
	                             "isEmulated"); 
	                mMethodGetPath = mStorageVolume.getMethod( 
	                             "getPath"); 
	            } catch (NoSuchMethodException e) { 
	                e.printStackTrace(); 
	                return msv;
	            }
        	
	            if(mMethodGetVolumeList!=null){
		            try{ 
			            mVolumeList = (Parcelable[]) mMethodGetVolumeList.invoke( mInstance); 
		            } catch(IllegalArgumentException e){
		                    e.printStackTrace(); 
		            } catch(IllegalAccessException e){ 
		                    e.printStackTrace(); 
		            } catch(InvocationTargetException e){ 
		                    e.printStackTrace(); 
		            } 
	            }
	            if(mVolumeList!=null){
		            for(int i=0;i<mVolumeList.length;i++)
		            {
		            	boolean emulated=false;
		            	String mPath=null;
		                Parcelable volumeItem = mVolumeList[i];
		                try{
		                	// The Boolean result is unboxed; a volume that is not emulated is only
		                	// logged.
		                	emulated = ((Boolean)mMethodIsEmulated.invoke(volumeItem)).booleanValue();
		                	if(emulated){
		                		mPath = (String)mMethodGetPath.invoke(volumeItem);
				                return new myStorageVolume(emulated,mPath);
		                	} else {
		                		Log.d("cmlog","aaa = " + emulated + " mmm = " + volumeItem);
		                	}
		                }catch(IllegalArgumentException e){
		          	         e.printStackTrace(); 
		                } catch(IllegalAccessException e){ 
		           			 e.printStackTrace(); 
		                } catch(InvocationTargetException e){ 
		           			 e.printStackTrace(); 
		                } 
		            }
		            return new myStorageVolume(false,null);
	            } else {
			        return new myStorageVolume(false,null);
		        }
        	} else {
			    return new myStorageVolume(false,null);
		      }
	       } else {
			     return new myStorageVolume(false,null);
		     }
    }
}
