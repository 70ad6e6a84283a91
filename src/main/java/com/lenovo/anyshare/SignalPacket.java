/*
 * Type-2 packet whose payload is the UTF-8 text of a SignalType value such as req_abandon_pipe;
 * getSignal decodes the first length bytes and maps them back.
 */
package com.lenovo.anyshare;

import java.io.UnsupportedEncodingException;

public class SignalPacket extends Packet
{
  public SignalPacket()
  {
    super((byte) 2);
  }

  public SignalPacket(SignalType signal) {
    super((byte) 2);
    try {
      this.data = signal.toString().getBytes("UTF-8");
      this.length = this.data.length;
    } catch (UnsupportedEncodingException e) {
      Logger.debug("SignalPacket", e.getMessage(), e);
    }
  }

  public SignalType getSignal() {
    SignalType res = null;
    try {
      String str = new String(this.data, 0, this.length, "UTF-8");
      // Text that is not in the table yields null, not UNKNOWN.
      res = SignalType.fromValue(str);
    } catch (UnsupportedEncodingException e) {
      Logger.debug("SignalPacket", "UnsupportedEncodingException", e);
      res = SignalType.UNKNOWN;
    }
    return res;
  }

  /**
   * Keeps length equal to the new array's size, as write needs.
   */
  public void setData(byte[] data) {
    this.length = data.length;
    this.data = data;
  }
}
