/*
 * Callback handed each new PipeConnection through onConnect.
 */
package com.lenovo.anyshare;

public abstract interface ConnectionListener
{
  public abstract void onConnect(PipeConnection connection);
}
