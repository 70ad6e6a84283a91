package com.lenovo.lsf.push.service;

import android.content.Context;

/** The primary engine polls over HTTP ("Engine T"); the secondary keeps a UDP channel ("Engine U"). */
public class EngineFactory {
    public static PushEngine getPrimaryEngine(Context context) {
        return new PushMessagePollImpl(context);
    }

    public static PushEngine getSecondaryEngine(Context context) {
        return new PushMessageUdpImpl(context);
    }
}
