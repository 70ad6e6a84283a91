/*
 * Callback that switches the contents-pick screen to P2P share mode, but only when a share manager
 * exists and no connection is up.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ApContentsPickActivity;

public class ContentsPickFallbackTask extends AsyncCallback {
    final ApContentsPickActivity activity;

    public ContentsPickFallbackTask(ApContentsPickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Exception e) {
        // Without a share manager there is nothing to switch.
        if (ApContentsPickActivity.getShareManager(activity) == null) {
            return;
        } else {
            // An existing connection keeps the current mode.
            if (ApContentsPickActivity.getConnectManager(activity).isConnected()) {
                return;
            } else {
                ApContentsPickActivity.getModeManager(activity).switchMode(ShareMode.P2P);
            }
        }
    }
}
