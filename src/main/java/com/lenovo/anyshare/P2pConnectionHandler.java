/*
 * Relays Wi-Fi p2p connection events to the scan fragment. A disconnect empties the fragment's p2p
 * device list and then queues a refresh. A connect is logged and queues P2pConnectCallback.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

/**
 * wifi p2p 监听
 *
 */
public class P2pConnectionHandler
        implements P2pConnectionListener {

    final ScanDeviceFragment fragment;

    public P2pConnectionHandler(ScanDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDisconnected() {
        Logger.info("UI.ScanDeviceFragment", "p2p disconnect!");
        // The list is cleared under the fragment's device lock, the same lock WifiDirectListener
        // takes when it replaces the Wi-Fi Direct devices.
        synchronized (ScanDeviceFragment.getDeviceLock(this.fragment)) {
            ScanDeviceFragment.getP2pDevices(this.fragment).clear();
        }
        // Queued after the clear, so the refresh works from the emptied list.
        TaskExecutor.execute(new P2pDisconnectCallback(this));
    }

    @Override
    public void onConnected(String device) {
        Logger.info("UI.ScanDeviceFragment", "p2p connect to: " + device);
        TaskExecutor.execute(new P2pConnectCallback(this));
    }
}
