/*
 * Describes three storage locations as DeviceDiskType constants: the primary external storage
 * directory, the data directory, and a removable volume found by scanning /proc/mounts. A
 * DeviceDisk instance wraps one constant and forwards path, mount and size queries to it. Each
 * constant captures its directory and mounted flag once, when the enum class initialises, so later
 * mounts or unmounts are not reflected. DiskSize turns a StatFs snapshot into total, free and used
 * byte counts and formatted strings, and a null StatFs yields zeros throughout.
 */
package com.lenovo.cleanmanager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.lenovo.cleanmanager.filesystem.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DeviceDisk {

  private static final String TAG = "DeviceDisk";

  private DeviceDiskType mDeviceDisk;

  public DeviceDisk(DeviceDiskType deviceDisk) {
    mDeviceDisk = deviceDisk;
  }

  public enum DeviceDiskType {

    /**
     * The first two locations are always flagged mounted; the removable one is flagged mounted
     * only when the mounts scan returned a directory.
     */
    EXTERNAL_STORAGE(Environment.getExternalStorageDirectory(), true),
    DATA_STORAGE(Environment.getDataDirectory(), true),
    /**
     * The mounts scan runs twice here, once for the directory and once inside
     * getExternalMoveableStorageMounted, and each run rereads /proc/mounts.
     */
    EXTERNAL_MOVEABLE_STORAGE(getExternalMoveableStorageDirectory(), getExternalMoveableStorageMounted());

    private File mDisk;
    private boolean mMounted = false;

    private DeviceDiskType(File disk, boolean mounted) {
      mDisk = disk;
      mMounted = mounted;
    }

    /**
     * Returns null for an unmounted location, so callers of getAbsolutePath must handle null.
     */
    public String getAbsolutePath() {
      return mMounted ? mDisk.getAbsolutePath() : null;
    }

    /**
     * Yields null when there is no directory, when the location is not mounted, or when StatFs
     * rejects the path with IllegalArgumentException; the StatFs is built before the mounted
     * check.
     */
    public StatFs getStatFs() {
      try {
        if(mDisk == null) {
          return null;
        }
        String path = mDisk.getAbsolutePath();
        StatFs statFs = new StatFs(path);
        return mMounted ? statFs : null;
      } catch(IllegalArgumentException e) {
        return null;
      }
    }

    public File getStorageDirectory() {
      return mDisk;
    }

    public boolean isMounted() {
      return mMounted;
    }
  }

  public static DeviceDisk getExternalStorageDisk() {
    return new DeviceDisk(DeviceDiskType.EXTERNAL_STORAGE);
  }

  public static DeviceDisk getDataStorageDisk() {
    return new DeviceDisk(DeviceDiskType.DATA_STORAGE);
  }

  public static DeviceDisk getExternalMoveableStorageDisk() {
    return new DeviceDisk(DeviceDiskType.EXTERNAL_MOVEABLE_STORAGE);
  }

  /**
   * True when either external directory is non-null and FileUtils.isEmptryDir reports it as not
   * empty.
   */
  public static boolean hasSDCard(){
      File internalFile = getExternalStorageDisk().getDiskStorageDirectory();
      File externalFile = getExternalMoveableStorageDisk().getDiskStorageDirectory();

      return (internalFile != null && !FileUtils.isEmptryDir(internalFile))
          || (externalFile != null && !FileUtils.isEmptryDir(externalFile));
  }

  public String getAbsolutePath() {
    return mDeviceDisk.getAbsolutePath();
  }

  /**
   * Builds a fresh snapshot on every call, so the figures reflect the filesystem at that moment.
   */
  public DiskSize getDiskSize() {
    return new DiskSize(mDeviceDisk.getStatFs());
  }

  public File getDiskStorageDirectory() {
    return mDeviceDisk.getStorageDirectory();
  }

  public boolean isMounted() {
    return mDeviceDisk.isMounted();
  }

  public static final class DiskSize {
    private final long total;
    private final long free;
    private final long used;

    /**
     * Sizes are block size times block counts in long arithmetic; free uses getFreeBlocks, which
     * includes blocks reserved from applications. Example: block size 4096, 1,000,000 blocks and
     * 250,000 free give total 4,096,000,000, free 1,024,000,000 and used 3,072,000,000.
     */
    private DiskSize(StatFs statFs) {
      final long blockSize;
      blockSize = statFs == null ? 0 : statFs.getBlockSize();
      total = statFs == null ? 0 : blockSize * statFs.getBlockCount();
      free = statFs == null ? 0 : blockSize * statFs.getFreeBlocks();
      used = total - free;
    }

    public long getTotalSize() {
      return total;
    }

    public long getAvailableSize() {
      return free;
    }

    public long getUsedSize() {
      return used;
    }

    public String getTotalHumanSize(Context context) {
      return Formatter.formatFileSize(context, total);
    }

    public String getAvailableHumanSize(Context context) {
      return Formatter.formatFileSize(context, free);
    }

    public String getInUseHumanSize(Context context) {
      return Formatter.formatFileSize(context, used);
    }
  }

  /**
   * Pairs the device node (first field of a mounts line) with its mount point (second field).
   */
  private static class MoveableDevice {
    final String device;
    final String mountPoint;

    public MoveableDevice(String device, String mountPoint) {
      this.device = device;
      this.mountPoint = mountPoint;
    }
  }

  private static boolean getExternalMoveableStorageMounted() {
    File externalMoveableStorage = getExternalMoveableStorageDirectory();
    return externalMoveableStorage != null;
  }

  // Scans /proc/mounts for a removable block device that is not one of the system mount points.
  private static File getExternalMoveableStorageDirectory() {
    File exteranlStorageDirectory = null;
    BufferedReader bufferedReader = null;
    try {
      // Each /proc/mounts line is space-separated, with the device first and the mount point
      // second; at most one directory is returned.
      bufferedReader = new BufferedReader(
          new InputStreamReader(new FileInputStream(new File("/proc/mounts"))));
      List<MoveableDevice> candiatesMoveableStorages = new ArrayList<MoveableDevice>(3);
      String internalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
      String rootStorage = Environment.getRootDirectory().getAbsolutePath();
      String dataStorage = Environment.getDataDirectory().getAbsolutePath();
      while (true) {
        String line = bufferedReader.readLine();
        if (line == null) {
          break;
        }
        // Keeps only lines whose device starts with /dev and that contain none of /asec, mmcblk or
        // loop anywhere in the line.
        if (line.startsWith("/dev") && !line.contains("/asec") && !line.contains("mmcblk")
            && !line.contains("loop")) {
          String[] tokens = line.split(" ");
          // Drops mount points that are exactly the primary external storage, the system root, the
          // data directory, /cache, /persist or /preload.
          if (!tokens[1].equals(internalStorage) && !tokens[1].equals(rootStorage)
              && !tokens[1].equals(dataStorage) && !tokens[1].equals("/cache") && !tokens[1].equals("/persist") && !tokens[1].equals("/preload")) {
            candiatesMoveableStorages.add(new MoveableDevice(tokens[0], tokens[1]));
          }
        }
      }
      // A single candidate is used as is; with several, the first whose mount point does not start
      // with the primary external storage path wins, and if every candidate starts with it the
      // result stays null.
      if (!candiatesMoveableStorages.isEmpty()) {
        if (candiatesMoveableStorages.size() > 1) {
          for (MoveableDevice candidate : candiatesMoveableStorages) {
            if (!candidate.mountPoint.startsWith(internalStorage)) {
              exteranlStorageDirectory = new File(candidate.mountPoint);
              break;
            }
          }
        } else {
          exteranlStorageDirectory = new File(candiatesMoveableStorages.get(0).mountPoint);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      // A failure while closing is ignored, so it cannot replace the result already computed.
      try {
        if (bufferedReader != null) {
          bufferedReader.close();
        }
      } catch (IOException e) {
      }
    }
    return exteranlStorageDirectory;
  }
}
