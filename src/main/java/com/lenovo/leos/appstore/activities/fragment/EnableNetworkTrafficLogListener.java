/*
 * Handles OK in the traffic-log confirmation dialog: it dismisses the dialog, shows the
 * traffic-log option, turns traffic data logging on using the fragment's context, and shows a long
 * toast.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.content.DialogInterface;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;

class EnableNetworkTrafficLogListener implements DialogInterface.OnClickListener {
    /**
     * Kept only for its mContext, which is read when the click happens.
     */
    final AboutMeFragment fragment;

    EnableNetworkTrafficLogListener(AboutMeFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();

        LeApp.setLogNetworkTrafficOptionVisible();
        LeApp.setNetworkTrafficDataLog(fragment.mContext, true);
        Toast.makeText(fragment.mContext, R.string.open_logNetworkTraffic_option_toast, Toast.LENGTH_LONG).show();
    }
}
