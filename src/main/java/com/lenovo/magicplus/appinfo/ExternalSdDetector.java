/*
 * Locates a removable storage volume by reading the kernel mount table and exposes it, together
 * with the primary external and data directories, as StorageType constants. findExternalSdCard
 * filters /proc/mounts down to block-device mounts that are not known system or primary-storage
 * mount points, then picks one; hasExternalSdCard repeats that whole read. Both run when the enum
 * class is initialized.
 */
package com.lenovo.magicplus.appinfo;

import android.os.Environment;

import com.lenovo.magicplus.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ExternalSdDetector {
	
	public enum StorageType {
		
		EXTERNAL_STORAGE(Environment.getExternalStorageDirectory(), Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)),
		
		DATA_STORAGE(Environment.getDataDirectory(), true),
		
		/**
		 * /proc/mounts is read twice here, once for the directory and once for the flag; the disk
		 * is null when no line qualifies.
		 */
		EXTERNAL_MOVEABLE_STORAGE(findExternalSdCard(), hasExternalSdCard());
		
		private File disk;
		private boolean mounted = false;
		
		StorageType(File disk, boolean mounted) {
			this.disk = disk;
			this.mounted = mounted;
		}
		
		public File getDisk() {
			return this.disk;
		}
	}
	
	private static File findExternalSdCard() {
		File externalSdCard = null;
		
		BufferedReader bufferedReader = null;
		try {
			// Each /proc/mounts line is space-separated, with the device first and the mount point
			// second.
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/mounts"))));
			
			List<MountEntry> mounts = new ArrayList<MountEntry>(3);
			
			String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dataStorage = Environment.getRootDirectory().getAbsolutePath();
			String data = Environment.getDataDirectory().getAbsolutePath();
			
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// Example: "/dev/block/x /mnt/ext vfat rw 0 0" passes this filter, while any line
				// containing "loop" or "mmcblk" is dropped.
				if (line.startsWith("/dev") && !line.contains("/asec") && !line.contains("mmcblk") && !line.contains("loop")) {
					String[] split = line.split(" ");
					
					// Mount points exactly equal to primary external storage, the root directory,
					// data, /cache, /persist or /preload are not candidates; subdirectories of
					// them are not removed.
					if (!(split[1].equals(externalStorage) || split[1].equals(dataStorage) || split[1].equals(data) || split[1].equals("/cache") || split[1].equals("/persist") || split[1].equals("/preload"))) {
						mounts.add(new MountEntry(split[0], split[1]));
						
		            	Logger.debug("DeviceDisk", "----> " + line);
					}
				}
			}
			
			if (!mounts.isEmpty()) {
				
				// With several candidates, the first whose path does not start with the primary
				// storage path wins, and none may win. A single candidate is taken without that
				// test.
				if (mounts.size() > 1) {
					for (MountEntry entry : mounts) {
						if (!entry.mountPoint.startsWith(externalStorage)) {
							externalSdCard = new File(entry.mountPoint);
							break;
						}
					}
				} else {
					externalSdCard = new File(mounts.get(0).mountPoint);
				}

				if (externalSdCard != null) {
					Logger.debug("DeviceDisk", "external sd=" + externalSdCard.getAbsolutePath());
				}
			} else {
				Logger.debug("DeviceDisk", "No External Sdcard");
			}
		} catch (Exception e) { 
			// return whatever was found so far
		} finally {
			// A failure while closing is ignored and does not change the result.
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException e) {
			}
		}

		// An exception while reading leaves this null, because the result is assigned only after
		// the whole table has been read.
		return externalSdCard;
	}
	
	private static boolean hasExternalSdCard() {
		return findExternalSdCard() != null;
	}

	private static class MountEntry {

		final String mountPoint;

		public MountEntry(String device, String mountPoint) {
			this.mountPoint = mountPoint;
		}
	}

}
