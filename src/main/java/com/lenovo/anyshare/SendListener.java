package com.lenovo.anyshare;

import java.util.Collection;

/** Told by the sharing service how the items being sent fare. */
public interface SendListener {
    void onProgress(ContentSource2 item, long current, long total);

    void onResult(ContentSource2 item, boolean success, TransferException error, boolean isFull);

    void onItemsAdded(Collection items);
}
