/*
 * Callback that receives a named event together with its string payload.
 */
package com.lenovo.anyshare;

public abstract interface ResultListener
{
  public abstract void onEvent(String eventName, String eventData);
}
