/*
 * Tracks whether a lifetime in seconds, counted from an effective wall-clock time, has run out. It
 * saves and loads those two values through SharedPreferences. The expiry is held on the
 * elapsed-realtime clock, so wall-clock changes made later do not move it.
 */
package com.lenovo.lsf.device2;

import android.content.SharedPreferences;
import android.os.SystemClock;

public class TimeToLive
{
  private int ttl = 0;
  private long expiredElapsedRealTime = 0L;
  private long effectiveTime = System.currentTimeMillis();

  public TimeToLive(int ttl)
  {
    this(ttl, System.currentTimeMillis());
  }

  public TimeToLive(int ttl, long effectiveTime)
  {
    this.ttl = ttl;
    this.effectiveTime = effectiveTime;
    computeExpiry();
  }

  public static TimeToLive load(SharedPreferences prefs)
  {
    assert (prefs != null);
    // Missing keys load as ttl 0 and effective time 0. That puts the expiry far in the past, so
    // isExpired returns true.
    return new TimeToLive(prefs.getInt("TimeToLive.TTL", 0), prefs.getLong("TimeToLive.EffectiveTime", 0L));
  }

  // Expiry on the elapsed-realtime clock, one minute before the TTL runs out
  private void computeExpiry()
  {
    // For ttl 3600 set 600000 ms ago, the expiry is now + 3600000 - 600000 - 60000, which is 2940
    // s from now.
    this.expiredElapsedRealTime = (SystemClock.elapsedRealtime() + this.ttl * 1000L - (System.currentTimeMillis() - this.effectiveTime) - 60000L);
  }

  public void save(SharedPreferences.Editor editor)
  {
    assert (editor != null);
    editor.putInt("TimeToLive.TTL", this.ttl);
    editor.putLong("TimeToLive.EffectiveTime", this.effectiveTime);
  }

  public boolean isExpired()
  {
    return SystemClock.elapsedRealtime() > this.expiredElapsedRealTime;
  }

  @Override
  public String toString()
  {
    return "ttl=" + this.ttl + ":" + "expiredElapsedRealTime=" + this.expiredElapsedRealTime + ":" + "effectiveTime=" + this.effectiveTime;
  }
}
