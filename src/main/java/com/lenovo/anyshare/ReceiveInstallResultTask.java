/*
 * Does the same install button and badge refresh as ListenerInstallResultTask, but holds the
 * activity directly instead of a ReceiveTaskListener.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ReceiveInstallResultTask extends ErrorCallback {
    final ReceiveProgressActivity activity;
    
    public ReceiveInstallResultTask(ReceiveProgressActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void callback(Exception exception) {
        // Zero pending apps relabels and disables the install button and clears the badge. A
        // nonzero count is shown on the badge.
        if (ReceiveProgressActivity.getPendingAppCount(activity) == 0) {
            ((TextView) ReceiveProgressActivity.getInstallButton(activity).findViewById(ResourceHelper.getIdentifier(activity,"id","txt_install"))).
                setText(ResourceHelper.getIdentifier(activity,"string","anyshare_receive_install_apks_result"));
            ReceiveProgressActivity.getInstallBadge(activity).setNumber(0);
            ReceiveProgressActivity.getInstallButton(activity).setEnabled(false);
        } else {
            ReceiveProgressActivity.getInstallBadge(activity).setNumber(ReceiveProgressActivity.getPendingAppCount(activity));
        }
    }
}
