/*
 * Reads /proc/mounts once, when the class loads, into two maps: one from mount point to device and
 * one from device to all of its mount points. Later lookups reflect only the mounts present at
 * that moment.
 */
package com.lenovo.magicplus.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MountInfo {

    private static HashMap<String, String> mountToDevice = new HashMap<String, String>(10);
    private static HashMap<String, List<String>> deviceToMounts = new HashMap<String, List<String>>(10);

    static {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/mounts"))));
            String line;
            while((line = reader.readLine()) != null) {
                // Each line is space-separated, with the device first and the mount point second,
                // so for "tmpfs /dev ..." /dev maps to tmpfs. A mount point listed twice keeps the
                // device from its last line.
                mountToDevice.put(line.split(" ")[1],line.split(" ")[0]);
                List<String> mountList = deviceToMounts.get(line.split(" ")[0]);
                if (mountList == null) {
                    mountList = new ArrayList<String>(1);
                }
                mountList.add(line.split(" ")[1]);
                deviceToMounts.put(line.split(" ")[0],mountList);
            }
        }catch (IOException e) {
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getDevice(String mount) {
        // Null or unknown paths give null, which isMountPoint reads as "not a mount point".
        if (mount != null && mountToDevice.containsKey(mount)) {
            return mountToDevice.get(mount);
        }

        return null;
    }

    public static boolean isMountPoint(String mount) {
        return getDevice(mount) != null;
    }
}
