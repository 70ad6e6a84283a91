/*
 * Enter, leave and query a multi-item selection state.
 */
package com.lenovo.anyshare;

public abstract interface SelectionMode
{
  public abstract void enterSelection();

  public abstract void exitSelection();

  public abstract boolean isSelecting();
}
