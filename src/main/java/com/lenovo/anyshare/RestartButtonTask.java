/*
 * Shows or hides the btn_restart view after a server status change.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class RestartButtonTask extends ErrorCallback {

    final ServerStatusListener parent;
    final boolean connected;
    
    RestartButtonTask(final ServerStatusListener parent, final boolean connected){
        this.parent = parent;
        this.connected = connected;
    }
    
    @Override
    public void callback(Exception exception) {
        // The button becomes VISIBLE (0) only when restart is allowed and the server is not
        // connected. Every other case sets it to GONE (8).
        if (ReceiveProgressActivity.isRestartAllowed(parent.activity))
            if (connected) {
                parent.activity.findViewById(ResourceHelper.getIdentifier(parent.activity,"id","btn_restart")).
                    setVisibility(8);
            } else {
                parent.activity.findViewById(ResourceHelper.getIdentifier(parent.activity,"id","btn_restart")).
                    setVisibility(0);
            }
        else
            parent.activity.findViewById(ResourceHelper.getIdentifier(parent.activity,"id","btn_restart")).
                setVisibility(8);
    }
}
