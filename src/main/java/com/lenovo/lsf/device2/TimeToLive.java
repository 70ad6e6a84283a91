package com.lenovo.lsf.device2;

import android.content.SharedPreferences;
import android.os.SystemClock;

public class TimeToLive
{
  private int ttl = 0;
  private long expiredElapsedRealTime = 0L;
  private long effectiveTime = System.currentTimeMillis();

  public TimeToLive(int paramInt)
  {
    this(paramInt, System.currentTimeMillis());
  }

  public TimeToLive(int paramInt, long paramLong)
  {
    this.ttl = paramInt;
    this.effectiveTime = paramLong;
    computeExpiry();
  }

  public static TimeToLive load(SharedPreferences paramSharedPreferences)
  {
    assert (paramSharedPreferences != null);
    // Missing keys give ttl 0 and effective time 0, which is already expired.
    return new TimeToLive(paramSharedPreferences.getInt("TimeToLive.TTL", 0), paramSharedPreferences.getLong("TimeToLive.EffectiveTime", 0L));
  }

  // Expiry on the elapsed-realtime clock, one minute before the TTL runs out
  private void computeExpiry()
  {
    // ttl is in seconds, effectiveTime in wall-clock ms. E.g. ttl 3600 set 10 minutes ago: now +
    // 3,600,000 - 600,000 - 60,000 ms, so 49 minutes ahead.
    this.expiredElapsedRealTime = (SystemClock.elapsedRealtime() + this.ttl * 1000L - (System.currentTimeMillis() - this.effectiveTime) - 60000L);
  }

  public void save(SharedPreferences.Editor paramEditor)
  {
    assert (paramEditor != null);
    paramEditor.putInt("TimeToLive.TTL", this.ttl);
    paramEditor.putLong("TimeToLive.EffectiveTime", this.effectiveTime);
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
