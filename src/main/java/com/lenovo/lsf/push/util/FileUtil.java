package com.lenovo.lsf.push.util;

import com.lenovo.lsf.push.ui.download.DownloadIntents;

public class FileUtil {
    /** Path of a downloaded file in the push folder. */
    public static String getDownloadPath(String name) {
        return DownloadIntents.tmpDir + name;
    }
}
