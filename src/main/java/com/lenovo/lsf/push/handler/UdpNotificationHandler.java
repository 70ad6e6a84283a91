package com.lenovo.lsf.push.handler;

import android.content.Context;

/** The UDP pipeline's last handler: messages from the UDP channel are handed on like polled ones. */
public class UdpNotificationHandler extends MessageNotificationHandler {
    private static UdpNotificationHandler instance;

    private UdpNotificationHandler(Context context) {
        super(context);
    }

    public static synchronized UdpNotificationHandler getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UdpNotificationHandler(context.getApplicationContext());
        }
        return instance;
    }
}
