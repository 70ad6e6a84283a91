package com.lenovo.lsf.config;

import android.content.Context;

import com.lenovo.lsf.address.ServerAddressHelper;

/** Addresses of the push servers by service id (asked of the address server). */
public class ServerConfig {
    public static String getUrl(Context context, String sid) {
        return ServerAddressHelper.getServerAddress(context, sid);
    }
}
