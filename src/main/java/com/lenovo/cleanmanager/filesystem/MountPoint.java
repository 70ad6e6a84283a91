package com.lenovo.cleanmanager.filesystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Snapshot of /proc/mounts taken once when the class loads. Mounts made later are never seen.
 */
public final class MountPoint
{
    /*
     * MOUNT_POINT_CACH maps mount points from /proc/mounts to their device. Also, in DEVICE_CACH
     * the device name is the key and its value is the list of its mount points.
     * 
     * Most of time, there is only one device name for the same directory, but on some devices
     * multiple devices point to one address.
     */
    private static HashMap<String, String> MOUNT_POINT_CACH = new HashMap<String, String>(10);
    private static HashMap<String, List<String>> DEVICE_CACH = new HashMap<String, List<String>>(10);
    static {
        // Each line is split on spaces: field 0 is the device and field 1 the mount point. On a
        // read error the maps keep whatever was read so far, possibly nothing, and lookups for the
        // rest miss.
        final String PROC_MOUNTS = "/proc/mounts";
        FileInputStream fis;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(new File(PROC_MOUNTS));
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null)
            {
                /*For key: mount point(second element) */
                MOUNT_POINT_CACH.put(line.split(" ")[1], line.split(" ")[0]);
                
                // If a mount point appears twice, the later line's device wins above. A device's
                // list keeps its mount points in file order, duplicates included.
                List<String> oldList = DEVICE_CACH.get(line.split(" ")[0]);
                if (oldList == null) {
                    //Always create a list for single point case and to simplify usage
                    oldList = new ArrayList<String>(1);
                }
                oldList.add(line.split(" ")[1]);
                DEVICE_CACH.put(line.split(" ")[0], oldList);
            }
        } catch (IOException e)
        {
            // nothing to do
        } finally {
            FileUtils.closeIOCloseable(reader);
        }
    }

    private MountPoint() {
        // Do NOT new this class
    }

    public static String getDeviceName(final String mountPoint)
    {
        if (mountPoint == null || !MOUNT_POINT_CACH.containsKey(mountPoint))
        {
            return null;
        }

        return MOUNT_POINT_CACH.get(mountPoint);
    }

    /**
     * @param deviceName may like /dev/...
     * @return a list of mount point
     */
    public static List<String> getMountPoints(String deviceName) {
        
        // Returns the cached list itself, or null for an unknown device.
        return DEVICE_CACH.get(deviceName);
    }

    /**
     * For when a same meaning directory path string maybe refer to two or more internal sdcard.
     */
    public static boolean hasMultiMountPoint(final String path) {
        
        // The path is mapped to its device, so this is true only when that device has two or
        // more mount points.
        List<String> mounts = getMountPoints(getDeviceName(path));
        if (mounts != null && mounts.size() > 1) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Exact string match, so a trailing slash or a path with spaces (written escaped in
     * /proc/mounts) does not match.
     */
    public static boolean isMountPoint(final String path) {

        final String device = getDeviceName(path);
        return null != device;
    }
}
