/*
 * Walks storage roots on its own thread and reports classified files to a listener: APKs, logs,
 * temp files, names containing icon, files over a size limit, empty directories and thumbnails.
 * startScan stores the roots and starts the thread. run scans each root's top level with
 * scanDirectory, which recurses through scanPath, then calls onScanFinished with whether stopScan
 * was called. Directories whose paths contain a skip-list word are left out, but three fixed
 * download subfolders per root are scanned first with filtering off.
 */
package com.lenovo.magicplus.scan;

import com.lenovo.magicplus.helper.FileUtils2;
import com.lenovo.magicplus.helper.Logger2;

import java.io.File;

public class SdCardFileScanner extends Thread {
	public interface ScanListener {
		void onFileVisited(String itemPath);

		void onEmptyDirFound(String itemPath, long size);

		void onApkFound(String itemPath, long size);

		void onTmpFound(String itemPath, long size);

		void onLogFound(String itemPath, long size);

		void onThumbnailFound(String itemPath, long size);

		void onIconFound(String itemPath, long size);

		void onLargeFileFound(String itemPath, long size);

		// 标志位说明 mForceStop:启动扫描或停止扫描 stop返回true
		void onScanFinished(boolean mForceStop);
	}

	// 标志位说明 使用mask来控制扫描类型: 1=APK, 4=TMP, 8=LOG, 0x10=ICON, 0x20=BigFile
	private int fileTypeMask = 0x3F;

	private ScanListener listener;
	/**
	 * volatile so the scan thread sees stopScan; it is checked on entering scanPath and in
	 * scanDirectory's loop, so a stop takes effect between entries.
	 */
	private volatile boolean stopped = false;
	private long minSizeBytes = 10 * 1024 * 1024;
	private String thumbnailDir = "/DCIM/.thumbnails";
	private File[] roots;

	/**
	 * A root that cannot be listed (listFiles null) yields no reports at all.
	 */
	private void scanDirectory(File dir, int maxLoop, boolean filter) {
		if (maxLoop == 0) {
			return;
		}

		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// These are scanned with filter off because their own names are on the skip list; the
		// top-level loop then skips those same directories, so they are not walked twice.
		scanPath(dir.getAbsolutePath() + "/360Download", false);
		scanPath(dir.getAbsolutePath() + "/wandoujia/app", false);
		scanPath(dir.getAbsolutePath() + "/91 wireless/PandaSpace/apps", false);
		for (int i = 0; i < files.length && !stopped; i++) {
			if (files[i].isDirectory()) {
				// At the top level the skip list applies whatever filter is; filter adds only the
				// isIgnoredPath check.
				if (onFileVisited(files[i].getAbsolutePath())) {
					continue;
				}
				if (filter && FileUtils2.isIgnoredPath(files[i].getAbsolutePath())) {
					continue;
				}
				scanPath(files[i].getAbsolutePath(), true);
				continue;

			}
			// 文件的路径，名字（带路径）等属性并通知外部

			String fileName = files[i].getAbsolutePath();
			String fileNameLower = fileName.toLowerCase();
			long filesize = files[i].length();

			// Top-level files are reported as visited even when no type matches, while scanPath
			// reports visits only for matched files.
			listener.onFileVisited(fileName);

			if ((fileTypeMask & 1) == 1
					&& fileNameLower.endsWith(".apk")) {
				listener.onApkFound(fileName, filesize);
			} else if ((fileTypeMask & 8) == 8
					&& fileNameLower.endsWith(".log")) {
				listener.onLogFound(fileName, filesize);
			} else if ((fileTypeMask & 4) == 4
					&& fileNameLower.endsWith(".tmp")) {
				listener.onTmpFound(fileName, filesize);
			} else if ((fileTypeMask & 0x10) == 0x10
					&& fileNameLower.contains("icon")) {
				listener.onIconFound(fileName, filesize);
			} else if ((fileTypeMask & 0x20) == 0x20
					&& filesize > minSizeBytes) {
				listener.onLargeFileFound(fileName, filesize);
			}
		}
	}

	public SdCardFileScanner(ScanListener l) {
		listener = l;
	}

	public SdCardFileScanner() {
	}

