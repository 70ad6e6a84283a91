/*
 * Debounces settings changes: each change cancels any pending message 4 on the server's handler
 * and posts it again one second later, so a burst of changes yields one message.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.database.ContentObserver;
import android.os.Handler;

class SettingsObserver extends ContentObserver {
    final MeplusSocketServer server;

    SettingsObserver(MeplusSocketServer server, Handler handler) {
        super(handler);
        this.server = server;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.server.messageHandler.removeMessages(4);
        this.server.messageHandler.sendEmptyMessageDelayed(4, 1000);
    }
}
