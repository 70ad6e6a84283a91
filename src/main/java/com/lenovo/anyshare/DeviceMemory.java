package com.lenovo.anyshare;

import java.io.BufferedReader;
import java.io.FileReader;

public class DeviceMemory {

    /** The device's RAM in MB from /proc/meminfo; 0 when it cannot be read. */
    public static long getTotalMemory() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("MemTotal:")) {
                        return Long.parseLong(line.replaceAll("\\D", "")) / 1024;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Logger.d("DeviceMemory", "meminfo: " + e);
        }
        return 0;
    }
}
