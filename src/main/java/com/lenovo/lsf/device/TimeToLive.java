/*
 * Tracks whether a lifetime of ttl seconds, counted from a wall-clock start time, has run out, and
 * stores it in SharedPreferences. The constructor turns that start into a deadline on the
 * elapsedRealtime clock, one minute early, and isExpired compares against it. save stores only ttl
 * and start time, so load recomputes the deadline.
 */
package com.lenovo.lsf.device;

import android.content.SharedPreferences;
import android.os.SystemClock;

public class TimeToLive {
    private int ttl;
    private long expiredElapsedRealTime;
    private long effectiveTime;

    public TimeToLive(int ttl) {
        this(ttl, System.currentTimeMillis());
    }

    public TimeToLive(int ttl, long effectiveTime) {
        this.ttl = 0;
        this.expiredElapsedRealTime = 0;
        this.effectiveTime = System.currentTimeMillis();
        this.ttl = ttl;
        this.effectiveTime = effectiveTime;
        // With ttl 3600 s started 10 minutes ago, the deadline is now + 3,600,000 − 600,000 −
        // 60,000 ms, which is 49 minutes ahead.
        this.expiredElapsedRealTime = SystemClock.elapsedRealtime() + this.ttl * 1000L
                - (System.currentTimeMillis() - this.effectiveTime) - 60 * 1000;
    }

    public static TimeToLive load(SharedPreferences sp) {
        assert (sp != null);

        // Missing keys give ttl 0 and start time 0, whose deadline lies far in the past, so the
        // result reads as expired.
        return new TimeToLive(sp.getInt("TimeToLive.TTL", 0), sp.getLong("TimeToLive.EffectiveTime", 0));
    }

    public final long getEffectiveTime() {
        return effectiveTime;
    }

    public final void save(SharedPreferences.Editor editor) {
        assert (editor != null);

        editor.putInt("TimeToLive.TTL", ttl);
        editor.putLong("TimeToLive.EffectiveTime", effectiveTime);
    }

    public final int getTtl() {
        return ttl;
    }

    public final boolean isExpired() {
        return SystemClock.elapsedRealtime() > expiredElapsedRealTime;
    }

    @Override
    public String toString() {
        return "ttl=" + ttl + ":expiredElapsedRealTime=" + expiredElapsedRealTime
                + ":effectiveTime=" + effectiveTime;
    }
}
