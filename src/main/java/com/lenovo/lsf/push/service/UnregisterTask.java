package com.lenovo.lsf.push.service;

import android.content.Context;

/** Removes an app's registration, by sid or by package, off the caller's thread. */
class UnregisterTask extends Thread {
    private final Context context;
    private final String sid;
    private final String pkg;

    UnregisterTask(Context context, String sid, String pkg) {
        this.context = context;
        this.sid = sid;
        this.pkg = pkg;
    }

    @Override
    public void run() {
        PushTicketFactory.createTicket(context).unregister(sid, pkg);
    }
}
