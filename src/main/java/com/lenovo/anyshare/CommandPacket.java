/*
 * Packet of type 0, the code PacketParser maps to a command; this constructor sets no payload.
 */
package com.lenovo.anyshare;

public class CommandPacket extends Packet
{
  public CommandPacket()
  {
    super((byte) 0);
  }
}
