/*
 * Callback for an opened PipeConnection and for each packet it receives.
 */
package com.lenovo.anyshare;

public abstract interface PacketHandler
{
  public abstract void onPacket(PipeConnection connection, Packet packet);

  public abstract void onOpen(PipeConnection connection);
}
