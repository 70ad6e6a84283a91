/*
 * Pairs a storage path with its available and total byte counts. equals and hashCode compare all
 * three fields, while ordering looks only at total size.
 */
package com.lenovo.leos.appstore.utils;

/**
 * 存储信息实体类
 **/
public class StorageInfo implements Comparable<StorageInfo> {
    private String path;
    private long availableSpace;
    private long totalSpace;

    StorageInfo(String path, long availableSpace, long totalSpace) {
        this.path = path;
        this.availableSpace = availableSpace;
        this.totalSpace = totalSpace;
    }

    /**
     * Returns -1 when another is non-null and this total is less than or equal to its total,
     * otherwise 1, and never 0. So two equal totals each report themselves as the smaller.
     */
    @Override
    public int compareTo(StorageInfo another) {
        if (another != null && (totalSpace - another.totalSpace <= 0)) {
            return -1;
        }
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (!(o instanceof StorageInfo)) {
            return false;
        }
        StorageInfo another = (StorageInfo)o;
        if (another.totalSpace != totalSpace) {
            return false;
        } else if (another.availableSpace != availableSpace) {
            return false;
        }
        if (path == null) {
            if (another.path != null) {
                return false;
            }
        } else if (!path.equals(another.path)) {
            return false;
        }
        return true;
    }

    long getAvailableSpace() {
        return availableSpace;
    }

    public String getPath() {
        return path;
    }

    long getTotalSpace() {
        return totalSpace;
    }

    @Override
    public int hashCode() {
        // Folds each long to an int by xoring its high 32 bits into its low ones, then xors in the
        // path hash, using the same fields as equals.
        int ret = (int)(availableSpace ^ (availableSpace >> 32))
                ^ (int)(totalSpace ^ (totalSpace >> 32));
        if (path != null) {
            ret = ret ^ path.hashCode();
        }
        return ret;
    }

}
