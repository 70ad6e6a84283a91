/*
 * A mutable holder that pairs a download file's name with an int status, both changeable after
 * construction. It is package-private, so only this package can use it.
 */
package com.lenovo.leos.download;

class DownloadFileInfo {
    private String mFileName;

    private int mStatus;

    public DownloadFileInfo(String fileName, int status) {
        mFileName = fileName;
        mStatus = status;
    }

    public String getFileName() {
        return mFileName;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }
}