	// 判断的条件
	private boolean onFileVisited(String itemPath) {
		String pathLowerCase = itemPath.toLowerCase();

		if (pathLowerCase.contains("tencent") || pathLowerCase.contains("sina") || pathLowerCase.contains("weibo")
				|| pathLowerCase.contains("360download") || pathLowerCase.contains("91 wireless")
				|| pathLowerCase.contains("wandoujia") || pathLowerCase.contains("leplus")
				|| pathLowerCase.contains("susdownload") || pathLowerCase.contains("magicplus")
				|| pathLowerCase.contains("meplus") || pathLowerCase.contains("lums")
				|| pathLowerCase.contains("lestore") || pathLowerCase.contains("music")
				|| pathLowerCase.contains("video") || pathLowerCase.contains("photo") || pathLowerCase.contains("camera")
				|| pathLowerCase.contains("picture") || pathLowerCase.contains("image") || pathLowerCase.contains("icon")
				|| pathLowerCase.contains("cache") || pathLowerCase.contains("/pic") || pathLowerCase.contains("/img")
				|| pathLowerCase.contains("data") || pathLowerCase.contains("resource")
				|| pathLowerCase.contains("record") || pathLowerCase.contains("secure")
				|| pathLowerCase.contains("android")) {
			return true;
		}

		return false;
	}

	// 停止扫描
	public synchronized void stopScan() {
		synchronized (SdCardFileScanner.class) {
			stopped = true;
		}
	}

	/**
	 * Converts to bytes, so 5 becomes 5 * 1024 * 1024 = 5242880; files checked after the call use
	 * the new limit.
	 */
	public void setMinSizeMb(long minSizeMB) {
		minSizeBytes = minSizeMB * 1024 * 1024;
	}

	// 真正扫描文件的函数
	public void scanPath(String itemPath, boolean filter) {
		if (stopped) {
			return;
		}
		File f = new File(itemPath);
		if (!f.exists()) {
			return;
		}
		if (f.isDirectory()) {
			if (filter && onFileVisited(f.getAbsolutePath())) {
				return;
			}
			listener.onFileVisited(itemPath);
			File[] subFiles = f.listFiles();
			if (subFiles == null) {
				return;
			}
			if (subFiles.length == 0) {
				listener.onEmptyDirFound(itemPath, f.length());
			} else {
				int subFileCount = subFiles.length;
				if (f.getAbsolutePath().contains(thumbnailDir)) {
					for (int i = 0; i < subFileCount; i++) {
						listener.onFileVisited(subFiles[i].getAbsolutePath());
						listener.onThumbnailFound(subFiles[i].getAbsolutePath(), subFiles[i].length());
					}
					Logger2.log("SdCardFileScannerEx", "scanFiles#onScanThumbnailFile end.");
				}

				for (int i = 0; i < subFiles.length; i++) {
					String subItemPath = subFiles[i].getAbsolutePath();
					scanPath(subItemPath, filter);
				}
			}
		} else {
			long filesize = f.length();

			String fileName = itemPath;
			String fileNameLower = fileName.toLowerCase();
			if ((fileTypeMask & 1) == 1 && fileNameLower.endsWith(".apk")) {
				listener.onFileVisited(itemPath);
				listener.onApkFound(itemPath, filesize);
			} else if ((fileTypeMask & 8) == 8
					&& fileNameLower.endsWith(".log")) {
				listener.onFileVisited(itemPath);
				listener.onLogFound(itemPath, filesize);
			} else if ((fileTypeMask & 4) == 4
					&& fileNameLower.endsWith(".tmp")) {
				listener.onFileVisited(itemPath);
				listener.onTmpFound(itemPath, filesize);
			} else if ((fileTypeMask & 0x10) == 0x10
					&& fileNameLower.contains("icon")) {
				listener.onFileVisited(itemPath);
				listener.onIconFound(itemPath, filesize);
			} else if ((fileTypeMask & 0x20) == 0x20
					&& f.length() > minSizeBytes) {
				listener.onFileVisited(itemPath);
				listener.onLargeFileFound(itemPath, filesize);
			}
		}
	}

	/**
	 * A Thread starts only once, so a second call throws IllegalThreadStateException; use a new
	 * scanner per scan. Resetting stopped here discards a stopScan made before the start. A call
	 * with no arguments gives an empty array, so run reports finish at once.
	 */
	public void startScan(File... rootDirs) {
		synchronized (SdCardFileScanner.class) {
			stopped = false;

			roots = rootDirs;

			start();
		}
	}

	@Override
	public void run() {
		long time = System.currentTimeMillis();
		Logger2.log("SdCardFileScannerEx", "run begin=" + time);

		for (File dir : roots) {
			if (dir != null) {
				Logger2.log("SdCardFileScannerEx", "scan path=" + dir.getPath());
				scanDirectory(dir, 100, true);
				Logger2.log("SdCardFileScannerEx", "scanJunkFiles end file=" + dir);
			}

		}

		listener.onScanFinished(stopped);

		time = System.currentTimeMillis() - time;
		Logger2.log("SdCardFileScannerEx", "run end=" + time);
	}

}
