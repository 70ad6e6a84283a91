/*
 * Signal names paired with their wire strings; a static map built from values() lets fromValue
 * turn a received string back into a constant.
 */
package com.lenovo.anyshare;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public enum SignalType
{
  REQ_ABANDON("req_abandon_pipe"), ACK_ABANDON("ack_abandon_pipe"), UNKNOWN("unknown");

  private String value;
  private static final Map valueMap = new HashMap();

  static
  {
    // Keys are the wire strings that toString returns, not the constant names.
    for (SignalType signalType : values())
      valueMap.put(signalType.value, signalType);
  }

  private SignalType(String value)
  {
    this.value = value;
  }

  @SuppressLint({"DefaultLocale"})
  public static SignalType fromValue(String value) {
    // Lowercases with the default locale first, so REQ_ABANDON_PIPE matches; an unmatched string
    // returns null.
    return (SignalType)valueMap.get(value.toLowerCase());
  }

  @Override
  public String toString() {
    return this.value;
  }
}
