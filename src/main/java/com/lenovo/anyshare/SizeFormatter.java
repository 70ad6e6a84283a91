package com.lenovo.anyshare;

import java.util.Locale;

public class SizeFormatter {

    /** Bytes as B, KB, MB or GB with one decimal above bytes, e.g. 1536 gives "1.5KB". */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
