/*
 * Background thread that walks the given storage roots and reports files to a Listener: each file
 * it visits and each file larger than a size threshold, then whether the walk was stopped.
 * startScan stores the roots and starts the thread. run hands each root to scanDirectory, which
 * screens that root's direct subdirectories by name and mount point and passes the rest to the
 * recursive scanPath. The volatile stopped flag is set by stopScan from the calling thread and
 * checked by the scanning thread between entries.
 */
package com.lenovo.magicplus.appinfo;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.MountInfo;

import java.io.File;

public class DeepSdCardFileScanner extends Thread {

	/**
	 * Lowercase substrings matched against a whole absolute path, so a match anywhere in it,
	 * parent names included, skips the directory.
	 */
	private static final String[] EXCLUDED_NAMES = { "android", "secure", "tencent", "weibo" };
	
	/**
	 * Bit 0x0001 turns on the large-file report; it is the only bit tested.
	 */
	private int scanFlags = 1;
	
	private volatile boolean stopped = false;
	/**
	 * 10 * 1024 * 1024 = 10485760 bytes; a file must be strictly larger than this to be reported
	 * as large.
	 */
	private long minFileSize = 10 * 1024 * 1024;
	/**
	 * Every scan method calls this without a null check, so it must be set before the thread
	 * starts.
	 */
	private Listener listener;
	private File[] paths;

	public interface Listener {

		void onLargeFile(String file, long size);
		void onDeepFileScanned(String dir);

		void onDeepScanFinished(boolean aborted);

	}

	public DeepSdCardFileScanner() {
		super();
	}
	public DeepSdCardFileScanner(Listener listener) {
		super();
		this.listener = listener;
	}

	private boolean isExcluded(String path) {
		boolean result = false;
		
		// Lowercasing makes the match case-insensitive, so "/sdcard/Secure" is excluded by
		// "secure".
		path = path.toLowerCase();
		for (String name : EXCLUDED_NAMES) {
			if (path.contains(name)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	private void scanDirectory(File dir, int depth, boolean shouldExclude) {
		// depth is tested only here and is not passed on, because subdirectories continue in
		// scanPath, which takes no depth argument.
		if (depth == 0) {
			return;
		}
		
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable directory or an I/O error, which ends this level
		// without callbacks.
		if (files == null) {
			return;
		}
		
		for (int i = 0; i < files.length && !stopped; ++i) {
			if (files[i].isDirectory()) {
				// The mount-point check applies only to direct children of a root; directories
				// further down are screened by name alone inside scanPath.
				if (isExcluded(files[i].getAbsolutePath()) || (shouldExclude && MountInfo.isMountPoint(files[i].getAbsolutePath()))) {
					continue;
				}
				scanPath(files[i].getAbsolutePath(), true);
			} else {			
				String file = files[i].getAbsolutePath(); 
				long size = files[i].length();

		        // Every direct file of a root is reported here whatever its size, while deeper
		        // files are reported only when large.
		        listener.onDeepFileScanned(file);

		        if ((scanFlags & 0x0001) == 0x0001) {
		        	if (size > minFileSize) {
		        		listener.onLargeFile(file, size);
		        	}
		        }
			}
		}
	}
	
	/**
	 * The scan stops at the next entry or path checked, and run still calls onDeepScanFinished with true.
	 */
	public synchronized void stopScan() {
		// Takes the same class lock as startScan, so setting the flag cannot interleave with
		// startScan resetting it.
		synchronized (DeepSdCardFileScanner.class) {
			stopped = true;
		}
	}

	public void scanPath(String path, boolean filtExclude) {
		// Checked on every call, so after stopScan the remaining recursive calls return at once
		// without callbacks.
		if (stopped) {
			return;
		}
		
		File f = new File(path);
		if (f.exists()) {
			if (f.isDirectory()) {
				if (filtExclude && isExcluded(f.getAbsolutePath())) {
					return;
				}
				
	            // Each directory is reported before its children, even when its listing turns out
	            // to be null.
	            listener.onDeepFileScanned(path);
	            
				File[] files = f.listFiles();
				if (files != null) {
					int nfiles = files.length;
					if (nfiles != 0) {
						for (int i = 0; i < nfiles; ++i) {
							scanPath(files[i].getAbsolutePath(), filtExclude);
						}
					}
				}
			} else {
	            long size = f.length();

		        if ((scanFlags & 0x0001) == 0x0001) {
		        	if (size > minFileSize) {
			            listener.onDeepFileScanned(path);
		        		listener.onLargeFile(path, size);
		        	}
		        }
			}
		}
	}
	
	public void startScan(File... pathToScan) {
		synchronized (DeepSdCardFileScanner.class) {
			stopped = false;
			paths = pathToScan;
			// Thread.start throws IllegalThreadStateException on a second call, so each scanner
			// instance can run only one scan.
			start();
		}
	}

	@Override
	public void run() {
		long begin = System.currentTimeMillis();
		Logger.debug("SdCardFileScannerDeep", "run begin=" + begin);
		
		File[] tempPaths = paths;
		for (File file : tempPaths) {
			if (file != null) {
				Logger.debug("SdCardFileScannerDeep", "scan path=" + file.getPath());
				scanDirectory(file, 100, true);
				Logger.debug("SdCardFileScannerDeep", "scanJunkFiles end file=" + file);
	        }
		}
		
		// stopped is true here only if stopScan ran before this line; a walk that completes
		// reports false.
		listener.onDeepScanFinished(stopped);
		long end = System.currentTimeMillis();
		Logger.debug("SdCardFileScannerDeep", "run end=" + (end - begin));
	}
	
}
