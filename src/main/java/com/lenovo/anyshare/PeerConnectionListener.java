/*
 * Keeps the activity's peer name and receive state in step with peer events. A connect stores the
 * peer name and sets WAITING.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class PeerConnectionListener implements PeerListener {

    final ReceiveProgressActivity activity;
    
    public PeerConnectionListener(ReceiveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPeerDisconnected() {
        Logger.debug("UI.Express.Receive", "peer disconnect!");
        // During an active receive, a disconnect leaves both the peer name and the state
        // untouched. Otherwise it clears the name and sets WAITING.
        if (!ReceiveProgressActivity.isReceiving(activity)) {
            ReceiveProgressActivity.setPeerName(activity, "");
            ReceiveProgressActivity.setState(activity, ReceiveState.WAITING);
        }
    }

    @Override
    public void onPeerConnected(String peerName) {
        Logger.debug("UI.Express.Receive", (new StringBuilder()).append("peer connect to: ").append(peerName).toString());
        ReceiveProgressActivity.setPeerName(activity, peerName);
        ReceiveProgressActivity.setState(activity, ReceiveState.WAITING);
    }
}
