/*
 * Background thread that walks storage roots looking for junk and sends each kind to its own
 * Listener callback, along with reports of visited paths. The kinds are empty directories,
 * thumbnail files, and files ending in .apk, .log or log.txt, or .tmp. startScan stores the roots
 * and starts the thread. run hands each root to scanDirectory, which screens direct subdirectories
 * by keyword and mount point and passes the rest to the recursive scanPath. The volatile stopped
 * flag is set by stopScan and checked between entries, and onFinished reports it.
 */
package com.lenovo.magicplus.appinfo;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.MountInfo;

import java.io.File;

public class SdCardFileScannerEx extends Thread {

	/**
	 * Lowercase substrings; a directory whose lowercased absolute path contains any of them is
	 * skipped with all its contents, e.g. "/sdcard/Music" matches "music".
	 */
	private static final String[] KEYWORDS = {
	    "android", 
        "book", 
        "camera",
	    "cache",
	    "data",
        "icon", 
        "image", 
        "ime",
        "leplus",
        "lestore",
        "lums",
        "magicplus",
        "meplus",
        "music",
	    "picture",
	    "photo",
        "record", 
        "resource",
	    "secure",
	    "sina",
        "tencent", 
        "video", 
        "weibo" };
	
	/**
	 * Bits tested below: 0x0001 for .apk, 0x0008 for log files and 0x0004 for .tmp; with 0x000F
	 * all three are on.
	 */
	private int scanFlags = 0x000F;
	
	private volatile boolean stopped = false;
	private Listener listener;
	private File[] paths;

	/**
	 * Matched case-sensitively against the absolute path, unlike the lowercased keyword test.
	 */
	private String THUMBNAIL_DIR = "/DCIM/.thumbnails";
	
	public interface Listener {

        /**
         * 扫描某文件
         * @param path 文件路径
         */
        void onFileScanned(String path);
        
		/**
		 * 扫描到某空目录
		 * @param path 空目录路径
		 */
        void onEmptyDir(String path, long length);
        
        /**
         * 扫描到某缩略图文件
         * @param path 缩略图文件路径
         * @param length 文件大小
         */
        void onThumbnailFile(String path, long length);
        
		/**
		 * 扫描到某apk文件
		 * @param file apk文件路径
		 * @param size 文件大小
		 */
		void onApkFile(String file, long size);
		
		/**
		 * 扫描到某Log文件
		 * @param file log文件路径
		 * @param size 文件大小
		 */
		void onLogFile(String file, long size);
		
		/**
		 * 扫描到某临时文件
		 * @param file 临时文件路径
		 * @param size 文件大小
		 */
		void onTmpFile(String file, long size);
		
		/**
		 * 扫描结束
		 * @param aborted 扫描是否被中止
		 */
		void onFinished(boolean aborted);

	}

	public SdCardFileScannerEx() {
		super();
	}
	public SdCardFileScannerEx(Listener listener) {
		super();
		this.listener = listener;
	}

