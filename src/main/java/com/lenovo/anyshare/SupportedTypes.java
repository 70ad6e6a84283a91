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

    /** The connected peer with that id, or null. */
    public static FileInfo getUserInfo(String id) {
        for (FileInfo user : users) {
            if (user.id != null && user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** The id under which the history keeps files taken in by the scanner rather than from a peer. */
    public static String getVirtualScanId() {
        return "virtual_scan";
    }
}
