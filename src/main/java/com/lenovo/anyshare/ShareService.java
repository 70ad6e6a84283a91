package com.lenovo.anyshare;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sharing service the screens bind to. It keeps the send and receive listeners of its
 * clients and clears the history; moving files between devices belongs to the transfer engine,
 * which this build does not hold, so the transfer calls end here.
 */
public class ShareService extends Service implements ShareListener {
    final List<SendListener> sendListeners = new CopyOnWriteArrayList<SendListener>();
    final List<ReceiveListener> receiveListeners = new CopyOnWriteArrayList<ReceiveListener>();
    private final LocalBinder binder = new LocalBinder(new AccountProfile(this));

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Clears the transfer history. */
    public void onStart() {
        ShareManager.getInstance().clear();
    }

    public void addSendListener(SendListener sender) {
        sendListeners.add(sender);
    }

    public void addReceiveListener(ReceiveListener receiver) {
        receiveListeners.add(receiver);
    }

    public void removeSendListener(SendListener sender) {
        sendListeners.remove(sender);
    }

    public void removeReceiveListener(ReceiveListener receiver) {
        receiveListeners.remove(receiver);
    }

    public void onTransferStarted(TransferCollection session, String peerId) {
        Logger.d("ShareService", "no transfer engine to resend " + session.getName() + " to " + peerId);
    }

    public void onTransferUpdated(TransferItem2 item, String peerId) {
        Logger.d("ShareService", "no transfer engine to resend " + item.getName() + " to " + peerId);
    }

    public void onItemResult(ContentContainer item, String peerId, boolean sent) {
    }

    public void onError(String errorMsg) {
        Logger.d("ShareService", "no transfer engine to receive " + errorMsg + " again");
    }

    public void onMessage(String msg, String peerId) {
        Logger.d("ShareService", "no transfer engine to send " + msg + " again to " + peerId);
    }

    public void onItemsAdded(Collection items, String peerId) {
    }

    public void onItemsListed(List items, String peerId) {
    }
}
