package com.lenovo.lsf.device2;

/** ByteUtil's hex encoding under the name InterProcessLock uses. */
public class ByteEncoder
{
  public static String encode(byte[] bytes)
  {
    return ByteUtil.toHexString(bytes);
  }
}
