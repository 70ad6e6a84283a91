package org.jboss.netty.util;

import android.content.Context;

/** Holds an engine's current AlarmManagerTimer; its alarms start PushService with the given action. */
public class AlarmManagerTimerFactory {
    private final String action;
    private AlarmManagerTimer timer;

    public AlarmManagerTimerFactory(String action) {
        this.action = action;
    }

    /** A new timer replaces (and stops) the current one. */
    public synchronized AlarmManagerTimer getNewAlarmManagerTimer(Context context) {
        destroyAlarmManagerTimer(context);
        timer = new AlarmManagerTimer(context, action);
        return timer;
    }

    public synchronized AlarmManagerTimer getAlarmManagerTimer(Context context) {
        return timer;
    }

    public synchronized void destroyAlarmManagerTimer(Context context) {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }
}
