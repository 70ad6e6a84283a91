/*
 * Syncs the install button and badge with the activity's pending app count after
 * ReceiveTaskListener gets a result.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class ListenerInstallResultTask extends ErrorCallback {

    final ReceiveTaskListener parent;
    
    ListenerInstallResultTask(final ReceiveTaskListener parent){
        this.parent = parent;
    }
    
    @Override
    public void callback(Exception exception) {
        // Zero pending apps relabels the button with the install-result string, zeroes the badge
        // and disables the button. Otherwise the badge shows the count, which is read from the
        // activity a second time.
        if (ReceiveProgressActivity.getPendingAppCount(parent.activity) == 0) {
            ((TextView) ReceiveProgressActivity.getInstallButton(parent.activity).findViewById(ResourceHelper.getIdentifier(parent.activity,"id","txt_install"))).
                setText(ResourceHelper.getIdentifier(parent.activity,"string","anyshare_receive_install_apks_result"));
            ReceiveProgressActivity.getInstallBadge(parent.activity).setNumber(0);
            ReceiveProgressActivity.getInstallButton(parent.activity).setEnabled(false);
        } else {
            ReceiveProgressActivity.getInstallBadge(parent.activity).setNumber(ReceiveProgressActivity.getPendingAppCount(parent.activity));
        }
    }
}
