/*
 * Row click handler built by DeviceListAdapter.getView. It reads the ApDevice stored as the row's
 * tag and forwards it to the adapter's OnDeviceClickListener.
 */
package com.lenovo.anyshare;

import android.view.View;

/**
 * 连接建立界面设备点击
 *
 */
class DeviceClickListener
        implements View.OnClickListener {

    final DeviceListAdapter adapter;

    DeviceClickListener(DeviceListAdapter receiverAdapter) {
        this.adapter = receiverAdapter;
    }

    @Override
    public void onClick(View block) {
        // getView sets the tag before it attaches this listener, so every bound row carries its
        // device.
        ApDevice device = (ApDevice) block.getTag();
        Preconditions.checkNotNull(device);
        this.adapter.listener.onDeviceClick(device);
    }
}
