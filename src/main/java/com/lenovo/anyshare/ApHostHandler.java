/*
 * Reacts to special-mode AP host changes seen by the scan screen. It logs the new flag, then
 * queues an ApHostInfoCallback that carries the flag on TaskExecutor.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

public class ApHostHandler
        extends SpecialModeListener {

    final ScanDeviceFragment fragment;

    public ApHostHandler(ScanDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onApHostChanged(boolean bHost) {
        Logger.info("UI.ScanDeviceFragment", new StringBuilder().append("Special Mode Ap Host: " + bHost).
                toString());
        TaskExecutor.execute(new ApHostInfoCallback(this, bHost));
    }

}
