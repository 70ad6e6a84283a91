/*
 * Base of the wire packets: a version byte, a type byte, an encoded int length and, when length is
 * positive, the data bytes.
 */
package com.lenovo.anyshare;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Packet
{
  protected byte version = 1;

  protected byte type;

  /**
   * Must equal data.length when positive, because write sends data whole while the header carries
   * this value.
   */
  protected int length;

  protected byte[] data;

  protected Packet(byte type)
  {
    this.type = type;
    this.length = 0;
  }

  public void write(OutputStream stream)
    throws IOException
  {
    stream.write(this.version & 0xFF);
    stream.write(this.type & 0xFF);

    stream.write(CommonUtils.intToBytes(this.length));

    if (this.length > 0) {
      stream.write(this.data);
    }
    // Flushes after every packet.
    stream.flush();
  }

  @Override
  public String toString()
  {
    return "Packet [version = " + version + ", type = " + type + ", length = " + length + "]";
  }
}
