package com.lenovo.lsf.push.ui.download;

/** Downloads a task's URL to its file and reports to its DownloadListener2. */
public interface Downloader {
    /** 0 when started; -2 no space, -3 refused, -4 no network, else another error. */
    int start(DownloadTask task);

    void remove(String fbid);
}
