/*
 * Chooses what a tap on the connect button does from the network state: it downloads at once on
 * Wi-Fi, asks first through the 3G dialog on another network, and shows the Wi-Fi dialog when
 * there is no connection.
 */
package com.lenovo.magicplus.view;

import android.view.View;

import com.lenovo.magicplus.util.AppUtil2;

 class ConnectClickListener implements android.view.View.OnClickListener {
    final AppView appView;

    ConnectClickListener(AppView appView) {
        this.appView = appView;
    }

    @Override
    public void onClick(View view)
    {
        if(AppUtil2.isNetworkConnected(appView.context))
        {
            if(AppUtil2.isWifiConnected(appView.context))
            {
                appView.startDownload();
                return;
            } else
            {
                appView.show3gDialog();
                return;
            }
        } else
        {
            appView.showWifiDialog();
            return;
        }
    }
}
