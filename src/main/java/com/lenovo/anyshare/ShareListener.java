/*
 * Callback contract for sharing events (start, transfer progress, per-item results, errors,
 * messages and item lists), plus registration of send and receive listeners.
 */
package com.lenovo.anyshare;

import java.util.Collection;
import java.util.List;

public interface ShareListener extends ShareObserver {
    public void onStart();

    /**
     * Send and receive listeners each have a matching remove method further down.
     */
    public void addSendListener(SendListener sender);

    public void addReceiveListener(ReceiveListener receiver);

    public void onTransferStarted(TransferCollection session, String peerId);

    public void onTransferUpdated(TransferItem2 item, String peerId);

    public void onItemResult(ContentContainer item, String peerId, boolean sent);

    public void onError(String errorMsg);

    public void onMessage(String msg, String peerId);

    public void onItemsAdded(Collection items, String peerId);

    public void onItemsListed(List items, String peerId);

    public void removeSendListener(SendListener sender);

    public void removeReceiveListener(ReceiveListener receiver);
}
