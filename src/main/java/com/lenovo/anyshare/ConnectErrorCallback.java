/*
 * Reports a failed or dropped connection on the scan screen: onError writes a refused or
 * disconnected message into the fragment's error_msg view, chosen by the FileInfo's refused flag,
 * then sets the fragment's connect state to ERROR.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

class ConnectErrorCallback extends ErrorCallback {
    final DeviceStateListener listener;
    final FileInfo info;

    ConnectErrorCallback(DeviceStateListener deviceStateListener, FileInfo fileInfo) {
        super();
        listener = deviceStateListener;
        info = fileInfo;
    }

    /**
     * The exception is ignored, and only info.refused decides which string resource id is shown.
     */
    @Override
    public void onError(Exception exception) {
        ((TextView) ScanDeviceFragment.getRootView(listener.fragment).findViewById(ResourceHelper.getResourceId(listener.fragment.getActivity(), "id", "error_msg"))).setText(info.refused ? ResourceHelper.getResourceId(listener.fragment.getActivity(), "string", "anyshare_connect_refused") : ResourceHelper.getResourceId(listener.fragment.getActivity(), "string", "anyshare_connect_disconnected"));
        listener.fragment.setConnectState(ConnectState.ERROR);
    }
}
