/*
 * Single-method contract that maps a slot index to an id string.
 */
package com.lenovo.lsf.device2;

public abstract interface IdSource
{
  public  abstract String getId(int slot);
}
