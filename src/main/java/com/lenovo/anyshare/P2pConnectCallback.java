/*
 * Queued by P2pConnectionHandler after a p2p connection is made. Its callback body is empty, so
 * running it changes nothing.
 */
package com.lenovo.anyshare;

class P2pConnectCallback
        extends ErrorCallback {

    final P2pConnectionHandler outer;

    P2pConnectCallback(P2pConnectionHandler connectionHandler) {
        outer = connectionHandler;
    }

    @Override
    public void callback(Exception e) {
    }
}
