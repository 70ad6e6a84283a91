package com.lenovo.anyshare;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The transfer history: every send and receive the sharing service records, oldest first.
 */
public class ShareManager {
    private static final ShareManager instance = new ShareManager();

    private final List<ContentSource2> records = new ArrayList<ContentSource2>();
    private boolean active = true;

    public static ShareManager getInstance() {
        return instance;
    }

    /** Records a transfer; while the history is being cleared (not active) nothing is added. */
    public synchronized void addRecord(ContentSource2 record) {
        if (active) {
            records.add(record);
        }
    }

    /** Up to count records from offset on; newestFirst reverses the order. */
    public synchronized List loadItems(String peerId, int offset, int count, boolean newestFirst) {
        List<ContentSource2> matching = new ArrayList<ContentSource2>();
        for (ContentSource2 record : records) {
            if (peerId == null || peerId.equals(record.getTypeName())) {
                matching.add(newestFirst ? 0 : matching.size(), record);
            }
        }
        int from = Math.min(offset, matching.size());
        return new ArrayList<ContentSource2>(matching.subList(from, Math.min(from + count, matching.size())));
    }

    public synchronized long getTotal(TransferDirection direction) {
        long total = 0;
        for (ContentSource2 record : records) {
            if (record.getDirection() == direction) {
                total++;
            }
        }
        return total;
    }

    /** Bytes moved in that direction by the transfers that completed. */
    public synchronized long getTransferredSize(TransferDirection direction) {
        long size = 0;
        for (ContentSource2 record : records) {
            if (record.getDirection() == direction && record.getState() == TransferState.COMPLETED) {
                size += record.getSize();
            }
        }
        return size;
    }

    /** Drops the record of that transfer, and with removeFile its file too. */
    public synchronized void removeRecord(TransferDirection direction, String path, String name, boolean removeFile) {
        for (int i = 0; i < records.size(); i++) {
            ContentSource2 record = records.get(i);
            if (record.getDirection() == direction && record.getPath().equals(path) && record.getName().equals(name)) {
                records.remove(i);
                if (removeFile) {
                    new File(path).delete();
                }
                return;
            }
        }
    }

    /** Empties the history and takes records again. */
    public synchronized void clear() {
        records.clear();
        active = true;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    /** Where the picture a peer chose as its avatar is kept. */
    public String getAvatarPath(String key) {
        return new File(FileHelper.getTempDir(), "avatar_" + key).getPath();
    }

    public boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
