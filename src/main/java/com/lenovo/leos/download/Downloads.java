package com.lenovo.leos.download;

import android.net.Uri;

/**
 * The downloads table's address and its status codes: 190 pending, 192 running, 193 paused,
 * 200 done, 4xx and 5xx failed (404 page not found, 490 cancelled, 492 file error).
 */
public final class Downloads {

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.lenovo.leos.appstore.download.magicplus/download");

    /** Wifi status of a download the user allowed on the mobile network. */
    public static final int STATUS_WAITTING_TO_DOWNLOAD_3G = DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW;

    private Downloads() {
    }

    public static boolean isStatusRunning(int status) {
        return status >= 100 && status < 200;
    }

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isStatusServerError(int status) {
        return status >= 500 && status < 600;
    }

    public static boolean isStatusCompleted(int status) {
        return isStatusSuccess(status) || isStatusError(status);
    }

    public static boolean isStatusInvalid(int status) {
        return !isStatusRunning(status) && !isStatusCompleted(status);
    }

    public static boolean isRunningStatus(int status) {
        return status == DownloadInfo.DOWNLOAD_RUN;
    }

    public static boolean isPauseStatus(int status) {
        return status == DownloadInfo.DOWNLOAD_PAUSE;
    }

    public static boolean isCanceledStatus(int status) {
        return status == 490;
    }

    public static boolean isFileError(int status) {
        return status == 492;
    }

    public static boolean isPageNotfound(int status) {
        return status == 404;
    }
}
