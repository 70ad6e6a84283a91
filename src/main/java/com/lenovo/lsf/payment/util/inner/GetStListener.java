/*
 * Callback interface that reports either a failure message or the obtained st string.
 */
package com.lenovo.lsf.payment.util.inner;

public abstract interface GetStListener
{
  public abstract void onGetStFailed(String error);

  public abstract void onGetStSuccess(String st);
}
