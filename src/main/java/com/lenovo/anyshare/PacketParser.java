/*
 * Decodes a packet header into an empty packet of the matching type. Byte 0 must be version 1,
 * byte 1 selects command (0), data (1) or signal (2), and an int read from offset 2 gives the
 * length.
 */
package com.lenovo.anyshare;

import java.io.IOException;

public final class PacketParser
{
  public static Packet parse(byte[] head)
    throws IOException
  {
    if (head[0] != 1) {
      throw new IOException("Invalid network request!");
    }
    Packet packet = null;
    switch (head[1]) {
    case 0:
      packet = new CommandPacket();
      break;
    case 2:
      packet = new SignalPacket();
      break;
    case 1:
      packet = new DataPacket();
      break;
    default:
      throw new IOException("unknown packet type: " + head[1]);
    }

    int length = CommonUtils.bytesToInt(head, 2);
    if (length < 0) {
      throw new IOException("invalid packet length: " + length);
    }
    // Only the length is set; data stays unset here for the caller to fill.
    packet.length = length;

    return packet;
  }
}
