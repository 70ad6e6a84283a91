package com.lenovo.lsf.sdac;

import android.content.Context;

import com.lenovo.lsf.address.ServerAddressHelper;
import com.lenovo.lsf.device.HttpClientUtil;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

/** Registers the device's activation with the rsdac01 server; remembered once the server took it. */
public class ServerRegistrar {
    private final Context context;

    public ServerRegistrar(Context context) {
        this.context = context;
    }

    public static boolean isRegistered(Context context) {
        return context.getSharedPreferences("sdac", Context.MODE_PRIVATE).getBoolean("server_registered", false);
    }

    public void register(RegisterData data) {
        try {
            String server = ServerAddressHelper.getServerAddress(context, "rsdac01");
            if (server != null && HttpClientUtil.post(context, server, data.buildServerData(true), null) != null) {
                context.getSharedPreferences("sdac", Context.MODE_PRIVATE).edit().putBoolean("server_registered", true).commit();
            }
        } catch (Exception e) {
            PushLogger.log(context, LogLevel.ERROR, "ServerRegistrar.register", "e=" + e);
        }
    }
}
