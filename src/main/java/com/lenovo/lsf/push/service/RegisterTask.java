package com.lenovo.lsf.push.service;

import android.content.Context;

/** Registers an app for push off the caller's thread (TicketIntentService). */
class RegisterTask extends Thread {
    private final Context context;
    private final String sid;
    private final String pkg;
    private final String receiver;

    RegisterTask(Context context, String sid, String pkg, String receiver) {
        this.context = context;
        this.sid = sid;
        this.pkg = pkg;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        PushTicketFactory.createTicket(context).register(sid, pkg, receiver);
    }
}
