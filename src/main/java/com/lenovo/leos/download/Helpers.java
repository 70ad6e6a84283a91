package com.lenovo.leos.download;

import android.text.TextUtils;
import java.util.Random;

/**
 * Small helpers of the download engine: the status the app shows for a stored status, the
 * shared random source of the retry delays, and the file a download is saved to.
 */
public class Helpers {

    private static final Random sRandom = new Random(System.currentTimeMillis());

    private Helpers() {
    }

    /**
     * Keeps the queue statuses (190 to 193) and 200; a failed download (4xx, 5xx or an unknown
     * code) becomes -1, which the app shows as "download" again and resumes from a new address.
     */
    public static int checkErrorCode(int status) {
        if ((status >= DownloadInfo.DOWNLOAD_READY && status <= DownloadInfo.DOWNLOAD_PAUSE) || status == DownloadInfo.DOWNLOAD_COMPLETE || status <= 0) {
            return status;
        }
        return -1;
    }

    public static Random getRandom() {
        return sRandom;
    }

    /** The download is saved under the path its row names; without one it fails as a file error. */
    public static DownloadFileInfo generateSaveFile(String mimeType, String path) {
        if (TextUtils.isEmpty(path)) {
            return new DownloadFileInfo(null, 492);
        }
        return new DownloadFileInfo(path, 0);
    }
}
