/*
 * Handles device status events for a ScanDeviceFragment, reading and changing its state through
 * static accessors on the fragment. In select mode, remote events keep the fragment's device list
 * in step. Otherwise they end a connection, settle a pending connect or record the selected device
 * id. Follow-up work goes to TaskExecutor as callback objects that hold this listener.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

public class DeviceStateListener implements StateChangeListener {
    /**
     * Every handler reads and changes this fragment, and ConnectErrorCallback reaches it through
     * this field.
     */
    final ScanDeviceFragment fragment;

    public DeviceStateListener(ScanDeviceFragment scanDeviceFragment) {
        this.fragment = scanDeviceFragment;
    }

    @Override
    public void onLocalUserChanged(DeviceStatus deviceStatus, FileInfo fileInfo) {
        Logger.d("UI.ScanDeviceFragment", "onLocalUserChanged: " + fileInfo);
        switch (deviceStatus) {
            case OFFLINE:
                // Only a pending or active connection is torn down, and a local OFFLINE in any
                // other state does nothing. The error callback is queued before the offline
                // callback.
                if (ScanDeviceFragment.getConnectState(this.fragment).equals(ConnectState.CONNECTING) || ScanDeviceFragment.getConnectState(this.fragment).equals(ConnectState.CONNECTED)) {
                    TaskExecutor.execute(new ConnectErrorCallback(this, fileInfo));
                    TaskExecutor.execute(new LocalOfflineCallback(this));
                }
            default:
        }
    }

    @Override
    public void onRemoteUserChanged(DeviceStatus deviceStatus, FileInfo fileInfo) {
        Logger.v("UI.ScanDeviceFragment", "onRemoteUserChanged, User Event: " + fileInfo.toString() + " / online=" + fileInfo.online);
        switch (deviceStatus) {
            case OFFLINE:
                if (ScanDeviceFragment.isSelectMode(this.fragment)) {
                    // The contains check keeps DeviceRemovedCallback from being queued for a
                    // device that was never listed; only the removal itself runs under the
                    // device-list lock.
                    if (ScanDeviceFragment.getDeviceList(this.fragment).contains(fileInfo)) {
                        synchronized (ScanDeviceFragment.getDeviceListLock(this.fragment)) {
                            ScanDeviceFragment.getDeviceList(this.fragment).remove(fileInfo);
                        }
                        TaskExecutor.execute(new DeviceRemovedCallback(this));
                    }
                } else if (ScanDeviceFragment.getConnectState(this.fragment).equals(ConnectState.CONNECTED)) {
                    TaskExecutor.execute(new RemoteOfflineCallback(this));
                }
                break;
            case ONLINE:
                if (ScanDeviceFragment.isSelectMode(this.fragment)) {
                    // Only connectable devices that are not yet listed are added, so repeated
                    // ONLINE events for the same device create no duplicate entries.
                    if (fileInfo.connectable && !ScanDeviceFragment.getDeviceList(this.fragment).contains(fileInfo)) {
                        synchronized (ScanDeviceFragment.getDeviceListLock(this.fragment)) {
                            ScanDeviceFragment.getDeviceList(this.fragment).add(fileInfo);
                        }
                        TaskExecutor.execute(new DeviceAddedCallback(this));
                    }
                } else if (ScanDeviceFragment.getConnectState(this.fragment).equals(ConnectState.CONNECTING)) {
                    // matched starts true, so WIDI and LAN connections count as matched; only a
                    // WIFI target-id mismatch or an unknown connection type makes it false.
                    boolean matched = true;
                    if (ScanDeviceFragment.getConnectInfo(this.fragment).getType().equals(ConnectionType.WIFI)) {
                        matched = fileInfo.id.equalsIgnoreCase(ScanDeviceFragment.getWifiInfo(this.fragment).getTargetId());
                    } else if (ScanDeviceFragment.getConnectInfo(this.fragment).getType().equals(ConnectionType.WIDI)) {
                        // In DIRECT_SERVER mode, a connectable device is connected through the
                        // WIDI client by its id.
                        if (ConnectionStateManager.getInstance().getState().equals(ConnectionMode.DIRECT_SERVER) && fileInfo.connectable) {
                            ScanDeviceFragment.getWidiClient(this.fragment).connect(fileInfo.id, true);
                        }
                    } else if (ScanDeviceFragment.getConnectInfo(this.fragment).getType().equals(ConnectionType.LAN)) {
                        CheckUtils.checkTrue(fileInfo.id.equals(ScanDeviceFragment.getConnectInfo(this.fragment).getDeviceId()));
                    } else {
                        CheckUtils.fail("UI.ScanDeviceFragmentImpossiable Type!");
                        matched = false;
                    }
                    if (matched) {
                        ScanDeviceFragment.setSelectedDeviceId(this.fragment, fileInfo.id);
                    }
                    // The result callback is queued whether or not the device matched, and it
                    // carries both the flag and the device.
                    TaskExecutor.execute(new ConnectResultCallback(this, matched, fileInfo));
                } else {
                    // When the fragment is neither selecting nor connecting, it just remembers the
                    // device that came online.
                    ScanDeviceFragment.setSelectedDeviceId(this.fragment, fileInfo.id);
                }
                break;
            default:
        }
    }
}
