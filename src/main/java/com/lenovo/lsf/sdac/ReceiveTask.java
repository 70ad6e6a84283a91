package com.lenovo.lsf.sdac;

import android.content.Context;
import android.content.Intent;

/**
 * Carries one received broadcast so handleReceive can run on whatever thread executes this task.
 */
class ReceiveTask implements Runnable {

    final Intent intent;
    final Context context;
    final String action;
    final SDACReceiver receiver;

    ReceiveTask(SDACReceiver receiver, String action, Context context, Intent intent) {
        this.receiver = receiver;
        this.action = action;
        this.context = context;
        this.intent = intent;

    }

    @Override
    public void run() {
        receiver.handleReceive(action, context, intent);
    }

}
