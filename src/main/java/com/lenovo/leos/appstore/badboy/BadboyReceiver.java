package com.lenovo.leos.appstore.badboy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.appstore.utils.LogHelper;

/**
 * Stand-in: the root firewall of the com.goodboy process (badboy.ams, badboy.iptables) needs root iptables and is
 * not part of this build (README). LeApplication registers this receiver there for connectivity changes; it only
 * notes them.
 */
public class BadboyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.i("BadboyReceiver", "connectivity changed, no firewall rules to update");
    }
}
