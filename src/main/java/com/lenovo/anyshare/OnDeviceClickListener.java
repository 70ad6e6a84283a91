/*
 * Receives the ApDevice of a tapped row from DeviceListAdapter's click handler.
 */
package com.lenovo.anyshare;

/**
 * 设备点击接口
 *
 */
public abstract interface OnDeviceClickListener {
    public abstract void onDeviceClick(ApDevice device);
}
