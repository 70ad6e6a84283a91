/*
 * Holds the shared empty-id value, which is null.
 */
package com.lenovo.lsf.device2;

public abstract interface IdConstants
{
  public static final String EMPTY = null;
}
