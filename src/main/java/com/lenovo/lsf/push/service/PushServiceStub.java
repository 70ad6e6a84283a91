package com.lenovo.lsf.push.service;

import android.os.Binder;

/** What PushService.onBind hands out: commands to the push engines. */
public abstract class PushServiceStub extends Binder {
    public abstract void sendCommand(String action, int flags);

    public abstract void sendAction(String pushType);
}
