package org.jboss.netty.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.service.PackageIntentHelper;
import com.lenovo.lsf.push.service.PushService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Netty Timer on AlarmManager, so that timeouts fire while the device sleeps: each timeout is
 * an alarm that starts PushService with the factory's action and the timeout's id as
 * "requestCode"; the engine then calls expire(id), which runs the task.
 */
public class AlarmManagerTimer implements Timer {
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private final Context context;
    private final String action;
    private final Map<Integer, AlarmTimeout> timeouts = new HashMap<Integer, AlarmTimeout>();
    private boolean stopped;

    AlarmManagerTimer(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    public synchronized Timeout newTimeout(TimerTask task, long delay, TimeUnit unit) {
        if (stopped) {
            throw new IllegalStateException("timer stopped");
        }
        AlarmTimeout timeout = new AlarmTimeout(nextId.getAndIncrement(), task);
        timeouts.put(timeout.id, timeout);
        getAlarmManager().set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + unit.toMillis(delay), timeout.pendingIntent());
        return timeout;
    }

    /** The alarm of timeout id went off: its task runs (an unknown or cancelled id is ignored). */
    public void expire(int id) {
        AlarmTimeout timeout;
        synchronized (this) {
            timeout = timeouts.remove(id);
        }
        if (timeout != null && !timeout.cancelled) {
            timeout.expired = true;
            try {
                timeout.task.run(timeout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized Set<Timeout> stop() {
        stopped = true;
        Set<Timeout> left = new HashSet<Timeout>(timeouts.values());
        for (AlarmTimeout timeout : timeouts.values()) {
            getAlarmManager().cancel(timeout.pendingIntent());
        }
        timeouts.clear();
        return left;
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private final class AlarmTimeout implements Timeout {
        final int id;
        final TimerTask task;
        volatile boolean cancelled;
        volatile boolean expired;

        AlarmTimeout(int id, TimerTask task) {
            this.id = id;
            this.task = task;
        }

        PendingIntent pendingIntent() {
            Intent intent = PushService.createIntent(context, action);
            intent = PackageIntentHelper.addPackageName(context, intent);
            intent.putExtra("requestCode", id);
            return PendingIntent.getService(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        public Timer getTimer() {
            return AlarmManagerTimer.this;
        }

        public TimerTask getTask() {
            return task;
        }

        public boolean isExpired() {
            return expired;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
            synchronized (AlarmManagerTimer.this) {
                timeouts.remove(id);
            }
            getAlarmManager().cancel(pendingIntent());
        }
    }
}
