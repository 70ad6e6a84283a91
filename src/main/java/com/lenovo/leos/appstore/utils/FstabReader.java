package com.lenovo.leos.appstore.utils;

import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The storages the device's /etc/vold.fstab mounts ("dev_mount label mount_point ..."), each with
 * its free and total space, smallest first. Mount points that are not there are left out.
 */
public class FstabReader {

    private static final String FSTAB = "/etc/vold.fstab";

    private final List<StorageInfo> storages = new ArrayList<StorageInfo>();

    public FstabReader() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(FSTAB));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length < 3 || !"dev_mount".equals(fields[0])) {
                    continue;
                }
                String mountPoint = fields[2].split(":")[0];
                File dir = new File(mountPoint);
                if (!dir.isDirectory()) {
                    continue;
                }
                StatFs stat = new StatFs(mountPoint);
                StorageInfo info = new StorageInfo(mountPoint, stat.getAvailableBytes(), stat.getTotalBytes());
                if (!storages.contains(info)) {
                    storages.add(info);
                }
            }
            Collections.sort(storages);
        } catch (Exception e) {
            // no fstab on this device: no storages
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public int size() {
        return storages.size();
    }

    public List<StorageInfo> getStorages() {
        return storages;
    }
}