	private boolean isExcluded(String path) {
		boolean result = false;
		
		path = path.toLowerCase();
		for (String name : KEYWORDS) {
			if (path.contains(name)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	private void scanDirectory(File dir, int depth, boolean shouldExclude) {
		if (depth == 0) {
			return;
		}
		
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		
		// stopped is rechecked before each entry, so a stop ends this loop at the next entry.
		for (int i = 0; i < files.length && !stopped; ++i) {
			if (files[i].isDirectory()) {
				// Mount-point screening happens only for direct children of a root; deeper
				// directories are screened by keyword alone.
				if (isExcluded(files[i].getAbsolutePath()) || (shouldExclude && MountInfo.isMountPoint(files[i].getAbsolutePath()))) {
					continue;
				}
				scanPath(files[i].getAbsolutePath(), true);
			} else {			
				String file = files[i].getAbsolutePath(); 
				String fileLc = file.toLowerCase();
				long size = files[i].length();

				// Every direct file of a root is reported as scanned; deeper files are reported
				// only when they fall into a category.
				listener.onFileScanned(file);

		        // Branches are tried in the order apk, log, tmp, so a file gets at most one
		        // category: "a.apk.tmp" is a tmp file and "applog.txt" is a log file.
		        if ((scanFlags & 0x0001) == 0x0001 && //step1 find .apk files
		                fileLc.endsWith(".apk")) {
					listener.onApkFile(file, size);
		        } else if ((scanFlags & 0x0008) == 0x0008 && //step4 find .log files
		                (fileLc.endsWith(".log") || 
		                 fileLc.endsWith("log.txt"))) {
		        	listener.onLogFile(file, size);
		        } else if ((scanFlags & 0x0004) == 0x0004 && //step3 find .tmp files
		        		fileLc.endsWith(".tmp")) {
		        	listener.onTmpFile(file, size);
		        }
			}
		}
	}
	
	public synchronized void stopScan() {
		synchronized (SdCardFileScannerEx.class) {
			stopped = true;
		}
	}

	public void scanPath(String path, boolean filtExclude) {
		if (stopped) {
			return;
		}
		
		File f = new File(path);
		if (f.exists()) {
			if (f.isDirectory()) {
				// The whole path is tested, so a keyword in any parent name excludes every
				// directory below it.
				if (filtExclude && isExcluded(f.getAbsolutePath())) {
					return;
				}
				
	            listener.onFileScanned(path);
	            
				File[] files = f.listFiles();
				if (files != null) {
					int nfiles = files.length;
					if (nfiles == 0) {
						// java.io.File leaves a directory's length unspecified, so the size passed
						// here depends on the file system.
						listener.onEmptyDir(path, f.length());
					} else {
						// Every child of a thumbnail directory, subdirectories included, is
						// reported as a thumbnail first. The normal recursion below can then
						// report matching files again under their category.
						if (f.getAbsolutePath().contains(THUMBNAIL_DIR)) {
							for (int i = 0; i < nfiles; ++i) {
								listener.onFileScanned(files[i].getAbsolutePath());
								listener.onThumbnailFile(files[i].getAbsolutePath(), files[i].length());
							}
							Logger.debug("SdCardFileScannerEx", "scanFiles#onScanThumbnailFile end.");
						}
						for (int i = 0; i < nfiles; ++i) {
							scanPath(files[i].getAbsolutePath(), filtExclude);
						}
					}
				}
			} else {
	            long size = f.length();

	            String fileLc = path.toLowerCase();
		        // Same category order as scanDirectory; a file that matches none of them produces
		        // no callback at all.
		        if ((scanFlags & 0x0001) == 0x0001 && //step1 find .apk files
		                fileLc.endsWith(".apk")) {					
					listener.onFileScanned(path);
					listener.onApkFile(path, size);
		        } else if ((scanFlags & 0x0008) == 0x0008 && //step4 find .log files
		                (fileLc.endsWith(".log") || 
		                 fileLc.endsWith("log.txt"))) {
					listener.onFileScanned(path);
		        	listener.onLogFile(path, size);
		        } else if ((scanFlags & 0x0004) == 0x0004 && //step3 find .tmp files
		        		fileLc.endsWith(".tmp")) {
					listener.onFileScanned(path);
		        	listener.onTmpFile(path, size);
		        }
			}
		}
	}
	
	public void startScan(File... pathToScan) {
		synchronized (SdCardFileScannerEx.class) {
			stopped = false;
			paths = pathToScan;
			// A Thread can be started only once, so a second startScan on the same instance throws
			// IllegalThreadStateException.
			start();
		}
	}

	@Override
	public void run() {
		long begin = System.currentTimeMillis();
		Logger.debug("SdCardFileScannerEx", "run begin=" + begin);
		
		File[] tempPaths = paths;
		for (File file : tempPaths) {
			if (file != null) {
				Logger.debug("SdCardFileScannerEx", "scan path=" + file.getPath());
				scanDirectory(file, 100, true);
				Logger.debug("SdCardFileScannerEx", "scanJunkFiles end file=" + file);
	        }
		}
		
		// true only if stopScan was called before the walk ended.
		listener.onFinished(stopped);
		long end = System.currentTimeMillis();
		Logger.debug("SdCardFileScannerEx", "run end=" + (end - begin));
	}
	
}
