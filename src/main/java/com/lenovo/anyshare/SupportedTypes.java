package com.lenovo.anyshare;

import java.util.ArrayList;
import java.util.List;

/**
 * The peers the sharing service is connected to. Only the transfer engine, which this build does
 * not hold, adds to it.
 */
public class SupportedTypes {
    private static final List<FileInfo> users = new ArrayList<FileInfo>();

    public static List<FileInfo> getTypes() {
        return users;
    }
}
