/*
 * Callback contract: supplies a device id and receives result data as text.
 */
package com.lenovo.magicplus.device;

public interface LocationCallback {
    public String getDeviceId();
    public void onResult(String data);
}
