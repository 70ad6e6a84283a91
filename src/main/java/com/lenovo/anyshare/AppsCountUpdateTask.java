/*
 * Refreshes the install button and its badge from the activity's app stats. execute loads the
 * stats map, and callback then reads its "apps" count to update the views.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

import java.util.Map;

class AppsCountUpdateTask extends BaseTask {

    /**
     * Filled by execute and read by callback. The "apps" entry is unboxed, so it must hold an
     * Integer.
     */
    Map appInfo;
    final ReceiveTaskListener parent;

    AppsCountUpdateTask(final ReceiveTaskListener parent) {
        this.parent = parent;
    }

    @Override
    public void execute() {
        appInfo = ReceiveProgressActivity.getAppStats(parent.activity);
    }

    @Override
    public void callback(Exception exception) {
        // If either view is missing, the task returns before appInfo is read.
        if (ReceiveProgressActivity.getInstallButton(parent.activity) == null || ReceiveProgressActivity.getInstallBadge(parent.activity) == null)
            return;
        int apps = ((Integer) appInfo.get("apps")).intValue();
        // A count of zero relabels the button with the install-result string, zeroes the badge and
        // disables the button. Any other count is only shown on the badge.
        if (apps == 0) {
            ((TextView) ReceiveProgressActivity.getInstallButton(parent.activity).findViewById(ResourceHelper.getIdentifier(parent.activity,"id","txt_install"))).
                    setText(ResourceHelper.getIdentifier(parent.activity,"string","anyshare_receive_install_apks_result"));
            ReceiveProgressActivity.getInstallBadge(parent.activity).setNumber(0);
            ReceiveProgressActivity.getInstallButton(parent.activity).setEnabled(false);
        } else {
            ReceiveProgressActivity.getInstallBadge(parent.activity).setNumber(apps);
        }
    }
}
