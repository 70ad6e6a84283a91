package com.lenovo.anyshare;

import java.util.Collection;

/** Told by the sharing service how the items being received fare. */
public interface ReceiveListener {
    void onStarted(ContentSource2 item, long length);

    void onProgress(ContentSource2 item, long current, long total);

    void onResult(ContentSource2 item, boolean success, TransferException error);

    void onItemsAdded(Collection items);
}
