/*
 * Session that expires after ten minutes without traffic. The deadline is set at construction and
 * pushed 600000 ms ahead on each sent or received packet. isExpired is true only once the given
 * time is strictly past it.
 */
package com.lenovo.anyshare;

import java.net.Socket;

public class IdleTimeoutSession extends PipeSession
{
  private long expireTime;

  public IdleTimeoutSession(Socket sock)
  {
    super(sock);
    this.expireTime = (System.currentTimeMillis() + 600000L);
  }

  @Override
  public void send(Packet packet) {
    super.send(packet);
    this.expireTime = (System.currentTimeMillis() + 600000L);
  }

  @Override
  public boolean isExpired(long currentTime) {
    return currentTime > this.expireTime;
  }

  @Override
  protected void onPacketReceived(Packet packet) {
    super.onPacketReceived(packet);
    this.expireTime = (System.currentTimeMillis() + 600000L);
  }
}
