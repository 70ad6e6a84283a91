package com.lenovo.meplus.deviceservice.superdevicelink.service.core;

import android.content.Context;

/**
 * Stand-in for the vendor cloud registry client, where the phone publishes its LAN address so a
 * PC can find it. There is no such cloud here: every upload is refused with result -1, as the
 * callers expect when the service cannot be reached.
 */
public class CloudClient {
    private static CloudClient instance;

    public static synchronized CloudClient getInstance(Context context) {
        if (instance == null) {
            instance = new CloudClient();
        }
        return instance;
    }

    public String uploadServiceInfo(String type, String account, String serviceInfo, String token) {
        return "{\"result\":\"-1\"}";
    }
}
