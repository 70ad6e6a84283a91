/*
 * Carries datagram text from the receiver thread to the thread that owns this handler, and passes
 * it to the service's onMessage to be parsed and answered.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class DiscoveryHandler extends Handler {
    final DiscoveryService server;

    DiscoveryHandler(DiscoveryService discoveryServer) {
        this.server = discoveryServer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Only what 1, the id the receiver posts, is handled, and any other message is
            // dropped.
            case 1:
                Bundle b = msg.getData();
                String message = b.getString("message");
                server.onMessage(message);
                break;
        }
    }
}
