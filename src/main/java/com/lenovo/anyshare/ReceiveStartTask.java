/*
 * Callback for the start of a receive: it tells the activity reception started, schedules
 * ReceiveScrollResetTask, and logs a CallerInfoReceive event when caller info exists.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

import java.util.HashMap;

public class ReceiveStartTask extends AsyncCallback {
    final ReceiveProgressActivity activity;

    public ReceiveStartTask(ReceiveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Exception e) {
        ReceiveProgressActivity.onReceiveStarted(activity);
        TaskRunner.schedule(new ReceiveScrollResetTask(this), 0, 500);
        HashMap map = Analytics.getCallerInfo(activity);
        // No caller info means no analytics event.
        if (map != null) {
            Analytics.getInstance().onEventWithParams(activity, "CallerInfoReceive", map);
        }
    }
}
