package com.lenovo.lsf.sdac;

import android.content.Context;

import com.lenovo.lsf.address.ServerAddressHelper;
import com.lenovo.lsf.device.HttpClientUtil;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

/** Registers the device's activation with the rpsb001 server; remembered once the server took it. */
public class PushRegistrar {
    private final Context context;

    public PushRegistrar(Context context) {
        this.context = context;
    }

    public static boolean isPushRegistered(Context context) {
        return context.getSharedPreferences("sdac", Context.MODE_PRIVATE).getBoolean("push_registered", false);
    }

    public void register(RegisterData data) {
        try {
            String server = ServerAddressHelper.getServerAddress(context, "rpsb001");
            if (server != null && HttpClientUtil.post(context, server, data.buildEncryptedData(), null) != null) {
                context.getSharedPreferences("sdac", Context.MODE_PRIVATE).edit().putBoolean("push_registered", true).commit();
            }
        } catch (Exception e) {
            PushLogger.log(context, LogLevel.ERROR, "PushRegistrar.register", "e=" + e);
        }
    }
}
