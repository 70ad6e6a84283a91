package com.lenovo.anyshare;

/** The storage volume received files go to, by its folder name. */
public class StorageInfo {
    public String path;

    public StorageInfo(String path) {
        this.path = path;
    }
}
