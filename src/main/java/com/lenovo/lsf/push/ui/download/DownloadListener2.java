package com.lenovo.lsf.push.ui.download;

/** Results of a downloader (key "A"), per message fbid. */
public interface DownloadListener2 {
    void onSuccess(String key, String fbid);

    /** The download failed for good. */
    void onFailed(String key, String fbid, String error);

    /** One attempt failed; the controller decides on a retry. */
    void onFailedOnce(String key, String fbid, String error);
}
