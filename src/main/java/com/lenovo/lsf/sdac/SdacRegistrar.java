package com.lenovo.lsf.sdac;

import android.content.Context;

import com.lenovo.lsf.address.ServerAddressHelper;
import com.lenovo.lsf.device.HttpClientUtil;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

/** Registers the device's activation with the rsdacpl server; remembered once the server took it. */
public class SdacRegistrar {
    private final Context context;

    public SdacRegistrar(Context context) {
        this.context = context;
    }

    public static boolean isNewServerRegistered(Context context) {
        return context.getSharedPreferences("sdac", Context.MODE_PRIVATE).getBoolean("new_server_registered", false);
    }

    public void register(RegisterData data, int attempt) {
        try {
            String server = ServerAddressHelper.getServerAddress(context, "rsdacpl");
            if (server != null && HttpClientUtil.post(context, server, data.buildPlusData(), null) != null) {
                context.getSharedPreferences("sdac", Context.MODE_PRIVATE).edit().putBoolean("new_server_registered", true).commit();
            }
        } catch (Exception e) {
            PushLogger.log(context, LogLevel.ERROR, "SdacRegistrar.register", "e=" + e);
        }
    }
}
