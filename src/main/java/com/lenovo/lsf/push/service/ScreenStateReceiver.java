/*
 * Reacts to screen broadcasts for the push service. Screen-on logs, queues a START_ALL command
 * with code -1 on the service's impl and refreshes the activity monitor. Screen-off stops the
 * monitor. Runtime errors in either branch are logged and not rethrown.
 */
package com.lenovo.lsf.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.LogUtil;
import com.lenovo.lsf.push.ui.ActivityMonitor;

final class ScreenStateReceiver extends BroadcastReceiver {
    final PushService service; 
    ScreenStateReceiver(PushService service) {
        super();
        this.service = service;
    }
    
    @Override
    public final void onReceive(Context arg0, Intent arg1) {
        String action = arg1.getAction();
        // The held service is used as the context, not the Context passed to onReceive.
        Context context = service;
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            try {
                LogUtil.debug(context, "PushService.onReceive", "SCREEN_ON : " + context.getPackageName());
                // The START_ALL action makes this a poll action in CommandEngine, so screen-on
                // events closer than 60 seconds apart do not start another poll. The code -1 is
                // not read by the START_ALL handler.
                service.impl.sendCommand("com.lenovo.lsf.intent.internal.START_ALL_SERVICE", -1);
                ActivityMonitor.getInstance(context).refresh();
            } catch (RuntimeException e) {
                LogUtil.error(context, "PushService.onReceive", "PushService onReceive e=" + e);
            }
        }else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            try {
                ActivityMonitor.getInstance(context).stop();
            } catch (RuntimeException e) {
                LogUtil.error(context, "PushService.onReceive", "PushService onReceive e=" + e);
            }
        }
    }
}
