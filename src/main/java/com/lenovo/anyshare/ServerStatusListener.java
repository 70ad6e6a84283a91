/*
 * Reacts to the receive server starting or stopping. It queues the restart button update, sets the
 * peer name to the hotspot SSID or empty, and moves the state to WAITING or STOP. It then logs a
 * ReceivePrepare event of Success or Failure.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ServerStatusListener extends ServerStatusCallback {

    final ReceiveProgressActivity activity;
    
    public ServerStatusListener(ReceiveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServerStatusChanged(boolean status) {
        Logger.debug("UI.Express.Receive", "onServerStatusChanged(%b)", Boolean.valueOf(status));
        TaskExecutor.execute(new RestartButtonTask(this, status));
        ReceiveProgressActivity.setPeerName(activity, status ? ReceiveProgressActivity.getHotspot(activity).getSsid() : "");
        ReceiveProgressActivity.setState(activity, status ? ReceiveState.WAITING : ReceiveState.STOP);
        Analytics.getInstance().onEvent(activity, "ReceivePrepare", status ? "Success" : "Failure");
    }
}
