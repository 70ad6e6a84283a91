/*
 * Maps Wi-Fi Direct events onto the shared ConnectionStateManager mode and keeps the scan
 * fragment's Wi-Fi Direct device list current. A peers change sets DIRECT_SERVER and a name change
 * sets DIRECT_CLIENT, and each is logged to Analytics. An error drops either direct mode back to
 * IDLE. Found devices replace the list under the fragment's device lock, and then a refresh is
 * queued.
 */
package com.lenovo.anyshare;

import android.annotation.SuppressLint;
import android.net.wifi.p2p.WifiP2pDevice;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

import java.util.List;

/**
 * wifi direct相关监听
 *
 */
public class WifiDirectListener
        implements P2pEventListener {

    final ScanDeviceFragment fragment;

    public WifiDirectListener(ScanDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPeersChanged() {
        ConnectionStateManager
                .getInstance().setState(
                        ConnectionMode.DIRECT_SERVER);
        // Logs the event WiDiConnectedStatus with the mode's toString as its value, matching the
        // state just set.
        Analytics
                .getInstance()
                .logEvent(
                        this.fragment
                                .
                                        getActivity(),
                        "WiDiConnectedStatus",
                        ConnectionMode.DIRECT_SERVER
                                .toString());
    }

    @Override
    @SuppressLint("NewApi")
    public void onDeviceChanged(WifiP2pDevice device) {

    }

    @Override
    public void onNameChanged(String result) {
        ConnectionStateManager
                .getInstance().setState(
                        ConnectionMode.DIRECT_CLIENT);
        // Same event name as in onPeersChanged, here with DIRECT_CLIENT as the value.
        Analytics
                .getInstance()
                .logEvent(
                        this.fragment
                                .
                                        getActivity(),
                        "WiDiConnectedStatus",
                        ConnectionMode.DIRECT_CLIENT
                                .toString());
    }

    @Override
    public void onErrorCode(String result, int status) {
        // Only the two direct modes are reset; any other mode is left as it is. result and status
        // are not read.
        if (ConnectionStateManager
                .getInstance().getState()
                .equals(ConnectionMode.DIRECT_CLIENT)
                || ConnectionStateManager
                .getInstance().getState()
                .equals(ConnectionMode.DIRECT_SERVER)) {
            ConnectionStateManager
                    .getInstance().setState(
                            ConnectionMode.IDLE);
        }
    }

    @Override
    public void onDevicesFound(List devices) {
        Logger.debug("UI.ScanDeviceFragment",
                "WifiDirectorListener, onScanResult, devices : "+ devices.toString());
        // The clear and addAll run inside one lock, so readers that take the same lock never see a
        // half-filled list. P2pConnectionHandler takes this lock too.
        synchronized (ScanDeviceFragment.getDeviceLock(this.fragment)) {
            ScanDeviceFragment.getWidiDevices(this.fragment).clear();
            ScanDeviceFragment.getWidiDevices(this.fragment).addAll(devices);
        }
        // The refresh is queued only after the list has been replaced.
        TaskExecutor.execute(new WidiDevicesRefreshCallback(this));
    }
}
