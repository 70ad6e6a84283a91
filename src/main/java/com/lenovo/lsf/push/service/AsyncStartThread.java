package com.lenovo.lsf.push.service;

import android.content.Context;

/** The daily ticket update: asks again for the tickets that expire within a day. */
class AsyncStartThread extends Thread {
    private final Context context;

    AsyncStartThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PushTicketFactory.createTicket(context).resendPendingTicket();
    }
}
